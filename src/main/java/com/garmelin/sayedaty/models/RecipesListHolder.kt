/*
 * Wraps an optional MainModel as a list item, with isAd marking a slot that holds an
 * advertisement.
 */
package com.garmelin.sayedaty.models

data class RecipesListHolder(
    val mainModel: MainModel?,
    val isAd: Boolean = false
)
