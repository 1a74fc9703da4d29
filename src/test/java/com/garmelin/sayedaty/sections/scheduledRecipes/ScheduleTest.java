/*
 * Robolectric tests for the scheduled-recipes screens. Each test signs a user in, seeds calendar
 * entries in the backend with post(...), opens ScheduleActivity or SuggestRecipesActivity, and
 * drives the calendar, list rows and option sheet by taps. Results are checked both in the list
 * adapter and in backend counts read back with get(...). Backend dates come from day(...), and
 * userId must be set at the start of each test before scheduled(...) uses it. Expectations that
 * follow asynchronous loading are wrapped in await(...) rather than asserted right after a tap.
 */
package com.garmelin.sayedaty.sections.scheduledRecipes;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.garmelin.sayedaty.AppTestBase;
import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.models.Category;
import com.garmelin.sayedaty.sections.recipeDetails.RecipeDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScheduleTest extends AppTestBase {
    /**
     * Set by each test from the signed-in user; scheduled(...) puts it into its query, so it must
     * be assigned before that helper runs.
     */
    private String userId;

    /**
     * Formats the calendar's instant as year-month-day with English digits, so the date sent to
     * the backend does not depend on the default locale.
     */
    private static String day(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(calendar.getTime());
    }

    /**
     * Reads totalNumberOfRow from getRecipeCalendar for the date, and any failure becomes an
     * AssertionError so a backend error fails the test. The first test's numbers treat this count
     * as covering the date's whole month: today's two entries plus otherDay's one make three, and
     * one delete leaves two.
     */
    private int scheduled(String date) {
        try {
            return get("getRecipeCalendar?userID=" + userId + "&date=" + date).get("totalNumberOfRow").getAsInt();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Taps the date's cell on the calendarView widget; the tests then expect the list to show that
     * day's entries.
     */
    private static void select(ScheduleActivity activity, Calendar date) {
        tapDay(activity.findViewById(R.id.calendarView), date);
    }

    @Test
    public void scheduleOfTheMonthByDay() throws Exception {
        userId = signIn("schedule@example.com", "password1").getUserID();
        Calendar today = Calendar.getInstance();
        Calendar otherDay = (Calendar) today.clone();
        // Picks another day in the same month: the 1st, or the 2nd when today is the 1st, so it
        // never equals today. For example, today being the 15th gives the 1st.
        otherDay.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        Calendar nextMonth = (Calendar) today.clone();
        // Calendar.add moves into the next month and clamps the day when that month is shorter, so
        // the 31st becomes that month's last day.
        nextMonth.add(Calendar.MONTH, 1);
        // Seeds four entries: two today, one on otherDay in this month, and one next month, so
        // each selection below has its own expected count.
        post("addRecipetoCalendar", "userID", userId, "recipeID", "100", "date", day(today));
        post("addRecipetoCalendar", "userID", userId, "recipeID", "101", "date", day(today));
        post("addRecipetoCalendar", "userID", userId, "recipeID", "102", "date", day(otherDay));
        post("addRecipetoCalendar", "userID", userId, "recipeID", "103", "date", day(nextMonth));

        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.calendar_recipe_list);
        // The screen opens on today, so its two entries are expected once the adapter is set.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        // otherDay lies in the month already shown, so its single entry is asserted at once
        // without waiting. Tapping its title must open RecipeDetailsActivity with recipeID 102.
        select(activity, otherDay);
        assertEquals(1, list.getAdapter().getItemCount());
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.calendar_recipe_title));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecipeDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("102", opened.getStringExtra("recipeID"));

        // Next month's one entry is awaited rather than asserted at once, unlike the same-month
        // selection above.
        select(activity, nextMonth);
        await(() -> list.getAdapter().getItemCount() == 1);

        select(activity, today);
        await(() -> list.getAdapter().getItemCount() == 2);
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        // Deleting one of today's two entries and confirming the dialog drops the month's count
        // from three to two.
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete));
        confirmLatestDialog();
        await(() -> scheduled(day(today)) == 2);

        // Clear day removes today's remaining entry, leaving otherDay's one in the month. Clear
        // all is then expected to empty both this month and next month.
        tap(activity.findViewById(R.id.iv_more));
        tap(sheet(activity).findViewById(R.id.tv_clear_day));
        await(() -> scheduled(day(today)) == 1);
        tap(activity.findViewById(R.id.iv_more));
        tap(sheet(activity).findViewById(R.id.tv_clear_all));
        await(() -> scheduled(day(today)) == 0 && scheduled(day(nextMonth)) == 0);
    }

    /** Whether the calendar marks the date's day as one with scheduled recipes. */
    private static boolean marked(ScheduleActivity activity, Calendar date) {
        com.prolificinteractive.materialcalendarview.MaterialCalendarView calendar = activity.findViewById(R.id.calendarView);
        // Moves the calendar to the date's month without animation, then runs the main looper so
        // that month's day cells are laid out before they are searched.
        calendar.setCurrentDate(com.prolificinteractive.materialcalendarview.CalendarDay.from(date), false);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        String number = String.valueOf(date.get(Calendar.DAY_OF_MONTH));
        // Breadth-first walk over the calendar's view tree using a queue. ViewGroups queue their
        // children, and only a leaf whose class is named DayView, that is visible on screen and
        // whose text is the day number, is examined.
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>(java.util.List.of(calendar));
        while (!views.isEmpty()) {
            android.view.View view = views.poll();
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) views.add(((android.view.ViewGroup) view).getChildAt(i));
            } else if (view.getClass().getSimpleName().equals("DayView") && view.getGlobalVisibleRect(new android.graphics.Rect())
                    && number.equals(((android.widget.TextView) view).getText().toString())) {
                CharSequence text = ((android.widget.TextView) view).getText();
                // The day counts as marked only when its text is a Spanned carrying at least one
                // DotSpan; plain text means unmarked.
                return text instanceof android.text.Spanned && ((android.text.Spanned) text).getSpans(0, text.length(),
                        com.prolificinteractive.materialcalendarview.spans.DotSpan.class).length > 0;
            }
        }
        // Reached when no visible cell shows that number, which fails the test.
        throw new AssertionError("day " + number + " is not shown");
    }

    @Test
    public void otherYearsAndFailedMonthsAreFetchedAndMarked() throws Exception {
        userId = signIn("years@example.com", "password1").getUserID();
        // Same month, one year ahead, so the screen must tell months apart by year as well as by
        // month.
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        Calendar monthAfter = Calendar.getInstance();
        monthAfter.add(Calendar.MONTH, 1);
        post("addRecipetoCalendar", "userID", userId, "recipeID", "100", "date", day(nextYear));
        org.robolectric.android.controller.ActivityController<ScheduleActivity> screen = Robolectric.buildActivity(ScheduleActivity.class).setup();
        ScheduleActivity activity = screen.get();
        RecyclerView list = activity.findViewById(R.id.calendar_recipe_list);
        await(() -> list.getAdapter() != null);

        // The same month of the next year is its own month: fetched, listed and marked.
        select(activity, nextYear);
        await(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(marked(activity, nextYear));

        // A month whose fetch failed is fetched again on the next tap.
        backend.stop();
        select(activity, monthAfter);
        await(() -> activity.getString(R.string.internet_connection).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // After backUp() and signing in again, the entry is posted and the same month is tapped
        // once more. The test expects that tap to fetch again and mark the day, so a failed month
        // must not stay recorded as loaded.
        backUp();
        userId = signIn("years@example.com", "password1").getUserID();
        post("addRecipetoCalendar", "userID", userId, "recipeID", "101", "date", day(monthAfter));
        select(activity, monthAfter);
        await(() -> marked(activity, monthAfter));
        assertEquals(1, list.getAdapter().getItemCount());

        // Cleared, the day is no longer marked.
        tap(activity.findViewById(R.id.iv_more));
        tap(sheet(activity).findViewById(R.id.tv_clear_all));
        await(() -> scheduled(day(monthAfter)) == 0);
        await(() -> !marked(activity, monthAfter));

        // The sheet closes when the screen is re-created.
        tap(activity.findViewById(R.id.iv_more));
        // sheet(...) is called so the sheet is shown before recreate(screen).
        sheet(activity);
        recreate(screen);
    }

    @Test
    public void suggestedRecipeAddedOnTheDay() throws Exception {
        userId = signIn("suggest@example.com", "password1").getUserID();
        // Two categories are stored in the default Realm so the suggest screen has liked
        // categories to list.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (String[] c : new String[][]{{"1", "حلويات"}, {"2", "أطباق رئيسية"}}) {
            Category category = new Category();
            category.setId(c[0]);
            category.setTitle(c[1]);
            realm.insertOrUpdate(category);
        }
        realm.commitTransaction();
        // Both the raw date and its display form are passed as extras; the date later read back
        // from the backend must equal extra_date.
        Intent intent = new Intent(context(), SuggestRecipesActivity.class)
                .putExtra("extra_date", "2026-12-30").putExtra("extra_formatted_date", "30 ديسمبر 2026");
        SuggestRecipesActivity activity = Robolectric.buildActivity(SuggestRecipesActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_content);
        // The row position of category 2 is taken from the activity's own likedCategories list, so
        // the tap lands on that category's row.
        int liked = activity.likedCategories.indexOf(realm.where(Category.class).equalTo("id", "2").findFirst());
        await(() -> list.findViewHolderForAdapterPosition(liked) != null);
        tap(list.findViewHolderForAdapterPosition(liked).itemView.findViewById(R.id.tv_category));
        // Next is tapped twice; the screen is then expected to finish with RESULT_OK and the
        // backend to hold an entry on the requested date.
        tap(activity.findViewById(R.id.tv_next));
        tap(activity.findViewById(R.id.tv_next));
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        com.google.gson.JsonObject day = get("getRecipeCalendar?userID=" + userId + "&date=2026-12-30")
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("2026-12-30", day.get("calendar_date").getAsString());
    }
}
