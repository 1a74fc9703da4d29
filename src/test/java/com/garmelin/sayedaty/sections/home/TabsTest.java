package com.garmelin.sayedaty.sections.home;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garmelin.sayedaty.AppTestBase;
import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.local.Prefs;
import com.garmelin.sayedaty.sections.FilterResultActivity;
import com.garmelin.sayedaty.sections.HomeActivity;
import com.garmelin.sayedaty.sections.MainActivity;
import com.garmelin.sayedaty.sections.RecipeListingActivity;
import com.garmelin.sayedaty.sections.authentication.LoginActivity;
import com.garmelin.sayedaty.sections.categories.CategoriesFragment;
import com.garmelin.sayedaty.sections.favorites.FavoriteRecipesFragment;
import com.garmelin.sayedaty.sections.interests.InterestsActivity;
import com.garmelin.sayedaty.sections.search.SearchActivity;
import com.garmelin.sayedaty.sections.tutorial.TutorialActivity;
import com.garmelin.sayedaty.sections.whatToCook.WhatToCookFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.garmelin.sayedaty.sections.home.HomeTest.home;
import static com.garmelin.sayedaty.sections.home.HomeTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TabsTest extends AppTestBase {

    private static void tab(HomeActivity home, int item, Class<?> fragment) {
        ((BottomNavigationView) home.findViewById(R.id.bottom_nav)).setSelectedItemId(item);
        await(() -> fragment.isInstance(shown(home)));
    }

    @Test
    public void tutorialPagesStartAndSkip() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.tutorial_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertFalse(Prefs.getInstance(context()).getFirstTime());
        pager.setCurrentItem(0);
        tutorial.findViewById(R.id.btn_start_now).performClick();
        assertEquals(InterestsActivity.class.getName(), nextScreen(tutorial));
        tutorial.findViewById(R.id.skip).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(tutorial));
    }

    @Test
    public void interestsNeedThreeAndAreSaved() {
        InterestsActivity interests = Robolectric.buildActivity(InterestsActivity.class).setup().get();
        RecyclerView grid = interests.findViewById(R.id.recipeList);
        await(() -> grid.getAdapter() != null);
        Button submit = interests.findViewById(R.id.btn_submit);
        tapRow(grid, 0);
        assertFalse(submit.isEnabled());
        tapRow(grid, 1);
        tapRow(grid, 2);
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertEquals("1,2,3", Prefs.getInstance(context()).getSavedCategories());
        Intent login = shadowOf(interests).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("extra_can_skip", false));
    }

    @Test
    public void categoriesOpenTheirListingWithPaging() {
        HomeActivity home = home();
        tab(home, R.id.bottom_recipes, CategoriesFragment.class);
        RecyclerView grid = home.findViewById(R.id.recipe_list);
        await(() -> grid.getAdapter() != null);
        tapRow(grid, 2);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(RecipeListingActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("id"));
        RecipeListingActivity listing = Robolectric.buildActivity(RecipeListingActivity.class, open).setup().get();
        RecyclerView list = listing.findViewById(R.id.recipes_list);
        await(() -> list.getAdapter() != null && recipeRows(list) == 10);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        await(() -> recipeRows(list) > 10);
    }

    @Test
    public void whatToCookFromPickedIngredients() throws Exception {
        HomeActivity home = home();
        tab(home, R.id.bottom_what_to_cook, WhatToCookFragment.class);
        home.findViewById(R.id.action).performClick();
        assertEquals(home.getString(R.string.error_field_required), ShadowToast.getTextOfLatestToast());
        EditText search = home.findViewById(R.id.search);
        await(() -> {
            search.setText("طماط");
            return ((RecyclerView) home.findViewById(R.id.search_list)).getAdapter().getItemCount() == 1;
        });
        RecyclerView found = home.findViewById(R.id.search_list);
        found.scrollToPosition(0);
        await(() -> found.findViewHolderForAdapterPosition(0) != null);
        found.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ingredient_layout).performClick();
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.rv_selected_ingredients_list)).getAdapter().getItemCount());
        home.findViewById(R.id.action).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(FilterResultActivity.class.getName(), open.getComponent().getClassName());
        FilterResultActivity results = Robolectric.buildActivity(FilterResultActivity.class, open).setup().get();
        RecyclerView list = results.findViewById(R.id.filter_list);
        int total = get(open.getStringExtra("url") + "&limit=100&offset=0").get("totalNumberOfRow").getAsInt();
        await(() -> list.getAdapter() != null && recipeRows(list) == Math.min(10, total));
        while (recipeRows(list) < total) {
            int before = recipeRows(list);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            await(() -> recipeRows(list) > before);
        }
        assertEquals(total, recipeRows(list));
    }

    @Test
    public void favouritesByCategoryAndGuestsToLogin() throws Exception {
        HomeActivity guest = home();
        tab(guest, R.id.bottom_favorites, FavoriteRecipesFragment.class);
        assertEquals(LoginActivity.class.getName(), nextScreen(guest));

        cacheKeywords();
        String userId = signIn("favs@example.com", "password1").getUserID();
        post("addToFavorite", "userID", userId, "recipeID", "113");
        post("addToFavorite", "userID", userId, "recipeID", "102");
        HomeActivity home = home();
        tab(home, R.id.bottom_favorites, FavoriteRecipesFragment.class);
        RecyclerView recipes = home.findViewById(R.id.rv_recipes);
        await(() -> recipes.getAdapter() != null && recipeRows(recipes) == 2);
        // Sweets (category 1) holds one of them.
        tapRow(home.findViewById(R.id.rv_categories), 1);
        await(() -> recipeRows(recipes) == 1);
    }

    @Test
    public void searchByKeywordWithPagingAndFilters() throws Exception {
        cacheKeywords();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText query = search.findViewById(R.id.search);
        query.setText("ال");
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.rv_search_result);
        int total = get("searchRecipes?keyword=" + java.net.URLEncoder.encode("ال", "UTF-8") + "&limit=100&offset=0").get("totalNumberOfRow").getAsInt();
        await(() -> recipeRows(list) == Math.min(10, total));
        while (recipeRows(list) < total) {
            int before = recipeRows(list);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            await(() -> recipeRows(list) > before);
        }
        assertEquals(1, io.realm.Realm.getDefaultInstance().where(com.garmelin.sayedaty.models.SearchQuery.class).findAll().size());

        search.findViewById(R.id.iv_filters).performClick();
        android.app.Dialog filters = sheet(search);
        RecyclerView cuisines = filters.findViewById(R.id.rv_cuisine);
        await(() -> cuisines.findViewHolderForAdapterPosition(0) != null);
        cuisines.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_frame).performClick();
        filters.findViewById(R.id.tv_show).performClick();
        assertEquals("1", ((android.widget.TextView) search.findViewById(R.id.tv_filters_count)).getText().toString());
        int saudi = get("filterRecipes?cuisine=1&limit=100&offset=0").get("totalNumberOfRow").getAsInt();
        await(() -> recipeRows(list) == saudi);
    }
}
