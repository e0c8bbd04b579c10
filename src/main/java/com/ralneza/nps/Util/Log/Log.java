/*
 * Wraps android.util.Log with a level gate read from SharedPreferencesHelper on every call, so a
 * change to the stored level applies at once.
 */
package com.ralneza.nps.Util.Log;

import android.content.Context;

import com.ralneza.nps.Helper.SharedPreferencesHelper;
import com.ralneza.nps.Util.AndroidContext;

/**
 * Logs through android.util.Log at the levels the stored allowed level lets through (DEBUG by
 * default). Private data goes through printPrivacyLog, which logs only at VERBOSE.
 */
public class Log {

    public static boolean isAllowed(int level) {
        Context context = AndroidContext.instance().get();
        int allowLevel = context == null ? android.util.Log.DEBUG : SharedPreferencesHelper.getInstance(context).getAllowLogLevel();
        // Android's levels rise from VERBOSE to ERROR. A stored ERROR lets only e through, while
        // DEBUG lets everything through except printPrivacyLog.
        return level >= allowLevel;
    }

    public static void d(String tag, String msg) {
        if (isAllowed(android.util.Log.DEBUG)) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isAllowed(android.util.Log.INFO)) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isAllowed(android.util.Log.ERROR)) {
            android.util.Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isAllowed(android.util.Log.ERROR)) {
            android.util.Log.e(tag, msg, tr);
        }
    }

    public static void printPrivacyLog(String tag, String msg) {
        if (isAllowed(android.util.Log.VERBOSE)) {
            android.util.Log.v(tag, msg);
        }
    }
}
