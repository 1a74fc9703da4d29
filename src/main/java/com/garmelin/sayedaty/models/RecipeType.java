/*
 * Realm object holding one recipe type string, with no primary key.
 */
package com.garmelin.sayedaty.models;

import io.realm.RealmObject;

public class RecipeType extends RealmObject {

    private String recipeType;

    /**
     * No-argument constructor that Realm needs; the other constructor sets the type directly.
     */
    public RecipeType() {
    }

    public RecipeType(String type) {
        recipeType = type;
    }

    public String getRecipeType() {
        return recipeType;
    }
}
