/*
 * Gson wrapper that reads the JSON key recipes into a CommentMainResult.
 */
package com.garmelin.sayedaty.models;

public class CommentResult {

    private CommentMainResult recipes;

    public CommentMainResult getRecipes() {
        return recipes;
    }

    public void setRecipes(CommentMainResult recipes) {
        this.recipes = recipes;
    }
}
