/*
 * Gson wrapper whose docs array fills the ads list of AdSerialized entries.
 */
package com.garmelin.sayedaty.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdModel {

    @SerializedName("docs")
    private List<AdSerialized> ads;

    public List<AdSerialized> getAds() {
        return ads;
    }
}
