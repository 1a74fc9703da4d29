/*
 * Holds the signed-in user as a Realm object keyed by userID. The same class also parses the
 * account endpoints' answers, so status and message are stored alongside the profile fields.
 */
package com.garmelin.sayedaty.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The signed-in user, kept in Realm under its userID; also the body of the account calls' answers (status 1 on success, else a message).
 */
public class User extends RealmObject {
    /**
     * Realm keys the stored user by this field, so it must be set before the object is written;
     * two users with the same id are one row.
     */
    @PrimaryKey
    private String userID;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String birthday;
    private String country;
    private String gender;
    private String image;
    private String coverImage;
    private int status;
    private String message;

    /**
     * Realm needs a public no-argument constructor to build stored objects.
     */
    public User() {
    }

    public String getUserID() {
        return userID;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCountry() {
        return country;
    }

    public String getGender() {
        return gender;
    }

    public String getImage() {
        return image;
    }

    /**
     * Only the two images have setters; on a stored object they must be called inside a Realm
     * write transaction.
     */
    public void setImage(String image) {
        this.image = image;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
