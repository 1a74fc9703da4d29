/*
 * Adds the full detail of one recipe to Recipe's fields: ratings, cuisine, categories, chef,
 * timing, ingredient groups, steps, tags, related lists and comments. Being a Recipe subtype, the
 * result can be passed wherever a Recipe is expected.
 */
package com.garmelin.sayedaty.models;

import java.util.List;

/**
 * A recipe with all its details, as getRecipeDetails answers under "recipe": the list fields of Recipe
 * and the rest.
 */
public class RecipeDetailsResult extends Recipe {
    private String url;
    /**
     * Rating, number of ratings and comment total all come as text, so callers must parse them
     * before doing arithmetic.
     */
    private String rating;
    private String numberofRating;
    private RecipeCuisine cuisine;
    private List<RecipeDetailsCategory> categories;
    private RecipeChef chef;
    private String preparingTime;
    private String serve;
    private String calories;
    private List<IngredientGroup> ingredientGroups;
    private List<RecipeStep> steps;
    /**
     * Preparation as one block of text, held apart from the structured steps list.
     */
    private String howToPrepare;
    private List<Tag> tags;
    /**
     * Two related lists with the same element type: one by recipe, one by cuisine.
     */
    private List<RelatedRecipe> relatedRecipes;
    private List<RelatedRecipe> relatedCuisineRecipes;
    private String videoType;
    private String totalNumberOfComments;
    /**
     * Comments carried with the details, held apart from the total count.
     */
    private List<Comment> comments;

    public String getUrl() {
        return url;
    }

    public String getRating() {
        return rating;
    }

    public String getNumberofRating() {
        return numberofRating;
    }

    public RecipeCuisine getCuisine() {
        return cuisine;
    }

    public List<RecipeDetailsCategory> getCategories() {
        return categories;
    }

    public RecipeChef getChef() {
        return chef;
    }

    public String getPreparingTime() {
        return preparingTime;
    }

    public String getServe() {
        return serve;
    }

    public String getCalories() {
        return calories;
    }

    public List<IngredientGroup> getIngredientGroups() {
        return ingredientGroups;
    }

    public List<RecipeStep> getSteps() {
        return steps;
    }

    public String getHowToPrepare() {
        return howToPrepare;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public List<RelatedRecipe> getRelatedRecipes() {
        return relatedRecipes;
    }

    public List<RelatedRecipe> getRelatedCuisineRecipes() {
        return relatedCuisineRecipes;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getTotalNumberOfComments() {
        return totalNumberOfComments;
    }

    public List<Comment> getComments() {
        return comments;
    }
}
