/*
 * Gson home-page payload with recipes read from the data key, plus one Tip.
 */
package com.garmelin.sayedaty.models;

import java.util.List;

public class HomePageModelResult {
    private List<Recipe> data;
    private Tip tip;

    /**
     * Exposes the data field under the name getRecipes.
     */
    public List<Recipe> getRecipes() {
        return data;
    }

    public Tip getTip() {
        return tip;
    }
}
