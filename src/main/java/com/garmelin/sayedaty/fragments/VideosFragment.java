/*
 * Shows a paged, scrollable list of video recipes that can be narrowed with category, chef and
 * cuisine spinners built from data stored in Realm. Pages come from one of two server requests.
 * fetchData asks for all video recipes. filter asks for the recipes matching whichever ids are
 * set, and falls back to fetchData when none is set. Both append results to the shared recipes
 * list and create the adapter on first use, while isFetch records which request last ran so that
 * EndlessScrollListener's load-more continues with the same one.
 */
package com.garmelin.sayedaty.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.adapters.RecipeListAdapter;
import com.garmelin.sayedaty.local.Prefs;
import com.garmelin.sayedaty.models.Category;
import com.garmelin.sayedaty.models.Chef;
import com.garmelin.sayedaty.models.Cusine;
import com.garmelin.sayedaty.models.Recipe;
import com.garmelin.sayedaty.models.RecipeMainResult;
import com.garmelin.sayedaty.network.RestClient;
import com.garmelin.sayedaty.utils.EndlessScrollListener;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Paging state (offset, total, isFetch) and the filter ids are fields shared by the scroll
 * listener, the three spinner listeners and both request callbacks.
 */
public class VideosFragment extends BaseFragment{
    private String screenID = "ASID_Videos";
    private RecyclerView recipeList;
    private RecipeListAdapter recipeListAdapter;
    private EndlessScrollListener scrollListener;
    /**
     * Rows asked for per request. Offset counts requests and rises by one per load-more, so the
     * second page is sent as offset=1, not offset=10.
     */
    private int limit = 10;
    private int offset = 0;
    /**
     * Row count the server reports for the current query. Load-more runs only while recipes holds
     * fewer rows than this, and an empty or null result sets it to 0 to stop loading.
     */
    int total = 0;
    /**
     * Single list that every page is appended to. New adapters are built on this same list, and a
     * spinner change clears it.
     */
    private final List<Recipe> recipes = new ArrayList<>();
    // filter
    private List<String> chefNames = new ArrayList<>();
    private List<String> categoryNames = new ArrayList<>();

    /**
     * An empty string means no filter on that field, and filter adds a URL parameter only for
     * non-empty ids.
     */
    private String chefID = "";
    private String recipeCategoryID = "";
    private List<String> cusineNames = new ArrayList<>();
    private String cusineID = "";
    /**
     * Set to true by fetchData and to false once filter sends a filtered request. It decides which
     * request load-more repeats, and it lets filter skip restarting the unfiltered list when that
     * list is already active.
     */
    private boolean isFetch = false;

    public VideosFragment() {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.video_fragment, container, false);
        adFooter = v.findViewById(R.id.ad_layout_footer);
        adHeader = v.findViewById(R.id.ad_layout_header);
        // initialization
        recipeList = v.findViewById(R.id.videos_recipes_list);
        recipeList.setHasFixedSize(true);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recipeList.setLayoutManager(linearLayoutManager);
        // The load-more callback bumps offset before either request reads it, so the request asks
        // for the next page rather than the last one loaded.
        scrollListener = new EndlessScrollListener(linearLayoutManager) {
            @Override public void onLoadMore(int page, final int totalItem, final RecyclerView v) {
                // With total 30 and 30 rows held, scrolling sends nothing.
                if(total > recipes.size()){
                    offset++;
                    if(offset > 0){
                        if(isFetch)
                            fetchData(limit, offset);
                        else
                            filter();
                    }
                }

            }
        };
        final Spinner cusines = v.findViewById(R.id.cusines);
        final Spinner chefs = v.findViewById(R.id.chefs);
        final Spinner categories = v.findViewById(R.id.categories);
        // The three spinner lists come from the default local Realm, not the server, so the
        // spinners show only what was stored earlier.
        realm = Realm.getDefaultInstance();
        final List<Category> categoryList = realm.where(Category.class).findAll();
        // With no stored categories the spinner gets no adapter and stays empty. The same holds
        // for chefs and cuisines below.
        if(categoryList != null && categoryList.size() > 0){
            for (Category category:categoryList
            ) {
                categoryNames.add(category.getTitle());
            }
            // The prompt goes in at index 0 only after the names are added. So spinner position 0
            // means "no filter", and position - 1 indexes categoryList in the same order.
            categoryNames.add(0, getString(R.string.categories));
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                    R.layout.spinner_item, categoryNames);
            categories.setAdapter(adapter);
        }
        // chefs
        final List<Chef> chefList = realm.where(Chef.class).findAll();
        if(chefList != null && chefList.size() > 0){
            for (Chef chef:chefList
            ) {
                chefNames.add(chef.getTitle());
            }
            chefNames.add(0, getString(R.string.chef_name));
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                    R.layout.spinner_item, chefNames);
            chefs.setAdapter(adapter);
        }
        categories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selected = position != 0 ? categoryList.get(position - 1).getId() : "";
                // Android reports position 0 once a spinner is laid out; nothing changed then, so
                // the loaded pages stay and no request goes out.
                if (selected.equals(recipeCategoryID)) return;
                // Clearing recipes and nulling the adapter makes the next successful response
                // build a fresh adapter instead of appending to the old rows, and offset returns
                // to the first page.
                recipes.clear();
                recipeListAdapter = null;
                offset = 0;
                recipeCategoryID = selected;
                filter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        chefs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same mapping as categories: position 2 picks chefList.get(1), and position 0
                // clears the chef filter.
                String selected = position != 0 ? chefList.get(position - 1).getId() : "";
                if (selected.equals(chefID)) return;
                recipes.clear();
                recipeListAdapter = null;
                offset = 0;
                chefID = selected;
                filter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // cusine
        final List<Cusine> cusineList = realm.where(Cusine.class).findAll();
        if(cusineList != null && cusineList.size() > 0){
            for (Cusine cusine:cusineList
            ) {
                cusineNames.add(cusine.getTitle());
            }
            cusineNames.add(0, getString(R.string.kitchen));
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                    R.layout.spinner_item, cusineNames);
            cusines.setAdapter(adapter);
        }
        cusines.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Cuisine ids go to the server as the cuisine parameter, and the other two ids are
                // kept, so filters combine.
                String selected = position != 0 ? cusineList.get(position - 1).getId() : "";
                if (selected.equals(cusineID)) return;
                recipes.clear();
                recipeListAdapter = null;
                offset = 0;
                cusineID = selected;
                filter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // fetch
        showProgress();
        fetchData(limit, offset);
        recipeList.addOnScrollListener(scrollListener);
        return v;
    }

    /**
     * Requests one page of all video recipes and adds the user id only when logged in. The offset
     * parameter shadows the field, so the URL uses the value passed in.
     */
    private void fetchData(final int l, final int offset) {
        isFetch = true;
        String url = "getAllRecipesVideos?&limit=" + l + "&offset=" + offset;
        if(Prefs.getInstance(getContext()).getLogin())
            url += "&userID=" + Prefs.getInstance(getContext()).getUserID();
        new RestClient<RecipeMainResult>(getContext(), getString(R.string.base_url), url, RecipeMainResult.class) {
            @Override
            public void onSuccess(final Object response) {
                hideProgress();
                showFooter(screenID);
                showHeader(screenID);
                final RecipeMainResult recipeMainResult = (RecipeMainResult) response;
                if(recipeMainResult != null){
                    // Total is refreshed from every response, so it follows the server's count for
                    // each page.
                    total = recipeMainResult.getTotalNumberOfRow();
                    List<Recipe> rs = recipeMainResult.getData();
                    // An empty or null data list sets total to 0, so load-more stops.
                    if(rs != null && rs.size() > 0) {
                        // Rows go into recipes first. An existing adapter then also receives them
                        // through addRecipes, while a new adapter is built on recipes, which
                        // already holds them.
                        recipes.addAll(rs);
                        if(recipeListAdapter != null)
                            recipeListAdapter.addRecipes(rs);
                        else {
                            recipeListAdapter = new RecipeListAdapter(getActivity(), recipes, screenID, isTablet());
                            recipeList.setAdapter(recipeListAdapter);
                        }
                    }
                    else
                        VideosFragment.this.total = 0;
                }else
                    showToast(getString(R.string.error));
            }

            @Override
            public void internetError() {
                // For example, if the page at offset 3 fails, the field goes back to 2, and the
                // next load-more raises it to 3 again.
                handleError(getString(R.string.internet_connection));
                // The failed page is asked for again by the next scroll.
                VideosFragment.this.offset = Math.max(offset - 1, 0);
                if(scrollListener != null)
                    scrollListener.resetState(offset);
            }

            @Override
            public void onAuthentication(final String m){}

            @Override
            public void onError(final String error) {
                handleError(error);
                // The failed page is asked for again by the next scroll.
                VideosFragment.this.offset = Math.max(offset - 1, 0);
                if(scrollListener != null)
                    scrollListener.resetState(offset);
            }
        };
    }

    /**
     * Builds one request that carries every non-empty id together and is always limited to recipes
     * with video. It reads the offset field, so callers set offset before calling.
     */
    private void filter(){
        String url = "filterRecipes?hasVideo=1&limit=" + limit + "&offset=" + offset;
        boolean isFilter = false;
        if(!TextUtils.isEmpty(recipeCategoryID)) {
            url += "&category=" + recipeCategoryID;
            isFilter = true;
        }
        if(!TextUtils.isEmpty(chefID)) {
            isFilter = true;
            url += "&chef=" + chefID;
        }
        if(!TextUtils.isEmpty(cusineID)) {
            isFilter = true;
            url += "&cuisine=" + cusineID;
        }

        if(Prefs.getInstance(getContext()).getLogin())
            url += "&userID=" + Prefs.getInstance(getContext()).getUserID();

        // With no id set, filter returns to the unfiltered list. A new fetchData from page 0
        // starts only if filtering was active; otherwise filter returns without sending anything.
        if(!isFilter){
            if(!isFetch) {
                showProgress();
                this.offset = 0;
                fetchData(limit, 0);
            }
            return;
        }
        // Cleared before the request goes out, so a load-more during it already continues with
        // filtered pages.
        isFetch = false;
        new RestClient<RecipeMainResult>(getContext(), getString(R.string.base_url), url, RecipeMainResult.class) {
            @Override
            public void onSuccess(final Object response) {
                hideProgress();
                showFooter(screenID);
                showHeader(screenID);
                final RecipeMainResult recipeMainResult = (RecipeMainResult) response;
                // A null response sets total to 0, which stops load-more, and unlike fetchData it
                // shows no toast.
                if(recipeMainResult != null){
                    total = recipeMainResult.getTotalNumberOfRow();
                    List<Recipe> rs = recipeMainResult.getData();
                    if(rs != null && rs.size() > 0) {
                        recipes.addAll(rs);
                        if(recipeListAdapter != null)
                            recipeListAdapter.addRecipes(rs);
                        else {
                            recipeListAdapter = new RecipeListAdapter(getActivity(), recipes, screenID, isTablet());
                            recipeList.setAdapter(recipeListAdapter);
                            // The scroll listener is reset only when a page at offset 0 builds the
                            // adapter, so it tracks the rebuilt list from its start.
                            if(scrollListener != null && VideosFragment.this.offset == 0)
                                scrollListener.resetState(VideosFragment.this.offset);
                            recipeList.addOnScrollListener(scrollListener);
                        }
                    }
                    // if have no more new news
                    else{
                        // An empty page on a new query still builds an adapter over the cleared
                        // recipes list, so the screen shows no rows instead of the previous
                        // query's rows.
                        if(recipeListAdapter != null)
                            recipeListAdapter.addRecipes(rs);
                        else {
                            recipeListAdapter = new RecipeListAdapter(getActivity(), recipes, screenID, isTablet());
                            recipeList.setAdapter(recipeListAdapter);
                            if(scrollListener != null && VideosFragment.this.offset == 0)
                                scrollListener.resetState(VideosFragment.this.offset);
                            recipeList.addOnScrollListener(scrollListener);
                        }
                    }
                }else
                    VideosFragment.this.total = 0;
            }

            @Override
            public void internetError() {
                // Filtered pages recover in the same way. For example, a failure at offset 2 sets
                // the field to 1, so the next scroll asks for offset 2 again with the same ids.
                handleError(getString(R.string.internet_connection));
                // The failed page is asked for again by the next scroll.
                VideosFragment.this.offset = Math.max(VideosFragment.this.offset - 1, 0);
                if(scrollListener != null)
                    scrollListener.resetState(VideosFragment.this.offset);
            }

            @Override
            public void onAuthentication(final String m){}

            @Override
            public void onError(final String error) {
                handleError(error);
                // The failed page is asked for again by the next scroll.
                VideosFragment.this.offset = Math.max(VideosFragment.this.offset - 1, 0);
                if(scrollListener != null)
                    scrollListener.resetState(VideosFragment.this.offset);
            }
        };
    }
}
