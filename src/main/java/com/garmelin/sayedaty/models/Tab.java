package com.garmelin.sayedaty.models;

import androidx.fragment.app.Fragment;

/**
 * A page of a tabbed pager: its title and the fragment it shows.
 */
public abstract class Tab {
    private final String title;

    public Tab(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public abstract Fragment getFragment();
}
