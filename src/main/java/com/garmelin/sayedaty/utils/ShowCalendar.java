package com.garmelin.sayedaty.utils;

import android.app.Activity;
import android.app.DatePickerDialog;

import java.util.Calendar;
import java.util.Locale;

/**
 * Shows a date picker as soon as it is created, and hands on the picked date as yyyy-MM-dd.
 */
public abstract class ShowCalendar {

    public ShowCalendar(Activity activity) {
        Calendar today = Calendar.getInstance();
        new DatePickerDialog(activity, (view, year, month, day) ->
                updateLabel(String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month + 1, day)),
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
    }

    public abstract void updateLabel(String label);
}
