/*
 * Realm object keyed by id for a category with a title and an image.
 */
package com.garmelin.sayedaty.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Category extends RealmObject {

    /**
     * Primary key, so storing two Category objects with one id conflicts unless an update-style
     * copy is used.
     */
    @PrimaryKey
    private String id;
    private String title;
    private String image;

    /**
     * Realm needs this public no-argument constructor to build instances.
     */
    public Category() {
    }

    public String getTitle() {
        return title;
    }

    /**
     * The parameter is called name, but it sets title.
     */
    public void setTitle(String name) {
        this.title = name;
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
