/*
 * Shows one recipe in a full-screen image layout, built from a JSON string that the caller passes
 * under EXTRA_RECIPE_DETAIL. onCreate binds the views and decodes that string with Gson into a
 * RecipeDetailsResult. It then fills in the title, image, rating, category chips and the time,
 * serving and calorie texts, and wires the favorite, calendar and share buttons. The click
 * listeners all capture the same decoded recipe_result. The favorite callback changes its
 * numberofFav field in place, so the counter shown always follows that object.
 */
package com.garmelin.sayedaty.sections.recipeDetails

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.local.Prefs
import com.garmelin.sayedaty.models.RecipeDetailsResult
import com.garmelin.sayedaty.sections.BaseActivity
import com.garmelin.sayedaty.sections.RecipeListingActivity
import com.garmelin.sayedaty.sections.authentication.LoginActivity
import com.garmelin.sayedaty.sections.relatedRecipes.RelatedRecipesActivity
import com.garmelin.sayedaty.utils.FavoriteClick
import com.garmelin.sayedaty.utils.ImageLoader
import com.garmelin.sayedaty.utils.ShareListener
import com.google.gson.Gson

class FullImageRecipeDetailsActivity : BaseActivity() {
    lateinit var tv_name: TextView
    lateinit var tv_ratings: TextView
    lateinit var tv_prepare_time: TextView
    lateinit var tv_people: TextView
    lateinit var tv_calories: TextView
    lateinit var tv_fav_count:TextView
    lateinit var iv_background: ImageView
    lateinit var iv_favorite: ImageView
    lateinit var iv_calendar:ImageView
    lateinit var iv_share:ImageView
    lateinit var rb_recipe: RatingBar
    lateinit var rv_categories: RecyclerView

    companion object {
        /**
         * Intent extra key; its value must be the recipe serialized as a JSON string, not a
         * Parcelable.
         */
        const val EXTRA_RECIPE_DETAIL = "extra_recipe_detail"
    }

    @SuppressLint("StringFormatInvalid")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_image_recipe_details)
        // The toolbar's white back arrow behaves like the system back button.
        setToolbarAsUp(R.drawable.ic_white_navigation_back) {
            onBackPressed()
        }
        supportActionBar?.setDisplayShowTitleEnabled(false)
        tv_name = findViewById(R.id.tv_name)
        tv_ratings = findViewById(R.id.tv_ratings)
        tv_prepare_time = findViewById(R.id.tv_prepare_time)
        tv_people = findViewById(R.id.tv_people)
        tv_calories = findViewById(R.id.tv_calories)
        tv_fav_count = findViewById(R.id.tv_fav_count)
        iv_background = findViewById(R.id.iv_background)
        iv_favorite = findViewById(R.id.iv_favorite)
        iv_calendar = findViewById(R.id.iv_calendar)
        iv_share = findViewById(R.id.iv_share)
        rv_categories = findViewById(R.id.rv_categories)
        rb_recipe = findViewById(R.id.rb_recipe)

        val json_recipe_detail = intent.getStringExtra(EXTRA_RECIPE_DETAIL)
        // The type allows null, but the code below expects a recipe to come back.
        val recipe_result: RecipeDetailsResult? =
            Gson().fromJson(json_recipe_detail, RecipeDetailsResult::class.java)

        val imageLoader = ImageLoader(baseContext)

        // The !! here is where a null recipe stops onCreate; after it, Kotlin smart-casts
        // recipe_result, so the later ?. calls never meet null.
        if (!TextUtils.isEmpty(recipe_result!!.title)) {
            tv_name.text = recipe_result?.title
        }

        if (!TextUtils.isEmpty(recipe_result?.image)) {
            imageLoader.loadImage(recipe_result?.image, iv_background)
        }

        try {
            // A null rating fails at !!, and a failed conversion throws too; both land in the
            // catch, which zeroes the bar and leaves tv_ratings unchanged. For example, 3.75 fills
            // the bar to 3.75 and shows "3.8", with the separator taken from the default locale.
            rb_recipe.rating = recipe_result?.rating?.toFloat()!!
            tv_ratings.text = String.format("%.1f", recipe_result.rating.toFloat())
        } catch (e: Exception) {
            rb_recipe.rating = 0f
        }

        val cuisineName = recipe_result?.cuisine?.name
        // The list holds the category names in their order, then the cuisine name last.
        var categories_names = ArrayList<String>()
        // When there are no categories, the chip list stays empty even if a cuisine exists.
        if (!recipe_result.categories.isNullOrEmpty()) {
            categories_names.addAll(recipe_result.categories.map {
                it.categoryName
            })
            cuisineName?.let {
                categories_names.add(it)
            }
            val categoriesAdapter = CategoriesAdapter(categories_names, false,
                object : CategoriesAdapter.OnCategoryListener {
                    override fun onCategoryClicked(item: String) {
                        when (item) {
                            // The cuisine branch is checked first, so a category whose name equals
                            // the cuisine name opens the cuisine listing instead.
                            cuisineName -> {
                                val title = getString(
                                    R.string.related_cuisine_recipes,
                                    recipe_result.cuisine?.name
                                )
                                val intent = Intent(baseContext, RelatedRecipesActivity::class.java)
                                intent.putExtra(
                                    "extra_url",
                                    "getRecipesAccordingtoCuisine?cuisineID=" + recipe_result.cuisine?.cuisineID
                                )
                                intent.putExtra(
                                    "extra_title",
                                    title
                                )
                                startActivity(intent)
                            }
                            else -> {
                                var category_id = ""
                                var category_name = ""
                                // The scan runs over every category, so with duplicate names the
                                // last match wins; with no match, empty strings are sent.
                                recipe_result.categories.map {
                                    if (it.categoryName == item) {
                                        category_id = it.categoryID
                                        category_name = it.categoryName
                                    }
                                }
                                val intent =
                                    Intent(this@FullImageRecipeDetailsActivity, RecipeListingActivity::class.java)
                                intent.putExtra("id", category_id)
                                intent.putExtra("extra_title", category_name)
                                startActivity(intent)
                            }
                        }
                    }
                })
            rv_categories.layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            rv_categories.adapter = categoriesAdapter
        }


        if (!TextUtils.isEmpty(recipe_result?.preparingTime)) {
            tv_prepare_time.text = getString(R.string.prepare_time, recipe_result?.preparingTime)
        }

        if (!TextUtils.isEmpty(recipe_result?.serve)) {
            tv_people.text = getString(R.string.serving_size, recipe_result?.serve)
        }

        if (!TextUtils.isEmpty(recipe_result?.calories)) {
            // A calories value of "0" shows the no_value text instead of "0" calories.
            if (recipe_result?.calories == "0"){
                tv_calories.text = getString(R.string.no_value)
            }else{
                tv_calories.text = getString(R.string.calories_count, recipe_result?.calories)
            }
        }

        // Only an isFavorite of exactly 0 shows the outlined heart; any other value shows the
        // filled one.
        if (recipe_result?.isFavorite!!.equals(0)) {
            iv_favorite.setImageResource(R.drawable.ic_favorite_border_white_24dp)
        } else {
            iv_favorite.setImageResource(R.drawable.ic_favorite_white_24dp)
        }

        // FavoriteClick gets the recipe and reports back through favoriteDone.
        iv_favorite.setOnClickListener(object : FavoriteClick(this, recipe_result) {
            // done == 1 means the recipe is now a favorite. Any other value is handled as removed.
            // For example, a count of 5 becomes 6 after adding and 4 after removing, and the label
            // is rewritten each time.
            override fun favoriteDone(done: Int) {
                when (done) {
                    1 -> {
                        iv_favorite.setImageResource(R.drawable.ic_favorite_white_24dp)
                    }
                    else -> {
                        iv_favorite.setImageResource(R.drawable.ic_favorite_border_white_24dp)
                    }
                }
                if (done == 1)
                    recipe_result!!.numberofFav++
                else
                    recipe_result.numberofFav--
                tv_fav_count.text = recipe_result.numberofFav.toString()
            }
        })

        // Shows the starting count before any tap changes it.
        tv_fav_count.text = recipe_result.numberofFav.toString()

        iv_calendar.setOnClickListener {
            // The login flag in Prefs is read on each tap, so logging in elsewhere takes effect
            // without recreating this screen.
            if (Prefs.getInstance(baseContext).login)
                // Passes the recipe ID to the bottom sheet; the tag passed with show is an empty
                // string.
                AddToCalendarBottomSheet(recipe_result.recipeID,).show(supportFragmentManager,"")
            else
                openLogin()
        }

        iv_share.setOnClickListener {
            // Each tap creates a new ShareListener for the recipe's url.
            ShareListener(this, recipe_result.url)
        }

    }


    /**
     * Starts LoginActivity on top of this screen without finishing it, so back returns here.
     */
    private fun openLogin() {
        val intent = Intent(baseContext, LoginActivity::class.java)
        startActivity(intent)
    }


}
