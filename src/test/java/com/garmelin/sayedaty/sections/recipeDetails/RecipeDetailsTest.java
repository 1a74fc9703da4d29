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
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecipeDetailsTest extends AppTestBase {

    static RecipeDetailsActivity open(String recipeId) {
        Intent intent = new Intent(context(), RecipeDetailsActivity.class).putExtra("recipeID", recipeId);
        RecipeDetailsActivity activity = Robolectric.buildActivity(RecipeDetailsActivity.class, intent).setup().get();
        await(() -> activity.getRecipeDetailsResult() != null);
        return activity;
    }

    private static String text(RecipeDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheRecipe() {
        RecipeDetailsActivity activity = open("102");
        assertEquals("تبولة", text(activity, R.id.tv_name));
        assertEquals(activity.getRecipeDetailsResult().getChef().getName(), text(activity, R.id.tv_chef_name));
        RecyclerView ingredients = activity.findViewById(R.id.rv_ingredients);
        assertTrue(ingredients.getAdapter().getItemCount() >= 4);
        // With no step cards, the steps come from the HTML method.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rv_steps)).getAdapter().getItemCount());
        assertEquals(6, ((RecyclerView) activity.findViewById(R.id.rv_related_recipes)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_comments).getVisibility());
    }

    @Test
    public void ratingAskedAgainBeforeReplacingAnEarlierOne() throws Exception {
        signIn("rater@example.com", "secret1");
        RecipeDetailsActivity activity = open("103");
        RatingBar bar = activity.findViewById(R.id.rb_recipe);
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 4f, true);
        await(() -> text(activity, R.id.tv_ratings).equals(String.format("%1$.1f (%2$s)", 4f, "1")));

        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 2f, true);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> text(activity, R.id.tv_ratings).equals(String.format("%1$.1f (%2$s)", 2f, "1")));
    }

    @Test
    public void guestRatingGoesToLogin() {
        RecipeDetailsActivity activity = open("103");
        RatingBar bar = activity.findViewById(R.id.rb_recipe);
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 4f, true);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favouriteAndUnfavourite() throws Exception {
        signIn("fav@example.com", "secret1");
        RecipeDetailsActivity activity = open("104");
        activity.findViewById(R.id.iv_favorite).performClick();
        await(() -> text(activity, R.id.tv_fav_count).equals("1"));
        String userId = com.garmelin.sayedaty.local.Prefs.getInstance(context()).getUserID();
        assertEquals(1, get("getFavoriteRecipes?userID=" + userId).get("totalNumberOfRow").getAsInt());
        activity.findViewById(R.id.iv_favorite).performClick();
        await(() -> text(activity, R.id.tv_fav_count).equals("0"));
        assertEquals(0, get("getFavoriteRecipes?userID=" + userId).get("totalNumberOfRow").getAsInt());
    }

    @Test
    public void shoppingListFromTheIngredients() throws Exception {
        signIn("shop@example.com", "secret1");
        RecipeDetailsActivity activity = open("105");
        String userId = com.garmelin.sayedaty.local.Prefs.getInstance(context()).getUserID();
        RecyclerView ingredients = activity.findViewById(R.id.rv_ingredients);
        int rows = ingredients.getAdapter().getItemCount();
        int headers = (int) activity.getIngredientsAdapter().getItems().stream().filter(i -> i.getGroupName() != null).count();

        activity.findViewById(R.id.btn_add_all_ingredients).performClick();
        await(() -> text(activity, R.id.tv_filters_count).equals(String.valueOf(rows - headers)));
        assertEquals(rows - headers, count(userId));

        // Untick the first ingredient: it leaves the list.
        ingredients.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_selected).performClick();
        await(() -> count(userId) == rows - headers - 1);

        activity.findViewById(R.id.iv_shopping_list).performClick();
        assertEquals(ShoppingListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static int count(String userId) {
        try {
            JsonObject list = get("getShoppingList?userID=" + userId);
            return Integer.parseInt(list.get("totalNumberOfRow").getAsString());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
