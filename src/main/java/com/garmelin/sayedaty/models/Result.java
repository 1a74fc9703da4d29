package com.garmelin.sayedaty.models;

/**
 * A plain answer: status 1 on success, else a message.
 */
public class Result {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
