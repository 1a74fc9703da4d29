/*
 * Reads the server's answer to a checkRating request and decides how the user's rating is sent. A
 * nonzero old score makes the user confirm in a dialog, and only then does RatingSubmitClient send
 * the rating held in this object. A zero old score sends the server's returned score at once
 * through RatingResubmitClient. Both error callbacks hide the activity's progress before showing
 * the error.
 */
package com.garmelin.sayedaty.sections.recipeDetails

import android.app.AlertDialog
import android.content.Context

import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.local.Prefs
import com.garmelin.sayedaty.network.RestClient

import org.json.JSONObject

class RatingCheckClient(map: MutableMap<String, String>,
                        private var activity: RecipeDetailsActivity,
                        private var rating: Float,
                        context: Context, url: String,
                        responseClass: Class<String>)
    : RestClient<String>(context, url, "checkRating", responseClass, map) {

    override fun onSuccess(response: Any) {

        // The body must be a JSON object with old_score, score and message, and getString throws a
        // JSONException if any of them is missing.
        val dataFetched = response as String
        val json = JSONObject(dataFetched)
        val oldRating = json.getString("old_score")
        val newRating = json.getString("score")
        val message = json.getString("message")

        // For example, old_score "3.5" opens the dialog, while "0" or "0.0" resubmits at once. A
        // non-numeric value throws a NumberFormatException.
        if (oldRating.toDouble() != 0.0) {
            val alertDialogBuilder = AlertDialog.Builder(activity)
            alertDialogBuilder.setMessage(message)
            alertDialogBuilder.setPositiveButton(R.string.rate_again)
            { _, _ ->
                val params = HashMap<String, String>()
                val userID = Prefs.getInstance(activity.applicationContext).userID
                params["userID"] = userID
                params["recipeID"] = activity.recipeDetailsResult?.recipeID!!
                // The Float chosen by the user is sent as its string form, so 4.0f becomes "4.0".
                params["rate"] = rating.toString()
                RatingSubmitClient(params, activity, activity.baseContext,
                        activity.getString(R.string.base_url_post), String::class.java)
            }
            alertDialogBuilder.setNegativeButton(R.string.back)
            { _, _ ->
            }
            alertDialogBuilder.show()
        } else {
            val params = HashMap<String, String>()
            val userID = Prefs.getInstance(activity.applicationContext).userID
            params["userID"] = userID
            // This throws if the activity has no recipeDetailsResult.
            params["recipeID"] = activity.recipeDetailsResult?.recipeID!!
            params["rate"] = newRating
            RatingResubmitClient(params, activity, activity.baseContext,
                    activity.getString(R.string.base_url_post), String::class.java)
        }
    }

    override fun onError(message: String?) {
        activity.hideProgress()
        activity.handleError(message)
    }

    override fun internetError() {
        activity.hideProgress()
        activity.handleError(activity.getString(R.string.internet_connection))
    }

    override fun onAuthentication(message: String?) {

    }
}
