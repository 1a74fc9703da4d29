// Stand-in for the Google Mobile Ads SDK (stubs/ads): ads are not rebuilt here; no ad ever fills, so the app's no-ad paths run.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
