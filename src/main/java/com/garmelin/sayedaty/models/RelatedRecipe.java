/*
 * Holds the id, name and image of another recipe listed with a recipe or a tip.
 */
package com.garmelin.sayedaty.models;

/**
 * A recipe shown beside another one.
 */
public class RelatedRecipe {
    private String relatedID;
    private String name;
    private String image;

    public String getRelatedID() {
        return relatedID;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
