/*
 * Gson category reference in which the JSON keys id and name fill categoryID and categoryName.
 */
package com.garmelin.sayedaty.models;

import com.google.gson.annotations.SerializedName;

public class RecipeCategory {

    @SerializedName("id")
    private String categoryID;

    @SerializedName("name")
    private String categoryName;

    public String getCategoryID() {
        return categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
