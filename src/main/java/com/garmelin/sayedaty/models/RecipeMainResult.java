package com.garmelin.sayedaty.models;

import java.util.List;

/**
 * A page of recipes and the number of rows in all pages.
 */
public class RecipeMainResult {
    private List<Recipe> data;
    private int totalNumberOfRow;

    public List<Recipe> getData() {
        return data;
    }

    public int getTotalNumberOfRow() {
        return totalNumberOfRow;
    }
}
