/*
 * Gson category for recipe details that reads the keys categoryID and categoryName, so the
 * annotations only restate the field names.
 */
package com.garmelin.sayedaty.models;

import com.google.gson.annotations.SerializedName;

public class RecipeDetailsCategory {

    @SerializedName("categoryID")
    private String categoryID;

    @SerializedName("categoryName")
    private String categoryName;

    public String getCategoryID() {
        return categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
