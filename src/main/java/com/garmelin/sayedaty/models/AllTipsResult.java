/*
 * Gson wrapper holding the tips object of a response as a TipResult.
 */
package com.garmelin.sayedaty.models;

public class AllTipsResult {

    private TipResult tips;

    public TipResult getTips() {
        return tips;
    }
}
