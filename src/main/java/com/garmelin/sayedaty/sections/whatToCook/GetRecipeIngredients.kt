/*
 * Lists the recipes returned by the endpoints in the "url" and "urlTop" extras, loading "url"
 * first. Every fetch replaces recipes with the server's list and rebuilds the adapter. The Latest
 * option only reorders the list already held, without a request. A new sort sheet is created on
 * each tap, and its callbacks lead to fetchRecipes or showRecipes.
 */
package com.garmelin.sayedaty.sections.whatToCook

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.adapters.RecipeListAdapter
import com.garmelin.sayedaty.models.Recipe
import com.garmelin.sayedaty.models.RecipeMainResult
import com.garmelin.sayedaty.network.RestClient
import com.garmelin.sayedaty.sections.BaseActivity

/**
 * The recipes that the ingredients picked in what-to-cook make, each with its relevance. "url"
 * gives them most relevant first, "urlTop" most viewed first; the sort sheet picks between them,
 * or orders the recipes held newest first.
 */
class GetRecipeIngredients : BaseActivity() {

    private var recipes: MutableList<Recipe> = ArrayList()
    private lateinit var rvRecipes: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.get_recipe_ingredients)
        val url = intent.getStringExtra("url")
        val urlTop = intent.getStringExtra("urlTop")
        rvRecipes = findViewById(R.id.rv_recipes)
        rvRecipes.layoutManager = LinearLayoutManager(this)
        findViewById<android.view.View>(R.id.iv_back).setOnClickListener { onBackPressed() }
        findViewById<android.view.View>(R.id.tv_sort).setOnClickListener {
            WhatToCookRecipesSortBottomSheet(object : WhatToCookRecipesSortBottomSheet.OnOptionListener {
                // Sorts in place. Ids that are missing or not numbers count as 0 and go last; for
                // example, ids "12", "x" and "30" end up in the order 30, 12, x.
                override fun onLatestClicked() {
                    // Recipes carry no date; a higher id is a newer recipe.
                    recipes.sortByDescending { it.recipeID?.toIntOrNull() ?: 0 }
                    showRecipes()
                }

                override fun onMostPopularClicked() {
                    fetchRecipes(urlTop)
                }

                override fun onMostRelevantClicked() {
                    fetchRecipes(url)
                }
            }).show(supportFragmentManager, "")
        }
        fetchRecipes(url)
    }

    private fun fetchRecipes(endpoint: String?) {
        showProgress()
        // When an extra is missing, endpoint is null and is passed to RestClient as it is.
        object : RestClient<RecipeMainResult>(this, getString(R.string.base_url), endpoint, RecipeMainResult::class.java) {
            override fun onSuccess(response: Any) {
                hideProgress()
                // A null data list becomes an empty one, so showRecipes and a later Latest sort
                // never see null; this is the list that Latest reorders.
                recipes = (response as RecipeMainResult).data ?: ArrayList()
                if (recipes.isEmpty()) showToast(getString(R.string.no_data))
                showRecipes()
            }

            override fun onError(message: String?) {
                handleError(message)
            }

            override fun internetError() {
                handleError(getString(R.string.internet_connection))
            }

            override fun onAuthentication(message: String) {}
        }
    }

    private fun showRecipes() {
        // A new adapter is built on every call, so a re-sorted list is shown by rebinding all of
        // its rows.
        rvRecipes.adapter = RecipeListAdapter(this, true, recipes)
    }
}
