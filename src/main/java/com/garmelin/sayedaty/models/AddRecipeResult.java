package com.garmelin.sayedaty.models;

/**
 * The answer of addRecipe: the id of the recipe added.
 */
public class AddRecipeResult {
    private String recipeID;

    public String getRecipeID() {
        return recipeID;
    }
}
