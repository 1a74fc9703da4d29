/*
 * Stores only an id and a title in Realm, with no image field unlike Category and Chef.
 */
package com.garmelin.sayedaty.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm object keyed by id.
 */
public class Cusine extends RealmObject {

    @PrimaryKey
    private String id;
    private String title;

    /**
     * Realm needs this public no-argument constructor to create instances.
     */
    public Cusine() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
