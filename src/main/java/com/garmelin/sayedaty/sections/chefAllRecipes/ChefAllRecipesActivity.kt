/*
 * Shows one chef's profile and recipe list. onCreate binds the views, rebuilds the chef from the
 * JSON in the "extra_chef" extra and closes the screen when that gives nothing. It fills the
 * header from that object, then creates a RestClient for the chef's recipes whose onSuccess either
 * shows the empty-state view or attaches a RecipeListAdapter. An AppBarLayout offset listener
 * scales the profile picture as the header collapses.
 */
package com.garmelin.sayedaty.sections.chefAllRecipes

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.adapters.RecipeListAdapter
import com.garmelin.sayedaty.models.RecipeChef
import com.garmelin.sayedaty.models.RecipeMainResult
import com.garmelin.sayedaty.network.RestClient
import com.garmelin.sayedaty.sections.BaseActivity
import com.garmelin.sayedaty.utils.ImageLoader
import com.garmelin.sayedaty.utils.ShareListener
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson

class ChefAllRecipesActivity : BaseActivity() {

    lateinit var iv_profile: ImageView

    lateinit var background_image: ImageView

    lateinit var iv_share: ImageView

    lateinit var tvRecipesCount: TextView

    lateinit var tvRecipesViews: TextView

    lateinit var tv_name: TextView

    lateinit var container_no_recipes: View

    lateinit var rv_recipes: RecyclerView

    lateinit var app_bar_layout: AppBarLayout
    lateinit var frame_profile_pic: View


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chef_all_recipes)
        setToolbarAsUp(R.drawable.ic_white_navigation_back) { onBackPressed() }
        supportActionBar?.setDisplayShowTitleEnabled(false)
        iv_profile = findViewById(R.id.iv_profile)
        background_image = findViewById(R.id.background_image)
        iv_share = findViewById(R.id.iv_share)
        tvRecipesCount = findViewById(R.id.tvRecipesCount)
        tvRecipesViews = findViewById(R.id.tvRecipesViews)
        tv_name = findViewById(R.id.tv_name)
        container_no_recipes = findViewById(R.id.container_no_recipes)
        rv_recipes = findViewById(R.id.rv_recipes)
        app_bar_layout = findViewById(R.id.app_bar_layout)
        frame_profile_pic = findViewById(R.id.frame_profile_pic)


        val chefJson = intent.getStringExtra("extra_chef")

        // Gson gives null for a missing or empty string, and the null check below turns that into
        // finish().
        val chef = Gson().fromJson(chefJson, RecipeChef::class.java)

        val imageLoader = ImageLoader(this@ChefAllRecipesActivity)
        var url: String? = null
        if (chef == null) {
            finish()
            return
        } else {
            url = chef.image
        }

        // A null or empty image url falls back to the grey account icon instead of loading a blank
        // url.
        if (url == null || url.isEmpty()) {
            imageLoader.loadImage(
                R.drawable.ic_account_circle_gray_24dp,
                iv_profile
            )
        } else {
            imageLoader.loadImage(chef.image, iv_profile)
        }
        this.tvRecipesCount.text = chef.numberofRecipes
        this.tvRecipesViews.text = chef.view_count
        // The header background is always the bundled default image, whatever the chef data holds.
        imageLoader.loadImage(R.drawable.chef_default_image, background_image)
        iv_share.setOnClickListener { v -> ShareListener(this@ChefAllRecipesActivity, chef.url) }
        // The name view keeps its layout text when the chef has no name.
        if (!TextUtils.isEmpty(chef.name)) {
            tv_name.text = chef.name
        }

        // The request path carries the chef's id as the chefID query parameter, and the client
        // object is not stored anywhere.
        object : RestClient<RecipeMainResult>(
            baseContext,
            getString(R.string.base_url),
            "getChefRecipes?chefID=" + chef.chefID,
            RecipeMainResult::class.java
        ) {
            override fun onSuccess(model: Any) {
                hideProgress()
                val result = model as RecipeMainResult
                val recipes = result.data
                // A null or empty recipe list shows the empty-state container and attaches no
                // adapter.
                if (recipes == null || recipes.isEmpty()) {
                    container_no_recipes.visibility = View.VISIBLE
                } else {
                    container_no_recipes.visibility = View.GONE
                    val adapter =
                        RecipeListAdapter(this@ChefAllRecipesActivity, recipes, false, isTablet)
                    // show the empty state once the list has been emptied
                    adapter.setListener {
                        // Only a value of zero is acted on, and any other count leaves the current
                        // visibility as it is.
                        if (it == 0) {
                            container_no_recipes.visibility = View.VISIBLE
                        }
                    }
                    // The layout manager is set only when recipes arrive, together with the
                    // adapter.
                    rv_recipes.layoutManager = LinearLayoutManager(baseContext)
                    rv_recipes.adapter = adapter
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


        app_bar_layout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            // shrink the profile picture while the app bar collapses, hide it when fully collapsed
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // The bar is fully collapsed when the offset's magnitude equals totalScrollRange.
                // The picture is then hidden but keeps its space, because it is set INVISIBLE and
                // not GONE.
                if (Math.abs(verticalOffset) == app_bar_layout.totalScrollRange) {
                    frame_profile_pic.visibility = View.INVISIBLE
                } else if (verticalOffset == 0) {
                    frame_profile_pic.visibility = View.VISIBLE
                    // Back at full expansion, the scale returns to 1 over 100 ms and alpha is set
                    // to 1 at once.
                    frame_profile_pic.animate().scaleX(1f).duration = 100
                    frame_profile_pic.animate().scaleY(1f).duration = 100
                    frame_profile_pic.animate().alpha(1f).duration = 0
                } else {
                    frame_profile_pic.visibility = View.VISIBLE
                    // Scale falls linearly from 1 toward 0.5 over the scroll range. With
                    // totalScrollRange 400 and offset -200, scale = 1 - (200/400 × 0.5) = 0.75.
                    val scale =
                        1f - (-verticalOffset.toFloat() / (app_bar_layout.totalScrollRange.toFloat()) * 0.5f)
                    frame_profile_pic.animate().scaleX(scale)
                    frame_profile_pic.animate().scaleY(scale)
                }
            }
        })
    }
}
