/*
 * Holds the lookup lists of one response: categories, chefs, cuisines and recipe types, the last
 * as plain strings.
 */
package com.garmelin.sayedaty.models;

import java.util.List;

/**
 * The keywords: categories, chefs, cuisines and recipe types.
 */
public class RecipeListResult {
    private List<Category> categories;
    private List<Chef> chefs;
    private List<Cusine> cuisine;
    private List<String> recipeTypes;

    public List<Category> getCategories() {
        return categories;
    }

    public List<Chef> getChefs() {
        return chefs;
    }

    public List<Cusine> getCuisine() {
        return cuisine;
    }

    public List<String> getRecipeTypes() {
        return recipeTypes;
    }
}
