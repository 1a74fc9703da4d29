/*
 * Handles the reply to adding a single ingredient to the shopping list. Success asks the activity
 * to refresh its shopping counter. The connection, authentication and error callbacks all do
 * nothing, so no failure reaches the user.
 */
package com.garmelin.sayedaty.sections.recipeDetails

import android.annotation.SuppressLint
import android.content.Context

import com.garmelin.sayedaty.network.RestClient

import org.apache.http.entity.mime.content.ContentBody

@SuppressLint("StaticFieldLeak")
class AddIngredientClient(map: HashMap<String, out ContentBody>,
                          private var activity: RecipeDetailsActivity,
                          context: Context, url: String,
                          responseClass: Class<Any>)
    : RestClient<Any>(context, url, responseClass, map) {

    override fun onSuccess(response: Any?) {
        activity.updateShoppingCounter()
    }

    override fun internetError() {

    }

    override fun onAuthentication(message: String?) {
    }

    override fun onError(message: String?) {

    }
}
