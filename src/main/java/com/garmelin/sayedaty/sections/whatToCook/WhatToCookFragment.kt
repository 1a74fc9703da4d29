/*
 * Lets the user pick ingredients and then opens a recipe screen filtered by them. When the view is
 * created, two chip lists are built: suggested and selected. The full ingredient catalog is then
 * loaded from the server, and a shuffled sample of it is shown as suggestion chips. Text typed
 * into the search box filters that loaded catalog locally into a separate results list. Tapping
 * either a suggestion chip or a search result adds to selectedIngredients, which drives the
 * selected chips and the action button label. Pressing the button joins the selected IDs into two
 * endpoints and passes them to GetRecipeIngredients.
 */
package com.garmelin.sayedaty.sections.whatToCook

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.adapters.IngredientListAdapter
import com.garmelin.sayedaty.adapters.RecipeListAdapter
import com.garmelin.sayedaty.fragments.BaseFragment
import com.garmelin.sayedaty.models.IngredientMainResult
import com.garmelin.sayedaty.models.IngredientModel
import com.garmelin.sayedaty.models.Recipe
import com.garmelin.sayedaty.network.RestClient
import com.garmelin.sayedaty.utils.EndlessScrollListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView

/**
 * Implements OnSelectedChanged so rows in IngredientListAdapter report taps back through
 * selected().
 */
class WhatToCookFragment : BaseFragment(), IngredientListAdapter.OnSelectedChanged {

    /**
     * These view references stay null until onCreateView binds them, and later code dereferences
     * several of them with !!.
     */
    var rv_suggested_ingredients_list: RecyclerView? = null
    var rv_selected_ingredients_list: RecyclerView? = null
    var searchList: RecyclerView? = null
    var tv_selected_ingredients: TextView? = null

    private var ingredientListAdapter: IngredientListAdapter? = null
    private var recipeListAdapter: RecipeListAdapter? = null
    /**
     * Both chip adapters are assigned in setupListing, so any access before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var suggestedIngredientsAdapter: ChipIngredientsAdapter
    private lateinit var selectedIngredientsAdapter: ChipIngredientsAdapter

    /**
     * Accumulates every page returned by fetchData, so later pages are appended rather than
     * replacing earlier ones.
     */
    private val ingredientModels: MutableList<IngredientModel> = ArrayList<IngredientModel>()
    private val recipes: MutableList<Recipe> = ArrayList<Recipe>()
    private var keyword: String? = null

    /**
     * limit is the page size sent to searchIngredients; offset grows by one per successful page
     * and is reset to 0 when the search text changes.
     */
    private val limit = 10
    private var offset: Int = 0
    private var total: Int = 0
    private var layoutManager: LinearLayoutManager? = null

    /**
     * Held so onDestroyView can cancel its requests by endpoint name.
     */
    private var whatToCookClient: RestClient<*>? = null
    private var isFetch: Boolean = false

    /**
     * Cleared on each catalog load and handed to IngredientListAdapter as its selection list in
     * fetchData and onResume.
     */
    private var ingredientIDs = ArrayList<IngredientModel>()
    /**
     * The whole catalog from getAllIngredients. It is replaced by the server data, which may be
     * null, in which case search filtering does nothing.
     */
    private var ingredients: MutableList<IngredientModel>? = ArrayList<IngredientModel>()
    /**
     * The single record of what the user chose; the selected chip adapter and the action label are
     * kept in step with it.
     */
    private val selectedIngredients: ArrayList<IngredientModel> = ArrayList()

    private var scrollListener: EndlessScrollListener? = null

    private var search: EditText? = null
    private var action: TextView? = null
    private var url: String? = null
    private var view_progress: View? = null
    private var container_ingredients: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.what_to_cook, container, false)

        searchList = view.findViewById<RecyclerView>(R.id.search_list)
        rv_suggested_ingredients_list = view.findViewById<RecyclerView>(R.id.rv_suggested_ingredients_list)
        rv_selected_ingredients_list = view.findViewById<RecyclerView>(R.id.rv_selected_ingredients_list)
        search = view.findViewById<EditText>(R.id.search)
        action = view.findViewById<TextView>(R.id.action)
        tv_selected_ingredients = view.findViewById<TextView>(R.id.tv_selected_ingredients)
        view_progress = view.findViewById(R.id.view_progress)
        container_ingredients = view.findViewById(R.id.container_ingredients)


        val layout: FrameLayout = view.findViewById(R.id.adContainer)
        val adView = AdManagerAdView(requireContext())
        val adRequest = AdManagerAdRequest.Builder().build()

        // Tablets get the larger banner sizes; each AdSize is a width and height in dp, and the ad
        // server may serve any listed size.
        if (isTablet()) {
            adView.setAdSizes(AdSize(728,90),AdSize(468,60))
        } else {
            adView.setAdSizes(AdSize(320,50),AdSize(300,50))
        }
        adView.adUnitId = "YOUR_AD_UNIT_ID"
        adView.loadAd(adRequest)
        layout.addView(adView)


        // Both calls dereference searchList, search and action with !!, so they must come after
        // the findViewById calls above.
        initSearch()
        configureSubmit()

        return view


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupListing must run before fetchIngredients because its success callback writes to the
        // lateinit suggestedIngredientsAdapter.
        setupListing()
        fetchIngredients()

    }

    private fun setupListing() {

        // Chips flow left to right and wrap into rows. Scrolling is disabled here and nested
        // scrolling is turned off below, so the surrounding layout does the scrolling.
        val suggestedLayoutManager = ChipsLayoutManager.newBuilder(context)
            .setChildGravity(Gravity.TOP)
            .setScrollingEnabled(false)
            .setGravityResolver { Gravity.START }
            .setOrientation(ChipsLayoutManager.HORIZONTAL)
            .setRowStrategy(ChipsLayoutManager.STRATEGY_DEFAULT)
            .build()


        rv_suggested_ingredients_list?.setLayoutManager(suggestedLayoutManager)


        suggestedIngredientsAdapter =
            ChipIngredientsAdapter(false,
                object : ChipIngredientsAdapter.ChipListener {
                    // Adds the chip only when it is not already selected, so repeated taps on one
                    // suggestion cannot duplicate it. The decision rests on membership alone, not
                    // on shouldAddItem.
                    override fun onItemClicked(item: IngredientModel, shouldAddItem : Boolean) {
                        if (!selectedIngredients.contains(item)){
                            tv_selected_ingredients?.visibility=View.VISIBLE
                            selectedIngredients.add(item);
                            selectedIngredientsAdapter.addItem(item);
                            action?.visibility=View.VISIBLE
                            updateActionText()
                        }
                    }
                })
        val selectedLayoutManager = ChipsLayoutManager.newBuilder(context)
            .setChildGravity(Gravity.TOP)
            .setScrollingEnabled(false)
            .setGravityResolver { Gravity.START }
            .setOrientation(ChipsLayoutManager.HORIZONTAL)
            .setRowStrategy(ChipsLayoutManager.STRATEGY_DEFAULT)
            .build()
        rv_suggested_ingredients_list?.setAdapter(suggestedIngredientsAdapter)

        ViewCompat.setNestedScrollingEnabled(rv_suggested_ingredients_list!!, false)

        rv_selected_ingredients_list?.setLayoutManager(selectedLayoutManager)

        selectedIngredientsAdapter =
            ChipIngredientsAdapter(true,
                object : ChipIngredientsAdapter.ChipListener {
                    // Removing from both the list and the adapter keeps the selected chips equal
                    // to selectedIngredients.
                    override fun onItemClicked(item: IngredientModel, shouldAddItem : Boolean) {
                        selectedIngredients.remove(item)
                        selectedIngredientsAdapter.removeItem(item)
                        updateActionText()

                    }
                })

        rv_selected_ingredients_list?.setAdapter(selectedIngredientsAdapter)

        ViewCompat.setNestedScrollingEnabled(rv_selected_ingredients_list!!, false)




    }

    /**
     * Shows the header and a counted label while anything is selected; with 3 items the format
     * string receives 3. At zero, both views are hidden.
     */
    private fun updateActionText() {
        val items = selectedIngredients.size
        if (items > 0) {
            tv_selected_ingredients?.visibility = View.VISIBLE
            action?.visibility = View.VISIBLE

            if (action != null) {
                val text = getString(R.string.show_ingreditens_count)
                action?.text =  String.format(text, items)
            }
        } else {
            action?.visibility = View.GONE
            tv_selected_ingredients?.visibility = View.GONE
        }
    }

    private fun configureSubmit() {

        action!!.setOnClickListener {
            if (selectedIngredients.size > 0) {
                hideKeyboard()

                // With selected IDs 5 and 12, url becomes
                // getRecipesAccordingtoIngredients?ingredients=5,12 once removeSuffix drops the
                // trailing comma. urlTop gets the same IDs plus &limit=20 when it is put in the
                // intent.
                url = "getRecipesAccordingtoIngredients?ingredients="
                var urlTop = "getRecipesAccordingtoIngredientsTopView?ingredients="
                val size = selectedIngredients.size
                for (i in 0 until size) {
                    url += selectedIngredients[i].ingredientID.toString() + ","
                    urlTop += selectedIngredients[i].ingredientID.toString() + ","
                }
                url = url?.removeSuffix(",")
                urlTop = urlTop.removeSuffix(",")
                val intent = Intent(context, GetRecipeIngredients::class.java)
                intent.putExtra("url", url)
                intent.putExtra("urlTop", "$urlTop&limit=20")
                startActivity(intent)

            } else {
                // An empty selection opens nothing and only shows a toast.
                showToast(getString(R.string.error_field_required))
            }
        }
    }


    private fun initSearch() {

        if (searchList != null) {
            searchList?.setLayoutManager(LinearLayoutManager(context))
        }

        // Starts empty but shares selectedIngredients, so result rows can reflect what is already
        // chosen.
        ingredientListAdapter = IngredientListAdapter(
            context,
            ArrayList<IngredientModel>(), selectedIngredients, this)
        searchList!!.setAdapter(ingredientListAdapter)

        search!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {

                // Any edit restarts paging from the first page.
                offset = 0
                val keyword = s.toString()

                // Before the catalog arrives, ingredients holds only its initial empty list, so
                // the inner test fails and the search list is hidden.
                if (ingredients != null) {
                    // For one or two characters the list is shown but keeps its previous contents.
                    // The match is a case-sensitive substring test, so "Tom" does not match
                    // "tomato". The return skips the hide below; an empty keyword reaches it and
                    // restores the chips.
                    if (ingredients!!.size > 0 && keyword.isNotEmpty()) {

                        showSearchList()
                        val filterResult = ArrayList<IngredientModel>()
                        // Filtering starts from the third typed character
                        if (keyword.length > 2) {
                            for (ingredient in ingredients!!) {
                                if (ingredient.ingredientName.contains(keyword)){
                                    filterResult.add(ingredient)
                                }
                            }
                            ingredientListAdapter!!.refresh(filterResult)

                        }
                        return
                    }
                    hideSearchList()
                }

            }
        })
    }


    private fun fetchIngredients(){

        val endpoint  = "getAllIngredients"
        view_progress?.visibility = View.VISIBLE

        // A first-page load drops the previous recipe adapter and results.
        if (offset == 0) {
            recipeListAdapter = null
            recipes.clear()
        }
        isFetch = true

        // The button stays hidden while loading; both failure paths show it again.
        action!!.visibility = View.GONE

            // Constructed against base_url_v2, while fetchData uses base_url.
            whatToCookClient = object : RestClient<IngredientMainResult>(context,getString(R.string.base_url_v2), endpoint,  IngredientMainResult::class.java) {

                override fun onSuccess(response: Any) {
                    view_progress?.visibility = View.GONE

                    ingredientIDs.clear()

                    hideProgress()
                    hideKeyboard()
                    val model =response as IngredientMainResult
                    // Replaces the catalog that initSearch filters against.
                    ingredients = model.data


                    if (ingredients!= null && ingredients!!.size > 0) {
                        // Show up to 44 randomly picked ingredients as suggestions
                        val suggestionList : MutableList<IngredientModel>
                        suggestionList = ArrayList<IngredientModel>()
                        // Shuffles a copy, so the catalog order used for filtering is kept. minOf
                        // guards small catalogs: with 30 items, subList(0, 30) takes them all.
                        suggestionList.addAll(ingredients!!)
                        suggestionList.shuffle()
                        suggestedIngredientsAdapter.addItems(suggestionList.subList(0, minOf(44, suggestionList.size)))
                    } else {
                        showToast(getString(R.string.no_data))
                    }

                }

                // Shows the action button whatever the selection count, then lets the scroll
                // listener retry from the current offset.
                override fun onError(message: String?) {
                    view_progress?.visibility = View.GONE

                    action!!.visibility = View.VISIBLE

                    handleError(message)
                    scrollListener?.resetState(offset)
                }

                override fun internetError() {
                    view_progress?.visibility = View.GONE

                    action!!.visibility = View.VISIBLE
                    handleError(getString(R.string.internet_connection))
                    scrollListener?.resetState(offset)
                }

                override fun onAuthentication(message: String) {}
            }
        }

    private fun hideSearchList() {
        searchList?.setVisibility(View.GONE)
        container_ingredients?.setVisibility(View.VISIBLE)
    }

    private fun showSearchList() {
        searchList?.setVisibility(View.VISIBLE)
        container_ingredients?.setVisibility(View.GONE)
    }


    /**
     * Pages through server-side search results. On the first page the adapter and the accumulated
     * models are dropped, so a success rebuilds the adapter and attaches the scroll listener.
     */
    private fun fetchData(limit: Int, keyword: String) {

        if (offset == 0) {
            ingredientListAdapter = null
            ingredientModels.clear()
        }


        // keyword is inserted into the query string as it is, without encoding.
        val endPoint  = "searchIngredients?ingredientName=$keyword&limit=$limit&offset=$offset"


        object : RestClient<IngredientMainResult>(context,
            getString(R.string.base_url),endPoint,IngredientMainResult::class.java) {

            override fun onSuccess(response: Any) {
                hideProgress()
                hideKeyboard()
                val model =response as IngredientMainResult

                // A non-numeric row count prints the stack trace and sets total to 0 rather than
                // failing.
                val totalMovies : String = model.totalNumberOfRow
                total = try {
                    totalMovies.toString().toInt()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    0
                }
                // Incremented before the empty-data check, so an empty page still advances the
                // offset.
                offset++
                val recipe: MutableList<IngredientModel>? = model.data

                if (recipe != null && recipe.size > 0) {
                    ingredientModels.addAll(recipe)

                    // refresh always receives the whole accumulated list, not just the new page.
                    if (ingredientListAdapter != null) {
                        ingredientListAdapter!!.refresh(ingredientModels)
                    } else {
                        ingredientListAdapter = IngredientListAdapter(context, ingredientModels,  ingredientIDs, this@WhatToCookFragment)
                        searchList!!.setAdapter(ingredientListAdapter)
                        searchList!!.setVisibility(View.VISIBLE)
                        searchList!!.addOnScrollListener(scrollListener!!)
                    }
                } else {
                    showToast(getString(R.string.no_data))
                }
            }

            override fun onError(message: String?) {
                handleError(message)
                scrollListener?.resetState(offset)

            }

            override fun internetError() {
                handleError(getString(R.string.internet_connection))
                scrollListener?.resetState(offset)
            }

            override fun onAuthentication(message: String) {}
        }
    }

    /**
     * Rebinds the search list when the fragment returns. With an empty search box, ingredientIDs
     * are shown if any exist; otherwise the existing adapter is reattached. With text present, the
     * accumulated search results are used.
     */
    override fun onResume() {
        super.onResume()

        if (search != null && TextUtils.isEmpty(search!!.text.toString())) {
            if (ingredientIDs.size > 0 ) {
                ingredientListAdapter = IngredientListAdapter(context, ingredientIDs,  ingredientIDs, this)
                action!!.visibility = View.VISIBLE
            }
            searchList!!.setAdapter(ingredientListAdapter)
        } else {
            if (ingredientModels.size > 0 ) {
                action!!.visibility = View.VISIBLE

                ingredientListAdapter = IngredientListAdapter(context, ingredientModels,  ingredientIDs, this)
            }

            searchList!!.setAdapter(ingredientListAdapter)

        }

    }

    /**
     * Toggles membership: a second tap on the same ingredient removes it. Hiding the search list
     * returns the user to the chip view after each pick.
     */
    override fun selected(ingredientModel: IngredientModel) {
        val isExist = selectedIngredients.contains(ingredientModel)
        if (isExist) {
            selectedIngredients.remove(ingredientModel)
            selectedIngredientsAdapter.removeItem(ingredientModel)
        } else {
            selectedIngredients.add(ingredientModel)
            selectedIngredientsAdapter.addItem(ingredientModel)
        }
        hideSearchList()

        updateActionText()
    }

    /**
     * Cancellation is by endpoint name, and only the catalog client stored in whatToCookClient is
     * covered.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (whatToCookClient != null) {
            whatToCookClient!!.cancel("getRecipesAccordingtoIngredients")
            whatToCookClient!!.cancel("getAllIngredients")
        }
    }


}
