/*
 * Shows the result of submitting a rating. After a success toast, it parses average and num_votes
 * from the JSON reply, sets the rating bar to the average and fills tv_ratings through the
 * rating_and_count format. onError shows a generic error toast, and internet and authentication
 * failures do nothing.
 */
package com.garmelin.sayedaty.sections.recipeDetails

import android.content.Context

import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.network.RestClient

import org.json.JSONObject

class RatingSubmitClient(map: MutableMap<String, String>,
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
        // getString throws a JSONException if either key is missing; by then the success toast has
        // already been shown.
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
