/*
 * Gson page of calendar entries: data holds the rows, and totalNumberOfRow holds the server's
 * total count.
 */
package com.garmelin.sayedaty.models;

import java.util.List;

public class CalendarResult {

    private List<CalendarModel> data;
    /**
     * An int, so a missing key leaves it at 0.
     */
    private int totalNumberOfRow;

    public List<CalendarModel> getData() {
        return data;
    }

    public void setData(List<CalendarModel> data) {
        this.data = data;
    }

    public int getTotalNumberOfRow() {
        return totalNumberOfRow;
    }

    public void setTotalNumberOfRow(int totalNumberOfRow) {
        this.totalNumberOfRow = totalNumberOfRow;
    }
}
