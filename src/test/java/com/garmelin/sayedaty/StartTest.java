/*
 * Two tests of the launch screen, each run on the base class's restarted backend and reset Prefs
 * singleton. The first follows a first run: the keyword cache must reach eight categories, one tap
 * on the video must open the tutorial exactly once even when the clip later ends, and a second
 * launch must refresh the recipe types without adding to them. The second marks the user as
 * returning and expects a tap to open home and finish the launch screen.
 */
package com.garmelin.sayedaty;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.garmelin.sayedaty.local.Prefs;
import com.garmelin.sayedaty.models.Category;
import com.garmelin.sayedaty.sections.HomeActivity;
import com.garmelin.sayedaty.sections.MainActivity;
import com.garmelin.sayedaty.sections.tutorial.TutorialActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void firstRunCachesKeywordsAndOpensTutorial() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Eight is the same count that cacheKeywords in the base class waits for.
        await(() -> Realm.getDefaultInstance().where(Category.class).findAll().size() == 8);
        View video = activity.findViewById(R.id.video_view);
        // A DOWN followed by an UP at (1,1) makes one full tap on the video.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        // getNextStartedActivity takes the started screen off the queue, so any further result
        // would mean a second screen was started.
        assertNull("one tap opens one screen", shadowOf(activity).getNextStartedActivity());
        // The clip may still reach its end afterwards: no second screen.
        shadowOf((android.widget.VideoView) video).getOnCompletionListener().onCompletion(null);
        assertNull("the tap and the clip's end open one screen", shadowOf(activity).getNextStartedActivity());
        // The next start refreshes the keywords in place: each recipe type once.
        Robolectric.buildActivity(MainActivity.class).setup();
        // A fixed 1.5 second wait, because a refresh that changes no count gives no condition to
        // wait on; await keeps the looper running in the meantime.
        long settled = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > settled);
        // Three recipe types after two launches shows the second load replaced rows in place
        // instead of adding copies.
        assertEquals(3, Realm.getDefaultInstance().where(com.garmelin.sayedaty.models.RecipeType.class).findAll().size());
    }

    @Test
    public void returningUserGoesHomeWhenNoAppOpenAdFills() {
        // Clearing the first-time flag sends the tap down the returning-user branch.
        Prefs.getInstance(context()).setFirstTime(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View video = activity.findViewById(R.id.video_view);
        // Only an UP is sent here, unlike the DOWN and UP pair of the first test.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(HomeActivity.class.getName(), nextScreen(activity));
        // isFinishing confirms the launch screen closed after starting home.
        assertTrue(activity.isFinishing());
    }
}
