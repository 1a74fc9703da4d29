/*
 * Logs the ad error, logs the universal ad IDs of the ad currently playing, then asks the
 * activity's ads manager to discard the current ad break.
 */
package com.garmelin.sayedaty.sections.recipeDetails

import android.util.Log
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.UniversalAdId
import java.util.Arrays

class RecipeDetailsAdErrorListener(private val activity: RecipeDetailsActivity) : AdErrorEvent.AdErrorListener {
    override fun onAdError(adErrorEvent: AdErrorEvent) {
        Log.e(activity.LOGTAG, "Ad Error: " + adErrorEvent.error.message)
        val adsManager = activity.adsManager
        // Stays null when there is no manager or current ad, so the info log prints "null" for the
        // IDs.
        var uniqueAdIds: Array<UniversalAdId>? = null
        if (adsManager != null && adsManager.currentAd != null) {
            val currentAd = adsManager.currentAd
            uniqueAdIds = currentAd.getUniversalAdIds()
        }
        val logMessage =
                "Discarding the current ad break with universal ad Ids: " + Arrays.toString(uniqueAdIds)
        Log.i(activity.LOGTAG, logMessage)
        activity.adsManager?.discardAdBreak()
    }
}
