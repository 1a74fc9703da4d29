// Stand-in for JW Player (stubs/jwplayer): the video player is not rebuilt here; it keeps the position and play state
// it is told, and plays only once a licence key was set.
package com.jwplayer.pub.api.license;

import android.content.Context;

public class LicenseUtil {
    private static String key;

    public void setLicenseKey(Context context, String key) {
        LicenseUtil.key = key;
    }

    /** Whether a licence key was set; the stand-in has no key of its own and checks no more than that. */
    public static boolean isLicensed() {
        return key != null && !key.trim().isEmpty();
    }
}
