/*
 * Empty marker interface implemented by TabRecipes.
 */
package com.garmelin.sayedaty.models;

public interface RecipeDetailsInterface {
}
