/*
 * Robolectric tests that each drive one app entry point and check its effect. A new push token
 * should be registered with the backend, and an opened notification should start either the recipe
 * screen or the home screen. Starting the keyword service should refill the Realm category cache,
 * and the leanback launcher intent should resolve to the TV activity.
 */
package com.garmelin.sayedaty.services;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.garmelin.sayedaty.AppTestBase;
import com.garmelin.sayedaty.models.Category;
import com.garmelin.sayedaty.sections.HomeActivity;
import com.garmelin.sayedaty.sections.recipeDetails.RecipeDetailsActivity;
import com.garmelin.sayedaty.tv.TvLauncherActivity;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ServicesTest extends AppTestBase {

    @Test
    public void newPushTokenRegisteredWithTheNotificationServer() {
        // create() runs the service's onCreate before the token is delivered, as the platform
        // would.
        GetToken service = Robolectric.buildService(GetToken.class).create().get();
        service.onNewToken("token-123");
        // The test polls with await instead of asserting once, so a registration that completes
        // later still passes.
        await(() -> backend.hasDevice("token-123"));
    }

    @Test
    public void openedNotificationOpensItsRecipeOrHome() throws Exception {
        OneSignal.notificationReceived(context());
        OneSignal.notificationOpened(new JSONObject().put("recipeID", "104"));
        // getNextStartedActivity removes the oldest recorded intent, so the later call sees only
        // the intent started by the second open.
        Intent recipe = shadowOf((android.app.Application) context()).getNextStartedActivity();
        assertEquals(RecipeDetailsActivity.class.getName(), recipe.getComponent().getClassName());
        assertEquals("104", recipe.getStringExtra("recipeID"));
        // A payload without recipeID should fall back to the home screen.
        OneSignal.notificationOpened(new JSONObject().put("campaign", "ramadan"));
        assertEquals(HomeActivity.class.getName(),
                shadowOf((android.app.Application) context()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void keywordsServiceRefreshesTheCache() {
        // startCommand(0, 1) hands onStartCommand flags 0 and start id 1.
        Robolectric.buildService(UpdateKeywords.class).create().startCommand(0, 1);
        // Passes only once the Category table holds exactly 8 rows.
        await(() -> Realm.getDefaultInstance().where(Category.class).findAll().size() == 8);
    }

    @Test
    public void tvLauncherOpensTheTvScreen() {
        // setPackage limits resolution to this app's own activities, so the first match must be
        // its leanback entry.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setPackage(context().getPackageName());
        List<ResolveInfo> found = context().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(TvLauncherActivity.class.getName(), found.get(0).activityInfo.name);
        // setup() takes the activity through create, start and resume, and the test fails if any
        // of them throws.
        Robolectric.buildActivity(TvLauncherActivity.class).setup();
    }
}
