package com.garmelin.sayedaty.models;

/**
 * The Graph "me" fields the app asks for; birthday is MM/dd/yyyy.
 */
public class FacebookUser {
    private String id;
    private String email;
    private String gender;
    private String birthday;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }
}
