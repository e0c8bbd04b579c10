/*
 * Long-lived background service whose only job is to register the app's broadcast receivers once
 * each time the service is created. onCreate builds four receivers and registers them on the
 * application context, so they are tied to the application's lifetime rather than to this
 * service's. onStartCommand does no work and only asks the system to recreate the service if it is
 * killed, which runs onCreate and its registrations again.
 */
package com.ralneza.nps.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ralneza.nps.Receiver.CallReceiver;
import com.ralneza.nps.Receiver.CommandReceiver;
import com.ralneza.nps.Receiver.NPSCheckReceiver;
import com.ralneza.nps.Receiver.RetryReceiver;
import com.ralneza.nps.Util.AndroidContext;
import com.ralneza.nps.Util.Constants;

public class BackgroundService extends Service {
    private String TAG = Constants.TAG_PREFIX + BackgroundService.class.getSimpleName();

    public BackgroundService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate: ");
        // Registration happens in onCreate, not onStartCommand, so repeated start commands do not
        // add duplicate receivers.
        registerReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return START_STICKY; /* still live, wait for work */
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void registerReceiver() {
        //receiver
        Context context = AndroidContext.instance().get();
        {
            NPSCheckReceiver npsCheckReceiver = new NPSCheckReceiver();
            IntentFilter npsCheckFilter = new IntentFilter(Constants.INTENT_NPSCheck);
            context.getApplicationContext().registerReceiver(npsCheckReceiver, npsCheckFilter);

            RetryReceiver retryReceiver = new RetryReceiver();
            IntentFilter retryFilter = new IntentFilter(Constants.INTENT_NPSRetry);
            context.getApplicationContext().registerReceiver(retryReceiver, retryFilter);

            // Unlike the others, which are new objects on each registration, CallReceiver comes
            // from its shared instance. It receives both phone-state changes and outgoing-call
            // broadcasts.
            CallReceiver callReceiver = CallReceiver.getInstance();
            IntentFilter callFilter = new IntentFilter();
            callFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            callFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            context.getApplicationContext().registerReceiver(callReceiver, callFilter);

            // One receiver gets the command actions as well as the system low-battery and shutdown
            // broadcasts, so only the action tells them apart.
            CommandReceiver commandReceiver = new CommandReceiver();
            IntentFilter commandFilter = new IntentFilter();
            commandFilter.addAction(Constants.INTENT_NPS_PRINT_INFO);
            commandFilter.addAction(Constants.INTENT_NPS_TEST_ALLOW_LOG_LEVEL);
            commandFilter.addAction(Constants.INTENT_NPS_FAKE_ELAPSE_DAYS);
            commandFilter.addAction(Constants.INTENT_NPS_FAKE_ELAPSE_HOURS);
            commandFilter.addAction(Intent.ACTION_BATTERY_LOW);
            commandFilter.addAction(Intent.ACTION_SHUTDOWN);
            context.getApplicationContext().registerReceiver(commandReceiver, commandFilter);
        }
    }
}
