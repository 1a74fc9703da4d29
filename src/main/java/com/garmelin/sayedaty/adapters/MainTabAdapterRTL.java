/*
 * Feeds fragments and titles to a ViewPager in mirrored order for right-to-left layouts. getItem
 * and getPageTitle both map a page to the index length minus position minus 1, so page 0 is the
 * last tab.
 */
package com.garmelin.sayedaty.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.garmelin.sayedaty.models.Tab;

public class MainTabAdapterRTL extends FragmentStatePagerAdapter {

    private Tab[] tabs;

    public MainTabAdapterRTL(FragmentManager fm, Tab[] tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Mirrored index: with 3 tabs, position 0 gives tabs[2] and position 2 gives tabs[0].
        return tabs[tabs.length - position - 1].getFragment();
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[tabs.length - position - 1].getTitle();
    }
}
