/*
 * Lists recipes for a filter URL passed in the intent and loads them one page at a time as the
 * user scrolls. fetchData appends the limit, the page offset and, when the user is signed in, the
 * user ID. Each page it receives is added to the shared recipes list and to the adapter. The
 * endless scroll listener is attached only after the first non-empty page has created the adapter,
 * and it asks for the next page while the server's total row count is greater than the recipes
 * already held.
 */
package com.garmelin.sayedaty.sections;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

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

public class FilterResultActivity extends BaseActivity {

    private final List<Recipe> recipes = new ArrayList<>();
    RecyclerView filterList;
    private RecipeListAdapter recipeListAdapter;
    private EndlessScrollListener endlessScrollListener;
    /**
     * offset counts pages, not rows: it goes 0, 1, 2 while limit stays 10. total holds the row
     * count from the latest response.
     */
    private int limit = 10, offset = 0, total;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_results);

        filterList = findViewById(R.id.filter_list);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // Without a URL the screen closes at once with no message.
        if (!TextUtils.isEmpty(url)) {
            showProgress();
            LinearLayoutManager manager =
                    new LinearLayoutManager(getApplicationContext(),
                            RecyclerView.VERTICAL,
                            false);
            filterList.setLayoutManager(manager);
            DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(
                    getApplicationContext(),
                    manager.getOrientation());
            filterList.addItemDecoration(mDividerItemDecoration);
            hideKeyboard();
            fetchData(url, limit, offset);
            endlessScrollListener = new EndlessScrollListener(manager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    // Example: total 25 with limit 10 gives pages 0, 1 and 2 of 10, 10 and 5 rows;
                    // after the third page recipes.size() is 25, so further scrolling fetches
                    // nothing.
                    if (total > recipes.size()) {
                        offset += 1;
                        if (offset > 0) {
                            fetchData(url, limit, offset);
                        }
                    }
                }
            };
        } else
            finish();
    }

    private void fetchData(String pageUrl, int pageLimit, final int pageOffset) {
        // Parameters are joined with "&", so the passed URL is expected to already carry a query
        // part.
        pageUrl = pageUrl + "&limit=" + pageLimit + "&offset=" + pageOffset;
        if (Prefs.getInstance(getApplicationContext()).getLogin())
            pageUrl = pageUrl + "&userID=" + Prefs.getInstance(getApplicationContext()).getUserID();
        new RestClient<RecipeMainResult>(
                getApplicationContext(),
                getString(R.string.base_url),
                pageUrl,
                RecipeMainResult.class) {
            @Override
            public void internetError() {
                // Example: if page 2 fails, offset drops to 1, so the next onLoadMore raises it
                // back to 2 and requests that page again.
                handleError(getString(R.string.internet_connection));
                // The failed page is asked for again by the next scroll.
                FilterResultActivity.this.offset = Math.max(pageOffset - 1, 0);
                // The null check covers a failure reported before the listener field is assigned,
                // because the first fetch starts before the listener is created.
                if (endlessScrollListener != null)
                    endlessScrollListener.resetState(pageOffset);
            }

            @Override
            public void onSuccess(Object object) {
                hideProgress();
                hideKeyboard();
                RecipeMainResult recipeMainResult = (RecipeMainResult) object;
                if (recipeMainResult != null) {
                    total = recipeMainResult.getTotalNumberOfRow();
                    List<Recipe> pageRecipes = recipeMainResult.getData();
                    if (pageRecipes != null && pageRecipes.size() > 0) {
                        // Later pages go both into recipes, which total is compared against, and
                        // to the existing adapter; the first page instead creates the adapter over
                        // recipes.
                        recipes.addAll(pageRecipes);
                        if (recipeListAdapter != null) {
                            recipeListAdapter.addRecipes(pageRecipes);
                        } else {
                            recipeListAdapter = new RecipeListAdapter(FilterResultActivity.this, recipes, "", isTablet());
                            filterList.setAdapter(recipeListAdapter);
                            filterList.setVisibility(View.VISIBLE);
                            filterList.addOnScrollListener(endlessScrollListener);
                        }
                    } else {
                        showToast(getString(R.string.no_data));
                    }
                } else {
                    total = 0;
                }
            }

            @Override
            public void onError(String error) {
                handleError(error);
                // The failed page is asked for again by the next scroll.
                FilterResultActivity.this.offset = Math.max(pageOffset - 1, 0);
                if (endlessScrollListener != null)
                    endlessScrollListener.resetState(pageOffset);
            }

            @Override
            public void onAuthentication(String error) {

            }
        };
    }
}
