/*
 * The calendar library calls shouldDecorate for each day and applies decorate only to the days
 * that pass. One Calendar is reused to read the weekday, and one drawable is shared by every
 * decorated day.
 */
package com.garmelin.sayedaty.decorators;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;

/**
 * Highlights Saturdays and Sundays.
 */
public class HighlightWeekends implements DayViewDecorator {

    /**
     * The first two hex digits are alpha, so the highlight is translucent and the day number stays
     * readable.
     */
    private static final int color = Color.parseColor("#228BC34A");
    private final Calendar calendar;

    private final Drawable highlightDrawable;

    public HighlightWeekends() {
        calendar = Calendar.getInstance();
        highlightDrawable = new ColorDrawable(color);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // The shared Calendar is overwritten on every call, so the answer depends only on the day
        // passed in.
        day.copyTo(calendar);
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        return weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY;
    }

    @Override
    public void decorate(DayViewFacade view) {
        // The same drawable instance is given to every weekend day, so changing it changes all of
        // them.
        view.setBackgroundDrawable(highlightDrawable);
    }
}
