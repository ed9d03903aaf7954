/*
 * Time helpers for the current instant and for day boundaries in the device's default time zone.
 * formatDate builds a new SimpleDateFormat on each call, so no instance of that thread-unsafe
 * class is shared.
 */
package com.quadavan.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    private DateUtils() {
    }

    public static Long currentTime() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * The day label of the inbox groups, e.g. "05 Mar 2024".
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date);
    }

    public static long getStartOfTodayMillis() {
        Calendar calendar = Calendar.getInstance();
        // Clearing hour through millisecond of the current local time leaves local midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getStartOfYesterdayMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getStartOfTodayMillis());
        // Stepping back one calendar day instead of 86,400,000 ms keeps midnight correct across a
        // daylight-saving change, when a day lasts 23 or 25 hours.
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        return calendar.getTimeInMillis();
    }
}
