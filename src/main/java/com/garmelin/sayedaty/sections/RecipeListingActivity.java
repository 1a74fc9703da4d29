/*
 * Shows a paged list of recipes for the category id passed in the intent, with advanced filters, a
 * search shortcut and a banner ad. onCreate makes the first request through filter(), which falls
 * back to fetchData() while no filter is set. Both paths append each page to recipes. On the first
 * page that arrives, they build RecipeListAdapter and attach the endless scroll listener. That
 * listener's onLoadMore advances offset and continues with whichever path isFetch names. Both
 * request callbacks share offset, total, recipes and the adapter with the activity, and step
 * offset back when a request fails.
 */
package com.garmelin.sayedaty.sections;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.adapters.RecipeListAdapter;
import com.garmelin.sayedaty.local.Prefs;
import com.garmelin.sayedaty.models.Recipe;
import com.garmelin.sayedaty.models.RecipeMainResult;
import com.garmelin.sayedaty.network.RestClient;
import com.garmelin.sayedaty.sections.advancedSearch.AdvancedSearchBottomSheet;
import com.garmelin.sayedaty.sections.allRecipes.AllRecipesFilters;
import com.garmelin.sayedaty.sections.search.SearchActivity;
import com.garmelin.sayedaty.utils.EndlessScrollListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on BaseActivity for the toolbar, progress, error, ad header, footer and pop-up and
 * isTablet helpers and for the ad view fields assigned below, since none of them is declared here.
 */
public class RecipeListingActivity extends BaseActivity {

    public static final String EXTRA_TITLE = "extra_title";
    /**
     * limit is the page size sent with every request. offset counts pages: it rises by one per
     * scroll load and is sent as-is, so with limit 10 the third page goes out as offset=2.
     */
    private int limit = 10, offset = 0;
    private final List<Recipe> recipes = new ArrayList<>();
    private RecipeListAdapter recipeListAdapter;
    private EndlessScrollListener scrollListener;
    /**
     * Row count from the last response. Paging goes on only while it exceeds recipes.size(), and a
     * null response sets it to 0, which stops paging.
     */
    int total;
    private RecyclerView recipesList;
    private String recipeCategoryID;
    /**
     * True after a request went through fetchData (getRecipes) and false after a filterRecipes
     * request, so onLoadMore keeps paging through the same endpoint.
     */
    private boolean isFetch = false;

    /**
     * Screen key handed to the header, footer and pop-up ad helpers and to the adapter.
     */
    private final String screenID = "ASID_All_Recipes";
    /**
     * Comma-joined selections from the filter sheet. A null or empty value leaves that parameter
     * out of the filter URL.
     */
    private String chefID, cusineID,recipeTypesID, cookingTimeID;
    /**
     * Recipe-type flags set from the sheet. Each one adds its own true parameter to the filter URL
     * and counts as an active filter.
     */
    private boolean hasFilterVideos = false;
    private boolean isStepByStep = false;
    private boolean isMemebers = false;
        @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recipe_listing);

        setToolbarAsUp(R.drawable.ic_gray_navigation_back, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        adPopUp = findViewById(R.id.ad_pop_up);
        adHeader = findViewById(R.id.ad_layout_header);
        adFooter = findViewById(R.id.ad_layout_footer);
        ImageView cancel = findViewById(R.id.cancel);
        TextView tv_filters_count = findViewById(R.id.tv_filters_count);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the pop-up ad view; no list or paging state changes.
                adPopUp.setVisibility(View.GONE);
            }
        });


        recipesList = findViewById(R.id.recipes_list);
        // The category id arrives in the "id" extra. Without it there is nothing to list, the list
        // is never set up and the screen is closed.
        recipeCategoryID = getIntent().getStringExtra("id");
        if (!TextUtils.isEmpty(recipeCategoryID)) {

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            recipesList.setLayoutManager(linearLayoutManager);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getApplicationContext(), linearLayoutManager.getOrientation());
            recipesList.addItemDecoration(dividerItemDecoration);

            // No filter is set yet and isFetch is false, so this filter() call falls through to
            // fetchData() and requests page 0 of getRecipes.
            showProgress();
            filter();
            offset = 0;

            // Created after the first request. It is attached only in a success callback, once a
            // page has arrived, and until it is assigned scrollListener is null, which the
            // callbacks check.
            scrollListener = new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                    // Example: total 25 with 10 recipes loaded raises offset to 1 and asks for the
                    // next page. After three pages the list holds 25 rows, 25 > 25 fails and no
                    // further load is made.
                    if (total > recipes.size()) {
                        offset++;
                        if (offset > 0) {

                            // Continues with the endpoint that served the previous page, so a
                            // filtered list keeps paging through filterRecipes and an unfiltered
                            // one through getRecipes.
                            if (isFetch)
                                fetchData(limit, offset, recipeCategoryID);
                            else
                                filter();
                        }
                    }
                }
            };

        }
        else
        {
            getString(R.string.error);
            // Closes the screen; the rest of onCreate still runs in this call, with scrollListener
            // left null.
            finish();
        }

        // Title text comes from EXTRA_TITLE; when the extra is missing, setText gets null and the
        // title shows empty.
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(title);



        ImageView iv_filters = findViewById(R.id.iv_filters);
        iv_filters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the advanced filter sheet. Its onShowClicked callback replaces every
                // filter field and restarts the list from page 0.
                AdvancedSearchBottomSheet bottomSheetDialog = new AdvancedSearchBottomSheet(new AdvancedSearchBottomSheet.AdvancedBottomSheetListener() {
                    @Override
                    public void onShowClicked(AllRecipesFilters allRecipesFilters) {
                        // Each selection is joined with commas. An empty selection gives "", which
                        // filter() treats as not set. The sheet hides categories here, so the
                        // category id taken from the intent stays when it gives none.
                        chefID = TextUtils.join(",", allRecipesFilters.getChefNames());
                        if (!allRecipesFilters.getCategoryNames().isEmpty())
                            recipeCategoryID = TextUtils.join(",", allRecipesFilters.getCategoryNames());
                        cusineID = TextUtils.join(",", allRecipesFilters.getCusineNames());
                        List<String> recipeTypes = allRecipesFilters.getRecipeTypes();
                        // Recipe types are matched by their exact label text, so these strings
                        // must equal the labels the bottom sheet returns. Each selection replaces
                        // the previous one.
                        hasFilterVideos = recipeTypes.contains("وصفات بالفيديو");
                        isStepByStep = recipeTypes.contains("وصفات خطوة بخطوة");
                        isMemebers = recipeTypes.contains("وصفات الأعضاء");
                        cookingTimeID = TextUtils.join(",", allRecipesFilters.getCookingTime());

                        //search here
                        int filtersCount = allRecipesFilters.getChefNames().size() +
                                allRecipesFilters.getCategoryNames().size() +
                                allRecipesFilters.getCusineNames().size() +
                                allRecipesFilters.getRecipeTypes().size() +
                                allRecipesFilters.getCookingTime().size();
                        // With a count of 0 the badge is left as it was.
                        if (filtersCount>0) {
                            tv_filters_count.setVisibility(View.VISIBLE);
                            tv_filters_count.setText(String.valueOf(filtersCount));
                        }
                        // A new filter starts again at the first page with an empty list.
                        offset = 0;
                        recipes.clear();
                        filter();
                    }

                    @Override
                    public void onClearClicked() {

                    }
                });
                // Category choices are hidden because the category comes from the intent.
                bottomSheetDialog.setWithCategories(false);
                bottomSheetDialog.show(getSupportFragmentManager(), "");
            }
        });
        findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SearchActivity on top; this list and its state stay behind it.
                startActivity(new Intent(getApplicationContext(), SearchActivity.class));
            }
        });


        // Create a new ad view.
        final FrameLayout adContainer = findViewById(R.id.adContainer);
        final AdManagerAdView adView = new AdManagerAdView(this.getBaseContext());
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        // Tablets request 728x90 or 468x60 banners and phones 320x50 or 300x50; the ad server
        // fills the slot with one of the sizes given.
        if (isTablet())
            adView.setAdSizes(new AdSize(728, 90), new AdSize(468, 60));
        else
            adView.setAdSizes(new AdSize(320, 50), new AdSize(300, 50));

        adView.setAdUnitId("/AD_NETWORK_CODE/AD_UNIT_ID");

        adView.loadAd(adRequest);
        // The ad view is placed in adContainer after loading starts. The listener below only reads
        // the response info on failure and takes no other action.
        adContainer.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                adError.getResponseInfo();
            }

            @Override
            public void onAdImpression() {
                // Code to be executed when an impression is recorded
                // for an ad.
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }
        });
    }

    /**
     * Requests one page of unfiltered recipes for the category from getRecipes and sets isFetch so
     * later scroll loads stay on this path. The offset parameter shadows the field, so the
     * callbacks read the value this request was made with.
     */
    private void fetchData(int limit, final int offset, final String categoryId) {
        isFetch = true;
        String fetchUrl = "getRecipes?hasVideo=0&categoriesId=" + categoryId + "&limit=" + limit + "&offset=" + offset;
        // The user id is appended only when Prefs reports a login.
        if (Prefs.getInstance(getApplicationContext()).getLogin())
            fetchUrl = fetchUrl.concat("&userID=" + Prefs.getInstance(getApplicationContext()).getUserID());

        new RestClient<RecipeMainResult>(getApplicationContext(), getString(R.string.base_url), fetchUrl, RecipeMainResult.class) {
            @Override
            public void internetError() {
                // On failure the offset that was tried is handed back to
                // scrollListener.resetState, and the failed page is asked for again by the next scroll.
                handleError(getString(R.string.internet_connection));
                RecipeListingActivity.this.offset = Math.max(offset - 1, 0);
                if (scrollListener != null)
                    scrollListener.resetState(offset);
            }

            @Override
            public void onSuccess(Object result) {
                hideProgress();
                showHeader(screenID);
                showFooter(screenID);

                // The pop-up is shown at most once: the Prefs flag is cleared only when showPopUp
                // reports it was shown, so a pop-up that did not show is tried again on the next
                // success.
                boolean showPopUp = Prefs.getInstance(getApplicationContext()).getAllRecipes();
                if (showPopUp)
                    if (showPopUp(screenID))
                        Prefs.getInstance(getApplicationContext()).setAllRecipes(false);

                RecipeMainResult recipeMainResult = (RecipeMainResult) result;
                if (recipeMainResult != null) {
                    total = recipeMainResult.getTotalNumberOfRow();
                    List<Recipe> data = recipeMainResult.getData();
                    if (data != null && data.size() > 0) {
                        // Rows are added to recipes and to the adapter. The adapter is built over
                        // recipes on the first non-empty page, and only then is the scroll
                        // listener attached.
                        recipes.addAll(data);
                        if (recipeListAdapter != null) {
                            recipeListAdapter.addRecipes(data);
                        } else {
                            recipeListAdapter = new RecipeListAdapter(RecipeListingActivity.this, recipes, screenID, isTablet());
                            recipesList.setAdapter(recipeListAdapter);
                            // The listener is reset only when this is the first page, so a late
                            // first page starts paging from zero.
                            if (scrollListener != null && offset == 0)
                                scrollListener.resetState(offset);
                            recipesList.addOnScrollListener(scrollListener);
                        }
                    } 
                } else {
                    total = 0;
                }
            }

            @Override
            public void onAuthentication(String message) {
            }

            @Override
            public void onError(String message) {
                handleError(message);
                // The failed page is asked for again by the next scroll.
                RecipeListingActivity.this.offset = Math.max(offset - 1, 0);
                if (scrollListener != null)
                    scrollListener.resetState(offset);
            }
        };
    }

    /**
     * Builds a filterRecipes URL from the category, page and every filter that is set, and sends
     * it only when at least one filter is set. Otherwise it switches to getRecipes from page 0,
     * unless isFetch shows that path is already in use, in which case it returns without a
     * request. Example: chefID "4,7" with the video flag gives
     * ...&offset=0&chef=4,7&hasVideo=true, after the fixed hasVideo=0.
     */
    private void filter() {

        String fetchUrl = "filterRecipes?hasVideo=0&category=" + recipeCategoryID + "&limit=" + limit + "&offset=" + offset;
        // Set once any filter parameter is added; the userID appended below does not count.
        boolean filter = false;
        if (!TextUtils.isEmpty(chefID)) {
            fetchUrl = fetchUrl.concat("&chef=" + chefID);
            filter = true;
        }
        if (!TextUtils.isEmpty(cusineID)) {
            fetchUrl = fetchUrl.concat("&cuisine=" + cusineID);
            filter = true;
        }
        if (!TextUtils.isEmpty(cookingTimeID)) {
            fetchUrl = fetchUrl.concat("&cookingTimeID=" + cookingTimeID);
            filter = true;
        }
        if (hasFilterVideos) {
            fetchUrl = fetchUrl.concat("&hasVideo=true");
            filter = true;
        }
        if (isStepByStep) {
            fetchUrl = fetchUrl.concat("&hasStepbyStep=true");
            filter = true;
        }
        if (isMemebers) {
            fetchUrl = fetchUrl.concat("&isMembersRecipe=true");
            filter = true;
        }
        if (Prefs.getInstance(getApplicationContext()).getLogin())
            fetchUrl = fetchUrl.concat("&userID=" + Prefs.getInstance(getApplicationContext()).getUserID());
        if (!filter) {
            if (!isFetch) {
                showProgress();
                // Falling back to getRecipes always starts again from the first page, in place of
                // the filtered rows.
                offset = 0;
                if (recipeListAdapter != null)
                    recipeListAdapter.clear();
                fetchData(limit, offset, recipeCategoryID);
            }
            return;
        }

        // The first page of a filtered list clears the adapter so earlier rows are dropped;
        // recipes itself is cleared in onShowClicked.
        if (offset == 0) {
            if (recipeListAdapter != null)
                recipeListAdapter.clear();
        }
        // Marks the filter path so onLoadMore calls filter() again for later pages.
        isFetch = false;

        new RestClient<RecipeMainResult>(getApplicationContext(), getString(R.string.base_url), fetchUrl, RecipeMainResult.class) {
            @Override
            public void internetError() {
                handleError(getString(R.string.internet_connection));
                // The failed page is asked for again by the next scroll.
                RecipeListingActivity.this.offset = Math.max(offset - 1, 0);
                if (scrollListener != null)
                    scrollListener.resetState(offset);
            }

            @Override
            public void onSuccess(Object result) {
                hideProgress();
                showHeader(screenID);
                showFooter(screenID);

                boolean showPopUp = Prefs.getInstance(getApplicationContext()).getAllRecipes();
                if (showPopUp)
                    if (showPopUp(screenID))
                        Prefs.getInstance(getApplicationContext()).setAllRecipes(false);

                RecipeMainResult recipeMainResult = (RecipeMainResult) result;
                if (recipeMainResult != null) {
                    total = recipeMainResult.getTotalNumberOfRow();
                    List<Recipe> data = recipeMainResult.getData();
                    if (data != null && data.size() > 0) {
                        recipes.addAll(data);
                        if (recipeListAdapter != null) {
                            recipeListAdapter.addRecipes(data);
                        } else {
                            recipeListAdapter = new RecipeListAdapter(RecipeListingActivity.this, recipes, screenID, isTablet());
                            recipesList.setAdapter(recipeListAdapter);
                            if (scrollListener != null && offset == 0)
                                scrollListener.resetState(offset);
                            recipesList.addOnScrollListener(scrollListener);
                        }
                    } else {
                        if (recipeListAdapter != null) {
                            recipeListAdapter.addRecipes(data);
                        } else {
                            recipeListAdapter = new RecipeListAdapter(RecipeListingActivity.this, recipes, screenID, isTablet());
                            recipesList.setAdapter(recipeListAdapter);
                            if (scrollListener != null && offset == 0)
                                scrollListener.resetState(offset);
                            recipesList.addOnScrollListener(scrollListener);
                        }
                    }
                } else {
                    total = 0;
                }
            }

            @Override
            public void onAuthentication(String message) {
            }

            @Override
            public void onError(String message) {
                handleError(message);
                // The failed page is asked for again by the next scroll.
                RecipeListingActivity.this.offset = Math.max(offset - 1, 0);
                if (scrollListener != null)
                    scrollListener.resetState(offset);
            }
        };
    }
}
