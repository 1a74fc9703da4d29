// Stand-in for the IMA SDK (stubs/ima): video ads are not rebuilt here; every ad request fails with no fill, so the
// app falls back to its content.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    enum AdEventType { LOADED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED, AD_PROGRESS }

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    AdEventType getType();
}
