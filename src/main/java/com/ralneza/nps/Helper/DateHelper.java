/*
 * Converts between epoch milliseconds and text in one fixed pattern in the device's default time
 * zone, and formats durations. The to-text methods all go through covertMsToString, so every
 * string they produce parses back with covertStringToMs.
 */
package com.ralneza.nps.Helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text in one format, the one of AlarmManagerHelper.DEFAULT_FACTORY_DATE, so that a
 * string written here reads back.
 */
public class DateHelper {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String covertMsToString(long ms) {
        // A new formatter is made on each call because SimpleDateFormat holds mutable state and is
        // not thread-safe. The default time zone applies, so text only round-trips within the same
        // zone.
        return new SimpleDateFormat(FORMAT, Locale.US).format(new Date(ms));
    }

    /**
     * Unparsable text gives 0.
     */
    public static long covertStringToMs(String time) {
        try {
            // Parsing is lenient by default, so out-of-range fields roll over into the next unit
            // instead of failing.
            return new SimpleDateFormat(FORMAT, Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getStringFromCalendar(Calendar calendar) {
        return covertMsToString(calendar.getTimeInMillis());
    }

    public static String getCurrentTimeStandard() {
        return covertMsToString(System.currentTimeMillis());
    }

    /**
     * A duration as days and time of day, e.g. 90,061,000 ms gives "1d 01:01:01".
     */
    public static String convertToFormatElapsedTime(long ms) {
        long seconds = ms / 1000;
        // Days are not wrapped, so 100 days gives "100d 00:00:00". Any sub-second remainder is
        // dropped by the integer division.
        return String.format(Locale.US, "%dd %02d:%02d:%02d", seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60);
    }
}
