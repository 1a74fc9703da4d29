/*
 * Routes a tapped category label on the recipe details screen. It goes either to the cuisine page
 * or to a recipe list for the category with the same name.
 */
package com.garmelin.sayedaty.sections.recipeDetails

import android.content.Intent

import com.garmelin.sayedaty.models.RecipeDetailsCategory
import com.garmelin.sayedaty.sections.RecipeListingActivity

class CategoryClickListener(private val cuisineName: String?,
                            private val activity: RecipeDetailsActivity,
                            private val categories: MutableList<RecipeDetailsCategory>)
    : CategoriesAdapter.OnCategoryListener {

    override fun onCategoryClicked(item: String) {
        // A label equal to cuisineName always opens the cuisine page, even when a category shares
        // that name.
        if (item == cuisineName) {
            activity.openCuisinePage()
        } else {
            var categoryId: String = ""
            var categoryName: String = ""
            // The scan does not stop at a match, so the last category with this name wins. If a
            // matching category has a null id or name, the `!!` throws a NullPointerException.
            categories.forEach {
                if (it.categoryName == item) {
                    categoryId = it.categoryID!!
                    categoryName = it.categoryName!!
                }
            }
            val recipeListingIntent = Intent(activity, RecipeListingActivity::class.java)
            recipeListingIntent.putExtra("id", categoryId)
            recipeListingIntent.putExtra("extra_title", categoryName)
            activity.startActivity(recipeListingIntent)
        }
    }
}
