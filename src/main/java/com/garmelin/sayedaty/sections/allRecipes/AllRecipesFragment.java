/*
 * Shows a paged, scrolling list of recipes with a banner ad, a filter sheet, a profile shortcut
 * and a search entry. Pages come from one of two endpoints: fetchData loads the unfiltered home
 * feed, and filterResults builds a query from the filter fields. The isFetch flag records which of
 * the two sent the last request, so onLoadMore asks the same source for the next page. Both share
 * offset, total, recipes and an AllRecipesAdapter that the first successful response creates and
 * later responses add to. configureListing must run before any page can be shown, since it creates
 * the layout manager and the scrollListener that the load callbacks use.
 */
package com.garmelin.sayedaty.sections.allRecipes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.adapters.AllRecipesAdapter;
import com.garmelin.sayedaty.fragments.BaseFragment;
import com.garmelin.sayedaty.local.Prefs;
import com.garmelin.sayedaty.models.Ad;
import com.garmelin.sayedaty.models.MainModel;
import com.garmelin.sayedaty.models.Recipe;
import com.garmelin.sayedaty.models.RecipeMainResult;
import com.garmelin.sayedaty.models.User;
import com.garmelin.sayedaty.network.RestClient;
import com.garmelin.sayedaty.sections.advancedSearch.AdvancedSearchBottomSheet;
import com.garmelin.sayedaty.sections.authentication.LoginActivity;
import com.garmelin.sayedaty.sections.recipeDetails.RecipeDetailsActivity;
import com.garmelin.sayedaty.sections.search.SearchActivity;
import com.garmelin.sayedaty.sections.settings.ChefProfileActivity;
import com.garmelin.sayedaty.utils.CircleTransform;
import com.garmelin.sayedaty.utils.EndlessScrollListener;
import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class AllRecipesFragment extends BaseFragment implements AllRecipesAdapter.OnRecipeClick {

    /**
     * offset works as a page counter: onLoadMore raises it by one per page rather than by limit,
     * and it is sent as the offset parameter. total is the row count from the last response and
     * decides whether more pages are requested.
     */
    private int limit = 10, offset = 0, total = 0;
    private RecyclerView recipeList;
    private ProgressBar viewProgress;
    /**
     * These hold filter selections as comma-joined strings; filterResults treats an empty or null
     * value as that filter being off.
     */
    private String chefID, recipeCategoryIDs, cusineID, cookingTimeID;
    private AllRecipesAdapter recipeListAdapter;
    private EndlessScrollListener scrollListener;
    private RestClient client;
    /**
     * Holds the recipes received so far. fetchData appends to it, while filterResults replaces it
     * with the latest page. Its size decides whether more pages are requested and whether
     * placeholder rows are inserted.
     */
    private final List<Recipe> recipes = new ArrayList<>();

    private boolean hasFilterVideos = false;
    private boolean isStepByStep = false;
    private boolean isMemebers = false;
    /**
     * fetchData sets this to true and filterResults sets it to false when it sends a request;
     * onLoadMore and the no-filter branch of filterResults check it.
     */
    private boolean isFetch = false;
    /**
     * Becomes true only when fetchData first builds the adapter during the Hijri month checked
     * there, and is never reset.
     */
    private boolean isRamadan = false;

    private List<MainModel> mainModels = new ArrayList<>();
    private List<Ad> ads = new ArrayList<>();

    public AllRecipesFragment() {
        // Required empty public Constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_recipes, container, false);

        recipeList = view.findViewById(R.id.all_tips);
        viewProgress = view.findViewById(R.id.view_progress);
        ImageView iv_filters = view.findViewById(R.id.iv_filters);
        ImageView iv_profile = view.findViewById(R.id.profile_pic);
        EditText et_search = view.findViewById(R.id.et_search);
        TextView tvFilterCount = view.findViewById(R.id.tv_filters_count);
        SwipeRefreshLayout pullToRefresh = view.findViewById(R.id.pullToRefresh);

        FrameLayout adContainerView = view.findViewById(R.id.adContainer);
        // Create an AdManagerAdView in code.
        AdManagerAdView adView = new AdManagerAdView(getContext());
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

        // Tablets request the two wider banner sizes and phones the two 50-high ones; the view
        // accepts whichever listed size is served.
        if (isTablet()) {
            adView.setAdSizes(new AdSize(728, 90), new AdSize(468, 60));
        } else {
            adView.setAdSizes(new AdSize(320, 50), new AdSize(300, 50));
        }

        //Setting the Ad Unit Id
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        adView.loadAd(adRequest);

        adContainerView.addView(adView);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                loadAdError.getResponseInfo();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

        // Realm is opened here, before the Ad and User queries below use it.
        realm = Realm.getDefaultInstance();

        configureListing();

        // Reads the locally stored Ad rows for this screen id at the centre position.
        ads = realm.where(Ad.class).equalTo("screenID", "ASID_Recent_Recipes").equalTo("position", "center").findAll();

        showHeader("ASID_Recent_Recipes");

        showFooter("ASID_Recent_Recipes");

        configureScreenTracker();

        // The spinner is shown before the first request; fetchData and filterResults show it
        // again, and their success handlers hide it.
        showProgress();
        recipeCategoryIDs = Prefs.getInstance(getContext()).getSavedCategories();

        // Saved categories are applied only for a logged-in user. Otherwise the unfiltered feed
        // loads first. With saved categories, filterResults sends them as the category parameter
        // at offset 0.
        if (recipeCategoryIDs.isEmpty() || !Prefs.getInstance(getContext()).getLogin()) {
            fetchData(limit, offset); //fetch data if filters are empty or user isn't logged in
        } else filterResults();


        // Attaches the endless listener built in configureListing, so that onLoadMore can fire.
        recipeList.addOnScrollListener(scrollListener);

        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once, and the fragment's own progress bar covers
                // the load. Refresh always reloads the unfiltered feed from page 0, with an empty
                // list, even when filter fields are set.
                pullToRefresh.setRefreshing(false);
                offset = 0;
                recipes.clear();
                if (recipeListAdapter != null)
                    recipeListAdapter.clear();
                fetchData(limit, offset);
            }
        });

        iv_filters.setOnClickListener(v -> {
            AdvancedSearchBottomSheet bottomSheetDialogFragment = new AdvancedSearchBottomSheet(new AdvancedSearchBottomSheet.AdvancedBottomSheetListener() {
                @Override
                public void onShowClicked(AllRecipesFilters filter) {
                    // Each list is joined with commas, so chefs [4, 9] become "4,9". An empty list
                    // gives an empty string, which filterResults treats as no filter.
                    chefID = TextUtils.join(",", filter.getChefNames());
                    recipeCategoryIDs = TextUtils.join(",", filter.getCategoryNames());
                    cusineID = TextUtils.join(",", filter.getCusineNames());
                    List<String> recipeTypesName = filter.getRecipeTypes();
                    // Recipe types are matched by their exact display text; each selection
                    // replaces the previous one.
                    hasFilterVideos = recipeTypesName.contains("وصفات بالفيديو");
                    isStepByStep = recipeTypesName.contains("وصفات خطوة بخطوة");
                    isMemebers = recipeTypesName.contains("وصفات الأعضاء");

                    cookingTimeID = TextUtils.join(",", filter.getCookingTime());

                    // The badge shows the number of selected items across all five groups; for
                    // example, 2 chefs plus 1 cooking time shows 3.
                    int count = filter.getChefNames().size() + filter.getCategoryNames().size() +
                            filter.getCusineNames().size() + filter.getRecipeTypes().size() + filter.getCookingTime().size();

                    if (count > 0) {
                        tvFilterCount.setVisibility(View.VISIBLE);
                        tvFilterCount.setText(String.valueOf(count));
                    }
                    // A new selection starts from its first page.
                    offset = 0;
                    // If every selection is empty, filterResults falls back to the unfiltered
                    // feed, but only when the list is not already showing it.
                    filterResults();
                }

                @Override
                public void onClearClicked() {
                    // Clearing resets every filter field and reloads the unfiltered feed from page
                    // 0 into an emptied list.
                    tvFilterCount.setVisibility(View.GONE);

                    chefID = "";
                    cusineID = "";
                    hasFilterVideos = false;
                    isStepByStep = false;
                    isMemebers = false;
                    cookingTimeID = "";
                    recipeCategoryIDs = "";
                    offset = 0;
                    recipes.clear();

                    if (recipeListAdapter != null) recipeListAdapter.clear();

                    fetchData(limit, offset);

                }
            });
            bottomSheetDialogFragment.show(getChildFragmentManager(), "");
        });


        // The picture comes from the stored User whose id matches the saved one. With no match or
        // no image, the view is left unchanged.
        User user = realm.where(User.class).equalTo("userID", Prefs.getInstance(getContext()).getUserID()).findFirst();
        if (user != null && !TextUtils.isEmpty(user.getImage())) {
            Picasso.get().load(user.getImage())
                    .transform(new CircleTransform()).fit().centerCrop().into(iv_profile);
        }

        // Logged-in users open their chef profile; everyone else is sent to login.
        iv_profile.setOnClickListener(v -> {
            if (Prefs.getInstance(getContext()).getLogin()) {
                startActivity(new Intent(getContext(), ChefProfileActivity.class));
            } else {
                startActivity(new Intent(getContext(), LoginActivity.class));
            }
        });

        // A tap opens SearchActivity rather than searching inside this fragment.
        et_search.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), SearchActivity.class));
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // client holds only the most recently created RestClient, so only that one is cancelled,
        // under both endpoint names this fragment requests.
        if (client != null) {
            client.cancel("getHomeDataNew");
            client.cancel("filterRecipes");
        }
    }

    private void configureListing() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recipeList.setLayoutManager(layoutManager);
        // Each scroll event posts a task that runs 400 ms later and tells the adapter which item
        // is first fully visible, or -1 if none is. The tasks are not merged, so a long scroll
        // queues many of them.
        recipeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int delay = 400;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                        recipeListAdapter.setViewVisible(firstVisibleItem);

                    }
                }, delay);
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // The next page is requested only while total exceeds recipes.size(). For example, with
        // total 25 and 10 held, offset goes to 1 and the source chosen by isFetch loads that page.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (total > recipes.size()) {
                    offset = offset + 1;
                    if (offset > 0) {
                        if (isFetch)
                            fetchData(limit, offset);
                        else
                            filterResults();
                    }
                }
            }
        };
    }

    private void configureScreenTracker() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Builds the filterRecipes query from the current filter fields and offset, then loads one
     * page. Each non-empty field appends one parameter and marks the request as filtered. The user
     * id is added when logged in but does not count as a filter. Example: category "3,5" alone at
     * offset 0 gives "filterRecipes?hasVideo=0&limit=10&offset=0&category=3,5".
     */
    private void filterResults() {

        String url = "filterRecipes" + "?hasVideo=" + "0" + "&limit=" + limit + "&offset=" + offset;

        boolean filter = false;

        if (!TextUtils.isEmpty(recipeCategoryIDs)) {
            url = url.concat("&category=" + recipeCategoryIDs);
            filter = true;
        }

        if (!TextUtils.isEmpty(chefID)) {
            url = url.concat("&chef=" + chefID);
            filter = true;
        }

        if (!TextUtils.isEmpty(cusineID)) {
            url = url.concat("&cuisine=" + cusineID);
            filter = true;
        }

        if (!TextUtils.isEmpty(cookingTimeID)) {
            url = url.concat("&cookingTimeID=" + cookingTimeID);
            filter = true;
        }

        if (hasFilterVideos) {
            url = url.concat("&hasVideo=true");
            filter = true;
        }

        if (isStepByStep) {
            url = url.concat("&hasStepbyStep=true");
            filter = true;
        }

        if (isMemebers) {
            url = url.concat("&isMembersRecipe=true");
            filter = true;
        }


        if (Prefs.getInstance(getContext()).getLogin())
            url = url.concat("&userID=" + Prefs.getInstance(getContext()).getUserID());


        // With no filter set: if the last request was filtered, the list is reset and the
        // unfiltered feed loads from page 0. If the feed is already showing, nothing is requested.
        if (!filter) {
            if (!isFetch) {
                showProgress();
                offset = 0;
                recipes.clear();
                if (recipeListAdapter != null)
                    recipeListAdapter.clear();
                fetchData(limit, offset);
            }
            return;
        }

        // A first filtered page replaces whatever the adapter currently shows.
        if (offset == 0) {
            if (recipeListAdapter != null)
                recipeListAdapter.clear();
        }

        showProgress();

        // From here on, onLoadMore sends further pages through filterResults.
        isFetch = false;

        // These callbacks read the offset field at the time they run, not its value when the
        // request was built.
        client = new RestClient<RecipeMainResult>(getContext(), getString(R.string.base_url), url, RecipeMainResult.class) {
            @Override
            public void onSuccess(Object object) {
                hideProgress();
                RecipeMainResult myMainArrayResult = (RecipeMainResult) object;

                if (myMainArrayResult != null) {
                    // total comes from the response's row count, and onLoadMore compares it with
                    // recipes.size().
                    total = myMainArrayResult.getTotalNumberOfRow();
                    List<Recipe> recipys = myMainArrayResult.getData();
                    // The holders are built before recipes is cleared, so placeholder rows are
                    // inserted only if recipes was already empty before this response.
                    ArrayList<AllRecipesListHolder> allRecipes = getAllRecipesListHolders(recipys);

                    // recipes is replaced here, so after a filtered load it holds only this page.
                    recipes.clear();
                    if (allRecipes != null && allRecipes.size() > 0) {
                        recipes.addAll(recipys);
                        if (recipeListAdapter != null) {
                            recipeListAdapter.addRecipes(allRecipes);
                        } else {
                            recipeListAdapter = new AllRecipesAdapter(getContext(), allRecipes, isRamadan, getActivity(), isTablet(), AllRecipesFragment.this);
                            recipeList.setAdapter(recipeListAdapter);

                            // resetState runs only when the adapter is first built for page 0.
                            if (scrollListener != null) {
                                if (offset == 0)
                                    scrollListener.resetState(offset);
                            }

                            recipeList.addOnScrollListener(scrollListener);
                        }
                    } else {
                        // An empty page still creates the adapter if none exists. With an existing
                        // adapter nothing is added, so a page-0 result leaves the list cleared at
                        // the start of the request empty.
                        if (recipeListAdapter != null) {
                            recipeListAdapter.addRecipes(allRecipes);
                        } else {
                            recipeListAdapter = new AllRecipesAdapter(getContext(), allRecipes, isRamadan, getActivity(), isTablet(), AllRecipesFragment.this);
                            recipeList.setAdapter(recipeListAdapter);

                            if (scrollListener != null) {
                                if (offset == 0)
                                    scrollListener.resetState(offset);
                            }

                            recipeList.addOnScrollListener(scrollListener);
                        }
                    }
                } else {
                    // A null response sets total to 0, which stops onLoadMore from requesting more
                    // pages.
                    total = 0;
                }
            }

            @Override
            public void onAuthentication(String message) {

            }

            @Override
            public void onError(String error) {
                // The error is shown, and the scroll listener's state is reset using the offset
                // field's current value.
                handleError(error);
                if (scrollListener != null)
                    scrollListener.resetState(offset);
            }

            @Override
            public void internetError() {
                handleError(getString(R.string.internet_connection));
                if (scrollListener != null)
                    scrollListener.resetState(offset);
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lets the adapter stop its own work while the fragment is paused.
        if (recipeListAdapter != null)
            recipeListAdapter.onStop();

    }

    @Override
    public void showProgress() {
        viewProgress.setVisibility(View.VISIBLE);

    }

    @Override
    public void hideProgress() {
        viewProgress.setVisibility(View.GONE);
    }

    /**
     * Loads one page of the unfiltered feed. The limit and offset parameters shadow the fields, so
     * the callbacks below use the values passed in, not later changes to the fields.
     */
    private void fetchData(int limit, int offset) {

        showProgress();

        isFetch = true;

        String userID = Prefs.getInstance(getContext()).getUserID();
        // For example, limit 10, offset 2 and user id u1 give
        // "getHomeDataNew?limit=10&offset=2&userID=u1".
        String url = "getHomeDataNew" + "?limit=" + limit + "&offset=" + offset + "&userID=" + userID;

        client = new RestClient<RecipeMainResult>(getContext(), getString(R.string.base_url), url, RecipeMainResult.class) {
            @Override
            public void onSuccess(Object object) {
                hideProgress();
                RecipeMainResult myMainArrayResult = (RecipeMainResult) object;

                if (myMainArrayResult != null) {
                    total = myMainArrayResult.getTotalNumberOfRow();
                    List<Recipe> recipys = myMainArrayResult.getData();
                    ArrayList<AllRecipesListHolder> allRecipes = getAllRecipesListHolders(recipys);

                    // Unlike filterResults, this appends to recipes. A null or empty page changes
                    // nothing except total.
                    if (recipys != null && allRecipes.size() > 0) {
                        recipes.addAll(recipys);
                        if (recipeListAdapter != null) {
                            recipeListAdapter.addRecipes(allRecipes);
                        } else {

                            // Ramadan is the Hijri month with index 8
                            UmmalquraCalendar cal = new UmmalquraCalendar();
                            if (cal.get(UmmalquraCalendar.MONTH) == 8)
                                isRamadan = true;

                            // The month check above runs only when the adapter is first created,
                            // so isRamadan reflects the date of the first successful feed load.
                            recipeListAdapter = new AllRecipesAdapter(getContext(), allRecipes, isRamadan, getActivity(), isTablet(), AllRecipesFragment.this);
                            recipeList.setAdapter(recipeListAdapter);

                            if (scrollListener != null) {
                                if (offset == 0)
                                    scrollListener.resetState(offset);
                            }

                            recipeList.addOnScrollListener(scrollListener);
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
            public void onError(String error) {
                handleError(error);
                // offset here is the parameter passed to fetchData, not the field.
                if (scrollListener != null)
                    scrollListener.resetState(offset);
            }

            @Override
            public void internetError() {
                handleError(getString(R.string.internet_connection));

                if (scrollListener != null)
                    scrollListener.resetState(offset);
            }
        };
    }

    /**
     * Wraps each recipe in a holder with the flag false. For a page arriving into an empty list,
     * it also inserts holders with a null recipe and the flag true.
     */
    private ArrayList<AllRecipesListHolder> getAllRecipesListHolders(List<Recipe> recipys) {
        ArrayList<AllRecipesListHolder> allRecipes = new ArrayList<>();
        // Null data yields an empty list, which callers handle as an empty page.
        if (recipys == null) return allRecipes;
        for (Recipe recipe : recipys) {
            allRecipes.add(new AllRecipesListHolder(recipe, false));
        }

        // Insert positions count the rows already placed, so each placeholder sits after three
        // recipes. For 10 recipes, inserting at 3 and then at 7 gives r0 r1 r2 P r3 r4 r5 P r6 r7
        // r8 r9, which is 12 rows. The third insert needs more than 11 recipes.
        if (recipes.size() == 0) {
            if (recipys.size() > 3)
                allRecipes.add(3, new AllRecipesListHolder(null, true));

            if (recipys.size() > 7)
                allRecipes.add(7, new AllRecipesListHolder(null, true));

            if (recipys.size() > 11)
                allRecipes.add(11, new AllRecipesListHolder(null, true));

        }
        return allRecipes;
    }

    @Override
    public void onItemClicked(Recipe recipe) {
        // A recipe without an id is ignored; otherwise its id is passed to RecipeDetailsActivity
        // under "recipeID".
        if (!TextUtils.isEmpty(recipe.getRecipeID())) {
            Intent i = new Intent(getContext(), RecipeDetailsActivity.class);
            i.putExtra("recipeID", recipe.getRecipeID());
            startActivity(i);
        }
    }
}
