/*
 * Runs a recipe search screen with three kinds of chips read from Realm: recent-search chips,
 * suggested cuisine chips and a shuffled grid of categories. A tap on any chip, category or
 * ingredient suggestion, or the keyboard search action, goes through triggerSearch. Typing filters
 * an ingredient list that is fetched once at start and shows the matches in search_list.
 * triggerSearch saves the query, resets paging and calls fetchData, whose pages fill
 * recipeListAdapter; the endless scroll listener asks for more pages only while isFetch is true.
 * The filter sheet instead stores its selections in the filter fields and calls filterResults,
 * which clears isFetch. The visibility of container_main, frame_result, search_list and
 * frame_no_results is shared state that decides which panel shows and whether a late keyword
 * response is applied.
 */
package com.garmelin.sayedaty.sections.search

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.adapters.IngredientListAdapter
import com.garmelin.sayedaty.adapters.RecipeListAdapter
import com.garmelin.sayedaty.local.Prefs
import com.garmelin.sayedaty.models.Category
import com.garmelin.sayedaty.models.Cusine
import com.garmelin.sayedaty.models.IngredientMainResult
import com.garmelin.sayedaty.models.IngredientModel
import com.garmelin.sayedaty.models.RecipeMainResult
import com.garmelin.sayedaty.models.SearchQuery
import com.garmelin.sayedaty.network.RestClient
import com.garmelin.sayedaty.sections.BaseActivity
import com.garmelin.sayedaty.sections.advancedSearch.AdvancedSearchBottomSheet
import com.garmelin.sayedaty.sections.allRecipes.AllRecipesFilters
import com.garmelin.sayedaty.sections.interests.InterestsListAdapter
import com.garmelin.sayedaty.utils.EndlessScrollListener
import com.garmelin.sayedaty.utils.ImageLoader
import io.realm.Realm
import java.util.Collections

class SearchActivity : BaseActivity() {

    /**
     * Page size sent as the limit parameter and used by onLoadMore to work out whether another
     * page exists.
     */
    private val limit = 10
    /**
     * True after a keyword search and false after a filter search; onLoadMore requests another
     * keyword page only while it is true.
     */
    internal var isFetch = true
    /**
     * Set from the filter sheet's recipe-type labels; each flag that is true adds its own query
     * parameter in filterResults.
     */
    internal var hasFilterVideos: Boolean = false
    /**
     * Comma-joined selections from the filter sheet; an empty join leaves the matching parameter
     * out of the filter request.
     */
    internal var recipeCategoryIDs: String? = null
    internal var chefID: String? = null
    internal var cusineID: String? = null
    internal var cookingTimeID: String? = null
    internal var isStepByStep = false
    internal var isMemebers = false

    private var scrollListener: EndlessScrollListener? = null
    /**
     * Page index, not row index: it starts at 0 and onLoadMore raises it by one per page.
     */
    internal var offset: Int = 0
    /**
     * Total row count reported by the latest response, compared against pages already requested.
     */
    internal var total: Int = 0
    /**
     * Last keyword passed to triggerSearch, reused by onLoadMore for the following pages.
     */
    internal var searchQuery: String = ""

    lateinit var iv_back: ImageView
    lateinit var iv_clear_query: ImageView
    lateinit var iv_filters: ImageView
    lateinit var search: EditText
    lateinit var rv_old_search: RecyclerView
    lateinit var iv_delete_search_history: ImageView
    lateinit var view_progress: View
    lateinit var frame_result: View
    lateinit var frame_no_results: View
    lateinit var container_main: View
    lateinit var rv_search_result: RecyclerView
    lateinit var rv_suggested_cuisines: RecyclerView
    lateinit var rv_suggested_search: RecyclerView
    lateinit var search_list: RecyclerView
    lateinit var tv_old_search: TextView
    lateinit var tv_filters_count: TextView
    lateinit var recipeListAdapter: RecipeListAdapter

    /**
     * recipeListAdapter is lateinit and is only assigned in configureSearchResultListing, so that
     * call must stay in onCreate before anything touches the adapter; the views are looked up
     * first because every configure method sets adapters or listeners on them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        // The configure methods and saveSearchQuery all query this instance, so it is opened
        // before they run.
        realm = Realm.getDefaultInstance()
        iv_back = findViewById(R.id.iv_back)
        iv_filters = findViewById(R.id.iv_filters)
        iv_delete_search_history = findViewById(R.id.iv_delete_search_history)
        iv_clear_query = findViewById(R.id.iv_clear_query)
        search = findViewById(R.id.search)
        view_progress = findViewById(R.id.view_progress)
        frame_result = findViewById(R.id.frame_result)
        frame_no_results = findViewById(R.id.frame_no_results)
        container_main = findViewById(R.id.container_main)
        rv_search_result = findViewById(R.id.rv_search_result)
        rv_old_search = findViewById(R.id.rv_old_search)
        rv_suggested_cuisines = findViewById(R.id.rv_suggested_cuisines)
        rv_suggested_search = findViewById(R.id.rv_suggested_search)
        search_list = findViewById(R.id.search_list)
        tv_old_search = findViewById(R.id.tv_old_search)
        tv_filters_count = findViewById(R.id.tv_filters_count)
        initSearchQuery()
        configureRecentSearch()
        configureSuggestedCuisines()
        configureCategories()
        configureSearchResultListing()

        iv_back.setOnClickListener { onBackPressed() }
        iv_filters.setOnClickListener {
            AdvancedSearchBottomSheet(object : AdvancedSearchBottomSheet.AdvancedBottomSheetListener {
                override fun onClearClicked() {

                }

                // Copies the sheet's choices into the filter fields, empties the keyword box and
                // the list, then loads filtered recipes.
                override fun onShowClicked(filters: AllRecipesFilters) {
                    chefID = TextUtils.join(",", filters.chefNames)
                    recipeCategoryIDs = TextUtils.join(",", filters.categoryNames)
                    cusineID = TextUtils.join(",", filters.cusineNames)
                    // Each flag is set by an exact match against a label string, so a label that
                    // differs in any character leaves its flag false.
                    hasFilterVideos = filters.recipeTypes.contains("وصفات بالفيديو")
                    isStepByStep = filters.recipeTypes.contains("وصفات خطوة بخطوة")
                    isMemebers = filters.recipeTypes.contains("وصفات الأعضاء")
                    cookingTimeID = TextUtils.join(",", filters.cookingTime)
                    // Clearing the text runs afterTextChanged with an empty query, which hides
                    // search_list and the clear icon once ingredients have loaded.
                    search.setText("")
                    recipeListAdapter.clear()
                    // The badge counts selected values across all five groups; for example, two
                    // chefs and one cuisine give 3. The badge text is only updated when the count
                    // is above zero.
                    val ft_count = filters.chefNames.size + filters.categoryNames.size + filters.cusineNames.size + filters.recipeTypes.size + filters.cookingTime.size
                    if (ft_count > 0) {
                        tv_filters_count.visibility = View.VISIBLE
                        tv_filters_count.text = ft_count.toString()
                    }
                    // The filtered list starts from its first page.
                    offset = 0
                    filterResults()

                }

            }).show(this.supportFragmentManager, "")
        }
    }


    internal fun filterResults() {
        showProgress()
        // Builds the relative path with its query string. For example, at offset 0 with chef value
        // "a,b" and the video flag set, it gives
        // filterRecipes?hasVideo=0&limit=10&offset=0&chef=a,b&hasVideo=true.
        var APIName = "filterRecipes?hasVideo=0&limit=" + limit + "&offset=" + offset
        if (!TextUtils.isEmpty(recipeCategoryIDs))
            APIName += "&category=" + recipeCategoryIDs!!
        if (!TextUtils.isEmpty(chefID))
            APIName += "&chef=" + chefID!!
        if (!TextUtils.isEmpty(cusineID))
            APIName += "&cuisine=" + cusineID!!
        if (!TextUtils.isEmpty(cookingTimeID))
            APIName += "&cookingTimeID=" + cookingTimeID!!
        if (hasFilterVideos)
            APIName += "&hasVideo=true"
        if (isStepByStep)
            APIName += "&hasStepbyStep=true"
        if (isMemebers)
            APIName += "&isMembersRecipe=true"
        // The user ID is added only when Prefs reports a logged-in user.
        if (Prefs.getInstance(this).login)
            APIName += "&userID=" + Prefs.getInstance(this).userID

        // This switches off keyword-search paging until the next keyword search.
        isFetch = false
        client = object : RestClient<RecipeMainResult>(this@SearchActivity, getString(R.string.base_url), APIName, RecipeMainResult::class.java) {
            override fun onAuthentication(message: String) {

            }

            override fun onSuccess(response: Any) {
                hideProgress()
                // Unlike fetchData, a non-empty response replaces the list contents instead of
                // appending, and frame_result visibility is not checked first.
                val resultArray = response as RecipeMainResult
                total = resultArray.totalNumberOfRow
                val data = resultArray.data
                view_progress.visibility = View.GONE
                hideKeyboard()
                if (scrollListener != null) {
                    scrollListener!!.setLoading(false)
                }
                if (data != null && data.size > 0) {
                    frame_result.visibility = View.VISIBLE
                    recipeListAdapter.clear()
                    recipeListAdapter.addRecipes(data)
                } else {
                    // An empty page after the first leaves the rows already listed untouched.
                    if (offset == 0) {
                        recipeListAdapter.clear()
                        showNoResults()
                        if (scrollListener != null) {
                            scrollListener!!.resetState(offset)
                        }
                    }

                }
            }

            override fun onError(message: String) {
                hideProgress()
                handleError(message)
                if (scrollListener != null) {
                    scrollListener!!.resetState(offset)
                }
            }

            override fun internetError() {
                hideProgress()
                handleError(getString(R.string.internet_connection))
                if (scrollListener != null) {
                    scrollListener!!.resetState(offset)
                }
            }
        }

    }

    private fun configureSearchResultListing() {
        recipeListAdapter = RecipeListAdapter(this, ArrayList(), false, isTablet)
        val layoutManager = LinearLayoutManager(this)
        rv_search_result.layoutManager = layoutManager
        rv_search_result.adapter = recipeListAdapter
        scrollListener = object : EndlessScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                // Pages are counted, not rows: the list also holds banner rows.
                if (total > (offset + 1) * limit) {
                    offset++
                    if (offset > 0 && isFetch)
                        fetchData(limit, page, searchQuery)
                }
            }
        }

        rv_search_result.addOnScrollListener(scrollListener!!)

    }

    /**
     * Shows at most the first eight stored queries as chips, or hides the heading and delete icon
     * when no query is stored.
     */
    private fun configureRecentSearch() {
        val manager = ChipsLayoutManager.newBuilder(baseContext)
                .setChildGravity(Gravity.TOP)
                .setScrollingEnabled(false)
                .setGravityResolver { Gravity.START }
                .setOrientation(ChipsLayoutManager.HORIZONTAL)
                .setRowStrategy(ChipsLayoutManager.STRATEGY_DEFAULT)
                .build()
        // subList keeps the first eight rows in the order findAll returns them.
        var list: List<SearchQuery> = realm.where(SearchQuery::class.java).findAll()
        if (!list.isEmpty()) {
            tv_old_search.visibility = View.VISIBLE
            if (list.size > 8) {
                list = list.subList(0, 8)
            }
            val titles = list.map { a -> a.title }
            val adapter = SearchChipAdapter(titles, object : SearchChipAdapter.ChipClickListener {
                override fun onChipClicked(text: String) {
                    triggerSearch(text)
                }

            })
            rv_old_search.layoutManager = manager
            rv_old_search.adapter = adapter
            iv_delete_search_history.visibility = View.VISIBLE
            // Deleting removes every SearchQuery row in one transaction and then empties the chip
            // adapter.
            iv_delete_search_history.setOnClickListener {
                realm.beginTransaction()
                realm.delete(SearchQuery::class.java)
                realm.commitTransaction()
                adapter.clear()
            }
        } else {
            tv_old_search.visibility = View.GONE
            iv_delete_search_history.visibility = View.GONE
        }


    }

    /**
     * Shows the first eight stored cuisines as chips; a tap searches by the cuisine title exactly
     * as a typed keyword would.
     */
    private fun configureSuggestedCuisines() {
        val manager = ChipsLayoutManager.newBuilder(baseContext)
                .setChildGravity(Gravity.TOP)
                .setScrollingEnabled(false)
                .setGravityResolver { Gravity.START }
                .setOrientation(ChipsLayoutManager.HORIZONTAL)
                .setRowStrategy(ChipsLayoutManager.STRATEGY_DEFAULT)
                .build()
        var list: List<Cusine> = realm.where(Cusine::class.java).findAll()
        if (list.size > 8) {
            list = list.subList(0, 8)
        }
        val titles = list.map { a -> a.title }
        val adapter = SearchChipAdapter(titles, object : SearchChipAdapter.ChipClickListener {
            override fun onChipClicked(text: String) {
                triggerSearch(text)
            }

        })
        rv_suggested_cuisines.layoutManager = manager
        rv_suggested_cuisines.adapter = adapter

    }

    private var categories: List<Category>? = null
    /**
     * Picks up to twelve categories at random each time the screen is created. The Realm results
     * are copied into an ArrayList so they can be shuffled, then cut to twelve and shown three per
     * row.
     */
    private fun configureCategories() {
        categories = realm.where(Category::class.java).findAll()
        if (categories != null) {
            val list = ArrayList(categories!!)
            Collections.shuffle(list)
            val shuffeledCategories = if (list.size > 12) list.subList(0, 12) else list
            val adapter = InterestsListAdapter(baseContext, shuffeledCategories, ImageLoader(baseContext), false)
            adapter.setListener { category ->
                val title = category.title
                triggerSearch(title)
            }
            rv_suggested_search.layoutManager = GridLayoutManager(baseContext, 3)
            rv_suggested_search.adapter = adapter
        }
    }

    /**
     * Loads the full ingredient list into ingredients for the local typing filter; the failure
     * callbacks leave the current list unchanged.
     */
    private fun fetchIngredients() {
        object : RestClient<IngredientMainResult>(this@SearchActivity, getString(R.string.base_url_v2), "getAllIngredients", IngredientMainResult::class.java) {
            override fun onAuthentication(message: String) {

            }

            override fun onSuccess(response: Any) {
                val result = response as IngredientMainResult
                ingredients = result.data
            }

            override fun onError(message: String) {

            }

            override fun internetError() {

            }

        }
    }


    private var ingredientListAdapter: IngredientListAdapter? = null
    /**
     * Starts empty, so afterTextChanged returns early until fetchIngredients replaces it.
     */
    private var ingredients: List<IngredientModel>? = ArrayList()
    /**
     * Wires the keyword box: typing filters ingredients locally, and picking a suggestion or
     * pressing the keyboard search action runs triggerSearch.
     */
    private fun initSearchQuery() {
        fetchIngredients()
        search_list.layoutManager = LinearLayoutManager(this)
        ingredientListAdapter = IngredientListAdapter(this, ArrayList(), ArrayList<IngredientModel>()) { model ->
            val ingredientName = model.ingredientName
            triggerSearch(ingredientName)
        }
        search_list.adapter = ingredientListAdapter
        iv_clear_query.setOnClickListener { search.setText("") }
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(search: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                val query = editable.toString()
                // Before ingredients arrive, typing changes nothing on screen, not even the clear
                // icon.
                if (ingredients == null || ingredients!!.isEmpty()) return
                // Example: for the query "ab", an ingredient named "cab" matches, while one named
                // "AB" does not.
                if (ingredients!!.size > 0 && query.isNotEmpty()) {
                    showSearchList()
                    iv_clear_query.visibility = View.VISIBLE
                    val result = ArrayList<IngredientModel>()
                    // Every ingredient is scanned, using a case-sensitive substring match.
                    for (model in ingredients!!) {
                        if (model.ingredientName.contains(query)) result.add(model)
                    }
                    ingredientListAdapter!!.refresh(result)
                } else {
                    hideSearchList()
                    iv_clear_query.visibility = View.GONE
                }

            }
        })

        // Returns true only for the search action, marking it as handled; any other action returns
        // false and falls through to default handling.
        search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                triggerSearch(search.text.toString())

                return@setOnEditorActionListener true
            }
            false
        }

    }

    /**
     * Common entry point for recent chips, cuisine chips, categories, ingredient suggestions and
     * the keyboard action.
     */
    private fun triggerSearch(search: String) {
        isFetch = true
        // offset and the scroll listener's page count are reset and frame_result is shown before
        // the fetch, because fetchData only applies a response while frame_result is visible and
        // clears the list only for offset 0.
        offset = 0
        scrollListener?.resetState(offset)
        searchQuery = search
        // Every triggered query is written to the Realm history, including those that came from
        // chips.
        saveSearchQuery(search)
        container_main.visibility = View.GONE
        frame_result.visibility = View.VISIBLE
        search_list.visibility = View.GONE
        fetchData(limit, offset, search)
    }

    /**
     * Requests one keyword page; the offset argument is placed unchanged in the offset parameter.
     */
    internal fun fetchData(limit: Int, offset: Int, keyword: String) {
        view_progress.visibility = View.VISIBLE
        frame_no_results.visibility = View.GONE
        // Example: keyword x at offset 0 builds searchRecipes?&keyword=x&limit=10&offset=0, with
        // userID appended for a logged-in user.
        var APIName = "searchRecipes?&keyword=" + keyword + "&limit=" + limit + "&offset=" + offset
        if (Prefs.getInstance(applicationContext).login)
            APIName += "&userID=" + Prefs.getInstance(applicationContext).userID

        object : RestClient<RecipeMainResult>(applicationContext, getString(R.string.base_url), APIName, RecipeMainResult::class.java) {
            override fun onAuthentication(message: String) {

            }

            override fun onSuccess(response: Any) {
                // A response that arrives after back was pressed, or after typing switched to
                // search_list, is dropped because frame_result is hidden by then.
                if (frame_result.visibility != View.VISIBLE) return
                view_progress.visibility = View.GONE
                hideKeyboard()
                if (scrollListener != null) {
                    scrollListener!!.setLoading(false)
                }
                val resultArray = response as RecipeMainResult
                total = resultArray.totalNumberOfRow
                val data = resultArray.data
                if (data != null && data.size > 0) {
                    frame_result.visibility = View.VISIBLE
                    // The first page replaces the list; later pages are appended after the rows
                    // already shown.
                    if (offset == 0) {
                        recipeListAdapter.clear()
                    }
                    recipeListAdapter.addRecipes(data)
                } else {
                    if (offset == 0) {
                        recipeListAdapter.clear()
                        showNoResults()
                        if (scrollListener != null) {
                            scrollListener!!.resetState(offset)
                        }
                    }

                }
            }

            override fun onError(message: String) {
                view_progress.visibility = View.GONE
                handleError(message)
                if (scrollListener != null) {
                    scrollListener!!.resetState(offset)
                }
            }


            override fun internetError() {
                view_progress.visibility = View.GONE
                handleError(getString(R.string.internet_connection))
                if (scrollListener != null) {
                    scrollListener!!.resetState(offset)
                }
            }
        }
    }

    /**
     * Shows the main content together with the no-results message and leaves frame_result as it
     * is.
     */
    internal fun showNoResults() {
        container_main.visibility = View.VISIBLE
        frame_no_results.visibility = View.VISIBLE
    }

    /**
     * Shows only the ingredient suggestions and hides the results, the main content and the
     * no-results message.
     */
    private fun showSearchList() {
        frame_result.visibility = View.GONE
        search_list.visibility = View.VISIBLE
        container_main.visibility = View.GONE
        frame_no_results.visibility = View.GONE

    }

    /**
     * Returns to the main content without changing frame_result visibility.
     */
    private fun hideSearchList() {
        search_list.visibility = View.GONE
        container_main.visibility = View.VISIBLE
        frame_no_results.visibility = View.GONE

    }

    /**
     * Realm writes must run inside a transaction, so begin and commit bracket the single
     * insertOrUpdate.
     */
    private fun saveSearchQuery(text: String) {
        realm.beginTransaction()
        realm.insertOrUpdate(SearchQuery(text))
        realm.commitTransaction()
    }

    /**
     * The first back press closes the results panel, empties the list and shows the main content
     * again; back leaves the screen only once the results panel is hidden.
     */
    override fun onBackPressed() {
        if (frame_result.visibility == View.VISIBLE) {
            frame_result.visibility = View.GONE
            view_progress.visibility = View.GONE
            container_main.visibility = View.VISIBLE
            recipeListAdapter.clear()
        } else
            super.onBackPressed()
    }
}
