/*
 * Holds the lists of chef, category, cuisine, cooking-time and recipe-type values chosen as recipe
 * filters.
 */
package com.garmelin.sayedaty.sections.allRecipes

class AllRecipesFilters {
    var chefNames: List<String?> = ArrayList()
    var categoryNames: List<String?> = ArrayList()
    var cusineNames: List<String?> = ArrayList()
    var cookingTime: List<String?> = ArrayList()
    var recipeTypes: List<String?> = ArrayList()
}
