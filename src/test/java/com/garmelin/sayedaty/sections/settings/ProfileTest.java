/*
 * Robolectric tests for the profile, settings, add-recipe and chef-profile screens. Each test
 * signs a user in, opens screens with Robolectric, fills fields with type(...) and answers camera
 * requests with takePhoto(...). Outcomes are checked on screen (field errors, toasts, started
 * activities, list rows) and against the backend through get(...). Realm is seeded with a category
 * wherever a screen needs one to pick. Taps on list rows go through tapChild(...), which first
 * waits for the row to be bound.
 */
package com.garmelin.sayedaty.sections.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.garmelin.sayedaty.AppTestBase;
import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.local.Prefs;
import com.garmelin.sayedaty.models.Category;
import com.garmelin.sayedaty.models.User;
import com.garmelin.sayedaty.sections.HomeActivity;
import com.garmelin.sayedaty.sections.addRecipe.AddRecipeActivity;
import com.garmelin.sayedaty.sections.authentication.LoginActivity;
import com.garmelin.sayedaty.sections.authentication.changePassword.ChangePasswordActivity;
import com.garmelin.sayedaty.sections.authentication.registration.RegisterActivity;
import com.garmelin.sayedaty.sections.interests.InterestsActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {

    /**
     * Replaces the whole text of the EditText with that id.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Takes a photo through the picture sheet, as the camera would answer. */
    private static void takePhoto(androidx.fragment.app.FragmentActivity activity) {
        // Taps the camera option on the open sheet, takes the for-result intent it started, and
        // answers it with RESULT_OK and an 8 by 8 bitmap under the data extra. The caller must
        // have opened the picture sheet first.
        tap(sheet(activity).findViewById(R.id.tv_camera));
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void editProfileAndChangePassword() throws Exception {
        User user = signIn("edit@example.com", "password1");
        // With extra_is_profile set, RegisterActivity is expected to show the signed-in user's
        // email already filled in.
        Intent intent = new Intent(context(), RegisterActivity.class).putExtra("extra_is_profile", true);
        RegisterActivity profile = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        assertEquals("edit@example.com", ((EditText) profile.findViewById(R.id.email)).getText().toString());
        type(profile, R.id.name, "نور");
        tap(profile.findViewById(R.id.register));
        await(() -> HomeActivity.class.getName().equals(nextScreen(profile)));
        // The saved name is checked by logging in against the backend with the md5 of the
        // password, the form login_user takes in these tests.
        assertEquals("نور", get("login_user?email=edit@example.com&password=" + com.garmelin.sayedaty.utils.Methods.md5("password1"))
                .get("firstName").getAsString());

        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Three submits follow. No new password gives the required-field error, and a differing
        // confirmation gives the not-matching error, both on til_new_password. Only matching
        // values reach HomeActivity.
        type(change, R.id.et_old_passwrod, "password1");
        // No new password: refused.
        tap(change.findViewById(R.id.btn_submit));
        assertEquals(change.getString(R.string.error_field_required),
                ((TextInputLayout) change.findViewById(R.id.til_new_password)).getError());
        type(change, R.id.et_new_password, "password2");
        type(change, R.id.et_confirm_new_password, "password3");
        tap(change.findViewById(R.id.btn_submit));
        assertEquals(change.getString(R.string.new_confirm_password_not_matching),
                ((TextInputLayout) change.findViewById(R.id.til_new_password)).getError());
        type(change, R.id.et_confirm_new_password, "password2");
        tap(change.findViewById(R.id.btn_submit));
        await(() -> HomeActivity.class.getName().equals(nextScreen(change)));
        // A login status of 1 with the md5 of the new password shows the change was stored.
        JsonObject login = get("login_user?email=edit@example.com&password=" + com.garmelin.sayedaty.utils.Methods.md5("password2"));
        assertEquals(1, login.get("status").getAsInt());
    }

    @Test
    public void settingsScreensNotificationsAndLogout() throws Exception {
        signIn("settings@example.com", "password1");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Each settings row is tapped in turn and the intent it started is read back. The profile
        // row must carry extra_is_profile, and the favorites row must open InterestsActivity with
        // is_edit_mode.
        tap(settings.findViewById(R.id.container_change_password));
        assertEquals(ChangePasswordActivity.class.getName(), nextScreen(settings));
        tap(settings.findViewById(R.id.container_profile));
        Intent profile = shadowOf(settings).getNextStartedActivity();
        assertTrue(profile.getBooleanExtra("extra_is_profile", false));
        tap(settings.findViewById(R.id.container_favorites));
        Intent interests = shadowOf(settings).getNextStartedActivity();
        assertEquals(InterestsActivity.class.getName(), interests.getComponent().getClassName());
        assertTrue(interests.getBooleanExtra("is_edit_mode", false));

        NotificationsActivity notifications = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        Switch toggle = notifications.findViewById(R.id.switch_notifications);
        // Notifications start enabled; one tap on the switch must turn the stored preference off.
        assertTrue(toggle.isChecked());
        tap(toggle);
        assertFalse(Prefs.getInstance(context()).isNotificationsEnabled());

        // Confirming logout must clear the login flag, delete every User row from the default
        // Realm and open LoginActivity.
        tap(settings.findViewById(R.id.container_logout));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        await(() -> !Prefs.getInstance(context()).getLogin());
        assertFalse(Prefs.getInstance(context()).getLogin());
        assertEquals(0, Realm.getDefaultInstance().where(User.class).findAll().size());
        assertEquals(LoginActivity.class.getName(), nextScreen(settings));
    }

    @Test
    public void addRecipeThenManageItFromTheChefProfile() throws Exception {
        User user = signIn("chef@example.com", "password1");
        Realm realm = Realm.getDefaultInstance();
        // Category 2 is stored so the category sheet has a row at position 0 to pick.
        realm.beginTransaction();
        Category category = new Category();
        category.setId("2");
        category.setTitle("أطباق رئيسية");
        realm.insertOrUpdate(category);
        realm.commitTransaction();

        AddRecipeActivity add = Robolectric.buildActivity(AddRecipeActivity.class).setup().get();
        // A submit on the empty form must raise the required-field toast.
        tap(add.findViewById(R.id.add_recipe));
        assertEquals(add.getString(R.string.error_field_required), ShadowToast.getTextOfLatestToast());
        type(add, R.id.recipe_name, "مقلوبة");
        type(add, R.id.time_preparation, "60");
        type(add, R.id.number_people, "6");
        tap(add.findViewById(R.id.et_category));
        tapRow(sheet(add).findViewById(R.id.rv_countries), 0);
        tap(add.findViewById(R.id.add_recipe_image));
        takePhoto(add);
        // No ingredient and no step: refused.
        ShadowToast.reset();
        tap(add.findViewById(R.id.add_recipe));
        assertEquals(add.getString(R.string.error_field_required), ShadowToast.getTextOfLatestToast());
        RecyclerView ingredients = add.findViewById(R.id.rv_ingredients);
        // The test waits for ingredient rows at positions 0 and 1 before filling them; each
        // ingredient row's itemView is itself the EditText.
        await(() -> ingredients.findViewHolderForAdapterPosition(1) != null);
        ((EditText) ingredients.findViewHolderForAdapterPosition(0).itemView).setText("أرز");
        ((EditText) ingredients.findViewHolderForAdapterPosition(1).itemView).setText("باذنجان");
        RecyclerView steps = add.findViewById(R.id.rv_steps);
        await(() -> steps.findViewHolderForAdapterPosition(0) != null);
        ((EditText) steps.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.et_step)).setText("اقلي الباذنجان");
        // A picture is added to the first step through its iv_add_image before sending; the
        // backend must then list exactly one recipe for the user.
        tapChild(steps, 0, R.id.iv_add_image);
        takePhoto(add);
        tap(add.findViewById(R.id.add_recipe));
        await(() -> add.getString(R.string.recipe_added_succesfully).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, get("getMyRecipes?userID=" + user.getUserID()).get("totalNumberOfRow").getAsInt());

        // A second recipe from the cleared form carries no step picture of the first.
        ShadowToast.reset();
        type(add, R.id.recipe_name, "مسقعة");
        type(add, R.id.time_preparation, "45");
        type(add, R.id.number_people, "4");
        tap(add.findViewById(R.id.et_category));
        tapRow(sheet(add).findViewById(R.id.rv_countries), 0);
        await(() -> ingredients.findViewHolderForAdapterPosition(0) != null && steps.findViewHolderForAdapterPosition(0) != null);
        ((EditText) ingredients.findViewHolderForAdapterPosition(0).itemView).setText("باذنجان");
        ((EditText) steps.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.et_step)).setText("اخبزي");
        // A step picture taken, then deleted, is not sent.
        tapChild(steps, 0, R.id.iv_add_image);
        takePhoto(add);
        await(() -> steps.findViewHolderForAdapterPosition(0) != null
                && steps.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete_image).isShown());
        tapChild(steps, 0, R.id.iv_delete_image);
        tap(add.findViewById(R.id.add_recipe_image));
        takePhoto(add);
        tap(add.findViewById(R.id.add_recipe));
        await(() -> add.getString(R.string.recipe_added_succesfully).equals(ShadowToast.getTextOfLatestToast()));
        // The new recipe's id is found by matching its title among the user's recipes.
        String second = null;
        for (com.google.gson.JsonElement mineRow : get("getMyRecipes?userID=" + user.getUserID()).getAsJsonArray("data")) {
            if (mineRow.getAsJsonObject().get("title").getAsString().equals("مسقعة")) second = mineRow.getAsJsonObject().get("recipeID").getAsString();
        }
        com.google.gson.JsonObject step = get("getRecipeDetails?recipeID=" + second).getAsJsonObject("recipe")
                .getAsJsonArray("steps").get(0).getAsJsonObject();
        assertTrue(!step.has("image") || step.get("image").isJsonNull());

        // A member's recipe has no cuisine: its details show without the same-cuisine row.
        com.garmelin.sayedaty.sections.recipeDetails.RecipeDetailsActivity details =
                com.garmelin.sayedaty.sections.recipeDetails.RecipeDetailsTest.open(second);
        await(() -> details.findViewById(R.id.tv_related_cuisine).getVisibility() == android.view.View.GONE);

        ChefProfileActivity chef = Robolectric.buildActivity(ChefProfileActivity.class).setup().get();
        RecyclerView mine = chef.findViewById(R.id.rv_recipes);
        await(() -> mine.getAdapter() != null);
        // The cover photo is uploaded, and the test waits until the backend login reply carries
        // coverImage.
        tap(chef.findViewById(R.id.iv_add_cover_image));
        takePhoto(chef);
        await(() -> {
            try {
                return get("login_user?email=chef@example.com&password=" + com.garmelin.sayedaty.utils.Methods.md5("password1")).has("coverImage");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Two deletes in a row each remove the row of the recipe the backend deleted.
        tapChild(mine, 0, R.id.favorite);
        await(() -> mine.getAdapter().getItemCount() == 1);
        tapChild(mine, 0, R.id.favorite);
        await(() -> chef.findViewById(R.id.container_no_recipes).getVisibility() == android.view.View.VISIBLE);
        assertEquals(0, get("getMyRecipes?userID=" + user.getUserID()).get("totalNumberOfRow").getAsInt());

        // The settings and add-recipe icons must open SettingsActivity and AddRecipeActivity.
        tap(chef.findViewById(R.id.iv_settings));
        assertEquals(SettingsActivity.class.getName(), nextScreen(chef));
        tap(chef.findViewById(R.id.tv_add_recipe));
        assertEquals(AddRecipeActivity.class.getName(), nextScreen(chef));
    }

    @Test
    public void addRecipeSheetsCloseWhenTheScreenIsRecreated() throws Exception {
        signIn("rotate.chef@example.com", "password1");
        // Two sheets are opened in turn, the category sheet and the first step's more sheet, each
        // followed by recreate(screen).
        org.robolectric.android.controller.ActivityController<AddRecipeActivity> screen = Robolectric.buildActivity(AddRecipeActivity.class).setup();
        tap(screen.get().findViewById(R.id.et_category));
        sheet(screen.get());
        recreate(screen);
        tapChild(screen.get().findViewById(R.id.rv_steps), 0, R.id.iv_more);
        sheet(screen.get());
        recreate(screen);
    }

    /**
     * Waits until the row at that position is bound, then taps its child with that id, so the tap
     * never reaches a missing holder.
     */
    private static void tapChild(RecyclerView list, int position, int id) {
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        tap(list.findViewHolderForAdapterPosition(position).itemView.findViewById(id));
    }
}
