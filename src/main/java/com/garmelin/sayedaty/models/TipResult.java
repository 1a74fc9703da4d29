package com.garmelin.sayedaty.models;

import java.util.List;

/**
 * A page of tips and the number of rows in all pages.
 */
public class TipResult {
    private List<Tip> tips;
    private int totalNumberOfRow;

    public List<Tip> getTips() {
        return tips;
    }

    public int getTotalNumberOfRow() {
        return totalNumberOfRow;
    }
}
