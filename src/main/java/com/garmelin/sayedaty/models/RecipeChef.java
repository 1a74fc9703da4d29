/*
 * Read-only Gson chef summary with a name, image, ID, recipe count, view count and URL, all as
 * strings. No field is annotated, so each JSON key must match its field name exactly, including
 * numberofRecipes and view_count.
 */
package com.garmelin.sayedaty.models;

public class RecipeChef {
    private String name;
    private String image;
    private String chefID;
    private String numberofRecipes;
    private String view_count;
    private String url;

    public String getChefID() {
        return chefID;
    }

    public String getNumberofRecipes() {
        return numberofRecipes;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getView_count() {
        return view_count;
    }

    public String getUrl() {
        return url;
    }
}
