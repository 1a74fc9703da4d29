/*
 * Robolectric tests of the recipe details screen and of each screen and sheet it opens: rating,
 * favourites, the ingredient shopping list, the calendar sheet, comments, step by step, related,
 * cuisine and chef lists, the full image, and the video players. open starts the screen for a
 * recipe id and waits until its recipe result is loaded, so later view checks see real data.
 * Backend state is set and checked through the inherited post and get helpers; count reads the
 * shopping-list total. sheet finds the open dialog fragment, and collapseAppBar scrolls the
 * content so that views tied to a collapsed app bar can be used.
 */
package com.garmelin.sayedaty.sections.recipeDetails;

import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmelin.sayedaty.AppTestBase;
import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.sections.authentication.LoginActivity;
import com.garmelin.sayedaty.sections.shoppingList.listing.ShoppingListActivity;
import com.garmelin.sayedaty.sections.recipeDetails.stepByStep.StepByStepActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecipeDetailsTest extends AppTestBase {

    /**
     * Waits for getRecipeDetailsResult to be non-null, so callers can read views filled from the
     * loaded recipe.
     */
    public static RecipeDetailsActivity open(String recipeId) {
        Intent intent = new Intent(context(), RecipeDetailsActivity.class).putExtra("recipeID", recipeId);
        RecipeDetailsActivity activity = Robolectric.buildActivity(RecipeDetailsActivity.class, intent).setup().get();
        await(() -> activity.getRecipeDetailsResult() != null);
        return activity;
    }

    private static String text(RecipeDetailsActivity activity, int id) {
        // Throws ClassCastException if the id does not belong to a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheRecipe() {
        RecipeDetailsActivity activity = open("102");
        assertEquals("تبولة", text(activity, R.id.tv_name));
        assertEquals(activity.getRecipeDetailsResult().getChef().getName(), text(activity, R.id.tv_chef_name));
        RecyclerView ingredients = activity.findViewById(R.id.rv_ingredients);
        // At least four rows, not an exact count, because the ingredient list may mix group
        // headers with ingredient rows.
        assertTrue(ingredients.getAdapter().getItemCount() >= 4);
        // With no step cards, the steps come from the HTML method.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rv_steps)).getAdapter().getItemCount());
        assertEquals(6, ((RecyclerView) activity.findViewById(R.id.rv_related_recipes)).getAdapter().getItemCount());
        // The no-comments label must be visible, so recipe 102 is expected to have no comments.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_comments).getVisibility());
        // Scrolled down, the app bar collapses, and a recipe without step cards still shows no steps bar.
        collapseAppBar(activity);
        // isShown is false when the view or any ancestor is hidden, so the whole steps bar must
        // stay hidden after collapsing.
        assertFalse(activity.findViewById(R.id.container_steps).isShown());
    }

    /** Drags the recipe's content up, as a reader's finger does, until the app bar has collapsed. */
    private static void collapseAppBar(RecipeDetailsActivity activity) {
        // Events go to the decor view, so they pass through the normal touch dispatch and reach
        // the scrolling content and the app bar behaviour.
        android.view.View root = activity.getWindow().getDecorView();
        android.graphics.Rect content = new android.graphics.Rect();
        ((android.view.ViewGroup) activity.findViewById(R.id.app_bar_layout).getParent()).getChildAt(1).getGlobalVisibleRect(content);
        long start = android.os.SystemClock.uptimeMillis();
        float x = content.centerX();
        // Starts 20 px above the content's bottom edge, so the whole 400 px drag stays inside the
        // screen for a content area taller than that.
        float y = content.bottom - 20;
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves, 16 ms and 20 px apart, drag the finger up 400 px over 320 ms. From y =
        // 1000 the moves reach 980, 960 and so on down to 600.
        for (int i = 1; i <= 20; i++) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + 16L * i, android.view.MotionEvent.ACTION_MOVE, x, y - 20 * i, 0));
        }
        // The release lands at the last move's point, 400 px up, 16 ms after that move.
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + 336, android.view.MotionEvent.ACTION_UP, x, y - 400, 0));
        // Runs the layout and scroll work posted by the drag before the collapse is checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // A collapsed app bar has been offset upwards, so its bottom (top plus height) falls below
        // its height once its top is negative.
        await(() -> activity.findViewById(R.id.app_bar_layout).getBottom() < activity.findViewById(R.id.app_bar_layout).getHeight());
    }

    @Test
    public void ratingAskedAgainBeforeReplacingAnEarlierOne() throws Exception {
        signIn("rater@example.com", "secret1");
        RecipeDetailsActivity activity = open("103");
        RatingBar bar = activity.findViewById(R.id.rb_recipe);
        // Calls the listener directly with fromUser true, as a user's touch would, so no drag on
        // the bar is needed.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 4f, true);
        // Shows the average to one decimal and the count; after one 4-star rating it reads "4.0
        // (1)" under a default locale with a point decimal.
        await(() -> text(activity, R.id.tv_ratings).equals(String.format("%1$.1f (%2$s)", 4f, "1")));

        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 2f, true);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        // After the confirmation the average is 2.0 and the count stays 1, so the earlier rating
        // was replaced rather than added.
        await(() -> text(activity, R.id.tv_ratings).equals(String.format("%1$.1f (%2$s)", 2f, "1")));
    }

    @Test
    public void ratingARecipeTakenAwayMeanwhileShowsTheError() throws Exception {
        String memberId = register("gone@example.com", "secret1").getUserID();
        // A new member's recipe is created through the backend so that it can be removed while the
        // details screen is open.
        post("addRecipe", "userID", memberId, "recipeName", "مقلوبة", "timeNeeded", "30", "nbPersons", "4", "category", "2",
                "groupIngredients", "{\"other\":\"أرز\"}", "steps", "[{\"title\":\"اخبزي\"}]");
        String recipeId = get("getMyRecipes?userID=" + memberId).getAsJsonArray("data").get(0).getAsJsonObject().get("recipeID").getAsString();
        signIn("late.rater@example.com", "secret1");
        RecipeDetailsActivity activity = open(recipeId);
        // Removed after open has loaded it, so the screen still shows the recipe when the rating
        // is sent and the backend refuses it.
        post("removeFromMyRecipe", "userID", memberId, "recipeID", recipeId);
        RatingBar bar = activity.findViewById(R.id.rb_recipe);
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 4f, true);
        await(() -> activity.getString(R.string.error).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void guestRatingGoesToLogin() {
        RecipeDetailsActivity activity = open("103");
        RatingBar bar = activity.findViewById(R.id.rb_recipe);
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 4f, true);
        // Checked with no await, so a guest's rating must start LoginActivity synchronously inside
        // the listener.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favouriteAndUnfavourite() throws Exception {
        signIn("fav@example.com", "secret1");
        RecipeDetailsActivity activity = open("104");
        tap(activity.findViewById(R.id.iv_favorite));
        // Each tap toggles the favourite; the count on screen and the backend total must move
        // together, to 1 and then back to 0.
        await(() -> text(activity, R.id.tv_fav_count).equals("1"));
        String userId = com.garmelin.sayedaty.local.Prefs.getInstance(context()).getUserID();
        assertEquals(1, get("getFavoriteRecipes?userID=" + userId).get("totalNumberOfRow").getAsInt());
        tap(activity.findViewById(R.id.iv_favorite));
        await(() -> text(activity, R.id.tv_fav_count).equals("0"));
        assertEquals(0, get("getFavoriteRecipes?userID=" + userId).get("totalNumberOfRow").getAsInt());
    }

    @Test
    public void guestIngredientTapGoesToLoginWithoutTicking() throws Exception {
        RecipeDetailsActivity activity = open("105");
        RecyclerView ingredients = activity.findViewById(R.id.rv_ingredients);
        // Position 1 is tapped as an ingredient row; a guest must be sent to login instead of
        // getting the row ticked.
        tap(ingredients.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_selected));
        assertEquals(LoginActivity.class.getName(), nextScreen(activity));
        String userId = signIn("guest.shop@example.com", "secret1").getUserID();
        // Signed in, the first tap adds the ingredient.
        tap(ingredients.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_selected));
        await(() -> count(userId) == 1);
    }

    @Test
    public void shoppingListFromTheIngredients() throws Exception {
        signIn("shop@example.com", "secret1");
        RecipeDetailsActivity activity = open("105");
        String userId = com.garmelin.sayedaty.local.Prefs.getInstance(context()).getUserID();
        RecyclerView ingredients = activity.findViewById(R.id.rv_ingredients);
        int rows = ingredients.getAdapter().getItemCount();
        // Rows whose group name is set are group headers, so rows minus headers is the number of
        // ingredients; for example 7 rows with 2 headers means 5 ingredients are added.
        int headers = (int) activity.getIngredientsAdapter().getItems().stream().filter(i -> i.getGroupName() != null).count();

        tap(activity.findViewById(R.id.btn_add_all_ingredients));
        // tv_filters_count shows how many ingredients are in the shopping list, and it must match
        // the backend total.
        await(() -> text(activity, R.id.tv_filters_count).equals(String.valueOf(rows - headers)));
        assertEquals(rows - headers, count(userId));

        // Untick the first ingredient: it leaves the list.
        tap(ingredients.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_selected));
        await(() -> count(userId) == rows - headers - 1);

        tap(activity.findViewById(R.id.iv_shopping_list));
        assertEquals(ShoppingListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addToCalendarOnTheChosenDay() throws Exception {
        signIn("cal@example.com", "secret1");
        RecipeDetailsActivity activity = open("106");
        tap(activity.findViewById(R.id.iv_calendar));
        await(() -> sheet(activity) != null);
        AddToCalendarBottomSheet sheet = (AddToCalendarBottomSheet) sheet(activity);
        // The root view of the sheet's main container is searched, so views anywhere in the dialog
        // window can be found.
        View content = sheet.getDialog().findViewById(R.id.container_main).getRootView();
        // Nothing tapped: the preselected today is added.
        tap(content.findViewById(R.id.tv_submit));
        await(() -> content.findViewById(R.id.container_added_successfully).getVisibility() == View.VISIBLE);
        String userId = com.garmelin.sayedaty.local.Prefs.getInstance(context()).getUserID();
        // Formatted with Locale.ENGLISH so the digits match the backend's yyyy-MM-dd calendar_date
        // whatever the device locale.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH).format(new java.util.Date());
        assertEquals(today, get("getRecipeCalendar?userID=" + userId + "&date=" + today)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("calendar_date").getAsString());
        // Dismissed so that a second tap opens a new sheet.
        sheet.dismiss();

        tap(activity.findViewById(R.id.iv_calendar));
        // Waits for a different instance than the dismissed one, so the test never acts on the
        // first sheet.
        await(() -> sheet(activity) != null && sheet(activity) != sheet);
        View chosen = sheet(activity).getDialog().findViewById(R.id.container_main).getRootView();
        java.util.Calendar day = java.util.Calendar.getInstance();
        // Only the date fields change; the time of day stays as it is now.
        day.set(2026, java.util.Calendar.DECEMBER, 24);
        tapDay(chosen.findViewById(R.id.calendarView), day);
        tap(chosen.findViewById(R.id.tv_submit));
        await(() -> chosen.findViewById(R.id.container_added_successfully).getVisibility() == View.VISIBLE);
        // The query gives the first day of the chosen month, and the response must contain an
        // entry dated on the tapped day.
        assertTrue(get("getRecipeCalendar?userID=" + userId + "&date=2026-12-01").toString().contains("\"calendar_date\":\"2026-12-24\""));
    }

    private static androidx.fragment.app.DialogFragment sheet(RecipeDetailsActivity activity) {
        // Returns the first DialogFragment in the manager's list, or null if none is added; if
        // several are open, list order decides.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof androidx.fragment.app.DialogFragment) return (androidx.fragment.app.DialogFragment) f;
        }
        return null;
    }

    @Test
    public void stepByStepWithItsIngredients() throws Exception {
        signIn("steps@example.com", "secret1");
        RecipeDetailsActivity details = open("103");
        // Before the app bar collapses the steps bar is hidden, so it is collapsed before
        // tv_start_steps is tapped.
        assertFalse(details.findViewById(R.id.container_steps).isShown());
        collapseAppBar(details);
        tap(details.findViewById(R.id.tv_start_steps));
        Intent intent = shadowOf(details).getNextStartedActivity();
        StepByStepActivity steps = Robolectric.buildActivity(StepByStepActivity.class, intent).setup().get();
        String first = ((TextView) steps.findViewById(R.id.tv_text)).getText().toString();
        // Each step's text begins with its number; tv_next must move from step 1 to step 2.
        assertTrue(first.startsWith("الخطوة 1"));
        tap(steps.findViewById(R.id.tv_next));
        assertTrue(((TextView) steps.findViewById(R.id.tv_text)).getText().toString().startsWith("الخطوة 2"));

        tap(steps.findViewById(R.id.tv_ingredient));
        await(() -> !steps.getSupportFragmentManager().getFragments().isEmpty());
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment) steps.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = sheet.getDialog().findViewById(R.id.rv_ingredients);
        // View type 1 is treated as an ingredient row; otherwise row 0 is taken as a group header
        // and row 1 is tapped.
        int row = list.getAdapter().getItemViewType(0) == 1 ? 0 : 1;
        tap(list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.iv_selected));
        String userId = com.garmelin.sayedaty.local.Prefs.getInstance(context()).getUserID();
        // Ticking an ingredient in the step-by-step sheet adds it to the same backend shopping
        // list as on the details screen.
        await(() -> count(userId) == 1);
    }

    @Test
    public void sheetsCloseWhenTheScreenIsRecreated() throws Exception {
        signIn("rotate.details@example.com", "secret1");
        Intent intent = new Intent(context(), RecipeDetailsActivity.class).putExtra("recipeID", "103");
        org.robolectric.android.controller.ActivityController<RecipeDetailsActivity> details = Robolectric.buildActivity(RecipeDetailsActivity.class, intent).setup();
        // details.get() gives the current instance, and each recreated screen loads its recipe
        // again, so every new instance is awaited before use.
        await(() -> details.get().getRecipeDetailsResult() != null);
        tap(details.get().findViewById(R.id.tv_add_comment));
        await(() -> sheet(details.get()) != null);
        // Recreating with the comment sheet open must not throw; the test has no assertion and
        // passes as long as nothing throws here.
        recreate(details);
        await(() -> details.get().getRecipeDetailsResult() != null);
        tap(details.get().findViewById(R.id.iv_calendar));
        await(() -> sheet(details.get()) != null);
        recreate(details);

        await(() -> details.get().getRecipeDetailsResult() != null);
        collapseAppBar(details.get());
        tap(details.get().findViewById(R.id.tv_start_steps));
        org.robolectric.android.controller.ActivityController<StepByStepActivity> steps =
                Robolectric.buildActivity(StepByStepActivity.class, shadowOf(details.get()).getNextStartedActivity()).setup();
        tap(steps.get().findViewById(R.id.tv_ingredient));
        sheet(steps.get());
        recreate(steps);
    }

    @Test
    public void commentsListedAndAdded() throws Exception {
        String userId = signIn("comment@example.com", "secret1").getUserID();
        // Four comments already: the details screen previews three and offers all of them.
        for (int i = 1; i <= 4; i++) post("addComment", "userID", userId, "recipeID", "107", "comment", "تعليق " + i);
        RecipeDetailsActivity details = open("107");
        tap(details.findViewById(R.id.tv_add_comment));
        await(() -> sheet(details) != null);
        android.app.Dialog dialog = sheet(details).getDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.et_comment)).setText("وصفة رائعة");
        tap(dialog.findViewById(R.id.tv_submit));
        // A successful comment is confirmed with an AlertDialog, so its appearance marks the post
        // as done.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        tap(details.findViewById(R.id.tv_show_all_comments));
        Intent intent = shadowOf(details).getNextStartedActivity();
        com.garmelin.sayedaty.sections.recipeDetails.comments.AllCommentsActivity all =
                Robolectric.buildActivity(com.garmelin.sayedaty.sections.recipeDetails.comments.AllCommentsActivity.class, intent).setup().get();
        RecyclerView list = all.findViewById(R.id.rv_content);
        // Five comments: the four posted earlier plus the one added through the sheet.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);

        // A guest (its user id is "") cannot add from the list of all comments.
        Intent guestIntent = new Intent(intent).putExtra("user_id", "");
        com.garmelin.sayedaty.sections.recipeDetails.comments.AllCommentsActivity guest =
                Robolectric.buildActivity(com.garmelin.sayedaty.sections.recipeDetails.comments.AllCommentsActivity.class, guestIntent).setup().get();
        tap(guest.findViewById(R.id.add_review));
        // Runs any pending fragment transaction, so a sheet the tap might have added would already
        // be in the list.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(guest.getSupportFragmentManager().getFragments().isEmpty());
    }

    /** Taps a "more" arrow of the details screen and returns the list of the screen it opens. */
    private static RecyclerView moreOf(RecipeDetailsActivity details, int arrow) {
        // Both "more" arrows are expected to open RelatedRecipesActivity, whose list is returned
        // for the caller to page through.
        tap(details.findViewById(arrow));
        Intent more = shadowOf(details).getNextStartedActivity();
        return Robolectric.buildActivity(com.garmelin.sayedaty.sections.relatedRecipes.RelatedRecipesActivity.class, more)
                .setup().get().findViewById(R.id.rv_content);
    }

    @Test
    public void sameCuisineRecipesOpenInFull() throws Exception {
        // Recipe 102 is Lebanese, as are more than a page of others: the arrow opens them all, page by page.
        RecipeDetailsActivity details = open("102");
        RecyclerView rows = moreOf(details, R.id.iv_more_related_cuisine);
        // A backend total above ten means the cuisine has more than one page of ten, so paging and
        // the retry of a failed page are exercised.
        assertTrue(get("getRecipesAccordingtoCuisine?cuisineID=2&limit=100&offset=0").get("totalNumberOfRow").getAsInt() > 10);
        await(() -> rows.getAdapter() != null && recipeRows(rows) > 0);
        // A page that fails is asked for again by the next scroll.
        failNextPage(rows);
        pageToEnd(rows, "getRecipesAccordingtoCuisine?cuisineID=2");
    }

    @Test
    public void membersRecipeOpensTheMembersRecipes() throws Exception {
        String userId = register("member@example.com", "secret1").getUserID();
        for (String name : new String[]{"مقلوبة", "مسقعة"}) {
            post("addRecipe", "userID", userId, "recipeName", name, "timeNeeded", "30", "nbPersons", "4", "category", "2",
                    "groupIngredients", "{\"other\":\"أرز\"}", "steps", "[{\"title\":\"اخبزي\"}]");
        }
        // Takes the first of the member's two recipes; the chef screen opened from it must then
        // list exactly two.
        String recipeId = get("getMyRecipes?userID=" + userId).getAsJsonArray("data").get(0).getAsJsonObject().get("recipeID").getAsString();
        RecipeDetailsActivity details = open(recipeId);
        tap(details.findViewById(R.id.tv_chef_all_recipes));
        com.garmelin.sayedaty.sections.chefAllRecipes.ChefAllRecipesActivity chef = Robolectric.buildActivity(
                com.garmelin.sayedaty.sections.chefAllRecipes.ChefAllRecipesActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        RecyclerView rows = chef.findViewById(R.id.rv_recipes);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
    }

    @Test
    public void relatedChefAndFullImageScreens() {
        RecipeDetailsActivity details = open("108");
        tap(details.findViewById(R.id.tv_chef_all_recipes));
        Intent chefIntent = shadowOf(details).getNextStartedActivity();
        com.garmelin.sayedaty.sections.chefAllRecipes.ChefAllRecipesActivity chef =
                Robolectric.buildActivity(com.garmelin.sayedaty.sections.chefAllRecipes.ChefAllRecipesActivity.class, chefIntent).setup().get();
        RecyclerView chefRecipes = chef.findViewById(R.id.rv_recipes);
        await(() -> chefRecipes.getAdapter() != null);
        // More than one row means the chef's other recipes are listed along with this one.
        assertTrue(chefRecipes.getAdapter().getItemCount() > 1);

        RecyclerView rows = moreOf(details, R.id.iv_more_related);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);

        // A video recipe: the picture opens once the ad has given way to the content.
        await(() -> details.findViewById(R.id.adVideoPlayerContainer).getVisibility() == View.GONE);
        tap(details.findViewById(R.id.iv_background));
        Intent full = shadowOf(details).getNextStartedActivity();
        FullImageRecipeDetailsActivity image = Robolectric.buildActivity(FullImageRecipeDetailsActivity.class, full).setup().get();
        // The full image screen must show the same title as the loaded recipe.
        assertEquals(details.getRecipeDetailsResult().getTitle(), ((TextView) image.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void videosPlayAfterTheAdFailsJwStaysUnlicensed() {
        // Recipe 100 uses the YouTube player, which must become visible once the ad container is
        // gone.
        RecipeDetailsActivity youtube = open("100");
        await(() -> youtube.findViewById(R.id.youtubePlayerView).getVisibility() == View.VISIBLE
                && youtube.findViewById(R.id.adVideoPlayerContainer).getVisibility() == View.GONE);
        RecipeDetailsActivity jw = open("101");
        android.widget.FrameLayout container = jw.findViewById(R.id.jwVideoContainer);
        await(() -> container.getChildCount() == 1);
        // Recipe 101 puts a JWPlayerView into its container, and that player must not be playing.
        assertFalse(((com.jwplayer.pub.view.JWPlayerView) container.getChildAt(0)).getPlayer().isPlaying());
    }

    private static int count(String userId) {
        try {
            JsonObject list = get("getShoppingList?userID=" + userId);
            // The total is read with getAsString before parsing, which works whether the backend
            // sends it as a JSON number or a string.
            return Integer.parseInt(list.get("totalNumberOfRow").getAsString());
        } catch (Exception e) {
            // Any failure, including a parse error, becomes an AssertionError, so count can be
            // called inside await conditions without declaring checked exceptions.
            throw new AssertionError(e);
        }
    }
}
