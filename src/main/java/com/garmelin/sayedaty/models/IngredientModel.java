/*
 * Holds an ingredient's id and name, both as text, as parsed from a response.
 */
package com.garmelin.sayedaty.models;

/**
 * An ingredient that can be picked.
 */
public class IngredientModel {
    private String ingredientID;
    private String ingredientName;

    public String getIngredientID() {
        return ingredientID;
    }

    public String getIngredientName() {
        return ingredientName;
    }
}
