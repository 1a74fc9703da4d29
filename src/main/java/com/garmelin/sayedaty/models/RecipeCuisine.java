/*
 * Read-only Gson cuisine summary whose keys cuisineID, name and image match the field names
 * directly.
 */
package com.garmelin.sayedaty.models;

public class RecipeCuisine {

    private String cuisineID;
    private String name;
    private String image;

    public String getCuisineID() {
        return cuisineID;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
