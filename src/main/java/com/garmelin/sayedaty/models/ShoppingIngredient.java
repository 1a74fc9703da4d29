/*
 * Gson row of a shopping list that links a user, a recipe and an ingredient, and carries display
 * fields such as parent name, unit text, image and recipe name. It is read-only: every field has a
 * getter and none has a setter.
 */
package com.garmelin.sayedaty.models;

import com.google.gson.annotations.SerializedName;

public class ShoppingIngredient {

    /**
     * The row's own id comes from shoppingID and is separate from ingredientId.
     */
    @SerializedName("shoppingID")
    private String id;

    @SerializedName("userID")
    private String userId;

    @SerializedName("recipeID")
    private String recipeId;

    @SerializedName("ingredientID")
    private String ingredientId;

    /**
     * Read from the snake_case key parent_id, while the name beside it comes from the camelCase
     * key parentName.
     */
    @SerializedName("parent_id")
    private String parentId;

    @SerializedName("parentName")
    private String parentName;

    @SerializedName("unit_text")
    private String unitText;

    @SerializedName("ingredientName")
    private String ingredientName;

    @SerializedName("image")
    private String image;

    /**
     * Filled from the snake_case key recipe_name.
     */
    @SerializedName("recipe_name")
    private String recipeName;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getRecipeId() {
        return recipeId;
    }

    public String getIngredientId() {
        return ingredientId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public String getUnitText() {
        return unitText;
    }

    public String getIngredientName() {
        return ingredientName;
    }

    public String getImage() {
        return image;
    }

    public String getRecipeName() {
        return recipeName;
    }
}
