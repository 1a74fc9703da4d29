/*
 * Holds a recipe's list fields as parsed from a response; the feed reads them to bind a row and
 * changes only the favourite flag and count.
 */
package com.garmelin.sayedaty.models;

/**
 * A recipe in a list. isFavorite is 1 when the user has it among the favourites.
 */
public class Recipe implements MainModel {
    private String recipeID;
    private String title;
    private String image;
    private String video;
    private String relevance;
    private String contentType;
    /**
     * 0 shows the outlined heart in the feed; any other value shows the filled one.
     */
    private int isFavorite;
    /**
     * Changed locally by the feed after a favourite toggle, one up or one down, without a new
     * fetch.
     */
    private int numberofFav;
    /**
     * Nonzero marks a step-by-step recipe, which the feed labels only when the recipe has no
     * video.
     */
    private int hasSteps;

    public String getRecipeID() {
        return recipeID;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getVideo() {
        return video;
    }

    public String getRelevance() {
        return relevance;
    }

    public String getContentType() {
        return contentType;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public int getNumberofFav() {
        return numberofFav;
    }

    public void setNumberofFav(int numberofFav) {
        this.numberofFav = numberofFav;
    }

    public int getHasSteps() {
        return hasSteps;
    }
}
