/*
 * Robolectric tests for the tutorial, interests, category listings, what-to-cook, favourites,
 * landing ads and search. Home screens come from HomeTest's home and shown helpers, and tabs are
 * switched with the tab helper below. Expected counts and orders are fetched from the backend with
 * the base class's get and post and compared with the rows the app shows. Filtered lists are
 * expected to show one page of at most 10 rows first, so several checks wait for Math.min(10,
 * total).
 */
package com.garmelin.sayedaty.sections.home;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garmelin.sayedaty.AppTestBase;
import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.local.Prefs;
import com.garmelin.sayedaty.sections.HomeActivity;
import com.garmelin.sayedaty.sections.MainActivity;
import com.garmelin.sayedaty.sections.RecipeListingActivity;
import com.garmelin.sayedaty.sections.authentication.LoginActivity;
import com.garmelin.sayedaty.sections.categories.CategoriesFragment;
import com.garmelin.sayedaty.sections.favorites.FavoriteRecipesFragment;
import com.garmelin.sayedaty.sections.interests.InterestsActivity;
import com.garmelin.sayedaty.sections.search.SearchActivity;
import com.garmelin.sayedaty.sections.tutorial.TutorialActivity;
import com.garmelin.sayedaty.sections.whatToCook.GetRecipeIngredients;
import com.garmelin.sayedaty.sections.whatToCook.WhatToCookFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static com.garmelin.sayedaty.sections.home.HomeTest.home;
import static com.garmelin.sayedaty.sections.home.HomeTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TabsTest extends AppTestBase {

    /**
     * Selects a bottom nav item and waits until the frame holds an instance of the given fragment
     * class.
     */
    private static void tab(HomeActivity home, int item, Class<?> fragment) {
        ((BottomNavigationView) home.findViewById(R.id.bottom_nav)).setSelectedItemId(item);
        await(() -> fragment.isInstance(shown(home)));
    }

    @Test
    public void tutorialPagesStartAndSkip() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.tutorial_pager);
        // The tutorial has three pages, and opening it already clears the first-time flag.
        assertEquals(3, pager.getAdapter().getCount());
        assertFalse(Prefs.getInstance(context()).getFirstTime());
        pager.setCurrentItem(0);
        // The same tutorial instance is used for both taps: start now opens interests, and skip
        // opens MainActivity.
        tap(tutorial.findViewById(R.id.btn_start_now));
        assertEquals(InterestsActivity.class.getName(), nextScreen(tutorial));
        tap(tutorial.findViewById(R.id.skip));
        assertEquals(MainActivity.class.getName(), nextScreen(tutorial));
    }

    @Test
    public void interestsNeedThreeAndAreSaved() {
        InterestsActivity interests = Robolectric.buildActivity(InterestsActivity.class).setup().get();
        RecyclerView grid = interests.findViewById(R.id.recipeList);
        await(() -> grid.getAdapter() != null);
        Button submit = interests.findViewById(R.id.btn_submit);
        tapRow(grid, 0);
        // One pick leaves submit disabled; it becomes enabled only after the third pick.
        assertFalse(submit.isEnabled());
        tapRow(grid, 1);
        tapRow(grid, 2);
        assertTrue(submit.isEnabled());
        tap(submit);
        // The ids of the categories in rows 0, 1 and 2 are saved comma-joined, which gives
        // "1,2,3".
        assertEquals("1,2,3", Prefs.getInstance(context()).getSavedCategories());
        Intent login = shadowOf(interests).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // After interests, login opens with skipping allowed.
        assertTrue(login.getBooleanExtra("extra_can_skip", false));
    }

    @Test
    public void categoriesOpenTheirListingWithPaging() throws Exception {
        HomeActivity home = home();
        tab(home, R.id.bottom_recipes, CategoriesFragment.class);
        RecyclerView grid = home.findViewById(R.id.recipe_list);
        await(() -> grid.getAdapter() != null);
        await(() -> grid.findViewHolderForAdapterPosition(2) != null);
        // In the categories tab the tick on a row stays hidden.
        assertFalse(grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_tick).isShown());
        tapRow(grid, 2);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(RecipeListingActivity.class.getName(), open.getComponent().getClassName());
        // The category in row 2 is passed on as the string id "2".
        assertEquals("2", open.getStringExtra("id"));
        RecipeListingActivity listing = Robolectric.buildActivity(RecipeListingActivity.class, open).setup().get();
        RecyclerView list = listing.findViewById(R.id.recipes_list);
        await(() -> list.getAdapter() != null && recipeRows(list) == 10);
        // A page that fails is asked for again by the next scroll.
        failNextPage(list);
        // pageToEnd is given the backend query that the listing pages through for category 2 with
        // no video filter.
        pageToEnd(list, "getRecipes?hasVideo=0&categoriesId=2");

        // The listing's own filter keeps its category and starts again at the first page.
        tap(listing.findViewById(R.id.iv_filters));
        android.app.Dialog filters = sheet(listing);
        RecyclerView times = filters.findViewById(R.id.rv_cooking_time);
        await(() -> times.findViewHolderForAdapterPosition(1) != null);
        // The second cooking-time label is itself the cookingTimeID sent to the backend, so it is
        // URL-encoded into the expected query.
        String time = ((android.widget.TextView) times.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_filter)).getText().toString();
        tap(times.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.view_frame));
        tap(filters.findViewById(R.id.tv_show));
        int inCategory = get("filterRecipes?category=2&cookingTimeID=" + java.net.URLEncoder.encode(time, "UTF-8") + "&limit=100&offset=0")
                .get("totalNumberOfRow").getAsInt();
        // A filtered listing first shows at most one page of 10 rows.
        await(() -> recipeRows(list) == Math.min(10, inCategory));
        pageToEnd(list, "filterRecipes?category=2&cookingTimeID=" + java.net.URLEncoder.encode(time, "UTF-8"));

        // Video recipes, then no filter at all: the category's recipes come back in place of the filtered ones.
        tap(listing.findViewById(R.id.iv_filters));
        android.app.Dialog types = sheet(listing);
        RecyclerView typeRows = types.findViewById(R.id.rv_type);
        await(() -> typeRows.getAdapter() != null && typeRows.getAdapter().getItemCount() > 0);
        // Only bound rows have view holders, so each type row is scrolled into view before its
        // label is read, and the row with the video label is tapped.
        for (int i = 0; i < typeRows.getAdapter().getItemCount(); i++) {
            typeRows.scrollToPosition(i);
            // The index is copied into a local so the lambda can capture it.
            int row = i;
            await(() -> typeRows.findViewHolderForAdapterPosition(row) != null);
            android.view.View item = typeRows.findViewHolderForAdapterPosition(i).itemView;
            if ("وصفات بالفيديو".equals(((android.widget.TextView) item.findViewById(R.id.tv_filter)).getText().toString())) {
                tap(item.findViewById(R.id.view_frame));
            }
        }
        tap(types.findViewById(R.id.tv_show));
        int videos = get("filterRecipes?category=2&hasVideo=true&limit=100&offset=0").get("totalNumberOfRow").getAsInt();
        await(() -> recipeRows(list) == Math.min(10, videos));
        // Showing the sheet again with nothing newly picked brings back the category's unfiltered
        // first page of 10.
        tap(listing.findViewById(R.id.iv_filters));
        tap(sheet(listing).findViewById(R.id.tv_show));
        await(() -> recipeRows(list) == 10);
        pageToEnd(list, "getRecipes?hasVideo=0&categoriesId=2");
    }

    @Test
    public void whatToCookFromPickedIngredients() throws Exception {
        HomeActivity home = home();
        tab(home, R.id.bottom_what_to_cook, WhatToCookFragment.class);
        // The action button stays hidden until ingredients have been picked.
        assertFalse(home.findViewById(R.id.action).isShown());
        EditText search = home.findViewById(R.id.search);
        for (String name : new String[]{"طماط", "عسل"}) {
            // The text is set again on every check, so the search runs again until the ingredient
            // list has loaded and narrows to exactly one match.
            await(() -> {
                search.setText(name);
                return ((RecyclerView) home.findViewById(R.id.search_list)).getAdapter().getItemCount() == 1;
            });
            RecyclerView found = home.findViewById(R.id.search_list);
            found.scrollToPosition(0);
            await(() -> found.findViewHolderForAdapterPosition(0) != null);
            // Each tap adds the found ingredient, so two names give two selected ingredients.
            tap(found.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ingredient_layout));
        }
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.rv_selected_ingredients_list)).getAdapter().getItemCount());
        tap(home.findViewById(R.id.action));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(GetRecipeIngredients.class.getName(), open.getComponent().getClassName());
        GetRecipeIngredients results = Robolectric.buildActivity(GetRecipeIngredients.class, open).setup().get();
        RecyclerView list = results.findViewById(R.id.rv_recipes);
        // The results screen receives its backend queries in the url and urlTop extras, and the
        // test fetches the same queries to learn the expected order.
        com.google.gson.JsonArray relevant = get(open.getStringExtra("url")).getAsJsonArray("data");
        // All 11 recipes with either ingredient, more than a backend page.
        assertEquals(11, relevant.size());
        await(() -> list.getAdapter() != null && recipeRows(list) == relevant.size());
        assertEquals(firstTitle(relevant), rowText(list, R.id.recipe_title));
        // Rows sorted by relevance carry a match-ratio label.
        assertTrue(rowText(list, R.id.label).startsWith("نسبة التقارب"));

        // Most popular: the top-viewed recipes for the same ingredients.
        tap(results.findViewById(R.id.tv_sort));
        tap(sheet(results).findViewById(R.id.tv_most_popular));
        com.google.gson.JsonArray popular = get(open.getStringExtra("urlTop")).getAsJsonArray("data");
        await(() -> firstTitle(popular).equals(rowText(list, R.id.recipe_title)));
        // In the seed data the most viewed of these recipes is not the most relevant one.
        assertNotEquals(firstTitle(relevant), firstTitle(popular));
        // Latest: the recipes held, the highest id first.
        tap(results.findViewById(R.id.tv_sort));
        tap(sheet(results).findViewById(R.id.tv_latest));
        // The newest recipe is the one with the highest recipeID among those held; for ids 102 and
        // 113, the title of 113 is expected. Starting from 0 assumes the ids are positive.
        String newest = null;
        int highest = 0;
        for (com.google.gson.JsonElement row : popular) {
            int id = row.getAsJsonObject().get("recipeID").getAsInt();
            if (id > highest) {
                highest = id;
                newest = row.getAsJsonObject().get("title").getAsString();
            }
        }
        assertEquals(newest, rowText(list, R.id.recipe_title));
        // The sort sheet closes when the screen is re-created.
        org.robolectric.android.controller.ActivityController<GetRecipeIngredients> again = Robolectric.buildActivity(GetRecipeIngredients.class, open).setup();
        tap(again.get().findViewById(R.id.tv_sort));
        sheet(again.get());
        recreate(again);
        tap(results.findViewById(R.id.tv_sort));
        tap(sheet(results).findViewById(R.id.tv_most_relevant));
        await(() -> firstTitle(relevant).equals(rowText(list, R.id.recipe_title)));
    }

    private static String firstTitle(com.google.gson.JsonArray recipes) {
        return recipes.get(0).getAsJsonObject().get("title").getAsString();
    }

    /** The text of a view of the list's first row. */
    private static String rowText(RecyclerView list, int id) {
        // Pending main-looper work is run first so that row 0 shows the adapter's latest data and
        // not the old order.
        ShadowLooper.idleMainLooper();
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        return ((android.widget.TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void favouritesByCategoryAndGuestsToLogin() throws Exception {
        HomeActivity guest = home();
        tab(guest, R.id.bottom_favorites, FavoriteRecipesFragment.class);
        // A guest who opens favourites is sent to login.
        assertEquals(LoginActivity.class.getName(), nextScreen(guest));

        cacheKeywords();
        String userId = signIn("favs@example.com", "password1").getUserID();
        // Recipes 113 and 102 are added as favourites directly through the backend, not through
        // the app.
        post("addToFavorite", "userID", userId, "recipeID", "113");
        post("addToFavorite", "userID", userId, "recipeID", "102");
        HomeActivity home = home();
        tab(home, R.id.bottom_favorites, FavoriteRecipesFragment.class);
        RecyclerView recipes = home.findViewById(R.id.rv_recipes);
        // Row 1 of the categories strip is Sweets, which holds one of the two favourites.
        await(() -> recipes.getAdapter() != null && recipeRows(recipes) == 2);
        // Sweets (category 1) holds one of them.
        tapRow(home.findViewById(R.id.rv_categories), 1);
        await(() -> recipeRows(recipes) == 1);

        // All again: two hearts tapped before the first answer comes each take their own row away.
        tapRow(home.findViewById(R.id.rv_categories), 0);
        await(() -> recipeRows(recipes) == 2);
        java.util.List<View> hearts = new java.util.ArrayList<>();
        for (int i = 0; i < recipes.getAdapter().getItemCount(); i++) {
            // Only rows of view type 0 carry a heart; other row types are skipped.
            if (recipes.getAdapter().getItemViewType(i) != 0) continue;
            int row = i;
            await(() -> recipes.findViewHolderForAdapterPosition(row) != null);
            View heart = recipes.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.favorite);
            assertTrue(heart.isShown());
            hearts.add(heart);
        }
        // Each tap reaches the backend while the app has not yet taken in any answer (the looper is not run).
        for (int tapped = 1; tapped <= hearts.size(); tapped++) {
            // After each tap the test polls the backend, not the app, every 20 ms for up to 10 s
            // until the server's count falls to hearts.size() - tapped. With two hearts that is 1
            // after the first tap and 0 after the second.
            hearts.get(tapped - 1).performClick();
            long end = System.currentTimeMillis() + 10000;
            while (get("getFavoriteRecipes?userID=" + userId).get("totalNumberOfRow").getAsInt() != hearts.size() - tapped) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
                Thread.sleep(20);
            }
            Thread.sleep(300);
        }
        // Only now does the app take in both answers, and each must remove its own row, leaving 0.
        await(() -> recipeRows(recipes) == 0);
    }

    @Test
    public void landingAdsEndInTheFeedWhenTheScreenIsRecreatedOrClosed() {
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        // An Ad placed at the landing position is written to the default Realm in a transaction;
        // copyToRealmOrUpdate overwrites any stored Ad with the same key.
        realm.beginTransaction();
        com.garmelin.sayedaty.models.Ad ad = new com.garmelin.sayedaty.models.Ad();
        ad.setId("1");
        ad.setScreenID("ASID_Landing");
        ad.setSize("320x480");
        ad.setAdID("/landing");
        ad.setPosition("landing");
        realm.copyToRealmOrUpdate(ad);
        realm.commitTransaction();
        org.robolectric.android.controller.ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        // The screen is re-created while the landing ad may be showing, and the looper then runs 4
        // s of queued work, after which the feed must be in the frame.
        screen.recreate();
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(shown(screen.get()) instanceof com.garmelin.sayedaty.sections.allRecipes.AllRecipesFragment);
        // A second Home goes through pause, stop and destroy, and 4 s of queued work is run after
        // it; the test passes if nothing throws.
        Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void searchByKeywordWithPagingAndFilters() throws Exception {
        cacheKeywords();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText query = search.findViewById(R.id.search);
        query.setText("ال");
        // Sending IME_ACTION_SEARCH starts the search as the keyboard's search key would.
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.rv_search_result);
        int total = get("searchRecipes?keyword=" + java.net.URLEncoder.encode("ال", "UTF-8") + "&limit=100&offset=0").get("totalNumberOfRow").getAsInt();
        await(() -> recipeRows(list) == Math.min(10, total));
        pageToEnd(list, "searchRecipes?keyword=" + java.net.URLEncoder.encode("ال", "UTF-8"));
        // Paging through all results still leaves only one saved SearchQuery in Realm.
        assertEquals(1, io.realm.Realm.getDefaultInstance().where(com.garmelin.sayedaty.models.SearchQuery.class).findAll().size());

        tap(search.findViewById(R.id.iv_filters));
        android.app.Dialog filters = sheet(search);
        RecyclerView cuisines = filters.findViewById(R.id.rv_cuisine);
        await(() -> cuisines.findViewHolderForAdapterPosition(0) != null);
        tap(cuisines.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_frame));
        tap(filters.findViewById(R.id.tv_show));
        // With the first cuisine picked, the counter reads 1, and the rows must equal the backend
        // count for cuisine 1 alone, with no keyword in that query.
        assertEquals("1", ((android.widget.TextView) search.findViewById(R.id.tv_filters_count)).getText().toString());
        int saudi = get("filterRecipes?cuisine=1&limit=100&offset=0").get("totalNumberOfRow").getAsInt();
        await(() -> recipeRows(list) == saudi);

        // A new query pages from its own first page; one with no match leaves no rows.
        query.setText("ا");
        // A new query starts from its own first page of 10.
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        await(() -> recipeRows(list) == 10);
        pageToEnd(list, "searchRecipes?keyword=" + java.net.URLEncoder.encode("ا", "UTF-8"));
        query.setText("لاشيء");
        // A query that matches nothing shows the no-results frame and leaves the adapter empty.
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        await(() -> search.findViewById(R.id.frame_no_results).isShown());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void searchSuggestionsCuisineChipAndIngredients() throws Exception {
        cacheKeywords();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The suggested cuisine chip finds the recipes of that cuisine.
        RecyclerView cuisines = search.findViewById(R.id.rv_suggested_cuisines);
        await(() -> cuisines.getAdapter() != null && cuisines.getAdapter().getItemCount() > 0);
        tapRow(cuisines, 0);
        RecyclerView list = search.findViewById(R.id.rv_search_result);
        int saudi = get("filterRecipes?cuisine=1&limit=100&offset=0").get("totalNumberOfRow").getAsInt();
        // The first cuisine chip shows the same rows as the cuisine-1 filter.
        await(() -> recipeRows(list) == saudi);
        // Any ingredient is suggested, not only the first ten.
        EditText query = search.findViewById(R.id.search);
        RecyclerView suggested = search.findViewById(R.id.search_list);
        // The text is set again on each check until the suggestions list has exactly one row for
        // this ingredient.
        await(() -> {
            query.setText("بقدونس");
            return suggested.getAdapter().getItemCount() == 1;
        });
    }
}
