/*
 * Applies the server's reply to a rate request. It shows a success toast, then reads the new
 * average and vote count from the JSON body and shows them in the activity's rating bar and
 * ratings text. onError only shows a generic error toast, and connection and authentication
 * failures are ignored.
 */
package com.garmelin.sayedaty.sections.recipeDetails

import android.content.Context

import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.network.RestClient

import org.json.JSONObject

class RatingResubmitClient(map: MutableMap<String, String>,
                           private var activity: RecipeDetailsActivity,
                           context: Context, url: String,
                           responseClass: Class<String>)
    : RestClient<String>(context, url, "rate", responseClass, map) {

    override fun onSuccess(response: Any?) {
        val dataFetched = response as String
        activity.showToast(activity.getString(R.string.rating_addded_successfully))
        val jsonObject = JSONObject(dataFetched)
        val rating = jsonObject.getString("average")
        val numberOfVotes = jsonObject.getString("num_votes")
        // An average of "4.25" sets the bar to 4.25f, and a non-numeric value throws a
        // NumberFormatException.
        activity.rb_recipe.rating = rating.toFloat()
        activity.tv_ratings.text = String.format(activity.getString(R.string.rating_and_count),
                rating.toFloat(), numberOfVotes)
    }

    override fun onError(message: String?) {
        activity.showToast(activity.getString(R.string.error))
    }

    override fun internetError() {

    }

    override fun onAuthentication(message: String?) {

    }
}
