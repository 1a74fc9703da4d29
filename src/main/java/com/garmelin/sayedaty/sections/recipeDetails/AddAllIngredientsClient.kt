/*
 * Handles the server reply to adding every ingredient of a recipe to the shopping list, and
 * updates views on the RecipeDetailsActivity it holds. Success and onError both show the add-all
 * button again and hide its progress view. Success also marks rows in the activity's ingredients
 * adapter and shows the count badge. A connection failure only reports an error.
 */
package com.garmelin.sayedaty.sections.recipeDetails

import android.annotation.SuppressLint
import android.content.Context
import android.view.View

import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.network.RestClient

import org.apache.http.entity.mime.content.ContentBody

@SuppressLint("StaticFieldLeak")
class AddAllIngredientsClient(map: HashMap<String, out ContentBody>,
                              private var activity: RecipeDetailsActivity,
                              context: Context, url: String,
                              responseClass: Class<Any>)
    : RestClient<Any>(context, url, responseClass, map) {

    @SuppressLint("SetTextI18n")
    override fun onSuccess(response: Any?) {
        activity.btn_add_all_ingredients.visibility = View.VISIBLE
        activity.view_progress_add_ingredients.visibility = View.GONE
        activity.showToast("تمت إضافة المكونات بنجاح")
        val adapter = activity.ingredientsAdapter
        // Only rows with a null groupName are flagged, and rows with a group name keep their flag.
        // If no row matches, the badge is left as it was, because it is only set inside this loop.
        adapter?.items?.filter { it.groupName == null }?.forEach {
            it.isInShoppingList = true
            activity.ingredientsAdapter?.notifyDataSetChanged()
            activity.tv_filters_count.visibility = View.VISIBLE
            // Shows the number of ingredient rows, so 7 ingredients display "7".
            activity.tv_filters_count.text = adapter.items.count { it.groupName == null }.toString()
        }
    }

    override fun internetError() {
        activity.handleError(activity.getString(R.string.internet_connection))
    }

    override fun onAuthentication(message: String?) {
    }

    override fun onError(message: String?) {
        activity.btn_add_all_ingredients.visibility = View.VISIBLE
        activity.view_progress_add_ingredients.visibility = View.GONE
        activity.handleError(message)
    }
}
