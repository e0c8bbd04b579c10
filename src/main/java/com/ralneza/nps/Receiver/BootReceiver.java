/*
 * Runs once per boot. It starts the background service, credits the time the phone was off, marks
 * a new realtime start and ensures the periodic job. It then either starts the survey routine or,
 * when that reports it could not start, the service that waits for setup.
 */
package com.ralneza.nps.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralneza.nps.Helper.SharedPreferencesHelper;
import com.ralneza.nps.Manager.NpsScheduler;
import com.ralneza.nps.Manager.ScheduleManager;
import com.ralneza.nps.Util.Constants;

/**
 * The start at boot: the background service, the off time, the periodic job and the first
 * schedule, or the wait for the setup wizard.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Context appContext = context.getApplicationContext();
        Intent service = new Intent(Constants.INTENT_START_BACKGROUND_SERVICE);
        // Service intents must be explicit since Android 5, so the package is set on the action
        // intent.
        service.setPackage(appContext.getPackageName());
        appContext.startService(service);

        ScheduleManager scheduleManager = ScheduleManager.getInstance(appContext);
        scheduleManager.updateOffPeriod();
        // A new boot restarts elapsedRealtime.
        SharedPreferencesHelper.getInstance(appContext).setStartAction();
        scheduleManager.startJobScheduler();
        // false means the routine did not start, as when the device is not yet provisioned; the
        // observer service then waits for setup.
        if (!NpsScheduler.getInstance(appContext).startRoutineFunction()) {
            appContext.startService(new Intent(appContext, SettingObserverService.class));
        }
    }
}
