/*
 * Robolectric tests for the chef tips list, which pages as it scrolls and opens a tip's details,
 * and for the cooking guide list, which opens the same details screen.
 */
package com.garmelin.sayedaty.sections.chefTips;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmelin.sayedaty.AppTestBase;
import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.sections.TipDetailsActivity;
import com.garmelin.sayedaty.sections.cookingGuide.CookingGuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TipsTest extends AppTestBase {

    @Test
    public void chefTipsPagedAndATipOpened() {
        ChefTipsActivity tips = Robolectric.buildActivity(ChefTipsActivity.class).setup().get();
        RecyclerView list = tips.findViewById(R.id.all_tips);
        // The first page must hold at least 10 tips; scrolling to the last row should load a
        // further page, which brings the count to 12 or more.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 10);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        await(() -> list.getAdapter().getItemCount() >= 12);

        tapRow(list, 0);
        // Robolectric only records the started intent, so the details screen is built from that
        // same intent.
        Intent opened = shadowOf(tips).getNextStartedActivity();
        assertTrue(opened.getBooleanExtra("is_tip", false));
        TipDetailsActivity details = Robolectric.buildActivity(TipDetailsActivity.class, opened).setup().get();
        assertEquals("احفظي الأعشاب طازجة أطول", ((TextView) details.findViewById(R.id.tip_title)).getText().toString());
        // The WebView's last loadDataWithBaseURL content must name the bundled Cairo font file and
        // contain the tip's text.
        String page = shadowOf((WebView) details.findViewById(R.id.tip_details_information)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("fonts/cairo_semibold.ttf") && page.contains("نصيحة عملية"));
        assertEquals(3, ((RecyclerView) details.findViewById(R.id.rv_related_recipes)).getAdapter().getItemCount());
    }

    @Test
    public void cookingGuideListed() {
        CookingGuideActivity guide = Robolectric.buildActivity(CookingGuideActivity.class).setup().get();
        RecyclerView list = guide.findViewById(R.id.all_tips);
        // The guide needs at least 8 rows before its first row is tapped.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 8);
        tapRow(list, 0);
        assertEquals(TipDetailsActivity.class.getName(), nextScreen(guide));
    }
}
