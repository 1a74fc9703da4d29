/*
 * Realm object keyed by id for a chef with a title and an image.
 */
package com.garmelin.sayedaty.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Chef extends RealmObject {

    /**
     * Primary key, so a second Chef with the same id conflicts on plain insert.
     */
    @PrimaryKey
    private String id;
    private String title;
    private String image;

    /**
     * Realm needs this public no-argument constructor to build instances.
     */
    public Chef() {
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
