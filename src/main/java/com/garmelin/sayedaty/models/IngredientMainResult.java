package com.garmelin.sayedaty.models;

import java.util.List;

/**
 * A page of ingredients; the total comes as text.
 */
public class IngredientMainResult {
    private List<IngredientModel> data;
    private String totalNumberOfRow;

    public List<IngredientModel> getData() {
        return data;
    }

    public String getTotalNumberOfRow() {
        return totalNumberOfRow;
    }
}
