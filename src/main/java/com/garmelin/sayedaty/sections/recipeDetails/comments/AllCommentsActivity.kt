/*
 * Shows all comments on one recipe and lets a signed-in user add one. onCreate reads the recipe
 * and user ids from the intent, then fetchComments requests getRecipeComments for that recipe and
 * fills the list when the response arrives. The add button opens AddCommentBottomSheet with both
 * ids.
 */
package com.garmelin.sayedaty.sections.recipeDetails.comments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.adapters.CommentListAdapter
import com.garmelin.sayedaty.models.CommentMainResult
import com.garmelin.sayedaty.network.RestClient
import com.garmelin.sayedaty.sections.BaseActivity

class AllCommentsActivity : BaseActivity() {
    private var add_review: TextView? = null
    private var rv_content: RecyclerView? = null
    private var view_progress: View? = null

    /**
     * Callers put the recipe and user ids under these keys when starting the screen.
     */
    companion object {
        const val EXTRA_RECIPE_ID = "recipe_id"
        const val EXTRA_USER_ID = "user_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_comments)
        configureToolbar("")
        add_review = findViewById(R.id.add_review)
        view_progress = findViewById(R.id.view_progress)
        rv_content = findViewById(R.id.rv_content)
        val recipeID = intent.getStringExtra(EXTRA_RECIPE_ID)
        val userId = intent.getStringExtra(EXTRA_USER_ID)
        fetchComments(recipeID)
        add_review?.setOnClickListener {
            // Without a user id (a guest's arrives as ""), tapping add does nothing. With one,
            // recipeID!! requires the recipe extra to be set.
            val fragment = if (!userId.isNullOrEmpty()) {
                AddCommentBottomSheet(recipeId = recipeID!!, userId = userId)
            } else {
                null
            }
            // The sheet is shown with an empty tag.
            fragment?.show(supportFragmentManager, "")
        }


    }

    private fun fetchComments(recipeID: String?) {
        view_progress?.visibility = View.VISIBLE
        // The base URL and the query path are passed separately, with the recipe id appended to
        // the query unencoded.
        object : RestClient<CommentMainResult>(applicationContext, getString(R.string.base_url), "getRecipeComments?recipeID=" + recipeID, CommentMainResult::class.java) {
            override fun internetError() {
                handleError(getString(R.string.internet_connection))
            }

            override fun onSuccess(response: Any) {
                view_progress?.visibility = View.GONE
                // A fresh adapter and layout manager are set on each successful load, replacing
                // any earlier list.
                val items = (response as CommentMainResult).data
                val adapter = CommentListAdapter(applicationContext, items)
                rv_content?.layoutManager = LinearLayoutManager(baseContext)
                rv_content?.adapter = adapter
            }

            override fun onError(message: String?) {
                view_progress?.visibility = View.GONE
                handleError(message)
            }

            /**
             * Authentication results are ignored here.
             */
            override fun onAuthentication(message: String) {
            }
        }
    }
}
