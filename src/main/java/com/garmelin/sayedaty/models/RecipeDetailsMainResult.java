/*
 * Gson wrapper in which the recipe key holds a RecipeDetailsResult, exposed through getRecipes and
 * setRecipes.
 */
package com.garmelin.sayedaty.models;

public class RecipeDetailsMainResult {

    private RecipeDetailsResult recipe;

    public RecipeDetailsResult getRecipes() {
        return recipe;
    }

    public void setRecipes(RecipeDetailsResult recipe) {
        this.recipe = recipe;
    }

}
