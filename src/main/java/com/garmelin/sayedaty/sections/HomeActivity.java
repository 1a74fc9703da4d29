/*
 * Hosts the main tabs in a single frame and replaces the fragment whenever the bottom navigation
 * selection changes. On a plain launch with landing ads stored in Realm, the navigation bar and
 * add button are hidden, and a delayed Handler task restores them after four seconds and loads
 * AllRecipesFragment. Otherwise that fragment, or WhatToCookFragment when the intent carries an
 * action, is shown at once. An interstitial ad is loaded in onCreate and, once loaded, is shown
 * after each tab change.
 */
package com.garmelin.sayedaty.sections;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.fragments.MoreFragment;
import com.garmelin.sayedaty.local.Prefs;
import com.garmelin.sayedaty.models.Ad;
import com.garmelin.sayedaty.sections.addRecipe.AddRecipeActivity;
import com.garmelin.sayedaty.sections.allRecipes.AllRecipesFragment;
import com.garmelin.sayedaty.sections.authentication.LoginActivity;
import com.garmelin.sayedaty.sections.categories.CategoriesFragment;
import com.garmelin.sayedaty.sections.favorites.FavoriteRecipesFragment;
import com.garmelin.sayedaty.sections.whatToCook.WhatToCookFragment;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

public class HomeActivity extends BaseActivity {

    private BottomNavigationView bottomNavigationView;
    private AdManagerInterstitialAd mAdManagerInterstitialAd;
    /** Runs the end of the landing ads, unless the screen is destroyed first. */
    private final Handler landingHandler = new Handler();

    /**
     * id holds the selected menu item so that reselecting the current tab does nothing. home
     * becomes 1 once the recent recipes popup has been shown, so the popup appears at most once
     * per activity instance.
     */
    private int id = R.id.bottom_main, home = 0, videos = 0;

    private FloatingActionButton add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bottomNavigationView = findViewById(R.id.bottom_nav);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // id starts as the main tab, so tapping that tab does nothing until another tab
                // has been chosen.
                if (item.getItemId() != id) {
                    selectItem(item);
                }
                return true;
            }
        });

        String action = getIntent().getAction();
        adPopUp = findViewById(R.id.ad_pop_up);
        ImageView cancel = findViewById(R.id.cancel);
        add = findViewById(R.id.add);
        RelativeLayout layout = findViewById(R.id.ad_layout);
        List<Ad> ads = realm.where(Ad.class).equalTo("screenID", "ASID_Landing").findAll();
        if (!TextUtils.isEmpty(action)) {
            // setSelectedItemId goes through the listener above, so id and the frame already
            // change here; the explicit replace that follows installs another WhatToCookFragment.
            bottomNavigationView.setSelectedItemId(R.id.bottom_what_to_cook);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame, new WhatToCookFragment())
                    .commit();
        } else {
            if (ads != null && ads.size() > 0) {
                bottomNavigationView.setVisibility(View.GONE);
                add.hide();
                // The task is posted on landingHandler so that onDestroy can drop it; a screen
                // closed within four seconds never has its views changed by it.
                landingHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                layout.setVisibility(View.GONE);
                                bottomNavigationView.setVisibility(View.VISIBLE);
                                add.show();
                                // A fragment already in the frame is not replaced.
                                if (getSupportFragmentManager().findFragmentById(R.id.frame) == null) {
                                    getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.frame, new AllRecipesFragment())
                                            .commit();
                                }
                            }
                        }, 4000); // 4000ms delay

            } else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame, new AllRecipesFragment())
                        .commit();
            }
        }
        // The login flag is read on each tap, so a user who has signed in since the screen opened
        // goes straight to AddRecipeActivity.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Prefs.getInstance(getApplicationContext()).getLogin()) {
                    startActivity(new Intent(getApplicationContext(), AddRecipeActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                }
            }
        });
        // Closing the popup brings back the navigation bar and add button that selectItem hides
        // when it shows a popup.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adPopUp.setVisibility(View.GONE);
                bottomNavigationView.setVisibility(View.VISIBLE);
                add.show();
            }
        });
        loadInterstitialAd();
    }

    private void loadInterstitialAd() {
        String adUnitId = "YOUR_AD_UNIT_ID";
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

        // The load is asynchronous: until onAdLoaded runs, mAdManagerInterstitialAd stays null and
        // selectItem only logs. A failed load leaves the field as it was.
        AdManagerInterstitialAd.load(this, adUnitId, adRequest,
                new AdManagerInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
                // The mAdManagerInterstitialAd reference will be null until
                // an ad is loaded.
                mAdManagerInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d("HomeActivity", loadAdError.toString());
            }
        });
    }

    private void selectItem(MenuItem item) {
        // id is updated before the switch, so the listener compares later taps against this item
        // whether or not a case matches.
        id = item.getItemId();
        switch (item.getItemId()) {
            case R.id.bottom_main:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame, new AllRecipesFragment())
                        .commit();
                if (home == 0) {
                    // The flag is set and the bar hidden only when showPopUp returns true;
                    // otherwise home stays 0 and the next return to the main tab tries again.
                    if (showPopUp("ASID_Recent_Recipes")) {
                        home = 1;
                        bottomNavigationView.setVisibility(View.GONE);
                        add.hide();
                    }
                }
                break;
            case R.id.bottom_recipes:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame, new CategoriesFragment())
                        .commit();
                break;
            case R.id.bottom_what_to_cook:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame, new WhatToCookFragment())
                        .commit();
                break;
            case R.id.bottom_favorites:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame, new FavoriteRecipesFragment())
                        .commit();
                break;
            case R.id.add:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame, new MoreFragment())
                        .commit();
                break;
        }

        // The ad is shown after the fragment transaction is committed, on each tab change once an
        // ad has loaded.
        if (mAdManagerInterstitialAd != null) {
            mAdManagerInterstitialAd.show(this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        List<Fragment> fragmentList = this.getSupportFragmentManager().getFragments();
        // Every fragment the manager holds receives the result, not only the visible one, so each
        // fragment must check reqCode itself.
        for (Fragment fragment : fragmentList) {
            fragment.onActivityResult(reqCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // From any other tab, back selects the main tab through the listener instead of leaving;
        // only on the main tab does it fall through to the default behavior.
        if (bottomNavigationView != null && bottomNavigationView.getSelectedItemId() != R.id.bottom_main) {
            bottomNavigationView.setSelectedItemId(R.id.bottom_main);
        } else
            super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The landing delay ends with the screen.
        landingHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is deliberately not saved.
    }
}
