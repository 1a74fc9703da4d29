package com.garmelin.sayedaty.models;

/**
 * A step as read back from the JSON of RecipeStep.
 */
public class Step {
    private String title;
    private String image;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}
