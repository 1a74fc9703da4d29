/*
 * Wraps the app's default SharedPreferences in a lazily created singleton, with typed getters and
 * setters for notifications, login, user ID, saved categories, a first-run flag and several pop-up
 * flags. getInstance must run before any other method, because every accessor reads the static
 * prefs field that only getInstance sets. Each setter writes one key with apply, and the matching
 * getter reads the same key with a fixed default.
 */
package com.garmelin.sayedaty.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {

    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    protected static Prefs INSTANCE = null;
    /**
     * Static, so every instance method reads the store bound by the first getInstance call.
     */
    private static SharedPreferences prefs;

    /**
     * Only the first call's context picks the store, and later contexts are ignored; prefs stays
     * null until this runs.
     */
    public static Prefs getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new Prefs();
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return INSTANCE;
    }

    public void clear() {
        // Removes every key, then writes firstTime as false, so after clear getFirstTime returns
        // false instead of its default true.
        prefs.edit().clear().apply();
        setFirstTime(false);
    }

    public void setNotificationsEnabled(boolean enable) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        prefs.edit().putBoolean("notification", enable).apply();
    }

    public boolean isNotificationsEnabled() {
        // Defaults to true, so notifications count as enabled until they are set otherwise.
        return prefs.getBoolean("notification", true);
    }

    public void setUserID(String userID) {
        prefs.edit().putString("userID", userID).apply();
    }

    public String getUserID() {
        return prefs.getString("userID", "");
    }

    public void setLogin(boolean isLogin) {
        prefs.edit().putBoolean("login", isLogin).apply();
    }

    public boolean getLogin() {
        // False until setLogin(true) has been stored.
        return prefs.getBoolean("login", false);
    }

    public void setDetails(boolean showPopUp) {
        prefs.edit().putBoolean("details", showPopUp).apply();
    }

    public boolean getDetails() {
        return prefs.getBoolean("details", true);
    }

    public void setSavedCategories(String data) {
        prefs.edit().putString("categories", data).apply();
    }

    public String getSavedCategories() {
        return prefs.getString("categories", "");
    }

    public void setTips(boolean showPopUp) {
        prefs.edit().putBoolean("tips", showPopUp).apply();
    }

    public boolean getTips() {
        return prefs.getBoolean("tips", true);
    }

    public void setSteps(boolean showPopUp) {
        prefs.edit().putBoolean("steps", showPopUp).apply();
    }

    public boolean getSteps() {
        return prefs.getBoolean("steps", true);
    }

    public void setAllRecipes(boolean showPopUp) {
        // Stored under the key add_recipes, which differs from the method name.
        prefs.edit().putBoolean("add_recipes", showPopUp).apply();
    }

    public boolean getAllRecipes() {
        return prefs.getBoolean("add_recipes", true);
    }

    public void setSchedule(boolean showPopUp) {
        prefs.edit().putBoolean("schedule", showPopUp).apply();
    }

    public boolean getSchedule() {
        return prefs.getBoolean("schedule", true);
    }

    public void setTipDetails(boolean showPopUp) {

        prefs.edit().putBoolean("tip_details", showPopUp).apply();
    }

    public boolean getTipDetails() {
        return prefs.getBoolean("tip_details", true);
    }

    public void setFirstTime(boolean isFirstTime) {
        prefs.edit().putBoolean("firstTime", isFirstTime).apply();
    }

    public boolean getFirstTime() {
        // True on a fresh install; clear sets it to false.
        return prefs.getBoolean("firstTime", true);
    }

}
