/*
 * Read-only Gson ingredient line of a recipe, holding its ID, name, unit text, comments and
 * shopping-list flag as strings.
 */
package com.garmelin.sayedaty.models;

import com.google.gson.annotations.SerializedName;

public class RecipeIngredient {

    @SerializedName("comments")
    private String comments;

    /**
     * The ingredient id comes from the JSON key tid.
     */
    @SerializedName("tid")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("unit_text")
    private String unitText;

    /**
     * A string, not a boolean, so any truth check has to compare text.
     */
    @SerializedName("isInShoppingList")
    private String isInShoppingList;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUnitText() {
        return unitText;
    }

    public String getComments() {
        return comments;
    }

    public String getIsInShoppingList() {
        return isInShoppingList;
    }
}
