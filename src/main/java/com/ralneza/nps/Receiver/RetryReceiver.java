/*
 * Each retry alarm carries its trigger time in the "time" extra, which keys its entry in the
 * stored retry timers.
 */
package com.ralneza.nps.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralneza.nps.Helper.AlarmManagerHelper;
import com.ralneza.nps.Helper.SharedPreferencesHelper;

/**
 * A retry alarm fired: drops its time from the stored timers and resends the cached forms.
 */
public class RetryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        long time = intent.getLongExtra("time", 0);
        // The time is matched as its decimal text, so it must equal the string stored when the
        // timer was set.
        SharedPreferencesHelper.getInstance(context).removeNPSRetryTimers(String.valueOf(time));
        AlarmManagerHelper.getInstance(context).checkCachedNpsFormData();
    }
}
