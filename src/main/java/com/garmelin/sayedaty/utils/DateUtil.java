package com.garmelin.sayedaty.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Formats the server's dates (yyyy-MM-dd, with or without a time) for display; a date that does
 * not parse is shown as it came.
 */
public class DateUtil {

    public static String parseDate(String date) {
        return parseDate(date, "dd/MM/yyyy");
    }

    public static String parseDate(String date, String outputFormat) {
        if (date == null) return "";
        try {
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            return new SimpleDateFormat(outputFormat, Locale.ENGLISH).format(input.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
