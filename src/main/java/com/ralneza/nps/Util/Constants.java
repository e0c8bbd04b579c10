/*
 * Holds the shared intent action strings, extra keys, a file name and millisecond durations used
 * across the package.
 */
package com.ralneza.nps.Util;

public class Constants {
    public static String TAG_PREFIX = "[NPS] ";
    /**
     * Each action string carries the package name as a prefix, which keeps it apart from other
     * apps' actions.
     */
    public static String INTENT_NPSCheck = "com.ralneza.nps.NPSCheck";
    public static String INTENT_NPSRetry = "com.ralneza.nps.NPSRetry";
    public static String INTENT_LAUNCH_NPS = "com.ralneza.nps.LAUNCH_NPS";
    public static String INTENT_LAUNCH_MAIN_PAGE = "com.ralneza.nps.LAUNCH_MAIN_PAGE";
    public static String INTENT_LAUNCH_MAIN_SURVEY = "com.ralneza.nps.LAUNCH_MAIN_SURVEY";
    public static final String INTENT_START_BACKGROUND_SERVICE = "com.ralneza.nps.START_BACKGROUND_SERVICE";
    public static final String FILE_CAIVS_BBSYS_CHECK_TXT = "CaivsBBSYSCheck.txt";

    /**
     * The product is computed in int before widening to long; 3,600,000 fits, and DAY_MS
     * multiplies as long, giving 86,400,000.
     */
    public static final long HOUR_MS = 1000 * 60 * 60;
    public static final long DAY_MS = HOUR_MS * 24;
    public static final long MINUTE_MS = 1000 * 60;

    //debug flag
    public static final String INTENT_NPS_TEST_ALLOW_LOG_LEVEL = "NPS_TEST_ALLOW_LOG_LEVEL";
    public static final String INTENT_NPS_FAKE_ELAPSE_DAYS = "NPS_FAKE_ELAPSE_DAYS";
    public static final String INTENT_NPS_FAKE_ELAPSE_HOURS = "NPS_FAKE_ELAPSE_HOURS";
    public static final String INTENT_NPS_PRINT_INFO = "NPS_PRINT_INFO";
}
