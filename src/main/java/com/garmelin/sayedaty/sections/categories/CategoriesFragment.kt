/*
 * Shows recipe categories in a two-column grid, using rows cached in the Realm database and going
 * to the server only when that cache is empty. onCreateView sets up the grid and queries Realm. It
 * then either builds the adapter at once or creates a RestClient whose onSuccess builds it and
 * writes categories, chefs and cuisines into Realm in one transaction, so later opens read them
 * locally. Tapping a category calls handleCategoryClicked, which opens RecipeListingActivity for
 * that category.
 */
package com.garmelin.sayedaty.sections.categories

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.adapters.RecipeCategoryListAdapter
import com.garmelin.sayedaty.fragments.BaseFragment
import com.garmelin.sayedaty.models.Category
import com.garmelin.sayedaty.models.RecipeListResult
import com.garmelin.sayedaty.network.RestClient
import com.garmelin.sayedaty.sections.RecipeListingActivity
import com.garmelin.sayedaty.utils.ImageLoader
import io.realm.Realm

class CategoriesFragment : BaseFragment() {
    /**
     * Holds either the live Realm result or the list from the server response, and the adapter is
     * built from whichever was set last.
     */
    private var categories: List<Category>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.categories_fragment, container, false)
        val activity = activity!!
        val recipeList = view.findViewById<RecyclerView>(R.id.recipe_list)
        recipeList.setHasFixedSize(true)
        val manager = GridLayoutManager(context, 2)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // banner ads take the full row
            override fun getSpanSize(i: Int): Int {
                // Banner rows fill both columns and every other row takes one. The null check
                // matters because the lookup can run before an adapter is attached, and then every
                // cell gets one span.
                return if (recipeList.adapter != null && recipeList.adapter!!.getItemViewType(i) == RecipeCategoryListAdapter.BANNER_AD) 2 else 1
            }
        }
        recipeList.layoutManager = manager
        // The instance is kept in the base class field realm, and the server callback reuses it
        // later for its write transaction.
        realm = Realm.getDefaultInstance()
        val realmQuery = realm.where(Category::class.java)
        val result = realmQuery.findAll()
        categories = result
        // A non-empty cached result skips the network entirely, so cached categories are not
        // refreshed from the server here.
        if (categories != null && categories!!.size > 0) {
            // we have category data in db and can show it
            recipeList.adapter = RecipeCategoryListAdapter(
                context,
                categories,
                ImageLoader(context),
                isTablet
            ) { category -> handleCategoryClicked(category) }
        } else {
            // fetch data from server
            showProgress()
            client =
                object : RestClient<RecipeListResult>(context, getString(R.string.base_url), "getAllKeywords", RecipeListResult::class.java) {
                    override fun onSuccess(model: Any) {
                        hideProgress()
                        val result = model as RecipeListResult
                        categories = result.categories
                        // An empty or missing category list leaves the grid without an adapter and
                        // writes nothing, so the next open tries the server again.
                        if (categories != null && categories!!.isNotEmpty()) {
                            recipeList.adapter = RecipeCategoryListAdapter(
                                this@CategoriesFragment.context,
                                categories,
                                ImageLoader(this@CategoriesFragment.context),
                                isTablet
                            ) { category ->
                                handleCategoryClicked(category)
                            }
                            val chefs = result.chefs
                            val cusines = result.cuisine
                            // All three lists go in one transaction, and chefs and cuisines are
                            // written only when the response has them.
                            realm.beginTransaction()
                            realm.insertOrUpdate(categories)
                            if (chefs != null && chefs.size > 0) {
                                realm.insertOrUpdate(chefs)
                            }
                            if (cusines != null && cusines.size > 0) {
                                realm.insertOrUpdate(cusines)
                            }
                            realm.commitTransaction()
                        }
                    }

                    override fun onError(error: String?) {
                        handleError(error)
                    }

                    override fun onAuthentication(error: String) {
                    }

                    override fun internetError() {
                        handleError(getString(R.string.internet_connection))
                    }
                }
        }
        return view
    }

    private fun handleCategoryClicked(category: Category) {
        // Categories without an id are ignored. Otherwise the id and title are passed as the "id"
        // and "extra_title" extras.
        if (!TextUtils.isEmpty(category.id)) {
            val intent = Intent(activity, RecipeListingActivity::class.java)
            intent.putExtra("id", category.id)
            intent.putExtra("extra_title", category.title)
            startActivity(intent)
        }
    }


}
