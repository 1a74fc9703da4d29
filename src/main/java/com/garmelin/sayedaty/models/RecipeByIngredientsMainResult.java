/*
 * Gson page of RecipeIngredients rows read from data, with a total row count.
 */
package com.garmelin.sayedaty.models;

import java.util.List;

public class RecipeByIngredientsMainResult {

    private List<RecipeIngredients> data;
    /**
     * An int, so Gson leaves it at 0 when the key is absent.
     */
    private int totalNumberOfRow;

    public List<RecipeIngredients> getData() {
        return data;
    }

    /**
     * The parameter is named recipes, but it fills the data field.
     */
    public void setData(List<RecipeIngredients> recipes) {
        this.data = recipes;
    }

    public int getTotalNumberOfRow() {
        return totalNumberOfRow;
    }

    public void setTotalNumberOfRow(int totalNumberOfRow) {
        this.totalNumberOfRow = totalNumberOfRow;
    }
}
