package com.garmelin.sayedaty.models;

/**
 * An image of a recipe's gallery.
 */
public class Gallery {
    private String image;

    public String getImage() {
        return image;
    }
}
