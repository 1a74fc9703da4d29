/*
 * Two Robolectric tests of failing requests. In one, the backend is stopped before a login, so the
 * request can't connect and the connection toast has to appear. In the other, a signed-in user
 * submits the comment sheet of recipe 109 without typing anything, and the backend's refusal has
 * to show the general error, leave the sheet open and store nothing.
 */
package com.garmelin.sayedaty;

import android.widget.EditText;

import com.garmelin.sayedaty.sections.authentication.LoginWithEmailActivity;
import com.garmelin.sayedaty.sections.recipeDetails.RecipeDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** How screens answer a backend that can't be reached, or that refuses a request. */
public class ErrorPathsTest extends AppTestBase {

    @Test
    public void unreachableBackendShowsTheConnectionMessage() {
        // Stopping the server before the screen is built makes its request fail to connect.
        backend.stop();
        LoginWithEmailActivity activity = Robolectric.buildActivity(LoginWithEmailActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_email)).setText("someone@example.com");
        ((EditText) activity.findViewById(R.id.et_password)).setText("password1");
        tap(activity.findViewById(R.id.btn_login));
        // await keeps the paused main looper running, so the posted network answer and its toast
        // get processed.
        await(() -> activity.getString(R.string.internet_connection).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refusedRequestShowsTheGeneralErrorAndKeepsTheForm() throws Exception {
        signIn("empty@example.com", "password1");
        android.content.Intent intent = new android.content.Intent(context(), RecipeDetailsActivity.class).putExtra("recipeID", "109");
        RecipeDetailsActivity details = Robolectric.buildActivity(RecipeDetailsActivity.class, intent).setup().get();
        // The comment control is tapped only after the details have loaded.
        await(() -> details.getRecipeDetailsResult() != null);
        tap(details.findViewById(R.id.tv_add_comment));
        // Waits until a dialog fragment is actually showing and returns its dialog.
        android.app.Dialog sheet = sheet(details);
        tap(sheet.findViewById(R.id.tv_submit));
        await(() -> details.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        // The submit control is still visible, so the sheet stayed open with its form after the
        // error.
        assertEquals(android.view.View.VISIBLE, sheet.findViewById(R.id.tv_submit).getVisibility());
        // The backend's own list of comments for the recipe stays empty.
        assertEquals(0, get("getRecipeComments?recipeID=109").getAsJsonArray("data").size());
    }
}
