/*
 * Turns epoch-millisecond timestamps into text, to the second or to the millisecond. It loads the
 * time into one shared static Calendar, then formats it with one of two shared pattern formatters
 * or with one the caller supplies.
 */
package com.tormetix.rnadk;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateFormatter {

    /**
     * Both patterns are numeric only, so Locale.CHINA does not change the text produced. The
     * second-precision pattern also names the log file in FileLogger.
     */
    private static DateFormat secondFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private static DateFormat millisecondFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
    private static Calendar calendar = Calendar.getInstance();

    public static String formatTime(long timestamp) {
        return formatTimeWith(timestamp, secondFormat);
    }

    public static String formatTimeWith(long timestamp, DateFormat dateFormat) {
        // Every call first moves the one shared calendar, so all callers and both format helpers
        // share this state.
        calendar.setTimeInMillis(timestamp);
        return dateFormat.format(calendar.getTime());
    }

    public static String formatTimeMillis(long timestamp) {
        return formatTimeWith(timestamp, millisecondFormat);
    }
}
