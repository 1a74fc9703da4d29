/*
 * Realm-persisted ad placement keyed by id, holding size, screen ID, ad ID and position as single
 * strings, and marked with MainModel.
 */
package com.garmelin.sayedaty.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Ad extends RealmObject implements MainModel {

    /**
     * Primary key, so copying in a second Ad with the same id conflicts unless an update-style
     * copy is used.
     */
    @PrimaryKey
    private String id;
    private String size;
    private String screenID;
    private String adID;
    private String position;

    public String getScreenID() {
        return screenID;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setScreenID(String screenID) {
        this.screenID = screenID;
    }

    public String getAdID() {
        return adID;
    }

    public void setAdID(String adID) {
        this.adID = adID;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * The id has a setter here but no getter.
     */
    public void setId(String id) {
        this.id = id;
    }
}
