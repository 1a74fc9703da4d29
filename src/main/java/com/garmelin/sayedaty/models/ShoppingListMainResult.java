/*
 * Gson page of shopping rows held as an ArrayList, plus a total.
 */
package com.garmelin.sayedaty.models;

import java.util.ArrayList;

public class ShoppingListMainResult {

    private ArrayList<ShoppingIngredient> data;
    /**
     * A String here, unlike the int counts in the other results, so callers must parse it, and a
     * missing key gives null rather than 0.
     */
    private String totalNumberOfRow;

    public ArrayList<ShoppingIngredient> getData() {
        return data;
    }

    public void setData(ArrayList<ShoppingIngredient> data) {
        this.data = data;
    }

    public String getTotalNumberOfRow() {
        return totalNumberOfRow;
    }

    public void setTotalNumberOfRow(String totalNumberOfRow) {
        this.totalNumberOfRow = totalNumberOfRow;
    }
}
