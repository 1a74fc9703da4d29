package com.garmelin.sayedaty.models;

/**
 * An entry of the More list: a drawable and a title.
 */
public class BottomTab {
    private int image;
    private String title;

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
