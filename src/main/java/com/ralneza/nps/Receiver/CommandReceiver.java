/*
 * Dispatches broadcasts by action. Debug commands print the stored preferences, set the allowed
 * log level, or add fake alive time and recheck the schedule; low battery and shutdown save the
 * alive time. Unknown actions do nothing beyond the log line.
 */
package com.ralneza.nps.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralneza.nps.Helper.AlarmManagerHelper;
import com.ralneza.nps.Helper.SharedPreferencesHelper;
import com.ralneza.nps.Manager.ScheduleManager;
import com.ralneza.nps.Util.Constants;
import com.ralneza.nps.Util.Log.Log;

/**
 * The debug commands (int extra "value"), and saving the alive time on low battery and shutdown.
 */
public class CommandReceiver extends BroadcastReceiver {
    private String TAG = Constants.TAG_PREFIX + CommandReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Defaults to 0 when the extra is missing, so a fake-elapse command without a value adds
        // nothing and a log-level command stores level 0.
        int value = intent.getIntExtra("value", 0);
        SharedPreferencesHelper preferences = SharedPreferencesHelper.getInstance(context);
        Log.d(TAG, "onReceive: " + action + ", value:" + value);
        if (Constants.INTENT_NPS_PRINT_INFO.equals(action)) {
            Log.d(TAG, preferences.getSharedPreferenceContent());
        } else if (Constants.INTENT_NPS_TEST_ALLOW_LOG_LEVEL.equals(action)) {
            preferences.setAllowLogLevel(value);
        } else if (Constants.INTENT_NPS_FAKE_ELAPSE_DAYS.equals(action) || Constants.INTENT_NPS_FAKE_ELAPSE_HOURS.equals(action)) {
            long unit = Constants.INTENT_NPS_FAKE_ELAPSE_DAYS.equals(action) ? Constants.DAY_MS : Constants.HOUR_MS;
            // value is an int but unit is a long, so the product is a long and cannot overflow an
            // int; for example, value 2 on the days action adds 2 * DAY_MS.
            preferences.setElapsedTime(preferences.getElapsedTime() + value * unit);
            // Rechecks at once, so a total pushed past the next schedule arms the check alarm
            // without waiting for the periodic job.
            AlarmManagerHelper.getInstance(context).checkNpsScheduleAlarm();
        } else if (Intent.ACTION_BATTERY_LOW.equals(action)) {
            ScheduleManager.getInstance(context).updateAlivePeriod();
        } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
            // The alive span is added against the current mark before setShutDownAction changes
            // the stored state.
            ScheduleManager.getInstance(context).updateAlivePeriod();
            preferences.setShutDownAction();
        }
    }
}
