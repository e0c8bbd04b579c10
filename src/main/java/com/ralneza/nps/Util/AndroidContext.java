/*
 * One lazily created holder of a Context that any code can read without having its own.
 */
package com.ralneza.nps.Util;

import android.content.Context;

/**
 * Holds the application context for code that has none of its own. NpsApplication sets it.
 */
public class AndroidContext {
    private static AndroidContext androidContext;
    private Context mContext;

    public static void initialize(Context context) {
        instance().mContext = context;
    }

    public static AndroidContext instance() {
        if (androidContext == null) {
            androidContext = new AndroidContext();
        }
        return androidContext;
    }

    /**
     * Returns null until initialize runs; Log then falls back to the DEBUG level.
     */
    public Context get() {
        return mContext;
    }
}
