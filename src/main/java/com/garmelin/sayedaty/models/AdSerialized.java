/*
 * Gson shape of one ad document, where each attribute arrives as a list of strings under a
 * prefixed key. Ad keeps the same attributes as single strings.
 */
package com.garmelin.sayedaty.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdSerialized {

    /**
     * Not annotated, so Gson matches the JSON key id by the field name.
     */
    private String id;

    @SerializedName("sm_field_unit_size")
    private List<String> sizes;

    @SerializedName("sm_vid_app_asid")
    private List<String> screenIDs;

    @SerializedName("sm_field_ads_id")
    private List<String> adIDs;

    @SerializedName("sm_field_landing_position")
    private List<String> positions;

    public String getId() {
        return id;
    }

    public List<String> getSizes() {
        return sizes;
    }

    public List<String> getScreenIDs() {
        return screenIDs;
    }

    public List<String> getAdIDs() {
        return adIDs;
    }

    public List<String> getPositions() {
        return positions;
    }
}
