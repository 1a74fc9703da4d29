/*
 * Holds a recipe's ingredients text and preparation text as two plain strings with setters, and is
 * marked with RecipeDetailsInterface.
 */
package com.garmelin.sayedaty.models;

public class TabRecipes implements RecipeDetailsInterface {

    private String ingredients;
    private String howToPrepare;

    public String getHowToPrepare() {
        return howToPrepare;
    }

    public void setHowToPrepare(String howToPrepare) {
        this.howToPrepare = howToPrepare;
    }

    public String getIngredients() {
        return ingredients;
    }

    public void setIngredients(String ingredients) {
        this.ingredients = ingredients;
    }
}
