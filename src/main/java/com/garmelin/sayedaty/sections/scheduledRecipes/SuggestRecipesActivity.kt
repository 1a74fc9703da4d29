/*
 * Runs a two-page picker for the date passed in the intent extras: on the first page the user
 * picks categories they want to eat, and on the second, ones they don't. Both pages list
 * categories read from realm, each shuffled separately and cut to ten. One SuggestedRecipesAdapter
 * serves both pages and gets its list swapped on the first Next press. The second press sends both
 * id lists, the date and the stored user id to getSuggestedRecipes. Success closes the screen with
 * RESULT_OK, and failure brings the Next button back and reports the error.
 */
package com.garmelin.sayedaty.sections.scheduledRecipes

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.local.Prefs
import com.garmelin.sayedaty.models.CalendarResult
import com.garmelin.sayedaty.models.Category
import com.garmelin.sayedaty.network.RestClient
import com.garmelin.sayedaty.sections.BaseActivity

class SuggestRecipesActivity : BaseActivity() {
    /**
     * True while the liked page is shown; it decides which branch the Next button runs.
     */
    var isLikedShowing = true
    lateinit var tv_title: TextView
    lateinit var tv_sub_title: TextView
    lateinit var tv_next: TextView
    lateinit var rv_content: RecyclerView
    lateinit var view_progress: View
    lateinit var adapter: SuggestedRecipesAdapter
    /**
     * Raw date sent to the server, while formattedDate is only used in the subtitle texts.
     */
    var date: String? = null
    var formattedDate: String? = null
    lateinit var likedCategories: MutableList<Category>
    lateinit var unLikedCategories: MutableList<Category>
    /**
     * The liked selection is set on the first Next press and the unliked one on the second, so
     * both are set before sendSuggestedRecipesRequest reads them.
     */
    lateinit var selectedLikedCategories: List<Category>
    lateinit var selectedUnLikedCategories: List<Category>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suggest_recipes)
        configureToolbar("")
        date = intent.getStringExtra(EXTRA_DATE)
        formattedDate = intent.getStringExtra(EXTRA_FORMATTED_DATE)
        tv_sub_title = findViewById(R.id.tv_sub_title)
        tv_next = findViewById(R.id.tv_next)
        tv_title = findViewById(R.id.tv_title)
        rv_content = findViewById(R.id.rv_content)
        view_progress = findViewById(R.id.view_progress)
        tv_sub_title.text =
            getString(R.string.suggested_recipes_liked_subtitle, formattedDate)
        val categories = realm.where(Category::class.java).findAll()
        // Show at most 10 randomly picked categories on each page
        likedCategories = mutableListOf()
        likedCategories.addAll(categories)
        likedCategories.shuffle()
        // With 25 categories, the shuffled list is cut to its first 10, and with 7, all of them
        // stay; subList keeps a view backed by the shuffled list.
        if (likedCategories.size > 10) {
            likedCategories = likedCategories.subList(0, 10)
        }

        unLikedCategories = mutableListOf()
        unLikedCategories.addAll(categories)
        // This is shuffled on its own, so the second page can show a different set and order than
        // the first.
        unLikedCategories.shuffle()
        if (unLikedCategories.size > 10) {
            unLikedCategories = unLikedCategories.subList(0, 10)
        }
        // The adapter keeps this list object and clears and refills it in replaceCategories.
        adapter = SuggestedRecipesAdapter(likedCategories)
        rv_content.layoutManager = LinearLayoutManager(this)
        rv_content.adapter = adapter
        tv_next.setOnClickListener {
            if (isLikedShowing) {
                selectedLikedCategories = mutableListOf<Category>().apply {
                    addAll(adapter.selectedCategories)
                }
                // The copy above is taken before clearing, so the second page starts with no rows
                // marked while the first choices are kept.
                adapter.selectedCategories.clear()
                adapter.replaceCategories(unLikedCategories)
                tv_title.text = getString(R.string.i_dont_want_to_eat)
                tv_sub_title.text =
                    getString(R.string.suggested_recipes_unliked_subtitle, formattedDate)
                isLikedShowing = false
            } else {
                selectedUnLikedCategories = mutableListOf<Category>().apply {
                    addAll(adapter.selectedCategories)
                }
                sendSuggestedRecipesRequest()
            }
        }
    }

    private fun sendSuggestedRecipesRequest() {
        // Hiding Next while the request runs stops a second send, and hideProgressView shows it
        // again on error or success.
        view_progress.visibility = View.VISIBLE
        tv_next.visibility = View.GONE
        // Ids are comma-joined, so ids 4 and 9 give "4,9", and an empty selection sends an empty
        // parameter.
        val selectedLikedId = selectedLikedCategories.joinToString(",") { it.id }
        val selectedDislikedId = selectedUnLikedCategories.joinToString(",") { it.id }

        object : RestClient<CalendarResult>(
            applicationContext,
            getString(R.string.base_url),
            "getSuggestedRecipes?categoriesId=$selectedLikedId&unCategoryID=$selectedDislikedId&date=$date&userID=${Prefs.getInstance(
                applicationContext
            ).userID}",
            CalendarResult::class.java
        ) {
            override fun onAuthentication(message: String) {}
            override fun onError(message: String?) {
                hideProgressView()
                handleError(message)
            }

            override fun internetError() {
                hideProgressView()
                handleError(getString(R.string.internet_connection))
            }

            override fun onSuccess(response: Any) {
                hideProgressView()
                // Tells the calling screen that suggestions were requested before this one closes.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    private fun hideProgressView() {
        view_progress.visibility = View.GONE
        tv_next.visibility = View.VISIBLE
    }

    companion object {
        const val EXTRA_DATE = "extra_date"
        const val EXTRA_FORMATTED_DATE = "extra_formatted_date"
    }
}
