/*
 * Holds a tip's title, date, image, description and linked recipes; implementing MainModel lets it
 * share lists typed by that interface with Recipe.
 */
package com.garmelin.sayedaty.models;

import java.util.List;

/**
 * A chef's tip or a cooking-guide article.
 */
public class Tip implements MainModel {
    private String title;
    private String date;
    private String image;
    private String description;
    private List<RelatedRecipe> relatedRecipes;

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public List<RelatedRecipe> getRelatedRecipes() {
        return relatedRecipes;
    }
}
