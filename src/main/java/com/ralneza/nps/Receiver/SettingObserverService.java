/*
 * Waits for the device to finish provisioning and then hands off to the scheduler. Each start
 * command registers one observer on the global DEVICE_PROVISIONED setting. When that setting
 * changes and reads 1, the observer asks NpsScheduler to start its routine, and if that returns
 * true it stops the service, whose onDestroy unregisters the observer. If the routine call returns
 * false, the service keeps running and checks again on the next change.
 */
package com.ralneza.nps.Receiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralneza.nps.Helper.Utils;
import com.ralneza.nps.Manager.NpsScheduler;
import com.ralneza.nps.Util.Constants;

public class SettingObserverService extends Service {

    private static String TAG = Constants.TAG_PREFIX + SettingObserverService.class.getName();
    private SettingObserver mSettingObserver;
    public class SettingObserver extends ContentObserver {
        private Context mContext;

        public SettingObserver(Context context) {
            // The Handler binds to the looper of the thread that builds the observer, so when it
            // is built from onStartCommand the change callbacks arrive on the main thread.
            super(new Handler());
            mContext = context;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            //setup wizard ok

            boolean isFinishSetupWizard = (Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0) == 1);

            Log.d(TAG, "isFinishSetupWizard = " + isFinishSetupWizard);
            Utils.showDebugToast(mContext, "onChange,isFinishSetupWizard:"+isFinishSetupWizard);
            // A missing setting reads as the default 0, so it counts as not finished.
            if(isFinishSetupWizard) {

                Utils.showDebugToast(mContext, "2.isFinishSetupWizard:"+isFinishSetupWizard);
                if(NpsScheduler.getInstance(getBaseContext()).startRoutineFunction()) {
                    Utils.showDebugToast(mContext, "Finish setup countdown,stop service:" + isFinishSetupWizard);

                    // Stop this service
                    Intent intent = new Intent (mContext, SettingObserverService.class);
                    // Stopping leads to onDestroy, which unregisters this observer, so no further
                    // changes are handled.
                    mContext.stopService(intent);
                }
            }
        }
    }

    public void RegisterContentObserver(Context context) {
        // This guard keeps repeated start commands, including sticky restarts, from registering a
        // second observer.
        if (mSettingObserver == null) {
            mSettingObserver = new SettingObserver(context);
            Utils.showDebugToast(getBaseContext(), "RegisterContentObserver");
            // Descendant URIs are included. Registering does not fire onChange, so nothing runs
            // until the setting next changes.
            getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED),
                    true, mSettingObserver);
        }
    }

    public void UnRegisterContentObserver(){
        if (mSettingObserver != null) {
            Utils.showDebugToast(getBaseContext(), "UnRegisterContentObserver");
            getContentResolver().unregisterContentObserver(mSettingObserver);
        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate()");
        Utils.showDebugToast(getBaseContext(), "onCreate");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        Utils.showDebugToast(getBaseContext(), "onDestroy");
        UnRegisterContentObserver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");
        Utils.showDebugToast(getBaseContext(), "onStartCommand");
        RegisterContentObserver(getBaseContext());
        return START_STICKY;
    }
}
