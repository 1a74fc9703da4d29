package com.garmelin.sayedaty;

import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import com.garmelin.sayedaty.local.Prefs;
import com.garmelin.sayedaty.models.User;
import com.garmelin.sayedaty.utils.Methods;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import backend.BackendServer;
import io.realm.Realm;

/** Runs each test against a fresh backend replacement on this machine and a fresh app state. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    protected static final String BASE = "http://127.0.0.1:" + BackendServer.PORT + "/api/";
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(BackendServer.PORT);
        java.lang.reflect.Field instance = Prefs.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        // What Picasso's provider does when a device starts the app; Robolectric does not create it.
        java.lang.reflect.Field picassoContext = com.squareup.picasso.PicassoProvider.class.getDeclaredField("context");
        picassoContext.setAccessible(true);
        picassoContext.set(null, context());
        java.lang.reflect.Field picasso = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        // A device's shared storage has its DCIM folder, where the app writes pictures to upload.
        android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM).mkdirs();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers a user with the backend, as the register screen would, and signs the app in as that user. */
    protected User signIn(String email, String password) throws Exception {
        User user = register(email, password);
        Prefs.getInstance(context()).setUserID(user.getUserID());
        Prefs.getInstance(context()).setLogin(true);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(user);
        realm.commitTransaction();
        return user;
    }

    /** Registers a user with the backend, as the register screen would. */
    protected static User register(String email, String password) throws Exception {
        return new Gson().fromJson(post("register_user", "firstname", "سارة", "lastname", "أحمد", "email", email,
                "password", Methods.md5(password), "registered_by", "android"), User.class);
    }

    /** Sends a form to the backend, as another screen of the app would have, and returns its JSON answer. */
    protected static JsonObject post(String endpoint, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(enc(pairs[i + 1]));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + endpoint).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Confirms the dialog the screen shows last (the framework's or AppCompat's). */
    protected static void confirmLatestDialog() {
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.Button yes = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        tap(yes);
        ShadowLooper.idleMainLooper();
    }

    /** Sends a GET to the backend and returns its JSON answer, to check what the app stored there. */
    protected static JsonObject get(String endpoint) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + endpoint).openConnection();
        return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String enc(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    /** Fills the keyword cache (categories, chefs, cuisines), as the app's keyword service does. */
    protected static void cacheKeywords() {
        org.robolectric.Robolectric.buildService(com.garmelin.sayedaty.services.UpdateKeywords.class).create().startCommand(0, 1);
        await(() -> Realm.getDefaultInstance().where(com.garmelin.sayedaty.models.Category.class).findAll().size() == 8);
    }

    /** Recipe rows of a list of recipes (the banner rows left out). */
    protected static int recipeRows(androidx.recyclerview.widget.RecyclerView list) {
        int rows = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) if (list.getAdapter().getItemViewType(i) == 0) rows++;
        return rows;
    }

    /** Scrolls the list down page by page, as a reader would, until it holds all the recipe rows the backend counts. */
    protected static void pageToEnd(androidx.recyclerview.widget.RecyclerView list, String endpoint) throws Exception {
        int total = get(endpoint + "&limit=100&offset=0").get("totalNumberOfRow").getAsInt();
        while (recipeRows(list) < total) {
            int before = recipeRows(list);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            await(() -> recipeRows(list) > before);
        }
        assertEquals(total, recipeRows(list));
    }

    /** Starts the backend again after a test stopped it, with its seed data only. */
    protected void backUp() throws Exception {
        backend = BackendServer.start(BackendServer.PORT);
    }

    /** Scrolls the list to its end while the backend is down, so that page fails, then brings the backend back. */
    protected void failNextPage(androidx.recyclerview.widget.RecyclerView list) throws Exception {
        backend.stop();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        await(() -> context().getString(R.string.internet_connection).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        backUp();
        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
    }

    /** Re-creates the screen, as a rotation does, and checks that no sheet is left on it. */
    protected static <T extends androidx.fragment.app.FragmentActivity> T recreate(org.robolectric.android.controller.ActivityController<T> screen) {
        screen.recreate();
        ShadowLooper.idleMainLooper();
        for (androidx.fragment.app.Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof androidx.fragment.app.DialogFragment) throw new AssertionError(f + " is still on the screen");
        }
        return screen.get();
    }

    /** The class of the next screen the activity started. */
    protected static String nextScreen(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The dialog of the bottom sheet (or other dialog fragment) that the activity shows, once it shows. */
    protected static android.app.Dialog sheet(androidx.fragment.app.FragmentActivity activity) {
        androidx.fragment.app.DialogFragment[] found = new androidx.fragment.app.DialogFragment[1];
        ShadowLooper.idleMainLooper();
        await(() -> {
            java.util.ArrayDeque<androidx.fragment.app.Fragment> fragments =
                    new java.util.ArrayDeque<>(activity.getSupportFragmentManager().getFragments());
            while (!fragments.isEmpty()) {
                androidx.fragment.app.Fragment f = fragments.poll();
                if (f instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) f).getDialog() != null
                        && ((androidx.fragment.app.DialogFragment) f).getDialog().isShowing()) {
                    found[0] = (androidx.fragment.app.DialogFragment) f;
                }
                if (f.isAdded()) fragments.addAll(f.getChildFragmentManager().getFragments());
            }
            return found[0] != null;
        });
        return found[0].getDialog();
    }

    /** Taps the row at the position of the list. */
    protected static void tapRow(androidx.recyclerview.widget.RecyclerView list, int position) {
        list.scrollToPosition(position);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        tap(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /**
     * Taps the control as a user would, scrolling to it first where it lies in a scrolling view; fails when the
     * control is hidden, has no size or lies outside its window.
     */
    protected static void tap(android.view.View control) {
        ShadowLooper.idleMainLooper();
        String name = control.getId() == android.view.View.NO_ID ? control.toString() : control.getResources().getResourceEntryName(control.getId());
        if (!control.isShown()) throw new AssertionError(name + " is not shown");
        if (control.getWidth() == 0 || control.getHeight() == 0) throw new AssertionError(name + " has no size");
        // Scrolling may collapse an app bar, which may then show a bar of its own; a second scroll settles on the control.
        for (int i = 0; i < 2; i++) {
            control.requestRectangleOnScreen(new android.graphics.Rect(0, 0, control.getWidth(), control.getHeight()), true);
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        android.graphics.Rect visible = new android.graphics.Rect();
        if (!control.getGlobalVisibleRect(visible) || visible.height() < Math.min(control.getHeight(), 8)) {
            throw new AssertionError(name + " lies outside the window");
        }
        control.performClick();
    }

    /** Turns the calendar to the date's month, as its arrows do, and taps the date's day. */
    protected static void tapDay(com.prolificinteractive.materialcalendarview.MaterialCalendarView calendar, java.util.Calendar date) {
        calendar.setCurrentDate(com.prolificinteractive.materialcalendarview.CalendarDay.from(date), false);
        ShadowLooper.idleMainLooper();
        String number = String.valueOf(date.get(java.util.Calendar.DAY_OF_MONTH));
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>(java.util.List.of(calendar));
        while (!views.isEmpty()) {
            android.view.View view = views.poll();
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) views.add(((android.view.ViewGroup) view).getChildAt(i));
            } else if (view.getClass().getSimpleName().equals("DayView") && number.equals(((android.widget.TextView) view).getText().toString())
                    && view.getGlobalVisibleRect(new android.graphics.Rect())) {
                tap(view);
                return;
            }
        }
        throw new AssertionError("day " + number + " is not shown");
    }

    /** Runs the main looper until the condition holds, as answers from the backend arrive. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
