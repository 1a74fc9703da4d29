/*
 * Runs a keyword recipe search. Pressing the keyboard's search action trims the text, sets up the
 * result list and requests page 0 from searchRecipes. A new EndlessScrollListener then asks for
 * later pages while total exceeds recipes.size(). The first non-empty page hides the input layout,
 * builds RecipeListAdapter, shows the list and attaches the listener. Back returns from the
 * results to the input and clears the paging state instead of leaving the screen.
 */
package com.garmelin.sayedaty.sections;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.garmelin.sayedaty.utils.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

public class Search extends BaseActivity {

    private LinearLayout searchLayout;
    RecyclerView searchList;
    private final List<Recipe> recipes = new ArrayList<>();
    private EndlessScrollListener scrollListener;
    /**
     * limit is the page size. offset counts pages and is sent as-is. total is the row count from
     * the last response.
     */
    private int limit = 10, offset = 0, total;


    private RecipeListAdapter recipeListAdapter;
    private String keyword;

    /**
     * Empty screen key; the adapter is given "" directly.
     */
    private final String screenID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        final EditText search = findViewById(R.id.search_text);
        searchList = findViewById(R.id.search_list);
        searchLayout = findViewById(R.id.search_layout);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled; returning false for any other action leaves
                // it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = search.getText().toString().trim();
                    // Blank input, after trimming, shows a required-field toast and sends no
                    // request.
                    if (!TextUtils.isEmpty(keyword)) {
                        offset = 0;
                        showProgress();
                        // Each search installs a new layout manager, and the new scroll listener
                        // below is bound to it.
                        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                        searchList.setLayoutManager(linearLayoutManager);
                        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getApplicationContext(), linearLayoutManager.getOrientation());
                        searchList.addItemDecoration(dividerItemDecoration);
                        hideKeyboard();
                        // scrollListener is replaced after this call, and onSuccess attaches it
                        // only when it builds a new adapter.
                        fetchData(limit, offset, keyword);


                        scrollListener = new EndlessScrollListener(linearLayoutManager) {
                            @Override
                            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                                // Example: total 23 with 10 rows loaded moves offset to 1 and
                                // fetches the next page. At 23 rows the test fails and paging
                                // stops.
                                if (total > recipes.size()) {
                                    offset++;
                                    if (offset > 0) {

                                        fetchData(limit, offset, keyword);
                                    }
                                }
                            }
                        };
                    } else
                        showToast(getString(R.string.error_field_required));
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onBackPressed() {
        // searchLayout is gone while results are shown, so back first returns to the input.
        // Setting the adapter to null makes the next search's first page build a fresh adapter,
        // show the list and attach its listener.
        if (searchLayout.getVisibility() == View.GONE) {
            searchList.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);


            offset = 0;
            recipes.clear();
            recipeListAdapter = null;

            if (scrollListener != null)
                scrollListener.resetState(offset);
        } else
            super.onBackPressed();
    }


    private void fetchData(int limit, final int offset, String query) {
        String fetchUrl = "searchRecipes?&keyword=" + query + "&limit=" + limit + "&offset=" + offset;
        // The user id is appended only when Prefs reports a login.
        if (Prefs.getInstance(getApplicationContext()).getLogin())
            fetchUrl = fetchUrl.concat("&userID=" + Prefs.getInstance(getApplicationContext()).getUserID());
        new RestClient<RecipeMainResult>(getApplicationContext(), getString(R.string.base_url), fetchUrl, RecipeMainResult.class) {
            @Override
            public void internetError() {
                handleError(getString(R.string.internet_connection));
                // The failed page is asked for again by the next scroll.
                Search.this.offset = Math.max(offset - 1, 0);
                if (scrollListener != null)
                    scrollListener.resetState(offset);
            }

            @Override
            public void onSuccess(Object result) {
                hideProgress();
                hideKeyboard();
                // The input layout is hidden on every success, even when the page is empty and
                // only the no-data toast appears.
                searchLayout.setVisibility(View.GONE);
                RecipeMainResult recipeMainResult = (RecipeMainResult) result;
                if (recipeMainResult != null) {
                    total = recipeMainResult.getTotalNumberOfRow();
                    List<Recipe> data = recipeMainResult.getData();
                    if (data != null && data.size() > 0) {
                        recipes.addAll(data);
                        if (recipeListAdapter != null) {
                            recipeListAdapter.addRecipes(data);
                        } else {
                            recipeListAdapter = new RecipeListAdapter(Search.this, recipes, "", isTablet());
                            searchList.setAdapter(recipeListAdapter);
                            searchList.setVisibility(View.VISIBLE);
                            searchList.addOnScrollListener(scrollListener);
                        }
                    } else {
                        showToast(getString(R.string.no_data));
                    }
                } else {
                    // A null response sets total to 0, which stops onLoadMore from asking for
                    // more.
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
                Search.this.offset = Math.max(offset - 1, 0);
                if (scrollListener != null)
                    scrollListener.resetState(offset);
            }
        };
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        hideKeyboard();
        // After a configuration change the results stay in front if they were showing, and the
        // keyboard is hidden.
        if (searchLayout.getVisibility() == View.GONE) {
            searchList.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
        }
    }
}
