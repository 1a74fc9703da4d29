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
import static org.robolectric.Shadows.shadowOf;

public class ScheduleTest extends AppTestBase {
    private String userId;

    private static String day(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(calendar.getTime());
    }

    private int scheduled(String date) {
        try {
            return get("getRecipeCalendar?userID=" + userId + "&date=" + date).get("totalNumberOfRow").getAsInt();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void select(ScheduleActivity activity, Calendar date) {
        tapDay(activity.findViewById(R.id.calendarView), date);
    }

    @Test
    public void scheduleOfTheMonthByDay() throws Exception {
        userId = signIn("schedule@example.com", "password1").getUserID();
        Calendar today = Calendar.getInstance();
        Calendar otherDay = (Calendar) today.clone();
        otherDay.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        Calendar nextMonth = (Calendar) today.clone();
        nextMonth.add(Calendar.MONTH, 1);
        post("addRecipetoCalendar", "userID", userId, "recipeID", "100", "date", day(today));
        post("addRecipetoCalendar", "userID", userId, "recipeID", "101", "date", day(today));
        post("addRecipetoCalendar", "userID", userId, "recipeID", "102", "date", day(otherDay));
        post("addRecipetoCalendar", "userID", userId, "recipeID", "103", "date", day(nextMonth));

        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.calendar_recipe_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        select(activity, otherDay);
        assertEquals(1, list.getAdapter().getItemCount());
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.calendar_recipe_title));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecipeDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("102", opened.getStringExtra("recipeID"));

        select(activity, nextMonth);
        await(() -> list.getAdapter().getItemCount() == 1);

        select(activity, today);
        await(() -> list.getAdapter().getItemCount() == 2);
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete));
        confirmLatestDialog();
        await(() -> scheduled(day(today)) == 2);

        tap(activity.findViewById(R.id.iv_more));
        tap(sheet(activity).findViewById(R.id.tv_clear_day));
        await(() -> scheduled(day(today)) == 1);
        tap(activity.findViewById(R.id.iv_more));
        tap(sheet(activity).findViewById(R.id.tv_clear_all));
        await(() -> scheduled(day(today)) == 0 && scheduled(day(nextMonth)) == 0);
    }

    @Test
    public void suggestedRecipeAddedOnTheDay() throws Exception {
        userId = signIn("suggest@example.com", "password1").getUserID();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (String[] c : new String[][]{{"1", "حلويات"}, {"2", "أطباق رئيسية"}}) {
            Category category = new Category();
            category.setId(c[0]);
            category.setTitle(c[1]);
            realm.insertOrUpdate(category);
        }
        realm.commitTransaction();
        Intent intent = new Intent(context(), SuggestRecipesActivity.class)
                .putExtra("extra_date", "2026-12-30").putExtra("extra_formatted_date", "30 ديسمبر 2026");
        SuggestRecipesActivity activity = Robolectric.buildActivity(SuggestRecipesActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_content);
        int liked = activity.likedCategories.indexOf(realm.where(Category.class).equalTo("id", "2").findFirst());
        await(() -> list.findViewHolderForAdapterPosition(liked) != null);
        tap(list.findViewHolderForAdapterPosition(liked).itemView.findViewById(R.id.tv_category));
        tap(activity.findViewById(R.id.tv_next));
        tap(activity.findViewById(R.id.tv_next));
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        com.google.gson.JsonObject day = get("getRecipeCalendar?userID=" + userId + "&date=2026-12-30")
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("2026-12-30", day.get("calendar_date").getAsString());
    }
}
