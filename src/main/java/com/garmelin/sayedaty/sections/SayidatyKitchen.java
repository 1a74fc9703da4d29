/*
 * Holds process-wide setup and a single cached app-open ad. onCreate initialises Realm and
 * OneSignal and routes opened notifications to NotificationOpened. loadAd fetches one ad at a time
 * into appOpenAd. showAdIfAvailable hands that ad out once and starts the next load, either after
 * the shown ad is dismissed or straight away when none was ready. The listener runs at once when
 * no ad is held, and otherwise when the shown ad is dismissed.
 */
package com.garmelin.sayedaty.sections;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.garmelin.sayedaty.services.NotificationOpened;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.onesignal.OneSignal;

import io.realm.Realm;

/**
 * The application: sets up Realm and the push handler once, and keeps the app-open ad that the
 * splash screen shows before Home.
 */
public class SayidatyKitchen extends Application {

    private AppOpenAd appOpenAd;
    /**
     * True from the start of a load until either load callback runs; together with a non-null
     * appOpenAd it stops loadAd from starting a second request.
     */
    private boolean isLoadingAd;

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Realm must be initialised before any Realm.getDefaultInstance call in the app, so it is
        // done first, in the application's own onCreate.
        Realm.init(this);
        OneSignal.initWithContext(this);
        OneSignal.setNotificationOpenedHandler(new NotificationOpened(this));
    }

    public void loadAd(Context context) {
        if (isLoadingAd || appOpenAd != null) {
            return;
        }
        isLoadingAd = true;
        AppOpenAd.load(context, "YOUR_AD_UNIT_ID", new AdManagerAdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        isLoadingAd = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        isLoadingAd = false;
                    }
                });
    }

    /**
     * Shows the loaded ad, then calls the listener when it is closed; with no ad loaded the
     * listener is called at once.
     */
    public void showAdIfAvailable(Activity activity, OnShowAdCompleteListener listener) {
        if (appOpenAd == null) {
            listener.onShowAdComplete();
            loadAd(activity);
            return;
        }
        // The field is cleared before showing. A second call while this ad is on screen then finds
        // no ad, calls its listener at once and starts loading a fresh one instead of showing the
        // same ad twice.
        AppOpenAd ad = appOpenAd;
        appOpenAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                listener.onShowAdComplete();
                // Loading again after dismissal means the next showAdIfAvailable can find an ad
                // ready.
                loadAd(activity);
            }
        });
        ad.show(activity);
    }
}
