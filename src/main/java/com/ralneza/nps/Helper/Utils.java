/*
 * Shows short toasts only at the most verbose log setting, so with the default DEBUG level no
 * toast appears.
 */
package com.ralneza.nps.Helper;

import android.content.Context;
import android.widget.Toast;

import com.ralneza.nps.Util.Log.Log;

public class Utils {
    /**
     * Debug toasts show only while the allowed log level is VERBOSE, the same switch as privacy
     * logs.
     */
    public static void showDebugToast(Context context, String msg) {
        if (Log.isAllowed(android.util.Log.VERBOSE)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
