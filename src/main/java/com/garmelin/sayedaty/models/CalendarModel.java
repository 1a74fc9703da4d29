/*
 * Realm object for one recipe entry on a calendar, with title, recipe ID, two dates, rating,
 * preparation time, video, image and URL, all as strings. Gson fills it from JSON, and two of its
 * fields take snake_case keys. It has no primary key, so Realm keeps every stored copy as a
 * separate row.
 */
package com.garmelin.sayedaty.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class CalendarModel extends RealmObject {
    private String title;
    private String recipeID;
    private String date;
    /**
     * The rating is kept as text, so any numeric use has to parse it first.
     */
    private String rating;
    /**
     * Filled from the JSON key preparing_time; unannotated fields use their own names.
     */
    @SerializedName("preparing_time")
    private String preparingTime;
    private String video;
    private String videoType;
    private String image;
    private String url;
    /**
     * Separate from date, and filled from the calendar_date key.
     */
    @SerializedName("calendar_date")
    private String calendarDate;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRecipeID() {
        return recipeID;
    }

    public void setRecipeID(String recipeID) {
        this.recipeID = recipeID;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getPreparingTime() {
        return preparingTime;
    }

    public void setPreparingTime(String preparingTime) {
        this.preparingTime = preparingTime;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCalendarDate() {
        return calendarDate;
    }

    public void setCalendarDate(String calendarDate) {
        this.calendarDate = calendarDate;
    }
}
