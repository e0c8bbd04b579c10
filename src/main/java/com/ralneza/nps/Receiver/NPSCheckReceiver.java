/*
 * On the due alarm, re-arms the alarm DELAY_RETRY_TIME from now while CallReceiver reports a call,
 * or otherwise opens the main page by action. The check therefore repeats until no call is in
 * progress.
 */
package com.ralneza.nps.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralneza.nps.Helper.AlarmManagerHelper;
import com.ralneza.nps.Util.Constants;

/**
 * The survey is due: opens it as a self launch, or checks again later while a call is in progress.
 */
public class NPSCheckReceiver extends BroadcastReceiver {
    private String TAG = Constants.TAG_PREFIX + NPSCheckReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (CallReceiver.getInstance().isInCall()) {
            // Uses android.util.Log directly, so this line ignores the app's allowed log level.
            Log.d(TAG, "In a call, check again later.");
            AlarmManagerHelper.getInstance(context).setAlarm(System.currentTimeMillis() + AlarmManagerHelper.DELAY_RETRY_TIME);
            return;
        }
        Intent launch = new Intent(Constants.INTENT_LAUNCH_MAIN_PAGE);
        launch.setPackage(context.getPackageName());
        // Required when starting an activity from a receiver's context, which is not an Activity.
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch);
    }
}
