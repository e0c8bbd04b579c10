/*
 * Schedules the NPS form and its related work through the system AlarmManager, using one
 * process-wide instance. checkNpsScheduleAlarm first requires a finished setup wizard and a
 * plausible system clock, then either starts the first schedule or fires a check broadcast five
 * seconds later. Form submissions cached in SharedPreferences are resubmitted when online. A
 * series of one-shot retry broadcasts is armed at fixed intervals, tracked in two maps keyed by
 * trigger time and persisted so it can be restored. A separate inexact repeating alarm requests a
 * daily content download.
 */
package com.ralneza.nps.Helper;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.ralneza.nps.Manager.NpsScheduler;
import com.ralneza.nps.Util.Constants;
import com.ralneza.nps.Util.Util;
import com.ralneza.nps.WebAPI.HttpApiManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmManagerHelper {

    /**
     * 1000*60*1 is 60,000 ms, one minute.
     */
    public static final int DELAY_RETRY_TIME = 1000*60*1;
    /**
     * With NPS_CONTENT_UPDATE_MINUTE, this sets 23:30 local time as the daily content update time.
     */
    public final static int NPS_CONTENT_UPDATE_HOUR = 23;
    public final static int NPS_CONTENT_UPDATE_MINUTE = 30;
    /**
     * 24*60*60*1000 is 86,400,000 ms, one day.
     */
    public final static int NPS_CONTENT_UPDATE_INTERVAL = 24*60*60*1000;
    public static final String DEFAULT_FACTORY_DATE = "2017-01-02 00:00:00";
    /**
     * Day of January used by getFactoryDate when it builds the earliest acceptable date from the
     * build timestamp.
     */
    public static final int DEFAULT_FACTORY_DATE_BUFFER = 2;

    private final String TAG = Constants.TAG_PREFIX + AlarmManagerHelper.class.getSimpleName();
    private Context mContext;
    /**
     * Keyed by the trigger time in milliseconds as a string. The same key is used in
     * mRetryAlarmPendingIntents, so the two maps stay paired entry by entry.
     */
    public HashMap<String, AlarmManager> mRetryAlarms;
    public HashMap<String, PendingIntent> mRetryAlarmPendingIntents;
    /**
     * Stops setCheckNpsRetryTimer from arming a second series while one is running. It is cleared
     * only by cancelAllRetryAlarm and is not persisted, so a new process starts with it false.
     */
    private boolean mIsInNpsCheckRetry=false;
    private int retryCount = 0;
    private static AlarmManagerHelper helper;
    private CountDownTimer mTimer;

    public AlarmManagerHelper() {
        mRetryAlarms = new HashMap<String, AlarmManager>();
        mRetryAlarmPendingIntents = new HashMap<String, PendingIntent>();
    }

    /**
     * Lazily creates the shared instance and binds it to the context of the first caller. Contexts
     * passed on later calls are ignored.
     */
    public static AlarmManagerHelper getInstance(Context context) {
        if(helper == null) {
            helper= new AlarmManagerHelper();
            helper.mContext = context;
        }
        return helper;
    }

    public void checkNeedToStopTimer(){
        // Once the cache of unsent forms is empty, the retry alarms have nothing left to resend,
        // so all of them are cancelled.
        ArrayList<String> retryLists= SharedPreferencesHelper.getInstance(mContext).getNPSFormCacheData();
        if(retryLists.size()==0){
            Utils.showDebugToast(mContext,"There are no data to retry then cancel all alarm.");
            Log.d(TAG, "There are no data to retry then cancel all alarm.");
            getInstance(mContext).cancelAllRetryAlarm();
        }
    }


    /**
     * Check if there is internet connection exist.
     * If it exists
     * 1.Retrieve cache data from SharedPreferences.
     * 2.Retry to submit.
     */
    public void checkCachedNpsFormData(){

        try {

            if (!Util.isOnline(mContext)) {
                Log.d(TAG, "checkCachedNpsFormData: No network available:");
                Utils.showDebugToast(mContext, "No network available");
                return;
            }

            ArrayList<String> list = SharedPreferencesHelper.getInstance(mContext).getNPSFormCacheData();
            Log.d(TAG, "checkCachedNpsFormData: SIZE:" + list.size() + "," + list);
            if(list.size()>0){
                //remove all the data and submit to server again
                SharedPreferencesHelper.getInstance(mContext).removeNPSFormCacheData();
                for(String data:list){
                    JSONObject npsFormData=new JSONObject(data);
                    HttpApiManager.getInstance(mContext).submitMessage(npsFormData,"https");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 1. Check if first time or expire to decide when to start alarm.
     * 2. Set Alarm
     */
    @TargetApi(Build.VERSION_CODES.N)
    public void checkNpsScheduleAlarm(){

        NpsScheduler scheduler = NpsScheduler.getInstance(mContext);

        //check if to start form to begin scheduler.
        boolean isNeedFormStart = scheduler.isNeedLaunchForm();
        // Both conditions are evaluated before the setup-wizard check, but they are used only
        // after that check and the date check pass.
        boolean isValidDate = isValidDate();

        if (!Util.isFinishSetupWizard(mContext)) {
            String msg = "Setup wizard is not finish, waiting for next time.";
            Utils.showDebugToast(mContext, msg);
            Log.e(TAG, "Setupwizard is not finish, waiting for next time.");
            return;
        }
        //check if it is valid date.
        if (!isValidDate) {
            String msg = "Not valid system time:" + DateHelper.getCurrentTimeStandard() + ", waiting for next correct system time.";
            Utils.showDebugToast(mContext, msg);
            Log.e(TAG, msg);
            return;
        }

        if(isNeedFormStart){

            SharedPreferencesHelper preferences = SharedPreferencesHelper.getInstance(mContext);
            long nextScheduleTime = preferences.getNPSNextScheduleTime();
            long elapsedTime = preferences.getElapsedTime();
            long activationTime = preferences.getFirstBootDateMS();
            long currentTime    = System.currentTimeMillis();
            long alarmTimeFromActivationTime = activationTime+elapsedTime; //本來設定的時間
            // The schedule counts as expired when activation time plus elapsed time has reached
            // the stored next time. For example, activation 1,000 plus elapsed 500 gives 1,500,
            // which is at least a next time of 1,400, so the form is due.
            boolean isExpire = alarmTimeFromActivationTime>=nextScheduleTime;
            int compareToCurrent = 1;

            Log.d(TAG, "checkNpsScheduleAlarm: activationTime :"+DateHelper.covertMsToString(activationTime));
            Log.d(TAG, "checkNpsScheduleAlarm: nextScheduleTime :"+DateHelper.covertMsToString(nextScheduleTime));
            Log.d(TAG, "checkNpsScheduleAlarm: elapsedTime :"+DateHelper.convertToFormatElapsedTime(elapsedTime));

            Log.d(TAG, "checkNpsScheduleAlarm: isExpire :"+ isExpire);

            // A stored next time of 0 means no schedule exists yet and gives case 0. A negative or
            // positive value falls through to the expiry check.
            if (nextScheduleTime<0){
                compareToCurrent=-1;
            }else if(nextScheduleTime==0){
                compareToCurrent=0;
            }

            switch(compareToCurrent){
                case 0:
                    Utils.showDebugToast(mContext, "First time launch");
                    scheduler.initFirstSchedule();
                    break;
                case -1:
                case 1:
                    //it means you need to show form immediately.
                    if(compareToCurrent!=0 && isExpire){
                        String msg="Expire: set alarm after 5 second.";
                        Utils.showDebugToast(mContext, msg);
                        //set alarm now
                        Log.d(TAG, "Expire: set alarm after 5 second."+DateHelper.covertMsToString(currentTime+5*1000));
                        // The alarm is set five seconds (5,000 ms) ahead. setAlarm arms it only if
                        // the scheduler still needs to launch the form.
                        setAlarm(currentTime+5*1000);
                    }
                    break;
            }

        }else{
            Utils.showDebugToast(mContext, "Finish all form,no need to launch form");
            Log.d(TAG, "Finish all form,no need to launch form");
        }

    }


    public void cancelAllRetryAlarm() {
        Set<String> keys = mRetryAlarms.keySet();
        for (String key :keys) {
            AlarmManager am = mRetryAlarms.get(key);
            PendingIntent pi = mRetryAlarmPendingIntents.get(key);
            if(am != null && pi!=null) {
                Log.d(TAG, "cancelAllRetryAlarm: key:"+key);
                am.cancel(pi);
            }
        }
        // Resetting the flag lets setCheckNpsRetryTimer start a new series. Removing the persisted
        // timers makes its next call build fresh times rather than restore old ones.
        mIsInNpsCheckRetry=false;
        mRetryAlarmPendingIntents.clear();
        mRetryAlarms.clear();
        SharedPreferencesHelper.getInstance(mContext).removeNPSRetryTimers();
        Log.d(TAG, "after cancel:"+mRetryAlarmPendingIntents);
    }

    public AlarmManager generateAlarm(long time, int retryCount){
        // The request code is the low 32 bits of the trigger time, so alarms with different times
        // usually get distinct PendingIntents.
        int requestCode=(int)time;
        Intent intent = new Intent(Constants.INTENT_NPSRetry);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("msg", Constants.INTENT_NPSRetry);
        intent.putExtra("retryCount", retryCount);
        intent.putExtra("time", time);

        // FLAG_ONE_SHOT makes the PendingIntent usable for a single send. The receiver gets the
        // retry count and scheduled time through the extras.
        PendingIntent pending= PendingIntent.getBroadcast(mContext, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, time, pending);
        // A second alarm for the same time replaces the earlier map entries under the same key.
        mRetryAlarms.put(String.valueOf(time), am);
        mRetryAlarmPendingIntents.put(String.valueOf(time), pending);

        return am;
    }



    public String getFactoryDate(){
        String factoryTime;
        // The property holds the build time in seconds since the epoch, which is why it is
        // multiplied by 1000 below.
        String time =Util.GetSystemProperty("ro.build.date.utc");
        if(!TextUtils.isEmpty(time)){
            long ms=Long.valueOf(time);
            Calendar factoryCal = Calendar.getInstance();
            factoryCal.setTimeInMillis(ms*1000);
            // Only the year of the build is kept. The result is January
            // DEFAULT_FACTORY_DATE_BUFFER at 12:00:00.000 local time of the build year.
            factoryCal.set(Calendar.MONTH, Calendar.JANUARY);
            factoryCal.set(Calendar.DATE, DEFAULT_FACTORY_DATE_BUFFER);
            factoryCal.set(Calendar.HOUR_OF_DAY, 12);
            factoryCal.set(Calendar.MINUTE, 0);
            factoryCal.set(Calendar.SECOND, 0);
            factoryCal.set(Calendar.MILLISECOND, 0);
            factoryTime=DateHelper.getStringFromCalendar(factoryCal);
            Log.d(TAG, "factoryTime: "+time);
            Log.d(TAG, "factoryTime: "+factoryTime);
        }else{
            factoryTime=DEFAULT_FACTORY_DATE;
            Utils.showDebugToast(mContext, "Only default factoryTime:"+factoryTime);
            Log.d(TAG, "Only default factoryTime: "+factoryTime);
        }
        return factoryTime;
    }

    public boolean isValidDate(){
        boolean valid=false;
        String factoryTime = getFactoryDate();
        long factoryTimeMs=DateHelper.covertStringToMs(factoryTime);
        long currentTime = System.currentTimeMillis();

        // The clock is valid only when it is strictly later than the factory date. A device whose
        // clock has reset to before the build year fails this check.
        if(currentTime>factoryTimeMs){
            valid=true;
        }

        return valid;
    }

    public void setAlarm(final long time){

        // The request code matches the one generateAlarm derives from the same time value.
        final int requestCode=(int)time;
        boolean isNeedLaunchForm = NpsScheduler.getInstance(mContext).isNeedLaunchForm();
        if(isNeedLaunchForm) {
            Intent intent = new Intent(Constants.INTENT_NPSCheck);
            intent.putExtra("msg", Constants.INTENT_NPSCheck);
            intent.setPackage(mContext.getApplicationContext().getPackageName());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }else{
            Log.d(TAG, "No need to launch form again.");
        }
    }

    public void setCheckNpsRetryTimer() {

        ArrayList<String> cacheData = SharedPreferencesHelper.getInstance(mContext).getNPSFormCacheData();
        if(cacheData.size()==0){
            Utils.showDebugToast(mContext,"No Cache, exit retry function.");
            return;
        }

        if (mIsInNpsCheckRetry) {
            Log.e(TAG, "NPS check timer is already starting");
            Utils.showDebugToast(mContext, "NPS check timer is already starting");
            return;
        }
        mIsInNpsCheckRetry=true;
        Utils.showDebugToast(mContext, "Start retry timer...");
        SharedPreferencesHelper preferences = SharedPreferencesHelper.getInstance(mContext);
        long delayTime = preferences.getNPSMaxFailRetry();
        long retryInterval = preferences.getNPSFailRetryInterval();
        // Integer division of the total retry window by the interval. For example, 3,600,000 /
        // 600,000 gives 6 alarms at 10, 20 … 60 minutes from now. An interval of 0 throws
        // ArithmeticException.
        int totalRetryCount=(int)(delayTime/retryInterval);
        long time = System.currentTimeMillis();
        Log.d(TAG, "current time: " + DateHelper.covertMsToString(time));
        Log.d(TAG, "Total retryCount: " + totalRetryCount);

        ArrayList<String> nextRetryAlarmLists = SharedPreferencesHelper.getInstance(mContext).getNPSRetryTimers();
        //Load from history
        if (nextRetryAlarmLists.size() > 0) {
            Log.d(TAG, "==Load from history==");
            for(String nextRetryAlarmTime:nextRetryAlarmLists){
                long retryTime = Long.valueOf(nextRetryAlarmTime);
                if(retryTime<time){
                    SharedPreferencesHelper.getInstance(mContext).removeNPSRetryTimers(String.valueOf(nextRetryAlarmTime));
                    Log.d(TAG, "Expired retry time: " + DateHelper.covertMsToString(retryTime));
                }else {
                    Log.d(TAG, "next retry time: " + DateHelper.covertMsToString(retryTime));
                    generateAlarm(retryTime, 0);
                }
            }
            Log.d(TAG, "==Load from history==");
        } else{
            Log.d(TAG, "==New Alarm timer==");
            for (int count = 1; count <= totalRetryCount; count++) {
                long retryTime=time + count*retryInterval;
                Log.d(TAG, "next retry time: " + DateHelper.covertMsToString(retryTime));
                generateAlarm(retryTime, count);
                if(count==1){
                    generateAlarm(retryTime, count);
                }
                // Each time is persisted so the branch above can restore the series after the
                // in-memory maps are lost.
                SharedPreferencesHelper.getInstance(mContext).setNPSRetryTimers(String.valueOf(retryTime));
            }

            Log.d(TAG, "==New Alarm timer==");
        }
    }


    public void setUpdateNpsContentAlarm() {

        Log.d(TAG, "setUpdateNpsContentAlarm");
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        // Only the hour and minute are replaced, so seconds and milliseconds carry over from now.
        // If 23:30 has already passed today, the first trigger time lies in the past.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, NPS_CONTENT_UPDATE_HOUR);
        calendar.set(Calendar.MINUTE, NPS_CONTENT_UPDATE_MINUTE);

        // 大約每 NPS_CONTENT_UPDATE_INTERVAL 毫秒運行一次
        Intent intent = new Intent("com.ralneza.action.DownloadNpsContent");
        // The fixed request code 1 and the same action make repeated calls refer to one matching
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 1, intent, 0);
        // setInexactRepeating lets the system shift the delivery time to batch it with other
        // alarms, so the roughly daily interval is approximate.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), NPS_CONTENT_UPDATE_INTERVAL, pendingIntent);

    }
}
