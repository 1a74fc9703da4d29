/*
 * Empty marker interface; Ad and CheckRating implement it.
 */
package com.garmelin.sayedaty.models;

public interface MainModel {
}
