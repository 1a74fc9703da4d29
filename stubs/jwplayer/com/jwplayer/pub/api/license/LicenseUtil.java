// Stand-in for JW Player (stubs/jwplayer): the video player is not rebuilt here; it keeps the position and play state it is told.
package com.jwplayer.pub.api.license;

import android.content.Context;

public class LicenseUtil {
    public void setLicenseKey(Context context, String key) {
    }
}
