/*
 * Robolectric tests for the Home screen. They cover bottom navigation swapping the fragment in
 * R.id.frame, back returning to the main tab, the add button and profile picture sending guests to
 * login, and the all-recipes feed paging, refreshing and filtering. They also cover the More tab
 * opening its screens. The static helpers home, shown and backendIdle are shared with TabsTest,
 * which imports the first two.
 */
package com.garmelin.sayedaty.sections.home;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmelin.sayedaty.AppTestBase;
import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.fragments.MoreFragment;
import com.garmelin.sayedaty.local.Prefs;
import com.garmelin.sayedaty.models.Category;
import com.garmelin.sayedaty.sections.HomeActivity;
import com.garmelin.sayedaty.sections.PrivacyPolicyActivity;
import com.garmelin.sayedaty.sections.addRecipe.AddRecipeActivity;
import com.garmelin.sayedaty.sections.allRecipes.AllRecipesFragment;
import com.garmelin.sayedaty.sections.authentication.LoginActivity;
import com.garmelin.sayedaty.sections.categories.CategoriesFragment;
import com.garmelin.sayedaty.sections.favorites.FavoriteRecipesFragment;
import com.garmelin.sayedaty.sections.recipeDetails.RecipeDetailsActivity;
import com.garmelin.sayedaty.sections.search.SearchActivity;
import com.garmelin.sayedaty.sections.settings.ChefProfileActivity;
import com.garmelin.sayedaty.sections.whatToCook.WhatToCookFragment;
import com.garmelin.sayedaty.services.UpdateKeywords;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Returns whichever fragment currently sits in the frame container, or null if none does.
     */
    static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /**
     * Holds the time at which the main looper was first seen idle, with 0 meaning it was busy at
     * the last check; it is static, so it carries over between calls.
     */
    private static long idleSince;

    /** True once the looper has had nothing to do for a while, so no answer is still on its way. */
    static boolean backendIdle() {
        // Pending work resets the clock, and the first idle check records the time; the method is
        // true only after more than 300 ms of unbroken idleness. For example, idle at 1000 and
        // 1200 gives false, and 1350 gives true; a busy check at 1250 would start the wait over.
        if (!org.robolectric.shadows.ShadowLooper.shadowMainLooper().isIdle()) idleSince = 0;
        else if (idleSince == 0) idleSince = System.currentTimeMillis();
        return idleSince != 0 && System.currentTimeMillis() - idleSince > 300;
    }

    @Test
    public void bottomNavigationAddButtonBackAndWhatToCookAction() throws Exception {
        HomeActivity home = home();
        assertTrue(shown(home) instanceof AllRecipesFragment);
        BottomNavigationView nav = home.findViewById(R.id.bottom_nav);
        // These two arrays run in parallel: selecting items[i] must show tabs[i], and the add item
        // shows MoreFragment.
        int[] items = {R.id.bottom_recipes, R.id.bottom_what_to_cook, R.id.bottom_favorites, R.id.add};
        Class<?>[] tabs = {CategoriesFragment.class, WhatToCookFragment.class, FavoriteRecipesFragment.class, MoreFragment.class};
        for (int i = 0; i < items.length; i++) {
            nav.setSelectedItemId(items[i]);
            // The class is copied into a local so the lambda can capture it.
            Class<?> tab = tabs[i];
            await(() -> tab.isInstance(shown(home)));
        }
        // Back from any other tab returns to the feed and selects the main nav item.
        home.onBackPressed();
        await(() -> shown(home) instanceof AllRecipesFragment);
        assertEquals(R.id.bottom_main, nav.getSelectedItemId());

        // The id add names both the More nav item and a floating action button; this lookup
        // returns the button, as the next line checks.
        View add = home.findViewById(R.id.add);
        assertTrue(add instanceof com.google.android.material.floatingactionbutton.FloatingActionButton);
        tap(add);
        assertEquals(LoginActivity.class.getName(), nextScreen(home));
        // Login state is read when the button is tapped, so the same Home instance now opens
        // AddRecipe.
        signIn("home@example.com", "password1");
        tap(add);
        assertEquals(AddRecipeActivity.class.getName(), nextScreen(home));

        HomeActivity whatToCook = Robolectric.buildActivity(HomeActivity.class,
                new Intent(context(), HomeActivity.class).setAction("what_to_cook")).setup().get();
        await(() -> shown(whatToCook) instanceof WhatToCookFragment);
    }

    @Test
    public void allRecipesPagesOnceEachRefreshesFiltersAndOpens() throws Exception {
        cacheKeywords();
        HomeActivity home = home();
        RecyclerView list = home.findViewById(R.id.all_tips);
        // The first page holds 10 recipe rows; recipeRows counts recipes, not the banners.
        await(() -> list.getAdapter() != null && recipeRows(list) == 10);
        // Each round scrolls to the last row and waits for the count to grow, so one scroll loads
        // one page, until all 36 recipes are in.
        while (recipeRows(list) < 36) {
            int before = recipeRows(list);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            await(() -> recipeRows(list) > before);
        }
        // One more scroll at the end, then a wait until the looper has been idle for a while,
        // proves that no further page is requested once the list is complete.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        await(() -> backendIdle());
        assertEquals(36, recipeRows(list));
        // Banners stand at rows 3 and 7 of the first page only.
        assertEquals(38, list.getAdapter().getItemCount());

        // The refresh listener is private, so it is read by reflection and called as a pull would
        // call it; this breaks if SwipeRefreshLayout renames mListener.
        java.lang.reflect.Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(home.findViewById(R.id.pullToRefresh))).onRefresh();
        // After a refresh only the first page is left: 10 recipes plus the 2 banners make 12 rows.
        await(() -> list.getAdapter().getItemCount() == 12);

        tap(home.findViewById(R.id.iv_filters));
        Dialog filters = sheet(home);
        RecyclerView categories = filters.findViewById(R.id.rv_categories);
        await(() -> categories.findViewHolderForAdapterPosition(0) != null);
        // Tapping view_frame selects the first category, and tv_show applies it.
        tap(categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_frame));
        tap(filters.findViewById(R.id.tv_show));
        // The expected count comes straight from the backend for category 1, and the filter
        // counter must read 1.
        int sweets = get("filterRecipes?category=1&limit=100&offset=0").get("totalNumberOfRow").getAsInt();
        await(() -> recipeRows(list) == sweets);
        assertEquals("1", ((TextView) home.findViewById(R.id.tv_filters_count)).getText().toString());

        tapRow(list, 0);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(RecipeDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // As a guest the profile picture opens login and the search field opens search; after
        // signIn the same picture opens the chef's profile.
        tap(home.findViewById(R.id.profile_pic));
        assertEquals(LoginActivity.class.getName(), nextScreen(home));
        tap(home.findViewById(R.id.et_search));
        assertEquals(SearchActivity.class.getName(), nextScreen(home));
        signIn("feed@example.com", "password1");
        tap(home.findViewById(R.id.profile_pic));
        assertEquals(ChefProfileActivity.class.getName(), nextScreen(home));
    }

    @Test
    public void moreTabOpensItsScreensAndThePrivacyPolicy() {
        HomeActivity home = home();
        ((BottomNavigationView) home.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.add);
        await(() -> shown(home) instanceof MoreFragment);
        RecyclerView more = home.findViewById(R.id.tab_list);
        // The six More rows in order: as a guest the first three lead to login, and the last three
        // open tips, the cooking guide and the privacy policy.
        String[] expected = {LoginActivity.class.getName(), LoginActivity.class.getName(), LoginActivity.class.getName(),
                "com.garmelin.sayedaty.sections.chefTips.ChefTipsActivity",
                "com.garmelin.sayedaty.sections.cookingGuide.CookingGuideActivity", PrivacyPolicyActivity.class.getName()};
        for (int i = 0; i < expected.length; i++) {
            tapRow(more, i);
            assertEquals(expected[i], nextScreen(home));
        }
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        // The policy text must be more than a stub: over 20 characters.
        assertTrue(policy.getString(R.string.privacy_policy_text).length() > 20);
    }
}
