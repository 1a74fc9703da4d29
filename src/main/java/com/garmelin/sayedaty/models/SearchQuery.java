/*
 * Realm-stored search text with no primary key, so saving the same title twice keeps two rows.
 */
package com.garmelin.sayedaty.models;

import io.realm.RealmObject;

public class SearchQuery extends RealmObject {

    private String title;

    /**
     * Realm needs this to create instances.
     */
    public SearchQuery() {
    }

    public SearchQuery(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
