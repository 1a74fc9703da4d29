/*
 * Wraps an optional Category as a list item, with isAd marking a slot that holds an advertisement.
 */
package com.garmelin.sayedaty.models

data class CategoryListHolder(
    val category: Category?,
    val isAd: Boolean = false
)
