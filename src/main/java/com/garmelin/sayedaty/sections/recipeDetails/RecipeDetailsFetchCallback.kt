/*
 * Receives the recipe details response and fills the activity's screen with it. On success it
 * hides progress and stores the recipe on the activity. Only if that recipe is non-null does it
 * bind its data and wire the comment area: the add-comment action by login state, the link to all
 * comments, a title with the comment count, and a preview of at most three comments. Errors and a
 * lost connection both hide progress and pass a message to the activity's handleError.
 */
package com.garmelin.sayedaty.sections.recipeDetails

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.adapters.CommentListAdapter
import com.garmelin.sayedaty.local.Prefs
import com.garmelin.sayedaty.models.RecipeDetailsMainResult
import com.garmelin.sayedaty.models.TabRecipes
import com.garmelin.sayedaty.network.RestClient
import com.garmelin.sayedaty.sections.recipeDetails.comments.AddCommentBottomSheet
import com.garmelin.sayedaty.sections.recipeDetails.comments.AllCommentsActivity

internal class RecipeDetailsFetchCallback(private val activity: RecipeDetailsActivity,
                                          private val recipeId: String?,
                                          private val userId: String?,
                                          token: String?,
                                          context: Context,
                                          serviceName: String,
                                          result: Class<RecipeDetailsMainResult>) : RestClient<RecipeDetailsMainResult>(context, serviceName, token, result) {

    override fun onSuccess(response: Any) {
        activity.hideProgress()
        val result = response as RecipeDetailsMainResult
        // getRecipes() may return null, and then nothing beyond hiding progress happens, so the
        // comment views keep their previous state.
        activity.recipeDetailsResult = result.getRecipes()
        if (activity.recipeDetailsResult != null) {
            activity.bindResultData()
            val user = TabRecipes()
            user.setIngredients("ing")
            // Logged-in users get a visible add-comment label that opens the bottom sheet;
            // otherwise the click only opens login, and the label's visibility is not changed
            // here.
            if (Prefs.getInstance(activity.baseContext).login) {
                activity.tv_add_comment.visibility = View.VISIBLE
                activity.tv_add_comment.setOnClickListener {
                    // The !! assertions throw on click if the ids given to this callback were
                    // null.
                    val add = AddCommentBottomSheet(recipeId!!, userId!!)
                    add.show(activity.supportFragmentManager, "")
                }

            } else {
                activity.tv_add_comment.setOnClickListener {
                    activity.openLogin()
                }
            }


            activity.tv_show_all_comments.setOnClickListener {
                val allComments = Intent(activity.baseContext, AllCommentsActivity::class.java)
                allComments.putExtra("recipe_id", recipeId)
                allComments.putExtra("user_id", userId)
                activity.startActivity(allComments)
            }

            // For example, a count of 12 yields the recipe_reviews text followed by " (12)".
            activity.tv_comments_title.text = String.format("%s (%s)", activity.getString(R.string.recipe_reviews),
                    activity.recipeDetailsResult!!.totalNumberOfComments)


            if (activity.recipeDetailsResult!!.getComments() != null && activity.recipeDetailsResult!!.getComments()!!.size > 0) {
                activity.tv_no_comments.visibility = View.GONE
                var comments = activity.recipeDetailsResult!!.getComments()
                // Only the first three comments are previewed: 5 comments show 3 and keep the
                // show-all link visible, while 2 comments show both and hide the link.
                if (comments!!.size > 3) {
                    comments = comments.subList(0, 3)

                } else {
                    activity.tv_show_all_comments.visibility = View.GONE
                }

                val adapter = CommentListAdapter(activity.applicationContext, comments)
                activity.rv_comments.layoutManager = LinearLayoutManager(activity.baseContext)
                activity.rv_comments.adapter = adapter
                // Turning off nested scrolling makes the list move with its scrolling parent
                // instead of scrolling on its own.
                ViewCompat.setNestedScrollingEnabled(activity.rv_comments, false)

            } else {
                activity.tv_show_all_comments.visibility = View.GONE
                activity.tv_no_comments.visibility = View.VISIBLE
            }

        }
    }

    override fun onError(msg: String?) {
        activity.hideProgress()
        activity.handleError(msg)
    }

    override fun internetError() {
        activity.hideProgress()
        activity.handleError(activity.getString(R.string.internet_connection))
    }

    override fun onAuthentication(msg: String) {

    }


}
