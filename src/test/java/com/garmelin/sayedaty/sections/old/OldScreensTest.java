/*
 * Robolectric tests that drive the app's older screens (search, advanced search with its filter
 * results, the step-by-step recipe list, comments, the image gallery, the profile, and the main
 * page and videos fragments) against the backend, using helpers inherited from AppTestBase.
 * Activities start through open and fragments through host. Most list tests wait for a first page
 * of ten recipe rows and make the next page request fail. They then page to the end against the
 * expected query path, so the failed page has to be requested again by a later scroll. Tests that
 * need a member call signIn before opening the screen.
 */
package com.garmelin.sayedaty.sections.old;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelin.sayedaty.AppTestBase;
import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.fragments.MainPageFragment;
import com.garmelin.sayedaty.fragments.VideosFragment;
import com.garmelin.sayedaty.sections.AdvancedSearch;
import com.garmelin.sayedaty.sections.AllRecipeSteps;
import com.garmelin.sayedaty.sections.CommentActivity;
import com.garmelin.sayedaty.sections.GalleryPaging;
import com.garmelin.sayedaty.sections.ProfileActivity;
import com.garmelin.sayedaty.sections.Search;

import com.garmelin.sayedaty.sections.FilterResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


public class OldScreensTest extends AppTestBase {

    /**
     * Starts the screen through Robolectric's setup(), which runs create, start, postCreate,
     * resume and visible, so its views exist and are laid out when this returns. A null intent is
     * replaced by a plain explicit Intent for the screen.
     */
    static <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent == null ? new Intent(context(), screen) : intent).setup().get();
    }

    /**
     * Hosts the fragment in a bare FragmentActivity by adding it to android.R.id.content, the
     * window's content frame.
     */
    static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow rather than commit makes the fragment's views exist before this returns, so
        // callers can look them up on the activity at once.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    @Test
    public void search() throws Exception {
        Search search = open(Search.class, null);
        android.widget.EditText text = search.findViewById(R.id.search_text);
        text.setText("شوربة");
        // Firing IME_ACTION_SEARCH on the field stands in for the keyboard's search key; the
        // screen is expected to run the search on that action.
        text.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.search_list);
        // This keyword is expected to match exactly three recipes, fewer than a page, so no paging
        // follows.
        await(() -> list.getAdapter() != null && recipeRows(list) == 3);

        // Back, and a search with more than a page: a failed page comes again with the next scroll.
        search.onBackPressed();
        // The same field and list are reused after back, so the second search runs on the screen
        // already open.
        text.setText("ال");
        text.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        await(() -> list.getAdapter() != null && recipeRows(list) == 10);
        failNextPage(list);
        // The keyword is URL-encoded as UTF-8 so the expected path matches the query the screen
        // sends for a non-ASCII word.
        pageToEnd(list, "searchRecipes?keyword=" + java.net.URLEncoder.encode("ال", "UTF-8"));
    }

    @Test
    public void advancedSearch() throws Exception {
        // The category chips are built from the cached keywords, so the cache is filled before the
        // screen is created; otherwise categories_shown could be empty.
        cacheKeywords();
        AdvancedSearch screen = open(AdvancedSearch.class, null);
        assertTrue(((android.view.ViewGroup) screen.findViewById(R.id.categories_shown)).getChildCount() > 0);
        tap(screen.findViewById(R.id.video_recipes));
        // With the video filter on, the search starts FilterResultActivity and passes the built
        // query as its "url" extra, which must carry hasVideo=1.
        tap(screen.findViewById(R.id.advanced_search));
        Intent results = shadowOf(screen).getNextStartedActivity();
        assertEquals(FilterResultActivity.class.getName(), results.getComponent().getClassName());
        assertTrue(results.getStringExtra("url").contains("hasVideo=1"));
        // The results page by page; a failed page comes again.
        FilterResultActivity found = Robolectric.buildActivity(FilterResultActivity.class, results).setup().get();
        RecyclerView list = found.findViewById(R.id.filter_list);
        await(() -> list.getAdapter() != null && recipeRows(list) == 10);
        failNextPage(list);
        pageToEnd(list, results.getStringExtra("url"));
    }

    @Test
    public void allRecipeSteps() throws Exception {
        cacheKeywords();
        // Built by hand instead of through setup(), which would also make the screen visible;
        // stopping at resume lets the first page arrive before the spinners are laid out.
        org.robolectric.android.controller.ActivityController<AllRecipeSteps> screen =
                Robolectric.buildActivity(AllRecipeSteps.class).create().start().resume();
        RecyclerView list = screen.get().findViewById(R.id.all_tips);
        await(() -> list.getAdapter() != null && recipeRows(list) == 10);
        // The first page is in before the spinners are laid out: their first report keeps it, and the next pages follow it.
        screen.visible();
        failNextPage(list);
        pageToEnd(list, "getAllRecipesSetpByStep?");
    }

    @Test
    public void comments() throws Exception {
        // The first comment goes straight to the backend, so the screen must list exactly one when
        // it opens.
        String userId = signIn("comments@example.com", "password1").getUserID();
        post("addComment", "userID", userId, "recipeID", "100", "comment", "لذيذة");
        CommentActivity screen = open(CommentActivity.class, new Intent(context(), CommentActivity.class).putExtra("recipeID", "100"));
        RecyclerView list = screen.findViewById(R.id.comment_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        ((android.widget.EditText) screen.findViewById(R.id.comment_text)).setText("سأجربها");
        tap(screen.findViewById(R.id.comment));
        // The second comment is checked on the backend, where the count rises to two. A failure of
        // get is rethrown as AssertionError so the test fails with its cause.
        await(() -> {
            try {
                return get("getRecipeComments?recipeID=100").getAsJsonArray("data").size() == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // A recipe the backend does not know: the refusal is shown and the form comes back.
        CommentActivity unknown = open(CommentActivity.class, new Intent(context(), CommentActivity.class).putExtra("recipeID", "999"));
        ((android.widget.EditText) unknown.findViewById(R.id.comment_text)).setText("سأجربها");
        tap(unknown.findViewById(R.id.comment));
        // An unknown recipe id makes posting the comment fail, which the screen reports with the
        // generic error string as a toast.
        await(() -> unknown.getString(R.string.error).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void gallery() {
        ArrayList<String> images = new ArrayList<>();
        images.add("http://127.0.0.1:8765/images/recipe100.png");
        images.add("http://127.0.0.1:8765/images/recipe101.png");
        // Two images, opened at position 1, so the pager must hold two pages and show the second
        // one.
        GalleryPaging screen = open(GalleryPaging.class, new Intent(context(), GalleryPaging.class)
                .putStringArrayListExtra("images", images).putExtra("position", 1));
        androidx.viewpager.widget.ViewPager pager = screen.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void galleryVideoPlaysFromItsAddress() throws Exception {
        ArrayList<String> images = new ArrayList<>();
        images.add("http://127.0.0.1:8765/images/recipe101.png");
        GalleryPaging screen = open(GalleryPaging.class, new Intent(context(), GalleryPaging.class)
                .putStringArrayListExtra("images", images).putExtra("video", "http://127.0.0.1:8765/videos/101.mp4")
                .putExtra("videoType", "mp4"));
        androidx.viewpager.widget.ViewPager pager = screen.findViewById(R.id.pager);
        await(() -> pager.getChildCount() > 0);
        tap(pager.getChildAt(0));
        // The started intent is read from the application's shadow, not the gallery's.
        Intent play = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.garmelin.sayedaty.sections.VideoFullScreen.class.getName(), play.getComponent().getClassName());
        // The "video" extra must be a working address: a real HTTP request to it has to return 200
        // with an mp4 content type and a non-empty body.
        java.net.HttpURLConnection clip = (java.net.HttpURLConnection) new java.net.URL(play.getStringExtra("video")).openConnection();
        assertEquals(200, clip.getResponseCode());
        assertEquals("video/mp4", clip.getContentType());
        assertTrue(clip.getInputStream().readAllBytes().length > 0);
    }

    @Test
    public void profileWithItsTabs() throws Exception {
        // Signing in first gives the profile an account, whose email must appear in user_email.
        signIn("old@example.com", "password1");
        ProfileActivity screen = open(ProfileActivity.class, null);
        androidx.viewpager.widget.ViewPager pager = screen.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        await(() -> screen.findViewById(R.id.user_email) != null);
        assertEquals("old@example.com", ((android.widget.TextView) screen.findViewById(R.id.user_email)).getText().toString());
        // The right-to-left pager opens on the selected first tab's page, the profile.
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
        // An account without a gender saves its profile, once a country is chosen.
        ((android.widget.EditText) screen.findViewById(R.id.phone_number)).setText("0500000000");
        ((android.widget.TextView) screen.findViewById(R.id.user_birthday)).setText("1990-01-01");
        // Saving with no country chosen must be refused with error_field_required, even though
        // phone and birthday are filled.
        tap(screen.findViewById(R.id.save));
        assertEquals(screen.getString(R.string.error_field_required), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((android.widget.Spinner) screen.findViewById(R.id.country)).setSelection(1);
        tap(screen.findViewById(R.id.save));
        await(() -> "تم حفظ التعديلات".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void mainPageShowsRecipesAndTheTip() {
        FragmentActivity activity = host(new MainPageFragment());
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.recipe_pager);
        // Both the recipe pager and the tip load on their own, so each is awaited separately
        // before read_more is tapped.
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        await(() -> ((android.widget.TextView) activity.findViewById(R.id.tip_title)).getText().length() > 0);
        tap(activity.findViewById(R.id.read_more));
        Intent tip = shadowOf(activity).getNextStartedActivity();
        // Starting TipDetailsActivity from the captured intent only checks that it comes up with
        // the extras the main page sends.
        org.robolectric.Robolectric.buildActivity(com.garmelin.sayedaty.sections.TipDetailsActivity.class, tip).setup();
    }

    @Test
    public void videos() throws Exception {
        // The videos screen's category spinner is built from the cached keywords, so they are
        // cached before the fragment is hosted.
        cacheKeywords();
        FragmentActivity activity = host(new VideosFragment());
        RecyclerView list = activity.findViewById(R.id.videos_recipes_list);
        await(() -> list.getAdapter() != null && recipeRows(list) == 10);
        failNextPage(list);
        pageToEnd(list, "getAllRecipesVideos?");
        // A category: its video recipes once each.
        ((android.widget.Spinner) activity.findViewById(R.id.categories)).setSelection(2);
        // Fewer than ten recipe rows shows the list was replaced by the category's results rather
        // than kept from the full list.
        await(() -> list.getAdapter().getItemCount() > 0 && recipeRows(list) < 10);
        pageToEnd(list, "filterRecipes?hasVideo=1&category=2");
    }
}
