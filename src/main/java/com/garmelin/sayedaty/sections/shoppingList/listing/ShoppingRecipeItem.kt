/*
 * Name and image of one recipe shown in a recipe strip.
 */
package com.garmelin.sayedaty.sections.shoppingList.listing

data class ShoppingRecipeItem(
    val recipeName: String,
    val recipeImage: String
)
