/*
 * Read-only Gson reply to a cover update, with a message and an image value.
 */
package com.garmelin.sayedaty.models;

public class CoverUpdateResponse {

    private String message;
    private String image;

    public String getImage() {
        return image;
    }

    public String getMessage() {
        return message;
    }
}
