/*
 * One step-list row: text, an optional bitmap and its encoded string.
 */
package com.garmelin.sayedaty.sections.addRecipe.addStep

import android.graphics.Bitmap

data class AddStepListingItem(
    var step: String?, var image: Bitmap?, var encodedImage: String?,
    val type: AddStepListingType
)
