package com.garmelin.sayedaty.models;

/**
 * A comment on a recipe with the rating given with it.
 */
public class Comment {
    private String userImage;
    private String comment;
    private String name;
    private String date;
    private String rate;

    public String getUserImage() {
        return userImage;
    }

    public String getComment() {
        return comment;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getRate() {
        return rate;
    }
}
