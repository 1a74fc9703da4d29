/*
 * Gson result of a rating check, carrying the old score, the new score and a message as strings.
 */
package com.garmelin.sayedaty.models;

public class CheckRating implements MainModel {
    /**
     * Unannotated, so it matches the JSON key old_score directly.
     */
    private String old_score;
    private String message;
    private String score;

    public String getOld_score() {
        return old_score;
    }

    public String getMessage() {
        return message;
    }

    public String getScore() {
        return score;
    }
}
