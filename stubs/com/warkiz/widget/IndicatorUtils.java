/*
 * Stand-in for the helper of the IndicatorSeekBar library (not served here) that ArrowView calls.
 */
package com.warkiz.widget;

import android.content.Context;

public class IndicatorUtils {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
