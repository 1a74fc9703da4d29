/*
 * Profile screen with two tabs, "my profile" and "favourite recipes", shown in an RTL-capable view
 * pager. The `tabs` array gives the adapter one fragment factory per page, and the `TabLayout` is
 * filled separately in the same order. The two widgets are kept in step through mirrored indices:
 * tab position p maps to page `tabs.length - p - 1`, and the reverse. Every tab or page switch,
 * and each configuration change the activity handles, hides the keyboard.
 */
package com.garmelin.sayedaty.sections;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.adapters.MainTabAdapterRTL;
import com.garmelin.sayedaty.fragments.Profile;
import com.garmelin.sayedaty.models.Tab;
import com.garmelin.sayedaty.sections.favorites.FavoriteRecipesFragment;
import com.garmelin.sayedaty.ui.ViewPagerRTL;
import com.google.android.material.tabs.TabLayout;

public class ProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);

        // Each `Tab` builds a new fragment when the adapter asks for it. Array order is the
        // adapter's page order.
        final Tab[] tabs = new Tab[]{
                new Tab(getString(R.string.my_profile)) {
                    @Override
                    public Fragment getFragment() {
                        return new Profile();
                    }
                },
                new Tab(getString(R.string.favourite_recipes)) {
                    @Override
                    public Fragment getFragment() {
                        return new FavoriteRecipesFragment();
                    }
                }
        };

        final MainTabAdapterRTL adapterViewPager = new MainTabAdapterRTL(getSupportFragmentManager(), tabs);

        final ViewPagerRTL pager = findViewById(R.id.pager);
        pager.setAdapter(adapterViewPager);
        pager.setRtlOriented(true);

        final TabLayout tabLayout = findViewById(R.id.tabs);
        // Unselected tab text is black and selected text is orange.
        tabLayout.setTabTextColors(Color.parseColor("#000000"), Color.parseColor("#F17D0A"));
        // The `true` argument selects the profile tab as the initial one.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.my_profile)), true);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.favourite_recipes)));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                hideKeyboard();
                // With two tabs, tab 0 maps to page 1 and tab 1 to page 0. The inequality check
                // stops the tab and page listeners from re-triggering each other once both agree.
                if (pager.getCurrentItem() != tabs.length - tab.getPosition() - 1) {
                    pager.setCurrentItem(tabs.length - tab.getPosition() - 1);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                hideKeyboard();
                // The same mirror in the other direction: page 0 selects tab 1. A tab is selected
                // only when it differs from the current one.
                if (tabLayout.getSelectedTabPosition() != tabs.length - position - 1) {
                    final TabLayout.Tab tab = tabLayout.getTabAt(tabs.length - position - 1);
                    tab.select();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This runs only for configuration changes that the activity handles itself rather than
        // being recreated.
        hideKeyboard();
    }

}
