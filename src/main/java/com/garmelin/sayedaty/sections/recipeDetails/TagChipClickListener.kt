/*
 * Opens related recipes for a tapped search chip. It finds the tag with the same name and passes a
 * query url and the chip text to RelatedRecipesActivity.
 */
package com.garmelin.sayedaty.sections.recipeDetails

import android.content.Intent

import com.garmelin.sayedaty.models.Tag
import com.garmelin.sayedaty.sections.relatedRecipes.RelatedRecipesActivity
import com.garmelin.sayedaty.sections.search.SearchChipAdapter

class TagChipClickListener(private val tags: List<Tag>,
                           private val activity: RecipeDetailsActivity)
    : SearchChipAdapter.ChipClickListener {

    override fun onChipClicked(text: String) {
        // opens the related recipes of the first tag with this name, if any
        for (tag in tags) {
            if (tag.name != text) {
                continue
            }
            // A tag with id 5 gives "getRecipesAccordingtoTag?tagID=5".
            val url = "getRecipesAccordingtoTag?tagID=${tag.id}"
            val intent = Intent(activity.baseContext, RelatedRecipesActivity::class.java)
            intent.putExtra("extra_url", url)
            intent.putExtra("extra_title", text)
            activity.startActivity(intent)
            // Stopping here keeps a duplicate tag name from opening a second screen.
            break
        }
    }

}
