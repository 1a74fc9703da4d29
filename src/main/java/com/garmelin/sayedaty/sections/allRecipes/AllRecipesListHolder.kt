/*
 * One row of the recipe list: a recipe, or an ad slot when isAd is true.
 */
package com.garmelin.sayedaty.sections.allRecipes

import com.garmelin.sayedaty.models.Recipe

data class AllRecipesListHolder(val recipe: Recipe?, val isAd: Boolean = false)
