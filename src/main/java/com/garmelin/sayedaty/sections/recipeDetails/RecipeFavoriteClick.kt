/*
 * Updates the recipe details screen once FavoriteClick reports a favorite toggle. It swaps the
 * heart icon, then adjusts and shows the favorite count stored on the activity's result.
 */
package com.garmelin.sayedaty.sections.recipeDetails

import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.models.RecipeDetailsResult
import com.garmelin.sayedaty.utils.FavoriteClick

class RecipeFavoriteClick(private val activity: RecipeDetailsActivity, result: RecipeDetailsResult?) : FavoriteClick(activity, result) {

    override fun favoriteDone(done: Int) {
        // 1 if item added to favorite, 0 if removed from favorite
        activity.iv_favorite.setImageResource(
                if (done == 1) R.drawable.ic_favorite_white_24dp else R.drawable.ic_favorite_border_white_24dp)
        // Any value other than 1 counts as a removal. With 10 favorites, a value of 1 gives 11 and
        // 0 gives 9. A null recipeDetailsResult throws here.
        activity.recipeDetailsResult!!.numberofFav =
                if (done == 1) activity.recipeDetailsResult!!.numberofFav + 1
                else activity.recipeDetailsResult!!.numberofFav - 1
        activity.tv_fav_count.text = activity.recipeDetailsResult!!.numberofFav.toString()
    }
}
