package com.garmelin.sayedaty.models;

import java.util.List;

/**
 * A titled group of a recipe's ingredients; id "0" is the group with no title.
 */
public class IngredientGroup {
    private String id;
    private String name;
    private List<RecipeIngredient> ingredients;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<RecipeIngredient> getIngredients() {
        return ingredients;
    }
}
