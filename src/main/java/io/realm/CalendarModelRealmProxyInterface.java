/*
 * Declares realmGet$ and realmSet$ pairs for ten string fields of a calendar recipe entry,
 * following the naming Realm proxies use for field access.
 */
package io.realm;

public interface CalendarModelRealmProxyInterface {
    public String realmGet$date();
    public void realmSet$date(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$image();
    public void realmSet$image(String value);
    public String realmGet$preparingTime();
    public void realmSet$preparingTime(String value);
    public String realmGet$url();
    public void realmSet$url(String value);
    public String realmGet$video();
    public void realmSet$video(String value);
    public String realmGet$rating();
    public void realmSet$rating(String value);
    public String realmGet$recipeID();
    public void realmSet$recipeID(String value);
    /**
     * Kept apart from date; both are plain strings, so this interface imposes no date format.
     */
    public String realmGet$calendarDate();
    public void realmSet$calendarDate(String value);
    /**
     * Stored as a free string beside video, with no allowed values enforced here.
     */
    public String realmGet$videoType();
    public void realmSet$videoType(String value);
}
