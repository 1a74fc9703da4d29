/*
 * Loads the favourite recipes from getFavoriteRecipes and lists them under a horizontal strip of
 * category names. For a logged-in user the names come from Realm, headed by the all-categories
 * label. Tapping a name reloads the list for that category's id, or with no filter when the name
 * matches no category. Each fetch cancels the client held from the previous one, and onDestroyView
 * cancels the last.
 */
package com.garmelin.sayedaty.sections.favorites

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.adapters.RecipeListAdapter
import com.garmelin.sayedaty.fragments.BaseFragment
import com.garmelin.sayedaty.local.Prefs
import com.garmelin.sayedaty.models.Category
import com.garmelin.sayedaty.models.RecipeMainResult
import com.garmelin.sayedaty.network.RestClient
import com.garmelin.sayedaty.sections.authentication.LoginActivity
import io.realm.Realm

/**
 * The logged-in user's favourite recipes, filtered by one of the cached categories or shown all.
 * A guest is sent to Login.
 */
class FavoriteRecipesFragment : BaseFragment() {

    private lateinit var rvRecipes: RecyclerView
    private lateinit var containerEmpty: View
    private lateinit var viewProgress: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_favorites, container, false)
        rvRecipes = view.findViewById(R.id.rv_recipes)
        containerEmpty = view.findViewById(R.id.container_empty)
        viewProgress = view.findViewById(R.id.view_progress)
        rvRecipes.layoutManager = LinearLayoutManager(context)
        // Returns before realm is opened, the category strip is built or any request is made, so a
        // guest is left with only the empty view behind the Login screen.
        if (!Prefs.getInstance(context).login) {
            containerEmpty.visibility = View.VISIBLE
            startActivity(Intent(context, LoginActivity::class.java))
            return view
        }
        realm = Realm.getDefaultInstance()
        // Realm results; the click handler reads their titles and ids later to map a tapped name
        // back to a category.
        val categories = realm.where(Category::class.java).findAll()
        val all = getString(R.string.all_categories)
        val names = arrayListOf(all)
        names.addAll(categories.map { it.title })
        val rvCategories = view.findViewById<RecyclerView>(R.id.rv_categories)
        rvCategories.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvCategories.adapter = FavoriteCategoriesAdapter(names, all, object : FavoriteCategoriesAdapter.OnCategoryClicked {
            override fun onCategoryClicked(category: String) {
                // The all-categories label matches no title, so firstOrNull gives null and the
                // list is requested without a category. When two categories share a title, the
                // first one's id is used.
                fetchFavorites(categories.firstOrNull { it.title == category }?.id)
            }
        })
        fetchFavorites(null)
        return view
    }

    private fun fetchFavorites(categoryId: String?) {
        // The previous client is cancelled before the field is replaced; otherwise the reference
        // to a request still running would be lost and it could no longer be cancelled.
        client?.cancel()
        viewProgress.visibility = View.VISIBLE
        // One request for up to 100 favourites from offset 0; no further pages are fetched. A
        // category id of 7, for example, adds "&category=7" after "offset=0".
        var endpoint = "getFavoriteRecipes?userID=${Prefs.getInstance(context).userID}&limit=100&offset=0"
        if (categoryId != null) endpoint += "&category=$categoryId"
        client = object : RestClient<RecipeMainResult>(context, getString(R.string.base_url), endpoint, RecipeMainResult::class.java) {
            override fun onSuccess(result: Any) {
                viewProgress.visibility = View.GONE
                // A null data list counts as empty: the empty view shows and the adapter gets an
                // empty list.
                val recipes = (result as RecipeMainResult).data ?: emptyList()
                containerEmpty.visibility = if (recipes.isEmpty()) View.VISIBLE else View.GONE
                rvRecipes.adapter = RecipeListAdapter(activity, recipes, true, isTablet)
            }

            override fun onError(message: String?) {
                viewProgress.visibility = View.GONE
                handleError(message)
            }

            // Only the progress view is hidden here; no message is shown.
            override fun onAuthentication(message: String?) {
                viewProgress.visibility = View.GONE
            }

            override fun internetError() {
                viewProgress.visibility = View.GONE
                handleError(getString(R.string.internet_connection))
            }
        }
    }

    override fun onDestroyView() {
        client?.cancel()
        super.onDestroyView()
    }
}
