// Stand-in for the Google Mobile Ads SDK (stubs/ads): ads are not rebuilt here; no ad ever fills, so the app's no-ad paths run.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.LoadAdError;

public abstract class AdManagerInterstitialAdLoadCallback {
    public void onAdLoaded(AdManagerInterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
