/*
 * One ingredient-list row: a non-null groupName makes it a group header; otherwise it is an
 * ingredient with a changeable shopping-list flag.
 */
package com.garmelin.sayedaty.sections.recipeDetails

data class IngredientListingItem(val groupName:String?,
                                 val itemName : String?,
                                 var isInShoppingList : Boolean = false,
                                 val id : String? = "",val unitText:String = "",
                                 val recipeId:String="",
                                 val comments:String = "")
