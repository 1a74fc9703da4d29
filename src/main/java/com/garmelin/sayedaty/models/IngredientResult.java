/*
 * Gson wrapper exposing the ingredients key as an IngredientMainResult, with a setter so it can be
 * built in code.
 */
package com.garmelin.sayedaty.models;

public class IngredientResult {

    private IngredientMainResult ingredients;

    public IngredientMainResult getIngredients() {
        return ingredients;
    }

    public void setIngredients(IngredientMainResult ingredients) {
        this.ingredients = ingredients;
    }
}
