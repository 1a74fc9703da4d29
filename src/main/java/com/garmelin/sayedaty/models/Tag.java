package com.garmelin.sayedaty.models;

/**
 * A tag of a recipe.
 */
public class Tag {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
