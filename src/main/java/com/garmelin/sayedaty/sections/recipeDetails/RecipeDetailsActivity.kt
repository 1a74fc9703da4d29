/*
 * Shows the full details page for one recipe, fetched by the "recipeID" intent extra. onCreate
 * binds every view, opens a Realm instance, starts the network fetch and loads three banner ads.
 * The fetched RecipeDetailsResult is rendered by bindResultData, which fills the text, lists and
 * badges and wires every click handler. When the recipe has a video, an IMA pre-roll ad is
 * requested first. Ad events pause or resume the content, and resumeContent starts either a
 * YouTube player or a JW player depending on videoType. Rating, calendar, favorites and
 * shopping-list actions are handed to client classes that receive this activity, and logged-out
 * users are sent to LoginActivity instead.
 */
package com.garmelin.sayedaty.sections.recipeDetails

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.MediaController
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.local.Prefs
import com.garmelin.sayedaty.models.RecipeDetailsMainResult
import com.garmelin.sayedaty.models.RecipeDetailsResult
import com.garmelin.sayedaty.models.RelatedRecipe
import com.garmelin.sayedaty.models.Tag
import com.garmelin.sayedaty.sections.BaseActivity
import com.garmelin.sayedaty.sections.authentication.LoginActivity
import com.garmelin.sayedaty.sections.chefAllRecipes.ChefAllRecipesActivity
import com.garmelin.sayedaty.sections.recipeDetails.stepByStep.StepByStepActivity
import com.garmelin.sayedaty.sections.relatedRecipes.RelatedRecipesActivity
import com.garmelin.sayedaty.sections.search.SearchChipAdapter
import com.garmelin.sayedaty.sections.shoppingList.listing.ShoppingListActivity
import com.garmelin.sayedaty.utils.ImageLoader
import com.garmelin.sayedaty.utils.ShareListener
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jwplayer.pub.api.configuration.PlayerConfig
import com.jwplayer.pub.view.JWPlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

import io.realm.Realm

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.regex.Pattern

import org.apache.http.entity.ContentType
import org.apache.http.entity.mime.content.StringBody

/**
 * Also implements SurfaceHolder.Callback and MediaPlayer.OnPreparedListener. When a surface is
 * created it prepares a MediaPlayer for videoUrl, and onPrepared resizes surfaceView and starts
 * playback.
 */
class RecipeDetailsActivity : BaseActivity(), SurfaceHolder.Callback,
    MediaPlayer.OnPreparedListener {

    /**
     * All lateinit views are assigned by findViewById in onCreate after setContentView. Reading
     * any of them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var btn_add_all_ingredients: Button
    lateinit var rv_ingredients: RecyclerView
    lateinit var rv_steps: RecyclerView
    lateinit var rv_comments: RecyclerView
    lateinit var rv_related_recipes: RecyclerView
    lateinit var rv_related_cuisine: RecyclerView
    lateinit var rv_tags: RecyclerView
    lateinit var rv_categories: RecyclerView
    lateinit var tv_add_comment: TextView
    lateinit var tv_show_all_comments: TextView
    lateinit var tv_no_comments: TextView
    lateinit var tv_comments_title: TextView
    lateinit var tv_related_recipes: TextView
    lateinit var tv_related_cuisine: TextView
    lateinit var tv_chef_all_recipes: TextView
    lateinit var iv_background: ImageView
    lateinit var rb_recipe: RatingBar
    lateinit var tv_ratings: TextView
    lateinit var tv_name: TextView
    lateinit var tv_prepare_time: TextView
    lateinit var tv_people: TextView
    lateinit var tv_chef_name: TextView
    lateinit var tv_recipes_count: TextView
    lateinit var tv_calories: TextView
    lateinit var tv_start_steps: TextView
    lateinit var tv_steps_count: TextView
    /**
     * Badge with the number of ingredient rows already in the shopping list. bindResultData sets
     * it first, and updateShoppingCounter keeps it current afterwards.
     */
    lateinit var tv_filters_count: TextView
    lateinit var tv_fav_count: TextView
    lateinit var iv_more_related: ImageView
    lateinit var iv_more_related_cuisine: ImageView
    lateinit var iv_profile: ImageView
    lateinit var iv_shopping_list: ImageView
    lateinit var iv_favorite: ImageView
    lateinit var iv_share: ImageView
    lateinit var iv_calendar: ImageView
    lateinit var iv_image: ImageView
    lateinit var view_progress_add_ingredients: View
    lateinit var app_bar_layout: AppBarLayout
    lateinit var container_steps: View
    lateinit var view_progress: View
    lateinit var youtubePlayerView: YouTubePlayerView
    /**
     * Set only inside the YouTube onReady callback, so null means the player is not ready yet.
     * setupContentVideoAndPlay relies on this to choose between play() and creating the view.
     */
    private var youtubePlayer: YouTubePlayer? = null
    /**
     * The lookbehind accepts any one of several URL markers, such as watch?v=, /videos/, embed/,
     * youtu.be/, /v/, /e/ and their percent-encoded forms. The match then runs up to the first
     * '#', '&', '?' or newline.
     */
    private val expression =
        "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%\u200c\u200b2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*"
    /**
     * Data source read by surfaceCreated; it stays empty unless something assigns it.
     */
    var videoUrl = ""
    private var surfaceView: SurfaceView? = null
    private var surfaceHolder: SurfaceHolder? = null
    private var mediaController: MediaController? = null
    private var mMediaPlayer: MediaPlayer? = null
    /**
     * JW player position captured in pauseContentForAds. setupContentVideoAndPlay seeks back to it
     * when content resumes; 0 means no seek.
     */
    private var savedPosition: Int = 0
    private var prepared: Boolean = false
    /**
     * Assigned in initYouTubePlayerView from the same layout id as youtubePlayerView.
     * pauseContentForAds hides it while an ad runs.
     */
    private var youTubePlayerView: YouTubePlayerView? = null
    lateinit var jwVideoContainer: FrameLayout
    /**
     * Created on the first non-YouTube playback. Once non-null it is reused rather than rebuilt,
     * and onPause, onResume and onDestroy pause, play or stop it.
     */
    private var jwPlayerView: JWPlayerView? = null

    /**
     * Its visibility is checked in the YouTube onReady callback to tell whether an ad is currently
     * on screen.
     */
    lateinit var adVideoPlayerContainer: View
    /**
     * Set when IMA reports the ads as loaded; destroyed and set back to null after
     * ALL_ADS_COMPLETED.
     */
    var adsManager: AdsManager? = null
    private var adVideoPlayer: VideoView? = null
    private var sdkFactory: ImaSdkFactory? = null
    private val screenID: String = "ASID_Recipe_Details"
    private var adsLoader: AdsLoader? = null
    /**
     * Bridges adVideoPlayer and the AudioManager to IMA's ad display container, so ads play in the
     * VideoView inside adVideoPlayerContainer.
     */
    private var videoAdPlayerAdapter: VideoAdPlayerAdapter? = null
    val LOGTAG = "IMABasicSample"
    /**
     * Ad tag passed unchanged to requestAds by setupVideoAd.
     */
    private val VAST_TAG_URL =
        "https://pubads.g.doubleclick.net/gampad/ads?iu=/YOUR_NETWORK_CODE/YOUR_AD_UNIT/Instream&description_url=kitchen.example&tfcd=0&npa=0&sz=300x250%7C640x480&gdfp_req=1&output=vast&env=vp&unviewed_position_start=1&impl=s&correlator=&ad_rule=1"
    /**
     * Everything in bindResultData, and every click handler it installs, reads this field through
     * !!, so it must be non-null before bindResultData runs and afterwards.
     */
    var recipeDetailsResult: RecipeDetailsResult? = null
    /**
     * Its items list holds the shopping-list state of each row. Add-all and updateShoppingCounter
     * both read from it.
     */
    var ingredientsAdapter: IngredientsAdapter? = null
    /**
     * A single Toast reused by showToast, so a new message replaces the text on screen instead of
     * queueing another toast.
     */
    private var toast: Toast? = null
    lateinit var frameMiddleAd: ConstraintLayout

    /**
     * Order matters: setContentView must come before the findViewById calls, and Realm is opened
     * before the fetch starts. Ad banners are loaded whether or not a recipe id was supplied.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.recipe_details)

        setToolbarAsUp(R.drawable.ic_white_navigation_back) { onBackPressed() }
        supportActionBar?.setDisplayShowTitleEnabled(false)

        iv_calendar = findViewById(R.id.iv_calendar)
        iv_shopping_list = findViewById(R.id.iv_shopping_list)
        iv_favorite = findViewById(R.id.iv_favorite)
        iv_image = findViewById(R.id.iv_image)
        iv_more_related = findViewById(R.id.iv_more_related)
        iv_share = findViewById(R.id.iv_share)
        iv_more_related_cuisine = findViewById(R.id.iv_more_related_cuisine)
        tv_add_comment = findViewById(R.id.tv_add_comment)
        tv_show_all_comments = findViewById(R.id.tv_show_all_comments)
        tv_comments_title = findViewById(R.id.tv_comments_title)
        tv_no_comments = findViewById(R.id.tv_no_comments)
        tv_name = findViewById(R.id.tv_name)
        rv_comments = findViewById(R.id.rv_comments)
        iv_background = findViewById(R.id.iv_background)
        rb_recipe = findViewById(R.id.rb_recipe)
        rv_categories = findViewById(R.id.rv_categories)
        tv_ratings = findViewById(R.id.tv_ratings)
        tv_prepare_time = findViewById(R.id.tv_prepare_time)
        tv_people = findViewById(R.id.tv_people)
        tv_chef_name = findViewById(R.id.tv_chef_name)
        tv_recipes_count = findViewById(R.id.tv_recipes_count)
        tv_chef_all_recipes = findViewById(R.id.tv_chef_all_recipes)
        tv_calories = findViewById(R.id.tv_calories)
        tv_start_steps = findViewById(R.id.tv_start_steps)
        tv_steps_count = findViewById(R.id.tv_steps_count)
        tv_filters_count = findViewById(R.id.tv_filters_count)
        tv_fav_count = findViewById(R.id.tv_fav_count)
        tv_related_recipes = findViewById(R.id.tv_related_recipes)
        tv_related_cuisine = findViewById(R.id.tv_related_cuisine)
        iv_profile = findViewById(R.id.iv_profile)
        rv_ingredients = findViewById(R.id.rv_ingredients)
        rv_steps = findViewById(R.id.rv_steps)
        rv_related_recipes = findViewById(R.id.rv_related_recipes)
        rv_related_cuisine = findViewById(R.id.rv_related_cuisine)
        rv_tags = findViewById(R.id.rv_tags)
        btn_add_all_ingredients = findViewById(R.id.btn_add_all_ingredients)
        app_bar_layout = findViewById(R.id.app_bar_layout)
        container_steps = findViewById(R.id.container_steps)
        youtubePlayerView = findViewById(R.id.youtubePlayerView)
        jwVideoContainer = findViewById(R.id.jwVideoContainer)
        view_progress_add_ingredients = findViewById(R.id.view_progress_add_ingredients)
        adVideoPlayerContainer = findViewById(R.id.adVideoPlayerContainer)
        view_progress = findViewById(R.id.view_progress)

        // The inherited realm field is opened for this activity's lifetime and closed in
        // onDestroy.
        realm = Realm.getDefaultInstance()

        // With a null or empty extra nothing is fetched and the calendar button gets no listener.
        // The screen then shows only its layout defaults and the ads.
        val recipeID = intent.getStringExtra("recipeID")
        if (!TextUtils.isEmpty(recipeID)) {
            fetchRecipeDetails(recipeID!!)

            // Adding to the calendar requires login. The bottom sheet receives the recipe id and
            // is shown with an empty fragment tag.
            iv_calendar.setOnClickListener {
                if (Prefs.getInstance(getBaseContext()).login && recipeID != null) {
                    val addToCalendarBottomSheet = AddToCalendarBottomSheet(recipeID)
                    addToCalendarBottomSheet.show(this.supportFragmentManager, "")
                } else {
                    openLogin()
                }
            }
        }
        // Tablets offer the ad server 728x90 or 468x60, and phones offer 320x50 or 300x50; the
        // server picks one of the listed sizes.
        val adTop = findViewById<FrameLayout>(R.id.adManagerAdViewTop)
        val adView = AdManagerAdView(this)
        // This request object is shared by the top and shopping banners, while the related banner
        // builds its own.
        val adRequest = AdManagerAdRequest.Builder().build()
        if(isTablet())
        adView.setAdSizes(AdSize(728,90), AdSize(468,60))
        else
        adView.setAdSizes(AdSize(320, 50), AdSize(300, 50))
        adView.adUnitId = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT/RecipeArticle"
        adView.loadAd(adRequest)
        adTop.addView(adView)

        val adShopping = findViewById<FrameLayout>(R.id.adShoppingContainer)
        val shoppingAdView = AdManagerAdView(this)
        // Inline adaptive size for a 320dp width in the current orientation, with the standard
        // BANNER size also allowed.
        val adSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(this, 320)
        shoppingAdView.setAdSizes(adSize, AdSize.BANNER)
        shoppingAdView.adUnitId = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT/RecipeArticle"
        shoppingAdView.loadAd(adRequest)
        adShopping.addView(shoppingAdView)

        val adRelated = findViewById<FrameLayout>(R.id.adRelatedContainer)
        val relatedAdView = AdManagerAdView(this)
        val relatedAdRequest = AdManagerAdRequest.Builder().build()
        // Tablets allow two medium-rectangle sizes or FLUID, and phones also allow the smaller
        // 250x250 and 200x200 squares.
        if (isTablet())
            relatedAdView.setAdSizes(
                AdSize(300, 250),
                AdSize(336, 280),
                AdSize.FLUID)
        else
            relatedAdView.setAdSizes(
                AdSize(300, 250),
                AdSize(250, 250),
                AdSize(200, 200),
                AdSize.FLUID
            )
        relatedAdView.adUnitId = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT/RecipeArticle"
        relatedAdView.loadAd(relatedAdRequest)
        adRelated.addView(relatedAdView)
    }

    /**
     * Every login-gated action on this screen falls back to this. Internal visibility also lets
     * the helper classes in this module call it.
     */
    internal fun openLogin() {
        val loginIntent = Intent(baseContext, LoginActivity::class.java)
        startActivity(loginIntent)
    }

    /**
     * Builds the endpoint suffix: for example, recipe 42 gives "getRecipeDetails?recipeID=42", and
     * a logged-in user 7 gives "getRecipeDetails?recipeID=42&userID=7". The progress view is shown
     * before the request starts.
     */
    private fun fetchRecipeDetails(recipeID: String) {
        showProgress()
        var suffix = "getRecipeDetails?recipeID=$recipeID"
        val userID = Prefs.getInstance(applicationContext).userID
        if (Prefs.getInstance(applicationContext).login) {
            suffix += "&userID=$userID"
        }
        // The object is created only for its side effect of issuing the request. Response handling
        // lives in RecipeDetailsFetchCallback, which receives this activity, the ids and the base
        // URL.
        RecipeDetailsFetchCallback(this, recipeID, userID, suffix,
            applicationContext, getString(R.string.base_url), RecipeDetailsMainResult::class.java)
    }

    /**
     * Renders recipeDetailsResult into every section of the page and installs the click handlers
     * that depend on it; with a null result it does nothing. Sections whose source field is empty
     * keep their layout text or are hidden.
     */
    internal fun bindResultData() {
        if (recipeDetailsResult == null) {
            return
        }
        val imageLoader = ImageLoader(baseContext)
        if (!TextUtils.isEmpty(recipeDetailsResult!!.title)) {
            tv_name.text = recipeDetailsResult!!.title
        }
        if (!TextUtils.isEmpty(recipeDetailsResult!!.image)) {
            imageLoader.loadImage(recipeDetailsResult!!.image, iv_background)
            // A tap is ignored while the ad VideoView is on screen. Otherwise the whole result is
            // serialized to JSON and passed to the full-image page.
            iv_background.setOnClickListener {
                if (adVideoPlayer?.isShown == true)
                    return@setOnClickListener
                val fullImageIntent = Intent(baseContext, FullImageRecipeDetailsActivity::class.java)
                fullImageIntent.putExtra("extra_recipe_detail", Gson().toJson(recipeDetailsResult))
                startActivity(fullImageIntent)
            }

        }
        // If rating cannot be parsed as a float (for example ""), the exception is caught and both
        // the bar and the rating text keep their layout state.
        try {
            rb_recipe.rating = recipeDetailsResult!!.rating.toFloat()
            rb_recipe.visibility = View.VISIBLE
            tv_ratings.text = String.format(
                getString(R.string.rating_and_count),
                recipeDetailsResult!!.rating.toFloat(), recipeDetailsResult!!.numberofRating
            )
        } catch (ex: Exception) {
        }

        // Only touch changes are sent, so the programmatic rating set above never posts a score.
        // The score is the float as text: a 3.5-star touch sends "3.5" with type "recipe".
        rb_recipe.setOnRatingBarChangeListener { _, rating, fromTouch ->
            if (fromTouch) {
                if (Prefs.getInstance(baseContext).login) {
                    val params = HashMap<String, String>()
                    params["userID"] =
                        Prefs.getInstance(applicationContext).userID
                    params["recipeID"] = recipeDetailsResult!!.recipeID
                    params["score"] = rating.toString()
                    params["type"] = "recipe"
                    RatingCheckClient(
                        params,
                        this,
                        rating,
                        baseContext,
                        getString(R.string.base_url_post),
                        String::class.java
                    )
                } else {
                    openLogin()
                }
            }
        }
        // Chip labels are the category names followed by the cuisine name. For example, categories
        // Soups and Desserts with cuisine Italian give ["Soups", "Desserts", "Italian"].
        val cuisineName = recipeDetailsResult?.cuisine?.name
        val categories = recipeDetailsResult!!.categories

        // With no categories, rv_categories gets no adapter, so the cuisine chip is not shown
        // either.
        if (!categories.isNullOrEmpty()) {
            val categoriesName = ArrayList<String>()
            categoriesName.addAll(categories.map {
                it.categoryName
            })
            if (cuisineName != null)
                categoriesName.add(cuisineName)
            val listener = CategoryClickListener(cuisineName, this, categories)
            val adapter = CategoriesAdapter(categoriesName, false, listener)
            rv_categories.layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            rv_categories.adapter = adapter
        }

        // preparingTime and serve are formatted into string resources only when non-empty;
        // otherwise the layout text stays.
        if (!TextUtils.isEmpty(recipeDetailsResult!!.preparingTime))
            tv_prepare_time.text =
                getString(R.string.prepare_time, recipeDetailsResult!!.preparingTime)

        if (!TextUtils.isEmpty(recipeDetailsResult!!.serve))
            tv_people.text = getString(R.string.serving_size, recipeDetailsResult!!.serve)
        val chef = recipeDetailsResult!!.chef

        // With no chef, the chef name, count and picture keep their layout defaults, and the
        // all-recipes link keeps its layout visibility. Otherwise the link opens the chef's page
        // with the chef serialized as JSON.
        if (chef != null) {
            tv_chef_name.text = chef.name
            tv_recipes_count.text = getString(R.string.recipes_count, chef.numberofRecipes)
            imageLoader.loadCircularImage(chef.image, iv_profile)
            tv_chef_all_recipes.visibility = View.VISIBLE
            tv_chef_all_recipes.setOnClickListener {
                val intent = Intent(this, ChefAllRecipesActivity::class.java)
                intent.putExtra("extra_chef", Gson().toJson(chef))
                startActivity(intent)
            }

        }
        // The value "0" is treated as unknown and shown as the no-value string. Any other
        // non-empty value is formatted as a calorie count.
        if (!TextUtils.isEmpty(recipeDetailsResult!!.calories)) {
            if (recipeDetailsResult!!.calories == "0") {
                tv_calories.text = getString(R.string.no_value)

            } else {
                tv_calories.text = getString(R.string.calories_count, recipeDetailsResult!!.calories)

            }

        }
        // Groups are flattened into one list. Every group except id "0" first adds a header row,
        // then one row per ingredient. For example, group "0" with 2 ingredients and group "5"
        // with 3 produce 2 + 1 + 3 = 6 rows.
        val ingredientGroups = recipeDetailsResult!!.ingredientGroups
        val items = ArrayList<IngredientListingItem>()
        for (g in ingredientGroups) {
            // Header rows carry the group name as the first argument, an empty item name and
            // false. Ingredient rows pass null in that first position.
            if (g.id != "0") {
                items.add(
                    IngredientListingItem(
                        g.name,
                        "",
                        false
                    )
                )
            }
            // A row counts as in the shopping list whenever isInShoppingList is non-null, whatever
            // its value.
            for (ingredient in g.ingredients) {
                items.add(
                    IngredientListingItem(
                        null,
                        ingredient.name,
                        ingredient.isInShoppingList != null,
                        ingredient.id,
                        ingredient.unitText,
                        recipeDetailsResult!!.recipeID,
                        ingredient.comments
                    )
                )
            }
        }
        ingredientsAdapter = IngredientsAdapter(items)
        rv_ingredients.layoutManager = LinearLayoutManager(this)
        rv_ingredients.isNestedScrollingEnabled = false
        rv_ingredients.adapter = ingredientsAdapter
        // A row toggle adds the ingredient when shouldAdd is true and otherwise removes it by its
        // id. Logged-out users are sent to login instead.
        ingredientsAdapter?.listener = (object : IngredientsAdapter.IngredientClickListener {
            override fun onAddClicked(
                itemName: String,
                shouldAdd: Boolean,
                id: String,
                unitText: String,
                recipeId: String
            ) {
                if (Prefs.getInstance(this@RecipeDetailsActivity).login) {
                    if (shouldAdd) {
                        addIngredient(id, itemName, unitText, recipeId)
                    } else {
                        deleteSelectedItem(id)
                    }
                } else {
                    openLogin()
                }
            }
        })

        // The add-all button is shown for any non-empty row list, header rows included.
        if (items.isNotEmpty())
            btn_add_all_ingredients.visibility = View.VISIBLE
        else
            btn_add_all_ingredients.visibility = View.GONE

        if (items.isNotEmpty()) {
            // The badge counts rows already in the shopping list and is hidden at 0.
            val selectedItemsCount = items.filter { it.isInShoppingList }.size
            if (selectedItemsCount > 0) {
                tv_filters_count.visibility = View.VISIBLE
                tv_filters_count.text = selectedItemsCount.toString()

            } else
                tv_filters_count.visibility = View.GONE

        } else
            tv_filters_count.visibility = View.GONE
        btn_add_all_ingredients.setOnClickListener {
            if (Prefs.getInstance(this).login) {
                // Only ingredient rows not already in the shopping list are sent, never group headers.
                val itemsToAdd =
                    ingredientsAdapter?.items?.filter { !it.isInShoppingList && it.groupName == null }?.toList()
                // If every ingredient is already listed, an empty list is still passed on.
                itemsToAdd?.let { addAllIngredients(it) }
            } else {
                openLogin()
            }
        }
        iv_shopping_list.setOnClickListener {
            if (Prefs.getInstance(this).login) {
                startActivity(Intent(this, ShoppingListActivity::class.java))
            } else {
                openLogin()
            }

        }

        // Recipes come in two forms. With no step objects, the HTML in howToPrepare is split into
        // plain-text steps. Otherwise the step list drives the adapter, the step-by-step button
        // and the header image.
        val adapter = if (recipeDetailsResult!!.steps.isEmpty()) {
            //    recipe detailed in html
            val stepsAsString = recipeDetailsResult!!.howToPrepare
            StepsAdapter(extractStepsFromHowToPrepare(stepsAsString!!))
        } else {
            // detailed in steps
            val step = recipeDetailsResult!!.steps[0]
            // Passes the steps and the flattened ingredient rows, headers included, as JSON
            // extras.
            tv_start_steps.setOnClickListener {
                val intent = Intent(baseContext, StepByStepActivity::class.java)
                intent.putExtra("extra_steps", Gson().toJson(recipeDetailsResult!!.steps))
                intent.putExtra("extra_ingredients", Gson().toJson(items))
                startActivity(intent)
            }
            tv_steps_count.text =
                getString(R.string.steps_count, recipeDetailsResult!!.steps.size)
            // The first step's image fills iv_image.
            imageLoader.loadImage(step.image, iv_image)
            // The steps shortcut appears as soon as the app bar is scrolled at all (negative
            // offset) and is hidden when the bar is fully expanded (offset 0).
            app_bar_layout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
                if (verticalOffset < 0) {
                    container_steps.visibility = View.VISIBLE
                } else {
                    container_steps.visibility = View.GONE
                }
            })
            StepByStepAdapter(recipeDetailsResult!!.steps, ImageLoader(this))
        }
        rv_steps.layoutManager = LinearLayoutManager(this)
        rv_steps.adapter = adapter
        rv_steps.isNestedScrollingEnabled = false
        if (!recipeDetailsResult!!.tags.isNullOrEmpty())
            configureTags(recipeDetailsResult!!.tags)
        // isFavorite 0 shows the outlined heart; any other value shows the filled one.
        // RecipeFavoriteClick receives the activity and the result for the toggle.
        if (recipeDetailsResult!!.isFavorite == 0)
            iv_favorite.setImageResource(R.drawable.ic_favorite_border_white_24dp)
        else
            iv_favorite.setImageResource(R.drawable.ic_favorite_white_24dp)
        iv_favorite.setOnClickListener(RecipeFavoriteClick(this, recipeDetailsResult))
        // numberofFav is shown as plain text.
        val favCount = recipeDetailsResult!!.numberofFav
        tv_fav_count.text = favCount.toString()
        // A ShareListener is created on each tap with the recipe's url.
        iv_share.setOnClickListener {
            ShareListener(this, recipeDetailsResult!!.url)
        }
        // At most 6 related recipes are shown inline. For example, 9 results show the first 6 and
        // reveal the "more" arrow, while 4 results show all 4 and hide it.
        val relatedRecipes = recipeDetailsResult!!.relatedRecipes
        if (!relatedRecipes.isNullOrEmpty()) {
            if (relatedRecipes.size > 6) {
                iv_more_related.visibility = View.VISIBLE
                iv_more_related.setOnClickListener {
                    val intent = Intent(baseContext, RelatedRecipesActivity::class.java)
                    // The list page receives the endpoint suffix and a title, and loads the full
                    // related list itself.
                    intent.putExtra("extra_url", "getRelatedRecipes?recipeID=" + recipeDetailsResult!!.recipeID)
                    intent.putExtra("extra_title", getString(R.string.related_recipes))
                    startActivity(intent)
                }
            } else
                iv_more_related.visibility = View.GONE
            rv_related_recipes.layoutManager =
                LinearLayoutManager(baseContext, LinearLayoutManager.HORIZONTAL, false)
            val items = if (relatedRecipes.size > 6) relatedRecipes.subList(0, 6) else relatedRecipes
            val adapter = RelatedRecipesAdapter(items, ImageLoader(baseContext), object :
                RelatedRecipesAdapter.RecipeClickLister {
                // Tapping a related recipe stacks a new instance of this activity with that
                // recipe's id.
                override fun onRecipeClick(item: RelatedRecipe) {
                    val intent = Intent(baseContext, RecipeDetailsActivity::class.java)
                    intent.putExtra("recipeID", item.relatedID)
                    startActivity(intent)
                }
            })
            rv_related_recipes.adapter = adapter
        } else {
            tv_related_recipes.visibility = View.GONE
            iv_more_related.visibility = View.GONE
        }
        // The title is formatted before the cuisine is checked. When the cuisine is null the whole
        // section is hidden below, so the text is never seen.
        tv_related_cuisine.text =
            getString(R.string.related_cuisine_recipes, recipeDetailsResult!!.cuisine?.name)
        val relatedCuisineRecipes = recipeDetailsResult!!.relatedCuisineRecipes
        // The cuisine section uses the same 6-item cap as related recipes, but its "more" arrow
        // goes through openCuisinePage.
        if (recipeDetailsResult!!.cuisine != null && !relatedCuisineRecipes.isNullOrEmpty()) {
            if (relatedCuisineRecipes.size > 6) {
                iv_more_related_cuisine.visibility = View.VISIBLE
                iv_more_related_cuisine.setOnClickListener {
                    openCuisinePage()
                }

            } else
                iv_more_related_cuisine.visibility = View.GONE

            rv_related_cuisine.layoutManager =
                LinearLayoutManager(baseContext, LinearLayoutManager.HORIZONTAL, false)
            val items =
                if (relatedCuisineRecipes.size > 6) relatedCuisineRecipes.subList(0, 6) else relatedCuisineRecipes
            val adapter = RelatedRecipesAdapter(items, ImageLoader(baseContext), object :
                RelatedRecipesAdapter.RecipeClickLister {
                override fun onRecipeClick(item: RelatedRecipe) {
                    val intent = Intent(baseContext, RecipeDetailsActivity::class.java)
                    intent.putExtra("recipeID", item.relatedID)
                    startActivity(intent)
                }
            })
            rv_related_cuisine.adapter = adapter
        } else {
            tv_related_cuisine.visibility = View.GONE
            iv_more_related_cuisine.visibility = View.GONE
        }
        // The ad is set up before any player, so the ad container is already visible when the
        // YouTube player becomes ready and pauses itself. Non-YouTube videos start only once
        // resumeContent runs.
        if (!recipeDetailsResult!!.video.isNullOrEmpty()) {
            setupVideoAd()
            val type = recipeDetailsResult!!.videoType
            if (type.contains("youtube")) {
                // If no id can be extracted, no YouTube player is created here. resumeContent will
                // try again later.
                var videoId = getVideoId(recipeDetailsResult!!.video)
                if (videoId != null)
                    initYouTubePlayerView(videoId)
            }
        }


    }

    /**
     * Starts or restarts the recipe's own video after an ad. For YouTube it reuses a ready player
     * or creates the view from the extracted id. For other types it reuses the JW player, seeking
     * to savedPosition when that is non-zero, or builds a new autostarting one.
     */
    private fun setupContentVideoAndPlay() {
        if (recipeDetailsResult!!.video.isNullOrEmpty())
            return
        if (recipeDetailsResult!!.videoType.contains("youtube")) {
            youtubePlayerView.visibility = View.VISIBLE
            if (youtubePlayer != null) {
                youtubePlayer?.play()
            } else {
                var videoId = getVideoId(recipeDetailsResult!!.video)
                if (videoId != null)
                    initYouTubePlayerView(videoId)
            }
        } else {
            if (jwPlayerView != null) {
                val player = jwPlayerView!!.player
                jwVideoContainer.visibility = View.VISIBLE
                if (savedPosition != 0)
                    player.seek(savedPosition.toDouble())
                player.play()
            } else {
                // The first JW playback builds a config from the raw video URL with autostart and
                // adds the new view to jwVideoContainer.
                val config =
                    PlayerConfig.Builder().file(recipeDetailsResult!!.video).autostart(true).build()
                jwPlayerView = JWPlayerView(this)
                jwPlayerView!!.player.setup(config)
                jwVideoContainer.visibility = View.VISIBLE
                jwVideoContainer.addView(jwPlayerView)
            }
        }
    }

    /**
     * Wires the IMA pipeline: the ad VideoView sits inside a display container, a loader is
     * created from the SDK factory, and the ad tag is requested. Listeners then route ad events to
     * pauseContentForAds and resumeContent.
     */
    private fun setupVideoAd() {
        adVideoPlayer = findViewById(R.id.videoView)
        // Passing null removes any playback controls from the ad VideoView.
        adVideoPlayer?.setMediaController(null)
        val adContainer = findViewById<ViewGroup>(R.id.adVideoPlayerContainer)
        adContainer.visibility = View.VISIBLE
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        videoAdPlayerAdapter = VideoAdPlayerAdapter(adVideoPlayer, audioManager)
        sdkFactory = ImaSdkFactory.getInstance()
        val adDisplayContainer = ImaSdkFactory.createAdDisplayContainer(
            adContainer,
            videoAdPlayerAdapter!!
        )

        adsLoader = sdkFactory?.createAdsLoader(
            this, sdkFactory!!.createImaSdkSettings(),
            adDisplayContainer
        )
        requestAds(VAST_TAG_URL)
        // On a loader error the content video is started anyway, so a failed ad never blocks the
        // recipe video.
        adsLoader!!.addAdErrorListener { adErrorEvent ->
            Log.i(
                LOGTAG,
                "Ad Error: " + adErrorEvent.error.message
            )
            resumeContent()
        }
        // Once ads load, the manager gets its error and event listeners and is then initialized.
        // Events such as LOADED follow that init call.
        adsLoader!!.addAdsLoadedListener { adsManagerLoadedEvent ->
            adsManager = adsManagerLoadedEvent.adsManager
            adsManager?.addAdErrorListener(RecipeDetailsAdErrorListener(this))
            adsManager!!.addAdEventListener { adEvent: AdEvent ->
                if (adEvent.type != AdEvent.AdEventType.AD_PROGRESS) {
                    Log.i(LOGTAG, "Event: " + adEvent.type)
                }
                when (adEvent.type) {
                    // LOADED both pauses the content and starts the ad, so the content is hidden
                    // before the first ad frame.
                    AdEvent.AdEventType.LOADED -> {
                        pauseContentForAds()
                        adsManager!!.start()
                    }
                    AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                        pauseContentForAds()
                    }
                    AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                        resumeContent()
                    }
                    // After the last ad the manager is destroyed and cleared, then content
                    // playback starts.
                    AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                        adsManager!!.destroy()
                        adsManager = null
                        resumeContent()
                    }
                    else -> {
                    }
                }
            }
            val settings = ImaSdkFactory.getInstance().createAdsRenderingSettings()
            adsManager!!.init(settings)
        }
    }

    /**
     * Hides and pauses both content players and shows the ad container. The JW position is saved
     * as an Int, so 12.7 becomes 12.
     */
    private fun pauseContentForAds() {
        Log.i(LOGTAG, "pauseContentForAds")
        savedPosition = jwPlayerView?.player?.position?.toInt() ?: 0
        jwPlayerView?.player?.pause()
        youtubePlayer?.pause()
        jwVideoContainer.visibility = View.GONE
        youTubePlayerView?.visibility = View.GONE
        val adContainer = findViewById<ViewGroup>(R.id.adVideoPlayerContainer)
        adContainer?.visibility = View.VISIBLE
        if (adVideoPlayer != null) {
            // The completion listener resumes content when the ad VideoView finishes, independent
            // of IMA's own resume event.
            adVideoPlayer!!.setOnCompletionListener { mediaPlayer -> resumeContent() }
        }
    }

    /**
     * Can run several times per ad break: on error, on a resume request and after completion. With
     * existing players, setupContentVideoAndPlay replays them instead of creating new ones.
     */
    private fun resumeContent() {
        Log.i(LOGTAG, "resumeContent")
        val adContainer = findViewById<ViewGroup>(R.id.adVideoPlayerContainer)
        adContainer?.visibility = View.GONE
        setupContentVideoAndPlay()
    }

    private fun requestAds(adTagUrl: String) {
        val request = sdkFactory!!.createAdsRequest()
        request.adTagUrl = adTagUrl
        // Reports the ad VideoView's current position and duration in milliseconds. While duration
        // is 0 or less, it returns VIDEO_TIME_NOT_READY instead.
        request.contentProgressProvider = ContentProgressProvider {
            if (adVideoPlayer!!.duration <= 0) {
                return@ContentProgressProvider VideoProgressUpdate.VIDEO_TIME_NOT_READY
            }
            VideoProgressUpdate(adVideoPlayer!!.currentPosition.toLong(), adVideoPlayer!!.duration.toLong())
        }
        adsLoader!!.requestAds(request)
    }

    /**
     * The row's ingredient id is sent as shoppingID together with the stored userID.
     * DeleteItemClient handles the response.
     */
    private fun deleteSelectedItem(id: String) {
        val suffix =
            "removeFromShoppingList?userID=${Prefs.getInstance(applicationContext).userID}&shoppingID=$id"
        DeleteItemClient(
            suffix, this, applicationContext, getString(R.string.base_url_post),
            Any::class.java
        )
    }

    /**
     * Recounts the in-list rows from the adapter and shows the badge only when the count is
     * non-zero. It needs ingredientsAdapter, so bindResultData must have run first.
     */
    internal fun updateShoppingCounter() {
        val selectedItemsCount = ingredientsAdapter!!.items.filter { it.isInShoppingList }.size
        if (selectedItemsCount != 0) {
            tv_filters_count.text = selectedItemsCount.toString()
            tv_filters_count.visibility = View.VISIBLE
        } else
            tv_filters_count.visibility = View.GONE
    }

    /**
     * Hides the add-all button and shows its progress view, then posts one multipart request with
     * userID, recipeID and all chosen ingredients. Restoring the button is left to
     * AddAllIngredientsClient.
     */
    private fun addAllIngredients(itemsToAdd: List<IngredientListingItem>) {
        btn_add_all_ingredients.visibility = View.GONE
        view_progress_add_ingredients.visibility = View.VISIBLE
        val entity = HashMap<String, StringBody>()
        entity["userID"] =
            StringBody(
                Prefs.getInstance(baseContext).userID,
                ContentType.TEXT_PLAIN.withCharset("UTF-8")
            )
        entity["recipeID"] =
            StringBody(recipeDetailsResult!!.recipeID, ContentType.TEXT_PLAIN.withCharset("UTF-8"))
        val jsonArray = JsonArray()

        // Each row becomes an object, for example
        // [{"ingredientID":"12","ingredientName":"Salt","unitText":"1 tsp"}]. The array is sent as
        // a plain UTF-8 text part.
        for (item in itemsToAdd) {
            val ingredient = JsonObject()
            ingredient.addProperty("ingredientID", item.id)
            ingredient.addProperty("ingredientName", item.itemName)
            ingredient.addProperty("unitText", item.unitText)
            jsonArray.add(ingredient)
        }
        entity["ingredients"] = StringBody(jsonArray.toString(), ContentType.TEXT_PLAIN.withCharset("UTF-8"))
        AddAllIngredientsClient(
            entity,
            this,
            applicationContext,
            getString(R.string.base_url_post) + "addToShoppingList",
            Any::class.java
        )
    }

    /**
     * Same request shape as addAllIngredients, but with a one-element ingredients array and the
     * recipeId passed in from the row.
     */
    private fun addIngredient(id: String, itemName: String, unitText: String, recipeId: String) {
        val entity = HashMap<String, StringBody>()
        entity["userID"] =
            StringBody(
                Prefs.getInstance(baseContext).userID,
                ContentType.TEXT_PLAIN.withCharset("UTF-8")
            )
        entity["recipeID"] = StringBody(recipeId, ContentType.TEXT_PLAIN.withCharset("UTF-8"))

        val jsonArray = JsonArray()
        val ingredient = JsonObject()
        ingredient.addProperty("ingredientID", id)
        ingredient.addProperty("ingredientName", itemName)
        ingredient.addProperty("unitText", unitText)
        jsonArray.add(ingredient)

        entity["ingredients"] = StringBody(jsonArray.toString(), ContentType.TEXT_PLAIN.withCharset("UTF-8"))

        AddIngredientClient(
            entity,
            this,
            applicationContext,
            getString(R.string.base_url_post) + "addToShoppingList",
            Any::class.java
        )
    }

    /**
     * Registers the view as a lifecycle observer so it follows the activity's lifecycle, then
     * loads the video when the player is ready. Each call adds another observer and listener to
     * the same view.
     */
    private fun initYouTubePlayerView(videoId: String) {
        youTubePlayerView = findViewById(R.id.youtubePlayerView)
        lifecycle.addObserver(youTubePlayerView!!)
        youTubePlayerView!!.addYouTubePlayerListener(object :
            AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                this@RecipeDetailsActivity.youtubePlayer = youTubePlayer
                // Loads the video from 0 seconds; loadVideo starts playback.
                this@RecipeDetailsActivity.youtubePlayer?.loadVideo(videoId, 0f)
                // If the ad container is still visible, the content is paused at once so the ad
                // plays first.
                if(adVideoPlayerContainer.visibility== View.VISIBLE)
                    this@RecipeDetailsActivity.youtubePlayer?.pause()
            }

            override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
                super.onError(youTubePlayer, error)
            }
        })

    }

    private fun getVideoId(videoUrl: String?): String? {

        return if (videoUrl.isNullOrEmpty())
            null
        else {
            val trimmed = videoUrl.trim { it <= ' ' }
            if(trimmed.isEmpty())
                null
            else {
                val pattern = Pattern.compile(expression)
                // Matching runs on the untrimmed input; trimming is used only for the blank check.
                val matcher = pattern.matcher(videoUrl)

                try {
                    if (matcher.find())
                        return matcher.group()
                } catch (e: ArrayIndexOutOfBoundsException) {
                    e.printStackTrace()
                }
                // Without a pattern match, the untrimmed URL is cut before its first '?'. A URL
                // with no '?' is returned whole.
                videoUrl.substringBefore("?")
            }

        }
    }

    /**
     * Opens the cuisine's recipe list with a cuisine endpoint suffix, for example
     * "getRecipesAccordingtoCuisine?cuisineID=3", and the same title text as the cuisine section.
     */
    internal fun openCuisinePage() {
        val title = getString(
            R.string.related_cuisine_recipes,
            recipeDetailsResult!!.cuisine?.name
        )
        val intent = Intent(baseContext, RelatedRecipesActivity::class.java)
        intent.putExtra(
            "extra_url",
            "getRecipesAccordingtoCuisine?cuisineID=" + recipeDetailsResult!!.cuisine?.cuisineID
        )
        intent.putExtra("extra_title", title)
        startActivity(intent)
    }

    /**
     * Pulls list items out of HTML whose text ends a span right before </li>. For example,
     * <li><span style="font-size:14px">Mix &amp; stir</span></li> matches px">Mix &amp;
     * stir</span></li, is stripped to Mix &amp; stir, and becomes "Mix & stir". The match is
     * non-greedy, and '.' does not cross newlines, so a step that spans lines is skipped.
     */
    fun extractStepsFromHowToPrepare(steps: String): ArrayList<String> {
        val stepsList = ArrayList<String>()
        val p = Pattern.compile("px\\u0022\\u003E(.*?)\\u003C/span\\u003E\\u003C/li")
        val m = p.matcher(steps)
        while (m.find()) {
            val item = m.group().removePrefix("px\">").removeSuffix("</span></li")
            stepsList.add(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    Html.fromHtml(item, Html.FROM_HTML_MODE_LEGACY).toString()
                else
                    Html.fromHtml(item).toString()
            )
        }
        return stepsList
    }

    override fun showProgress() {
        view_progress.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        view_progress.visibility = View.GONE
    }

    /**
     * A null message stays null, which showToast ignores. The internet-connection message is shown
     * as it is, and any other message is replaced by the generic error string.
     */
    override fun handleError(message: String?) {
        val errorMessage =
            if (message == null || message == getString(R.string.internet_connection)) message else getString(
                R.string.error
            )
        showToast(errorMessage)
    }

    /**
     * Null or empty messages are dropped. The first message creates the toast, and later ones
     * change its text and show it again.
     */
    override fun showToast(message: String?) {
        if (!TextUtils.isEmpty(message)) {
            if (toast == null) {
                toast = Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT)
                toast!!.show()
            } else {
                toast!!.setText(message)
                toast!!.show()
            }
        }
    }

    /**
     * Lays the tag chips out in start-aligned rows that wrap, with the chip list's own scrolling
     * turned off. TagChipClickListener receives the full Tag list, while the adapter gets only the
     * names.
     */
    private fun configureTags(tags: List<Tag>) {
        val layoutManager = ChipsLayoutManager.newBuilder(baseContext)
            .setChildGravity(Gravity.TOP)
            .setScrollingEnabled(false)
            .setGravityResolver { Gravity.START }
            .setOrientation(ChipsLayoutManager.HORIZONTAL)
            .setRowStrategy(1)
            .build()
        val tagsName = tags.map { it.name }
        val listener = TagChipClickListener(tags, this)
        val adapter = SearchChipAdapter(tagsName, listener)
        rv_tags.layoutManager = layoutManager
        rv_tags.adapter = adapter
    }

    /**
     * Fits the video inside the screen, keeping its aspect ratio. For example, a 1920x1080 video
     * on a 1080x1920 screen has a ratio of about 1.78 against 0.56. It is wider, so the width
     * becomes 1080 and the height 1080 / 1.78 ≈ 607.
     */
    override fun onPrepared(mediaPlayer: MediaPlayer) {
        val videoWidth = mediaPlayer.videoWidth
        val videoHeight = mediaPlayer.videoHeight
        val videoProportion = videoWidth.toFloat() / videoHeight.toFloat()
        val screenWidth = windowManager.defaultDisplay.width
        val screenHeight = windowManager.defaultDisplay.height
        val screenProportion = screenWidth.toFloat() / screenHeight.toFloat()

        val lp = surfaceView?.getLayoutParams()

        if (videoProportion > screenProportion) {
            lp?.width = screenWidth
            lp?.height = (screenWidth.toFloat() / videoProportion).toInt()
        } else {
            lp?.width = (videoProportion * screenHeight.toFloat()).toInt()
            lp?.height = screenHeight
        }
        surfaceView?.setLayoutParams(lp)

        mediaPlayer.start()

    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
    }

    /**
     * Creates a new MediaPlayer each time a surface appears, binds it to surfaceHolder and
     * prepares it asynchronously. onPrepared then starts playback.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        mMediaPlayer = MediaPlayer()
        mMediaPlayer?.setDisplay(surfaceHolder)
        try {
            // The stored URL may be HTML-escaped; for example, "a?x=1&amp;y=2" becomes
            // "a?x=1&y=2".
            mMediaPlayer?.setDataSource(videoUrl.replace("&amp;", "&"))
            mMediaPlayer?.prepareAsync()
            mMediaPlayer?.setOnPreparedListener(this)
            mMediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Releases the MediaPlayer and pauses JW playback when the activity leaves the foreground.
     * YouTube is handled by its lifecycle observer.
     */
    override fun onPause() {
        super.onPause()
        releaseMediaPlayer()
        if (jwPlayerView != null)
            jwPlayerView?.player?.pause()
    }

    /**
     * Closes this activity's Realm only if it is still open, then stops the JW player.
     */
    override fun onDestroy() {
        super.onDestroy()
        releaseMediaPlayer()
        if (realm != null && !realm!!.isClosed) {
            realm?.close()
        }
        if (jwPlayerView != null)
            jwPlayerView?.player?.stop()
    }

    /**
     * Setting the field to null after release lets the next surfaceCreated start fresh and makes
     * repeated calls harmless.
     */
    private fun releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer!!.release()
            mMediaPlayer = null
        }
    }

    /**
     * Resumes JW playback whenever the JW view has been created, before the superclass resume
     * runs.
     */
    override fun onResume() {
        if (jwPlayerView != null) {
            jwPlayerView?.player?.play()
        }
        super.onResume()
    }

}
