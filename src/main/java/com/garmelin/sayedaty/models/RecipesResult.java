/*
 * Gson page wrapper in which recipes holds a RecipeMainResult and totalNumberOfRow the overall
 * count, or 0 if the key is absent.
 */
package com.garmelin.sayedaty.models;

public class RecipesResult {

    private RecipeMainResult recipes;
    private int totalNumberOfRow;

    public RecipeMainResult getRecipes() {
        return recipes;
    }

    public void setRecipes(RecipeMainResult recipes) {
        this.recipes = recipes;
    }

    public int getTotalNumberOfRow() {
        return totalNumberOfRow;
    }

    public void setTotalNumberOfRow(int totalNumberOfRow) {
        this.totalNumberOfRow = totalNumberOfRow;
    }
}
