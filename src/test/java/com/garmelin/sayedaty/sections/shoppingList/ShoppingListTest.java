/*
 * Robolectric tests for the shopping-list screens. Ingredients are seeded in the backend with
 * addItems(...), and the backend total is read with count(...). Each test taps rows, option sheets
 * and dialogs on ShoppingListActivity, AddShoppingIngredientActivity or
 * ShoppingRecipesMoreActivity. After each action it checks that the adapter's rows and the backend
 * count agree. firstIngredient(...) finds where ingredient rows start, and userId must be set by
 * signIn before either backend helper runs.
 */
package com.garmelin.sayedaty.sections.shoppingList;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.garmelin.sayedaty.AppTestBase;
import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.sections.shoppingList.addShoppingIngredient.AddShoppingIngredientActivity;
import com.garmelin.sayedaty.sections.shoppingList.listing.ShoppingListActivity;
import com.garmelin.sayedaty.sections.shoppingList.listing.ShoppingListAdapter;
import com.garmelin.sayedaty.sections.shoppingList.listing.ShoppingListingItem;
import com.garmelin.sayedaty.sections.shoppingList.more.ShoppingRecipesMoreActivity;
import com.garmelin.sayedaty.sections.shoppingList.more.ShoppingRecipesMoreAdapter;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShoppingListTest extends AppTestBase {
    /**
     * Set by each test from the signed-in user and used by addItems(...) and count(...).
     */
    private String userId;

    /**
     * Builds a JSON array of ingredients by hand and posts it under the recipe id; each
     * ingredient's name is a fixed prefix plus its id, and every unit is the same. A comma goes
     * before every entry but the first, since the builder holds only "[" until then, so ids 1 and
     * 2 give two objects joined by one comma.
     */
    private void addItems(String recipeId, String... ingredientIds) throws Exception {
        StringBuilder json = new StringBuilder("[");
        for (String id : ingredientIds) {
            json.append(json.length() > 1 ? "," : "").append("{\"ingredientID\":\"").append(id)
                    .append("\",\"ingredientName\":\"مكون ").append(id).append("\",\"unitText\":\"1 كوب\"}");
        }
        post("addToShoppingList", "userID", userId, "recipeID", recipeId, "ingredients", json.append("]").toString());
    }

    /**
     * Backend total of shopping rows. totalNumberOfRow is read as a string and parsed, and any
     * failure, including a non-number, becomes an AssertionError.
     */
    private int count() {
        try {
            return Integer.parseInt(get("getShoppingList?userID=" + userId).get("totalNumberOfRow").getAsString());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Position of the first row carrying an ingredient, or -1 when none does. The tests wait for a
     * value above 0, so at least one row without an ingredient leads the list.
     */
    private static int firstIngredient(ShoppingListAdapter adapter) {
        List<ShoppingListingItem> items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) if (items.get(i).getShoppingIngredient() != null) return i;
        return -1;
    }

    @Test
    public void listTickDeleteAndClear() throws Exception {
        userId = signIn("list@example.com", "password1").getUserID();
        // Five ingredients over two recipes, three then two.
        addItems("100", "1", "2", "11");
        addItems("101", "3", "17");
        ShoppingListActivity activity = Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_content);
        ShoppingListAdapter adapter = (ShoppingListAdapter) list.getAdapter();
        await(() -> firstIngredient(adapter) > 0);
        // The first row carries the recipe list; with two recipes posted, its size less one is
        // expected to be 2.
        assertEquals(2, adapter.getItems().get(0).getRecipes().size() - 1);

        // Delete one by its row's delete action.
        int row = firstIngredient(adapter);
        await(() -> list.findViewHolderForAdapterPosition(row) != null);
        tap(list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.iv_delete));
        confirmLatestDialog();
        // Deleting one of five leaves four, both in the adapter and in the backend.
        await(() -> adapter.getItems().stream().filter(i -> i.getShoppingIngredient() != null).count() == 4);
        assertEquals(4, count());

        // Delete the row that moved up into its place: that row goes, not the one below it.
        int moved = firstIngredient(adapter);
        // The id is kept so the check below can prove that this row, and not its neighbour, was
        // removed.
        String movedId = adapter.getItems().get(moved).getShoppingIngredient().getId();
        await(() -> list.findViewHolderForAdapterPosition(moved) != null);
        tap(list.findViewHolderForAdapterPosition(moved).itemView.findViewById(R.id.iv_delete));
        confirmLatestDialog();
        await(() -> count() == 3);
        await(() -> adapter.getItems().stream().filter(i -> i.getShoppingIngredient() != null).count() == 3);
        assertTrue(adapter.getItems().stream().noneMatch(i -> i.getShoppingIngredient() != null && movedId.equals(i.getShoppingIngredient().getId())));

        // Tick one, which moved up too: its own row shows the tick. Then clear the selected ones.
        int ticked = firstIngredient(adapter);
        await(() -> list.findViewHolderForAdapterPosition(ticked) != null);
        tap(list.findViewHolderForAdapterPosition(ticked).itemView.findViewById(R.id.iv_selected));
        // The looper is run after the tick so the tapped row's text is redrawn; it must now be
        // struck through.
        ShadowLooper.idleMainLooper();
        android.widget.TextView name = list.findViewHolderForAdapterPosition(ticked).itemView.findViewById(R.id.tv_text);
        assertTrue((name.getPaintFlags() & android.graphics.Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        tap(activity.findViewById(R.id.iv_more));
        // Clear day removes the ticked ingredient here, taking the count from three to two.
        tap(sheet(activity).findViewById(R.id.tv_clear_day));
        confirmLatestDialog();
        await(() -> count() == 2);

        // Clear all asks twice, both times for the two ingredients left.
        tap(activity.findViewById(R.id.iv_more));
        tap(sheet(activity).findViewById(R.id.tv_clear_all));
        confirmLatestDialog();
        // After the first confirmation, a second dialog's message must state 2, the number of
        // ingredients left; confirming it empties the list.
        assertEquals("سيتم حذف (2) مكون", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        confirmLatestDialog();
        await(() -> count() == 0);
    }

    @Test
    public void addAnIngredientAndComeBackToARefreshedList() throws Exception {
        userId = signIn("add@example.com", "password1").getUserID();
        ShoppingListActivity list = Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
        tap(list.findViewById(R.id.btn_add_shopping));
        // The add screen is started for result, and its intent is used to build
        // AddShoppingIngredientActivity so the screen gets the same extras.
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        AddShoppingIngredientActivity add = Robolectric.buildActivity(AddShoppingIngredientActivity.class, open.intent).setup().get();
        // Submitting the empty form must add nothing: the button becomes visible again and the
        // count stays 0.
        tap(add.findViewById(R.id.btn_submit));
        await(() -> add.findViewById(R.id.btn_submit).getVisibility() == android.view.View.VISIBLE);
        assertEquals(0, count());

        // The field is tapped again on each poll until a fragment is attached, so the ingredient
        // sheet is open before its first row is picked.
        await(() -> {
            tap(add.findViewById(R.id.etIngredientName));
            return !add.getSupportFragmentManager().getFragments().isEmpty();
        });
        tapRow(sheet(add).findViewById(R.id.rv_ingredients), 0);
        tap(add.findViewById(R.id.etWeight));
        tapRow(sheet(add).findViewById(R.id.rv_countries), 0);
        ((android.widget.EditText) add.findViewById(R.id.etQuantity)).setText("2");
        // With an ingredient, a weight unit and quantity 2 set, submit must finish the screen with
        // RESULT_OK and add one row.
        tap(add.findViewById(R.id.btn_submit));
        await(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(1, count());

        // Returning RESULT_OK to the list must reload it, so an ingredient row appears after the
        // leading row.
        shadowOf(list).receiveResult(open.intent, Activity.RESULT_OK, null);
        ShoppingListAdapter adapter = (ShoppingListAdapter) ((RecyclerView) list.findViewById(R.id.rv_content)).getAdapter();
        await(() -> firstIngredient(adapter) > 0);
    }

    @Test
    public void sheetsCloseWhenTheScreenIsRecreated() throws Exception {
        userId = signIn("rotate@example.com", "password1").getUserID();
        // Three sheets are opened in turn, each followed by recreate(...): the list's more sheet,
        // then the add screen's ingredient and weight sheets.
        ActivityController<ShoppingListActivity> list = Robolectric.buildActivity(ShoppingListActivity.class).setup();
        tap(list.get().findViewById(R.id.iv_more));
        sheet(list.get());
        recreate(list);

        ActivityController<AddShoppingIngredientActivity> add = Robolectric.buildActivity(AddShoppingIngredientActivity.class).setup();
        await(() -> {
            tap(add.get().findViewById(R.id.etIngredientName));
            return !add.get().getSupportFragmentManager().getFragments().isEmpty();
        });
        sheet(add.get());
        recreate(add);
        tap(add.get().findViewById(R.id.etWeight));
        sheet(add.get());
        recreate(add);
    }

    @Test
    public void itemsByRecipeScrollToTheRecipeAndDelete() throws Exception {
        userId = signIn("more@example.com", "password1").getUserID();
        addItems("100", "1", "2");
        addItems("101", "3");
        Intent intent = new Intent(context(), ShoppingRecipesMoreActivity.class).putExtra("recipe_name", "مندي لحم");
        ShoppingRecipesMoreActivity more = Robolectric.buildActivity(ShoppingRecipesMoreActivity.class, intent).setup().get();
        RecyclerView list = more.findViewById(R.id.rv_content);
        await(() -> list.getAdapter().getItemCount() > 0);
        // Delete a row, then the one that moved up into its place: each time the tapped row goes.
        List<ShoppingListingItem> rows = ((ShoppingRecipesMoreAdapter) list.getAdapter()).getItems();
        // Three ingredients were posted, so the first delete leaves 2 and the second leaves 1;
        // left is that expected count.
        for (int left = 2; left >= 1; left--) {
            int row = 0;
            while (rows.get(row).getShoppingIngredient() == null) row++;
            // tapped and remaining copy loop variables because the lambdas passed to await need
            // effectively final values.
            int tapped = row;
            String id = rows.get(row).getShoppingIngredient().getId();
            await(() -> list.findViewHolderForAdapterPosition(tapped) != null);
            tap(list.findViewHolderForAdapterPosition(tapped).itemView.findViewById(R.id.iv_delete));
            confirmLatestDialog();
            int remaining = left;
            await(() -> count() == remaining);
            await(() -> rows.stream().filter(i -> i.getShoppingIngredient() != null).count() == remaining);
            assertTrue(rows.stream().noneMatch(i -> i.getShoppingIngredient() != null && id.equals(i.getShoppingIngredient().getId())));
        }
        // Clear all takes one confirmation here; the screen must then set RESULT_OK and the
        // backend must hold no ingredients.
        tap(more.findViewById(R.id.iv_more));
        tap(sheet(more).findViewById(R.id.tv_clear_all));
        confirmLatestDialog();
        await(() -> shadowOf(more).getResultCode() == Activity.RESULT_OK);
        assertEquals(0, count());
    }
}
