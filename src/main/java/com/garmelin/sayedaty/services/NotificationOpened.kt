/*
 * Routes a tap on a OneSignal push notification to a screen: a recipeID in the notification's
 * additional data is passed as an extra to RecipeDetailsActivity, and every other case, including
 * a null result, opens HomeActivity. Activities are started from the stored Context, so each
 * intent sets the new-task flag.
 */
package com.garmelin.sayedaty.services

import android.content.Context
import android.content.Intent
import com.garmelin.sayedaty.sections.HomeActivity
import com.garmelin.sayedaty.sections.recipeDetails.RecipeDetailsActivity
import com.onesignal.OSNotificationOpenedResult
import com.onesignal.OneSignal

class NotificationOpened(private val context: Context) :
    OneSignal.OSNotificationOpenedHandler {

    override fun notificationOpened(result: OSNotificationOpenedResult?) {
        if (result != null) {
            val data = result.notification.additionalData
            // No data or no recipe: fall back to the home page
            if (data != null) {
                val intent = Intent()
                intent.setClass(context, RecipeDetailsActivity::class.java)
                // With NEW_TASK, MULTIPLE_TASK makes each opened notification start its details
                // screen in a separate task instead of reusing an existing one.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                if (data.has("recipeID")) {
                    intent.putExtra("recipeID", data.getString("recipeID"))
                    context.startActivity(intent)
                } else {
                    goToHomePage()
                }
            } else {
                goToHomePage()
            }
        } else {
            goToHomePage()
        }
    }

    private fun goToHomePage() {
        val intent = Intent()
        intent.setClass(context, HomeActivity::class.java)
        // REORDER_TO_FRONT brings an existing HomeActivity forward rather than stacking another
        // copy.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        context.startActivity(intent)
    }
}
