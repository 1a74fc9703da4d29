package com.garmelin.sayedaty.models;

/**
 * A step of a recipe; shares its JSON keys with Step.
 */
public class RecipeStep {
    private String title;
    private String image;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}
