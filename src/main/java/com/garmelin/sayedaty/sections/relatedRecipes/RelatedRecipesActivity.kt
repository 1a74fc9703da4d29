/*
 * Shows a recipe list loaded page by page from the URL passed in the launching intent, with the
 * intent's title above it. onCreate wires a RecipeListAdapter and an EndlessScrollListener to the
 * RecyclerView and requests the first page. Each scroll-triggered load advances offset and calls
 * fetchData, which builds the page URL and passes the returned rows to the adapter. The scroll
 * callback and the RestClient callbacks share offset and total: a success updates total, and an
 * error resets the listener and steps offset back.
 */
package com.garmelin.sayedaty.sections.relatedRecipes

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.adapters.RecipeListAdapter
import com.garmelin.sayedaty.local.Prefs
import com.garmelin.sayedaty.models.RecipeMainResult
import com.garmelin.sayedaty.network.RestClient
import com.garmelin.sayedaty.sections.BaseActivity
import com.garmelin.sayedaty.utils.EndlessScrollListener

class RelatedRecipesActivity : BaseActivity() {
    lateinit var recipeListAdapter: RecipeListAdapter
    /**
     * Index of the last page requested, not a row count: it goes into the URL as offset and rises
     * by one per page.
     */
    private var offset = 0
    /**
     * Row count the server last reported; it stays 0 until the first response.
     */
    private var total = 0
    /**
     * Rows asked for per page, also used as the page size in the more-rows check.
     */
    private val limit = 10
    private val isFetch = true
    var url: String? = null
    lateinit var view_progress: View
    private var scrollListener: EndlessScrollListener? = null

    companion object {
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_URL = "extra_url"
        const val EXTRA_PAGINATION = "extra_pagination"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_related_recipes)
        configureToolbar("")

        view_progress = findViewById(R.id.view_progress)
        val tv_title: TextView = findViewById(R.id.tv_title)
        val recyclerView: RecyclerView = findViewById(R.id.rv_content)
        url = intent.getStringExtra(EXTRA_URL)
        val title = intent.getStringExtra(EXTRA_TITLE)
        // Defaults to true when the extra is absent; when false, only the first page is ever
        // requested.
        val pagination = intent.getBooleanExtra(EXTRA_PAGINATION, true)
        tv_title.text = title

        val layoutManager = LinearLayoutManager(baseContext)
        recyclerView.layoutManager = layoutManager
        recipeListAdapter = RecipeListAdapter(this, ArrayList(), false, isTablet())
        recyclerView.adapter = recipeListAdapter
        scrollListener = object : EndlessScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                if (pagination) {
                    // Before the first response total is 0, so scrolling cannot start a second
                    // request. Later pages load only while the server reports more rows than the
                    // pages loaded so far hold (the adapter also holds banner rows).
                    if (total > (offset + 1) * limit) {
                        // With total 35, offset moves 0→1→2→3 because 35 exceeds 10, 20 and 30,
                        // then stops because 35 is not above 40, so pages 0 to 3 are requested.
                        offset += 1
                        if (offset > 0 && isFetch) {
                            fetchData()
                        }
                    }
                }
            }
        }
        recyclerView.addOnScrollListener(scrollListener!!)
        fetchData()

    }

    private fun fetchData() {
        view_progress.visibility = View.VISIBLE

        // URLs that already carry an offset are not given paging parameters
        val pageUrl = if (url != null && url!!.contains("offset")) {
            "$url&userID=${Prefs.getInstance(baseContext).getUserID()}"
        } else {
            "$url&userID=${Prefs.getInstance(baseContext).getUserID()}&limit=${limit}&offset=${offset}"
        }
        client = object : RestClient<RecipeMainResult>(baseContext, getString(R.string.base_url), pageUrl, RecipeMainResult::class.java) {
            override fun onSuccess(responseBody: Any) {
                view_progress.visibility = View.GONE
                val model: RecipeMainResult = responseBody as RecipeMainResult
                // Every successful response refreshes total, so later more-rows checks use the
                // latest count.
                total = model.getTotalNumberOfRow()
                val list = model.getData()
                if (list != null && list.size > 0) {
                    recipeListAdapter.addRecipes(list)
                } else if (offset == 0) {
                    // An empty or missing first page resets the listener with offset 0; empty
                    // later pages change nothing.
                    if (scrollListener != null) {
                        scrollListener!!.resetState(offset)
                    }
                }
            }

            override fun onAuthentication(message: String) {
            }

            override fun onError(message: String?) {
                view_progress.visibility = View.GONE
                handleError(message)
                // Resetting lets a later scroll try the same page again.
                if (scrollListener != null) {
                    scrollListener!!.resetState(offset)
                }
                // This undoes the increment made in onLoadMore, so the next load asks for the
                // failed page again; the floor keeps a failed first page at 0.
                offset = maxOf(offset - 1, 0)
            }

            override fun internetError() {
                view_progress.visibility = View.GONE
                handleError(getString(R.string.internet_connection))
                if (scrollListener != null) {
                    scrollListener!!.resetState(offset)
                }
                offset = maxOf(offset - 1, 0)
            }

        }
    }
}
