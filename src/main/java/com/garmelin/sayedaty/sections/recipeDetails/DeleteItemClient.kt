/*
 * Reports a delete request's result back to the activity. The method string goes to RestClient
 * along with the url. Connection, authentication and other errors are all ignored.
 */
package com.garmelin.sayedaty.sections.recipeDetails

import android.annotation.SuppressLint
import android.content.Context

import com.garmelin.sayedaty.network.RestClient

/**
 * rest client that deletes an item and refreshes the shopping counter
 */

@SuppressLint("StaticFieldLeak")
class DeleteItemClient(method: String, private var activity: RecipeDetailsActivity,
                       context: Context, url: String,
                       responseClass: Class<Any>)
    : RestClient<Any>(context, url, method, responseClass) {

    override fun onSuccess(response: Any) {
        activity.updateShoppingCounter()
    }

    override fun internetError() {

    }

    override fun onAuthentication(message: String) {
    }

    override fun onError(message: String?) {

    }
}
