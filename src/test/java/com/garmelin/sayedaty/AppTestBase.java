package com.garmelin.sayedaty;

import android.content.Context;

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
        String form = "firstname=" + enc("سارة") + "&lastname=" + enc("أحمد") + "&email=" + enc(email)
                + "&password=" + Methods.md5(password) + "&registered_by=android";
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + "register_user").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        User user = new Gson().fromJson(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8), User.class);
        Prefs.getInstance(context()).setUserID(user.getUserID());
        Prefs.getInstance(context()).setLogin(true);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(user);
        realm.commitTransaction();
        return user;
    }

    /** Sends a GET to the backend and returns its JSON answer, to check what the app stored there. */
    protected static JsonObject get(String endpoint) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + endpoint).openConnection();
        return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String enc(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds, as answers from the backend arrive. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
