/*
 * Robolectric tests for the sign-in screens: email login, Facebook and Google sign-in, skipping
 * login, forgotten password and registration. Each test builds a real activity, types into its
 * fields and taps its views through the base class's helpers. Where the screen waits on another
 * activity, the test feeds a result back with receiveResult. Because backend answers arrive later,
 * each test waits on a condition before checking toasts, field errors, the login flag and user id
 * kept in Prefs, or the next screen started.
 */
package com.garmelin.sayedaty.sections.authentication;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmelin.sayedaty.AppTestBase;
import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.local.Prefs;
import com.garmelin.sayedaty.sections.HomeActivity;
import com.garmelin.sayedaty.sections.authentication.registration.RegisterActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountsTest extends AppTestBase {

    /**
     * Casts the found view to EditText, so an id that names any other kind of view throws
     * ClassCastException.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void loginWithEmail() throws Exception {
        // The account must exist before the last login attempt can succeed; its id is kept so the
        // test can check it against the id Prefs stores after login.
        String userId = register("login@example.com", "password1").getUserID();
        LoginWithEmailActivity activity = Robolectric.buildActivity(LoginWithEmailActivity.class).setup().get();
        // A malformed address is caught on the screen itself, and the error shows on the
        // TextInputLayout that wraps the field rather than on the EditText.
        type(activity, R.id.et_email, "not-an-email");
        type(activity, R.id.et_password, "password1");
        tap(activity.findViewById(R.id.btn_login));
        assertEquals(activity.getString(R.string.error_invalid_email), ((TextInputLayout) activity.findViewById(R.id.til_email)).getError());

        type(activity, R.id.et_email, "login@example.com");
        type(activity, R.id.et_password, "wrong-one");
        // A well-formed address with the wrong password reaches the backend, so the test waits for
        // the screen's toast and then checks that the login flag is still false.
        tap(activity.findViewById(R.id.btn_login));
        await(() -> "كلمة المرور غير صحيحة".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Prefs.getInstance(context()).getLogin());

        // Only the password is retyped; the address typed in the step before is still in its
        // field.
        type(activity, R.id.et_password, "password1");
        tap(activity.findViewById(R.id.btn_login));
        await(() -> Prefs.getInstance(context()).getLogin());
        assertEquals(userId, Prefs.getInstance(context()).getUserID());
        assertEquals(HomeActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void facebookLoginRegistersWithTheBackendAndCancelIsReported() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(activity.findViewById(R.id.login_facebook));
        // The Facebook button starts an activity for a result, and the test answers that request
        // itself, first with a cancel and then with a profile.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        // A cancel with no data is reported only by a toast; the flag is not checked here.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals("canceled", ShadowToast.getTextOfLatestToast());

        tap(activity.findViewById(R.id.login_facebook));
        login = shadowOf(activity).getNextStartedActivityForResult();
        // The extras use the keys the screen reads for the profile, with the birthday written as
        // month, day, year.
        Intent account = new Intent().putExtra("id", "fb-77").putExtra("first_name", "ليلى").putExtra("last_name", "حسن")
                .putExtra("email", "laila@example.com").putExtra("birthday", "05/20/1990").putExtra("gender", "female");
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, account);
        await(() -> Prefs.getInstance(context()).getLogin());
        assertEquals(HomeActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void googleLoginAndSkip() {
        // The extra_can_skip flag lets the screen be skipped; the same intent builds the second
        // instance at the end of the test.
        Intent intent = new Intent(context(), LoginActivity.class).putExtra("extra_can_skip", true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        tap(activity.findViewById(R.id.login_gmail));
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // Tapping the Gmail button must start an intent whose action is the Google sign-in action.
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.intent.getAction());
        Intent account = new Intent().putExtra("id", "g-5").putExtra("given_name", "منى")
                .putExtra("family_name", "علي").putExtra("email", "mona@example.com");
        // A sign-in that gave no account is reported, and nothing is sent.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertEquals(false, Prefs.getInstance(context()).getLogin());
        tap(activity.findViewById(R.id.login_gmail));
        signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, account);
        await(() -> Prefs.getInstance(context()).getLogin());
        assertEquals(HomeActivity.class.getName(), nextScreen(activity));

        // A fresh instance is built because the first one has already moved on to Home; here skip
        // opens Home without any sign-in.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        tap(again.findViewById(R.id.tv_skip));
        assertEquals(HomeActivity.class.getName(), nextScreen(again));
    }

    @Test
    public void forgottenPassword() throws Exception {
        register("forgot@example.com", "password1");
        ForgotPassword activity = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        // An address without a domain fails the local check before anything is sent.
        type(activity, R.id.et_email, "forgot@");
        tap(activity.findViewById(R.id.btn_submit));
        assertEquals(activity.getString(R.string.error_invalid_email), ((TextInputLayout) activity.findViewById(R.id.til_email)).getError());
        // A well-formed address that was never registered is rejected by the backend and reported
        // in a toast.
        type(activity, R.id.et_email, "nobody@example.com");
        tap(activity.findViewById(R.id.btn_submit));
        await(() -> "البريد الإلكتروني غير مسجل".equals(ShadowToast.getTextOfLatestToast()));
        type(activity, R.id.et_email, "forgot@example.com");
        tap(activity.findViewById(R.id.btn_submit));
        // For a registered address the screen finishes itself, so the test waits for isFinishing.
        await(activity::isFinishing);
    }

    @Test
    public void registerSheetsCloseWhenTheScreenIsRecreated() {
        // The controller is kept, not only the activity, because recreate needs the controller.
        org.robolectric.android.controller.ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
        // Each of these three views opens a bottom sheet, and the screen is re-created while that
        // sheet is open; apart from the helpers' own checks, the test passes as long as nothing
        // throws.
        for (int opener : new int[]{R.id.country, R.id.et_gender, R.id.tv_code}) {
            tap(screen.get().findViewById(opener));
            sheet(screen.get());
            recreate(screen);
        }
    }

    @Test
    public void registerWithPickersAndAvatar() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // An empty form is turned away with the required-field toast.
        tap(activity.findViewById(R.id.register));
        assertEquals(activity.getString(R.string.error_field_required), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.name, "هدى");
        type(activity, R.id.last_name, "سالم");
        type(activity, R.id.email, "huda@example.com");
        type(activity, R.id.password, "password1");
        tap(activity.findViewById(R.id.country));
        Dialog countries = sheet(activity);
        // Row 6 of the country list is the row whose label is checked next.
        tapRow(countries.findViewById(R.id.rv_countries), 6);
        assertEquals("مصر", ((TextView) activity.findViewById(R.id.country)).getText().toString());
        tap(activity.findViewById(R.id.et_gender));
        // The gender sheet reuses the rv_countries list id; row 1 is the female option.
        tapRow(sheet(activity).findViewById(R.id.rv_countries), 1);
        assertEquals(activity.getString(R.string.female), ((TextView) activity.findViewById(R.id.et_gender)).getText().toString());

        // The image tap opens a sheet for picking a source; tv_avatar opens the avatar grid, and
        // tv_show confirms the avatar in row 2.
        tap(activity.findViewById(R.id.iv_image));
        tap(sheet(activity).findViewById(R.id.tv_avatar));
        Dialog avatars = sheet(activity);
        tapRow(avatars.findViewById(R.id.rv_avatars), 2);
        tap(avatars.findViewById(R.id.tv_show));

        // Once every field is filled and an avatar is chosen, register logs the user in and opens
        // Home.
        tap(activity.findViewById(R.id.register));
        await(() -> Prefs.getInstance(context()).getLogin());
        assertEquals(HomeActivity.class.getName(), nextScreen(activity));
    }
}
