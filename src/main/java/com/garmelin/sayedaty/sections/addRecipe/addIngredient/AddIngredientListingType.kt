/*
 * Lists the three kinds of row the ingredient list can hold.
 */
package com.garmelin.sayedaty.sections.addRecipe.addIngredient

enum class AddIngredientListingType {
    INGREDIENT,
    ADD_INGREDIENT_SECTION,
    SEPERATOR
}
