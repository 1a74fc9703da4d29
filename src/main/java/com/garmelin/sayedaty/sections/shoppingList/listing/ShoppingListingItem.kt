/*
 * One row of the shopping list. The fields that are set decide its kind in getItemViewType: the
 * add flag, familyName for a header, recipes for a strip, otherwise an ingredient.
 */
package com.garmelin.sayedaty.sections.shoppingList.listing

import com.garmelin.sayedaty.models.ShoppingIngredient

data class ShoppingListingItem(val isAddShoppingItem:Boolean = false,
                               val shoppingIngredient: ShoppingIngredient? = null,
                               val familyName:String? = null,
                               var recipes:ArrayList<ShoppingRecipeItem>? = null,
                               val recipeName:String? = null,
                               val recipeImage:String? = null
                               )
