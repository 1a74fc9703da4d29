/*
 * Shows a paged list of step-by-step recipes with a center ad mixed in, and lets the user narrow
 * it with category, chef and cuisine spinners filled from Realm. Pages come from one of two
 * endpoints: fetchData loads the unfiltered list and sets isFetch, while filter builds a query
 * from the selected IDs and clears isFetch. The endless scroll listener uses that flag to choose
 * which of the two to call next. Both append each page to recipes, and refresh then rebuilds
 * mainModels and the adapter rows from it. A spinner change clears recipes, drops the adapter and
 * resets the page counter, so the next successful response installs a fresh adapter.
 */
package com.garmelin.sayedaty.sections;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.adapters.AllRecipesAdapter;
import com.garmelin.sayedaty.local.Prefs;
import com.garmelin.sayedaty.models.Ad;
import com.garmelin.sayedaty.models.Category;
import com.garmelin.sayedaty.models.Chef;
import com.garmelin.sayedaty.models.Cusine;
import com.garmelin.sayedaty.models.MainModel;
import com.garmelin.sayedaty.models.Recipe;
import com.garmelin.sayedaty.models.RecipeMainResult;
import com.garmelin.sayedaty.network.RestClient;
import com.garmelin.sayedaty.sections.allRecipes.AllRecipesListHolder;
import com.garmelin.sayedaty.sections.recipeDetails.RecipeDetailsActivity;
import com.garmelin.sayedaty.utils.EndlessScrollListener;
import com.garmelin.sayedaty.utils.RecyclerItemClickListener;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class AllRecipeSteps extends BaseActivity implements AllRecipesAdapter.OnRecipeClick {
    /**
     * Row count the server reports for the current query; scroll loads continue only while it
     * exceeds recipes.size().
     */
    private int total = 0;
    /**
     * Every recipe loaded so far for the current query, in page order; refresh reads it and each
     * spinner change clears it.
     */
    private final List<Recipe> recipes = new ArrayList<>();
    /**
     * Page counter sent as the offset parameter; it rises by one per scroll load, and the error
     * handlers step it back.
     */
    private int offset = 0;
    /**
     * True while the unfiltered endpoint is the source and false once filter sends a filtered
     * request; onLoadMore uses it to choose the next call.
     */
    private boolean isFetch = false;
    private List<String> chefNames = new ArrayList<>();
    private List<String> categoryNames = new ArrayList<>();
    private List<String> cusineNames = new ArrayList<>();
    private RecyclerView allRecipes;
    private EndlessScrollListener scrollListener;
    private AllRecipesAdapter recipeListAdapter;
    private final String screenID = "ASID_SbS_Recipes";
    /**
     * What the list actually shows, which is recipes with ads inserted; tap positions index into
     * this list, not into recipes.
     */
    private List<MainModel> mainModels = new ArrayList<>();
    /**
     * Center-position ads for this screen; refresh only ever inserts the first one.
     */
    private List<Ad> ads = new ArrayList<>();
    /**
     * Selected filter IDs. An empty ID means that spinner sets no filter, and filter adds a query
     * parameter only for a non-empty one.
     */
    private String cusineID = "", recipeCategoryID = "", chefID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_recipes_steps);


        allRecipes = findViewById(R.id.all_tips);
        // The ad containers are assigned before showHeader and showFooter run, because those
        // methods return early while their container is null.
        adHeader = findViewById(R.id.layout_ad_header);
        adFooter = findViewById(R.id.layout_ad_footer);
        adPopUp = findViewById(R.id.ad_pop_up);
        ImageView cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adPopUp.setVisibility(View.GONE);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(),
                RecyclerView.VERTICAL, false);
        allRecipes.setLayoutManager(linearLayoutManager);
        scrollListener = new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Loads more only while the server total exceeds what is loaded. For example, with
                // total 25 and two pages of 10 loaded, offset goes from 1 to 2 and the next page
                // is requested; once 25 are loaded, nothing happens.
                if (total > recipes.size()) {

                    offset++;
                    if (offset > 0) {
                        if (isFetch)
                            fetchData(offset);
                        else
                            filter();
                    }
                }
            }
        };
        allRecipes.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            public void onItemClick(View view, int position) {

                // Opens the details screen for a tapped recipe row; ad rows are not Recipe
                // instances and are skipped, and a recipe with an empty ID does nothing.
                if (mainModels.size() > 0 && mainModels.get(position) instanceof Recipe) {
                    Recipe recipe = (Recipe) mainModels.get(position);
                    if (!TextUtils.isEmpty(recipe.getRecipeID())) {
                        Intent intent = new Intent(getApplicationContext(), RecipeDetailsActivity.class);
                        intent.putExtra("recipeID", recipe.getRecipeID());
                        startActivity(intent);
                    }
                }

            }

            public void onItemLongPress(View view, int position) {

            }
        }));

        // Shows the loader and requests the first unfiltered page before the spinners are wired.
        showProgress();
        fetchData(offset);

        Spinner cusineSpinners = findViewById(R.id.cusines);
        Spinner chefSpinners = findViewById(R.id.chefs);
        Spinner categoriesSpinner = findViewById(R.id.categories);

        realm = Realm.getDefaultInstance();

        showHeader(screenID);
        showFooter(screenID);

        // Only center ads feed the list; the header and footer ads for the screen are queried by
        // showHeader and showFooter above.
        ads = realm.where(Ad.class).equalTo("screenID", screenID).equalTo("position", "center").
                findAll();

        final List<Category> categories = realm.where(Category.class).findAll();
        if (categories != null) {
            if (categories.size() > 0) {
                for (Category category : categories
                ) {
                    categoryNames.add(category.getTitle());
                }
                // The label at index 0 stands for no filter, which is why the listeners below map
                // spinner position p to list index p - 1.
                categoryNames.add(0, getString(R.string.categories));
                ArrayAdapter<String> titlesAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, categoryNames);
                categoriesSpinner.setAdapter(titlesAdapter);
            }
        }
        final List<Chef> chefList = realm.where(Chef.class).findAll();
        if (chefList != null) {
            if (chefList.size() > 0) {
                for (Chef chef : chefList) {
                    chefNames.add(chef.getTitle());
                }
                chefNames.add(0, getString(R.string.chef_name));

                ArrayAdapter<String> titlesAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, chefNames);
                chefSpinners.setAdapter(titlesAdapter);
            }
        }
        // All three spinner listeners follow the same steps: map the position to an ID, return if
        // it equals the current ID, and otherwise clear the loaded recipes, null the adapter so
        // the next success installs a new one, reset offset and call filter, which keeps the other
        // two filters.
        categoriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, position 3 selects the ID of the third category in the Realm list,
                // and position 0 yields an empty ID, which removes the category filter.
                String selected = position != 0 ? categories.get(position - 1).getId() : "";
                // Android reports position 0 once the spinner is laid out; nothing changed then, so
                // the loaded pages stay.
                if (selected.equals(recipeCategoryID)) return;
                recipes.clear();
                recipeListAdapter = null;
                offset = 0;
                recipeCategoryID = selected;
                filter();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        chefSpinners.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selected = position != 0 ? chefList.get(position - 1).getId() : "";
                if (selected.equals(chefID)) return;
                recipes.clear();
                recipeListAdapter = null;
                offset = 0;
                chefID = selected;
                filter();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Cuisines fill their spinner the same way as categories and chefs, with the kitchen label
        // at index 0.
        final List<Cusine> cusineList = realm.where(Cusine.class).findAll();
        if (cusineList != null) {
            if (cusineList.size() > 0) {
                for (Cusine cusine : cusineList) {
                    cusineNames.add(cusine.getTitle());
                }
                cusineNames.add(0, getString(R.string.kitchen));

                ArrayAdapter<String> titlesAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, cusineNames);
                cusineSpinners.setAdapter(titlesAdapter);
            }
        }
        cusineSpinners.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selected = position != 0 ? cusineList.get(position - 1).getId() : "";
                if (selected.equals(cusineID)) return;
                recipes.clear();
                recipeListAdapter = null;
                offset = 0;
                cusineID = selected;
                filter();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Builds a filterRecipesStepByStep query of ten items at the current offset. It appends
     * category, chef and cuisine only for non-empty IDs, and the user ID only when Prefs says the
     * user is logged in. For example, offset 0 with only a chef chosen gives limit 10, offset 0
     * and chef set to that ID.
     */
    private void filter() {
        String url = "filterRecipesStepByStep?" + "&limit=" + 10 + "&offset=" + (offset);
        boolean isFill = false;
        if (!TextUtils.isEmpty(recipeCategoryID)) {
            url = url.concat("&category=" + recipeCategoryID);
            isFill = true;

        }

        if (!TextUtils.isEmpty(chefID)) {
            url = url.concat("&chef=" + chefID);
            isFill = true;
        }
        if (!TextUtils.isEmpty(cusineID)) {
            url = url.concat("&cuisine=" + cusineID);
            isFill = true;
        }

        if (Prefs.getInstance(getApplicationContext()).getLogin()) {
            url = url.concat("&userID=" + Prefs.getInstance(getApplicationContext()).getUserID());
        }

        // No filter selected: fall back to the unfiltered list
        if (!isFill) {
            // With no filter left, the list reloads from the unfiltered endpoint only if filtered
            // results were the source. When isFetch is already true, the unfiltered list is the
            // source already, so nothing is requested.
            if (!isFetch) {
                showProgress();
                offset = 0;
                fetchData(offset);
            }
            return;
        }
        // Marks the filtered endpoint as the source before the request goes out, so that scroll
        // loads route back through filter.
        isFetch = false;
        new RestClient<RecipeMainResult>(getApplicationContext(), getString(R.string.base_url), url, RecipeMainResult.class) {
            @Override
            public void internetError() {
                handleError(getString(R.string.internet_connection));
                // The failed page is asked for again by the next scroll.
                AllRecipeSteps.this.offset = Math.max(offset - 1, 0);
                if (scrollListener != null) {
                    scrollListener.resetState(offset);
                }
            }

            @Override
            public void onSuccess(Object result) {
                hideProgress();

                RecipeMainResult recipeMainResult = (RecipeMainResult) result;
                // A null result sets total to 0, which stops any further scroll loads.
                if (recipeMainResult != null) {
                    total = recipeMainResult.getTotalNumberOfRow();
                    List<Recipe> result_recipes = recipeMainResult.getData();
                    // Unlike in fetchData, an empty page still reaches refresh here, so a filter
                    // with no matches shows an empty list rather than keeping old rows.
                    if (result_recipes != null && result_recipes.size() > 0) {
                        recipes.addAll(result_recipes);
                        if (recipeListAdapter != null) {
                            refresh();
                        } else {
                            refresh();

                            allRecipes.setAdapter(recipeListAdapter);
                            if (scrollListener != null) {
                                if (offset == 0) {
                                    scrollListener.resetState(offset);
                                }
                            }

                            allRecipes.addOnScrollListener(scrollListener);
                        }
                    } else {
                        if (recipeListAdapter != null) {

                            refresh();
                        } else {
                            refresh();
                            allRecipes.setAdapter(recipeListAdapter);
                            if (scrollListener != null) {
                                if (offset == 0) {
                                    scrollListener.resetState(offset);
                                }
                            }
                            allRecipes.addOnScrollListener(scrollListener);
                        }
                    }
                } else {
                    total = 0;
                }

            }

            @Override
            public void onAuthentication(String error) {

            }

            @Override
            public void onError(String error) {
                handleError(error);
                // The failed page is asked for again by the next scroll.
                AllRecipeSteps.this.offset = Math.max(offset - 1, 0);
                if (scrollListener != null) {
                    scrollListener.resetState(offset);
                }
            }
        };
    }

    /**
     * Requests the page at the given offset of the unfiltered step-by-step list, ten items per
     * page, and marks this endpoint as the source for scroll loads.
     */
    private void fetchData(final int offset) {
        isFetch = true;
        String url = "getAllRecipesSetpByStep?limit=" + 10 + "&offset=" + (offset);
        new RestClient<RecipeMainResult>(getApplicationContext(), getString(R.string.base_url), url, RecipeMainResult.class) {
            @Override
            public void internetError() {
                handleError(getString(R.string.internet_connection));
                // The failed page is asked for again by the next scroll.
                AllRecipeSteps.this.offset = Math.max(offset - 1, 0);
                if (scrollListener != null) {
                    scrollListener.resetState(offset);
                }
            }

            @Override
            public void onSuccess(Object result) {
                hideProgress();
                // On success, while the steps flag in Prefs is set, showPopUp is tried for this
                // screen; the flag is cleared only when it returns true.
                if (Prefs.getInstance(getApplicationContext()).getSteps()) {
                    if (showPopUp(screenID)) {
                        Prefs.getInstance(getApplicationContext()).setSteps(false);
                    }
                }
                RecipeMainResult recipeMainResult = (RecipeMainResult) result;
                if (recipeMainResult != null) {
                    total = recipeMainResult.getTotalNumberOfRow();
                    List<Recipe> result_recipes = recipeMainResult.getData();
                    // A missing or empty data list leaves the shown rows unchanged, although total
                    // has already been updated from the response.
                    if (result_recipes != null) {
                        if (result_recipes.size() > 0) {
                            recipes.addAll(result_recipes);
                            if (recipeListAdapter != null) {
                                refresh();
                            } else {
                                refresh();

                                allRecipes.setAdapter(recipeListAdapter);
                                if (scrollListener != null) {
                                    if (offset == 0) {
                                        scrollListener.resetState(offset);
                                    }
                                }

                                allRecipes.addOnScrollListener(scrollListener);
                            }
                        }
                    }
                } else {
                    total = 0;
                }

            }

            @Override
            public void onAuthentication(String error) {

            }

            @Override
            public void onError(String error) {
                handleError(error);
                // The failed page is asked for again by the next scroll.
                AllRecipeSteps.this.offset = Math.max(offset - 1, 0);
                if (scrollListener != null) {
                    scrollListener.resetState(offset);
                }
            }
        };
    }

    // Rebuilds the displayed list, inserting the center ad after every sixth recipe
    private void refresh() {
        // Cleared first so repeated calls do not duplicate rows; with no recipes it stays empty
        // and the adapter receives no rows.
        mainModels.clear();
        if (recipes.size() > 0) {
            mainModels.addAll(recipes);
            int size = recipes.size();
            if (ads != null) {
                if (ads.size() > 0) {
                    // The index i takes 6, 12, 18 and so on while below the recipe count, and each
                    // insert shifts the later rows. With 20 recipes, the ad lands after the 6th,
                    // 11th and 16th recipes; with 6 or fewer recipes, no ad is added.
                    for (int i = 6; i < size; i += 6) {
                        if (ads.size() > 0) {
                            mainModels.add(i, ads.get(0));
                        }

                    }
                }
            }
        }

        // The list shows mainModels: recipe rows, and a banner row for each ad.
        ArrayList<AllRecipesListHolder> rows = new ArrayList<>();
        for (MainModel model : mainModels) {
            // Each model becomes exactly one holder, so row positions match the mainModels indices
            // that the touch listener reads; non-recipe models get a null recipe and true as the
            // second argument.
            rows.add(new AllRecipesListHolder(model instanceof Recipe ? (Recipe) model : null, !(model instanceof Recipe)));
        }
        // The first call creates the adapter, and the caller then attaches it to the list; later
        // calls replace its rows in place.
        if (recipeListAdapter == null) {
            recipeListAdapter = new AllRecipesAdapter(this, rows, false, this, isTablet(), this);
        } else {
            recipeListAdapter.clear();
            recipeListAdapter.addRecipes(rows);
        }
    }

    @Override
    public void onItemClicked(Recipe recipe) {
        // Same navigation as the touch listener, reached here through the adapter's click
        // callback.
        if (!TextUtils.isEmpty(recipe.getRecipeID())) {
            Intent intent = new Intent(getApplicationContext(), RecipeDetailsActivity.class);
            intent.putExtra("recipeID", recipe.getRecipeID());
            startActivity(intent);
        }
    }
}
