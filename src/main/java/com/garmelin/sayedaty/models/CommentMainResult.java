/*
 * Holds the comments of one response, parsed from its data list.
 */
package com.garmelin.sayedaty.models;

import java.util.List;

/**
 * A page of comments.
 */
public class CommentMainResult {
    private List<Comment> data;

    public List<Comment> getData() {
        return data;
    }
}
