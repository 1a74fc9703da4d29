/*
 * Splash screen that starts background setup and then leaves once an intro clip ends or is
 * touched. On creation it sets the player licence key and six Prefs flags, and requests the
 * keyword lists that replace the cached categories, chefs, cuisines and recipe types in Realm. It
 * also starts the ads SDK once. Each resume plays one of three bundled clips and clears the
 * navigation guard, so `navigate` can run once more. `getAds` fetches an ad list, filters it into
 * `Ad` records that replace the stored ones, and hands off to `goNextPage` on every outcome except
 * an exception.
 */
package com.garmelin.sayedaty.sections;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.local.Prefs;
import com.garmelin.sayedaty.models.Ad;
import com.garmelin.sayedaty.models.AdModel;
import com.garmelin.sayedaty.models.AdSerialized;
import com.garmelin.sayedaty.models.Category;
import com.garmelin.sayedaty.models.Chef;
import com.garmelin.sayedaty.models.Cusine;
import com.garmelin.sayedaty.models.RecipeListResult;
import com.garmelin.sayedaty.models.RecipeType;
import com.garmelin.sayedaty.network.RestClient;
import com.garmelin.sayedaty.sections.tutorial.TutorialActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.jwplayer.pub.api.license.LicenseUtil;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends BaseActivity  {
    /**
     * `getAndSet(true)` hands back the previous value, so only the first call to
     * `initializeMobileAdsSdk` on this instance gets past the guard.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * Set by the first navigate() after the intro starts, so a touch and the clip's end open the
     * next screen once.
     */
    private boolean navigated;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Registers the licence key from string resources through the player library's
        // `LicenseUtil`.
        LicenseUtil licenseUtil = new LicenseUtil();
        licenseUtil.setLicenseKey(this, getString(R.string.license_key));
        // Six flags are set to true on every creation of this screen, before the keyword request
        // is made.
        Prefs.getInstance(getApplicationContext()).setSteps(true);
        Prefs.getInstance(getApplicationContext()).setDetails(true);
        Prefs.getInstance(getApplicationContext()).setAllRecipes(true);
        Prefs.getInstance(getApplicationContext()).setTips(true);
        Prefs.getInstance(getApplicationContext()).setSchedule(true);
        Prefs.getInstance(getApplicationContext()).setTipDetails(true);
        // The anonymous client is created and never stored; the callbacks below handle the
        // "getAllKeywords" response, parsed as `RecipeListResult`.
        new RestClient<RecipeListResult>(getApplicationContext(),
                getString(R.string.base_url), "getAllKeywords", RecipeListResult.class) {
            @Override
            public void onAuthentication(String message) {
            }

            @Override
            public void onSuccess(Object object) {
                RecipeListResult result = (RecipeListResult) object;
                if (result != null) {
                    List<Category> cats = result.getCategories();
                    // The cache is replaced only when categories are present. A null result or an
                    // empty category list leaves the stored Realm data as it was.
                    if (cats != null && cats.size() > 0) {
                        List<Chef> chefs = result.getChefs();
                        List<String> types = result.getRecipeTypes();
                        List<Cusine> cuisines = result.getCuisine();
                        // If the shared `realm` field is closed when the response arrives, it is
                        // swapped for the default instance before writing.
                        if (realm.isClosed())
                            realm = Realm.getDefaultInstance();
                        // All four tables are cleared and refilled in one transaction. A list that
                        // is null or empty leaves its table empty: for example, 5 categories with
                        // null chefs gives 5 `Category` rows and no `Chef` rows.
                        realm.beginTransaction();
                        realm.delete(Category.class);
                        realm.delete(Chef.class);
                        realm.delete(Cusine.class);
                        realm.delete(RecipeType.class);
                        realm.insertOrUpdate(cats);
                        if (chefs != null && chefs.size() > 0)
                            realm.insertOrUpdate(chefs);
                        if (cuisines != null && cuisines.size() > 0)
                            realm.insertOrUpdate(cuisines);
                        // Recipe types arrive as plain strings and are wrapped in `RecipeType`
                        // objects. A null list inserts an empty list.
                        ArrayList<RecipeType> recipeTypes = new ArrayList<>();
                        if (types != null) {
                            for (String t :
                                    types) {
                                recipeTypes.add(new RecipeType(t));
                            }
                        }
                        realm.insertOrUpdate(recipeTypes);
                        realm.commitTransaction();
                    }
                }
            }

            @Override
            public void onError(String message) {
            }

            @Override
            public void internetError() {

            }
        };

        initializeMobileAdsSdk();

    }

    private void initVideo() {
        VideoView videoView = findViewById(R.id.video_view);
        Random random = new Random();
        int r = random.nextInt(3);
        int[] videoIds = {R.raw.kitchen_intro1, R.raw.kitchen_intro2, R.raw.kitchen_intro3};
        int videoId = videoIds[r];
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + videoId));
        // Places the video surface above the rest of the window.
        videoView.setZOrderOnTop(true);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                 navigate();
            }
        });
        videoView.start();
        // A touch skips the intro once its finger lifts; returning true consumes the event. Either
        // a touch or completion can call navigate.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP)
                    navigate();
                return true;
            }});
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting the guard and restarting a clip on each resume means a return to this screen
        // plays a new intro and permits one more navigation.
        navigated = false;
        initVideo();
    }

    private void navigate(){
        if (navigated) return;
        navigated = true;
        // A first run goes to the tutorial. Otherwise the application shows an ad if it has one
        // and opens `HomeActivity` only from the completion callback.
        if (Prefs.getInstance(getBaseContext()).getFirstTime()) {
            Intent intent = new Intent(getApplicationContext(), TutorialActivity.class);
            startActivity(intent);
        } else {
            ((SayidatyKitchen) getApplication()).showAdIfAvailable(this, new SayidatyKitchen.OnShowAdCompleteListener() {
                @Override
                public void onShowAdComplete() {
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    startActivity(intent);
                }
            });
        }
        // Runs in both branches, right after `showAdIfAvailable` returns rather than after the ad
        // finishes, so the splash leaves the back stack.
        finish();
    }

    private void initializeMobileAdsSdk() {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this);
        ((SayidatyKitchen) getApplication()).loadAd(this);
    }

    public void getAds() {
        // Query arguments choose a tablet or mobile device type through `isTablet()` and ask for
        // page 0 with up to 100 entries.
        Map<String, String> args = new HashMap<>();
        args.put("app_name", "YOUR_APP_NAME");
        if (isTablet()) {
            args.put("d_type", "android_tablet");
        } else {
            args.put("d_type", "android_mobile");
        }
        args.put("limit", "100");
        args.put("page", "0");

        // The auth, error and no-network callbacks all go straight to `goNextPage`, as does
        // success unless parsing or the write throws.
        new RestClient<String>(getApplicationContext(), "http://adserver.example", "/api/mobileapps/list/content", String.class, args) {
            @Override
            public void onAuthentication(String message) {
               goNextPage();
            }

            @Override
            public void onSuccess(Object object) {
                try {
                    String jsonStr = (String) object;
                    if (!TextUtils.isEmpty(jsonStr)) {

                        // Gson maps the raw JSON text onto `AdModel`; a null model falls through
                        // to the final `goNextPage`.
                        AdModel adModel = new Gson().fromJson(jsonStr, AdModel.class);

                        if (adModel != null) {
                            List<AdSerialized> ads = adModel.getAds();
                            List<Ad> adsToSave = new ArrayList<>();
                            if (ads != null && ads.size() > 0) {
                                // An explicit iterator lets rejected entries be removed from the
                                // parsed list while it is being walked.
                                for (Iterator<AdSerialized> iterator = ads.iterator(); iterator.hasNext(); ) {
                                    Ad ad = new Ad();
                                    AdSerialized adSerialized = iterator.next();
                                    ad.setId(adSerialized.getId());
                                    // An entry needs at least two screen IDs and at least one size
                                    // and ad ID, else it is skipped. Only the first value of each
                                    // list is kept.
                                    if (adSerialized.getScreenIDs() != null && adSerialized.getScreenIDs().size() > 1) {//at least contain 2 values one is global
                                        ad.setScreenID(adSerialized.getScreenIDs().get(0));
                                    } else {
                                        iterator.remove();
                                        continue;
                                    }
                                    if (adSerialized.getSizes() != null && adSerialized.getSizes().size() > 0) {
                                        ad.setSize(adSerialized.getSizes().get(0));
                                    } else {
                                        iterator.remove();
                                        continue;
                                    }
                                    if (adSerialized.getAdIDs() != null && adSerialized.getAdIDs().size() > 0) {
                                        ad.setAdID(adSerialized.getAdIDs().get(0));
                                    } else {
                                        iterator.remove();
                                        continue;
                                    }
                                    // Position is optional; entries without one default to
                                    // "popup".
                                    if (adSerialized.getPositions() != null && adSerialized.getPositions().size() > 0) {
                                        ad.setPosition(adSerialized.getPositions().get(0));
                                    } else {
                                        ad.setPosition("popup");
                                    }
                                    adsToSave.add(ad);
                                }

                                // Stored ads are replaced as a whole whenever the response held
                                // entries. If every entry is rejected, `adsToSave` is empty and
                                // the table ends up cleared: for example, 3 entries that each have
                                // one screen ID leave no `Ad` rows.
                                realm.beginTransaction();
                                realm.delete(Ad.class);
                                realm.copyToRealmOrUpdate(adsToSave);
                                realm.commitTransaction();
                                goNextPage();
                                return;
                            }
                        }
                    }
                    // An empty body, a null model or no ads reach here with the stored ads
                    // untouched.
                    goNextPage();
                } catch (Exception e) {
                    // An exception is printed, and `goNextPage` is not called for that response.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
               goNextPage();
            }

            @Override
            public void internetError() {
               goNextPage();
            }
        };
    }

    private void goNextPage() {
    }


}
