package com.garmelin.sayedaty.models;

/**
 * A recipe found by its ingredients (element of RecipeByIngredientsMainResult).
 */
public class RecipeIngredients {
}
