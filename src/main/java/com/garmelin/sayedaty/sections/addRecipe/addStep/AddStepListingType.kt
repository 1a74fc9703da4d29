/*
 * Step row kinds; StepsAdapter uses each ordinal as its view type.
 */
package com.garmelin.sayedaty.sections.addRecipe.addStep

enum class AddStepListingType {
    STEP, ADD_STEP
}
