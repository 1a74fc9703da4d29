/*
 * Holds one ingredient-list row: nullable, editable text plus its row kind.
 */
package com.garmelin.sayedaty.sections.addRecipe.addIngredient

data class AddIngredientListingItem(var ingredient: String?,
                                    val type: AddIngredientListingType)
