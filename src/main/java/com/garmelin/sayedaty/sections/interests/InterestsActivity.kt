/*
 * Lets the user pick interest categories from a two-column grid and stores the chosen ids in
 * Prefs. Categories come from Realm. When none are stored, they are fetched from the server's
 * getAllKeywords call, shown, and written to Realm along with chefs and cuisine. configureListing
 * builds the adapter and must run only once categories is non-null, since it dereferences it. The
 * submit button's label and enabled state follow the selection count. Its click either closes the
 * screen in edit mode or moves on to login or home.
 */
package com.garmelin.sayedaty.sections.interests

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.local.Prefs
import com.garmelin.sayedaty.models.Category
import com.garmelin.sayedaty.models.RecipeListResult
import com.garmelin.sayedaty.network.RestClient
import com.garmelin.sayedaty.sections.BaseActivity
import com.garmelin.sayedaty.sections.HomeActivity
import com.garmelin.sayedaty.sections.authentication.LoginActivity
import com.garmelin.sayedaty.utils.ImageLoader

import io.realm.Realm

class InterestsActivity : BaseActivity() {

    private var recipeList: RecyclerView? = null
    private var categories: List<Category>? = null
    var interestsListAdapter: InterestsListAdapter? = null
    private var btn_submit: Button? = null
    var isEditMode = false

    companion object {
        const val EXTRA_IS_EDIT_MODE = "is_edit_mode"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_interests)

        recipeList = findViewById(R.id.recipeList)
        btn_submit = findViewById(R.id.btn_submit)

        // Edit mode is for changing saved interests: the button reads Submit from the start, saved
        // ids are preselected, and submitting just closes the screen.
        isEditMode = intent.getBooleanExtra(EXTRA_IS_EDIT_MODE, false)

        recipeList?.setHasFixedSize(true)
        val manager = GridLayoutManager(baseContext, 2)
        recipeList?.layoutManager = manager

        realm = Realm.getDefaultInstance()
        if (isEditMode) {
            btn_submit?.text = getString(R.string.submit)
        }


        categories = realm.where(Category::class.java).findAll()
        // Only an empty local store triggers the network load; otherwise the stored categories are
        // listed straight away.
        if (categories == null || categories!!.isEmpty()) {
            showProgress()
            client = object : RestClient<RecipeListResult>(
                baseContext,
                getString(R.string.base_url),
                "getAllKeywords",
                RecipeListResult::class.java
            ) {
                override fun internetError() {
                    handleError(getString(R.string.internet_connection))
                }

                override fun onAuthentication(message: String) {}

                override fun onSuccess(response: Any) {
                    hideProgress()
                    var result = response as RecipeListResult
                    categories = result.categories
                    if (categories != null && categories!!.isNotEmpty()) {
                        // The list is shown before the Realm write. The categories, plus chefs and
                        // cuisine when present, are saved in one transaction so that a later
                        // launch can read them locally.
                        configureListing()
                        var chefs = result.chefs
                        var cuisine = result.cuisine
                        realm.beginTransaction()
                        realm.insertOrUpdate(categories)
                        if (chefs != null && chefs.size > 0) {
                            realm.insertOrUpdate(chefs)
                        }
                        if (cuisine != null && cuisine.size > 0) {
                            realm.insertOrUpdate(cuisine)
                        }
                        realm.commitTransaction()
                    }
                }

                override fun onError(message: String) {
                    handleError(message)
                }

            }
        } else {
            configureListing()
        }

        if (btn_submit != null) {
            btn_submit!!.setOnClickListener {
                val selectedCategories = interestsListAdapter?.selectedCategories
                val prefs: Prefs = Prefs.getInstance(this)
                // Ids are joined with commas, so ids 3 and 7 give "3,7", the same format
                // configureListing splits. With no adapter, categoryIds is null and null is saved.
                val categoryIds = selectedCategories?.joinToString(",") { it.id }
                prefs.savedCategories = categoryIds
                if (isEditMode) {
                    finish()
                } else {
                    // A null adapter counts as zero selections. With any selection, the login
                    // screen opens with extra_can_skip set. With none, finishAffinity closes this
                    // activity and those below it with the same affinity, and home starts.
                    if ((selectedCategories?.size ?: 0) > 0) {
                        val intent = Intent(baseContext, LoginActivity::class.java)
                        intent.putExtra("extra_can_skip", true)
                        startActivity(intent)
                    } else {
                        finishAffinity()
                        startActivity(Intent(applicationContext, HomeActivity::class.java))
                        finish()
                    }
                }
            }
        }
    }

    private fun configureListing() {
        interestsListAdapter =
            InterestsListAdapter(baseContext, categories!!, ImageLoader(this), true);
        recipeList?.adapter = interestsListAdapter

        interestsListAdapter?.setListener(object : InterestsListAdapter.InterestClickListener{
            override fun onInterestClicked(category: Category) {
                val selectedCategories = interestsListAdapter?.selectedCategories
                // Outside edit mode the button requires at least three picks. With 0 selected it
                // shows Skip and is enabled, with 1 or 2 it shows Submit and is disabled at half
                // opacity, and with 3 or more it shows Submit and is enabled.
                if (!isEditMode) {
                    if (selectedCategories == null || selectedCategories.isEmpty()) {
                        btn_submit?.text = getString(R.string.skip)
                        btn_submit?.isEnabled = true
                        btn_submit?.alpha = 1.0f
                    } else if (selectedCategories.size < 3) {
                        btn_submit?.text = getString(R.string.submit)
                        btn_submit?.isEnabled = false
                        btn_submit?.alpha = 0.5f
                    } else {
                        btn_submit?.text = getString(R.string.submit)
                        btn_submit?.isEnabled = true
                        btn_submit?.alpha = 1.0f
                    }
                }
            }
        })
        if (isEditMode) {
            val prefs = Prefs.getInstance(this@InterestsActivity)
            // Saved ids are split on commas and trimmed, so "3, 7" matches categories 3 and 7.
            // Matches are added to the adapter's selection and the grid is redrawn. This
            // preselection does not go through the click listener, so the button state is not
            // recomputed here.
            val savedCategoryIds = prefs.savedCategories!!
            if (savedCategoryIds.isNotEmpty()) {
                val ids = savedCategoryIds.split(",").map { it.trim() }
                for (category in categories!!) {
                    if (ids.contains(category.id)) {
                        interestsListAdapter?.selectedCategories?.add(category)
                    }
                }
                interestsListAdapter?.notifyDataSetChanged()
            }
        }
    }
}
