// Stand-in for the IMA SDK (stubs/ima): video ads are not rebuilt here; every ad request fails with no fill, so the
// app falls back to its content.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class AdDisplayContainer {
    AdDisplayContainer(ViewGroup container, VideoAdPlayer player) {
    }
}
