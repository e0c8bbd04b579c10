/*
 * Tracks how long the device has been in use since its first boot date, as an elapsed time in
 * milliseconds kept in shared preferences. The constructor seeds that value once from the wall
 * clock. After that, updateAlivePeriod adds the monotonic elapsedRealtime gained since the last
 * checkpoint, and updateOffPeriod can add the gap between the last update and the boot time
 * FileHelper reports. startJobScheduler registers a periodic job whose handler updates the alive
 * period and checks the schedule alarm. Each update returns 0 and changes nothing until setup is
 * finished and the system date is valid.
 */
package com.ralneza.nps.Manager;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.ralneza.nps.Helper.AlarmManagerHelper;
import com.ralneza.nps.Helper.DateHelper;
import com.ralneza.nps.Helper.FileHelper;
import com.ralneza.nps.Helper.SharedPreferencesHelper;
import com.ralneza.nps.R;
import com.ralneza.nps.Util.AndroidContext;
import com.ralneza.nps.Util.Constants;
import com.ralneza.nps.Util.Util;

public class ScheduleManager {
    /**
     * Created by the first getInstance call, keeping that call's Context.
     */
    private static ScheduleManager scheduleManager;
    private Context mContext;
    private static String TAG = Constants.TAG_PREFIX + ScheduleManager.class.getSimpleName();

    public static ScheduleManager getInstance(Context context) {
        if (scheduleManager == null) {
            scheduleManager = new ScheduleManager(context);
        }
        return scheduleManager;
    }


    /**
     * Calibration runs here, so the first getInstance call seeds the elapsed time when a first
     * boot date exists.
     */
    public ScheduleManager(Context context) {
        mContext = context;
        calibrateElapsedTime();
    }


    /**
     * Brings the stored value up to date first, so the value read equals what updateAlivePeriod
     * just returned.
     */
    public long getAlivePeriod() {
        if (!isValidPeriod()) {
            return 0;
        }
        updateAlivePeriod();
        return SharedPreferencesHelper.getInstance(mContext).getElapsedTime();
    }

    public boolean isValidPeriod() {
        boolean isFinishSetupWizard = Util.isFinishSetupWizard(mContext);
        boolean isValidDate = AlarmManagerHelper.getInstance(mContext).isValidDate();
        if (!isFinishSetupWizard || !isValidDate) {
            Log.d(TAG, "UserStartUse is not valid: isFinishSetupWizard:" + isFinishSetupWizard + ", isValidDate:" + isValidDate);
            return false;
        }
        return true;
    }

    /**
     * Seeds the elapsed time as now minus the first boot date, but only when none is stored and a
     * date exists, so time already gathered is never overwritten. Example: a first boot 5 days ago
     * gives 432,000,000 ms.
     */
    public void calibrateElapsedTime() {
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
        long elapsedTime = 0;
        long firstBootDateMS = sharedPreferencesHelper.getFirstBootDateMS();
        if (sharedPreferencesHelper.getElapsedTime() == 0 && firstBootDateMS > 0) {  // No we cannot calibrate it, if the elapsedTime is not zero.
            elapsedTime = System.currentTimeMillis() - firstBootDateMS;
            sharedPreferencesHelper.setElapsedTime(elapsedTime);
            Log.d(TAG, "calibrateElapsedTime: activationTime :" + DateHelper.covertMsToString(firstBootDateMS));
            Log.d(TAG, "calibrateElapsedTime: elapsedTime :" + DateHelper.convertToFormatElapsedTime(elapsedTime));
        }
    }

    public void startJobScheduler(){
        // A fixed job id of 1002 plus the cancel below replaces any earlier registration instead
        // of adding a second job.
        JobInfo.Builder builder = new JobInfo.Builder(1002, new ComponentName(mContext, TimeCalculationJobService.class));
        // The resource is in hours. Example: 24 gives 86,400,000 ms.
        builder.setPeriodic(mContext.getResources().getInteger(R.integer.REFRESH_INTERVAL) * Constants.HOUR_MS);
        JobScheduler jobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(1002);

        int result = jobScheduler.schedule(builder.build());
        if (result == JobScheduler.RESULT_SUCCESS) {
            Log.d(TAG, "start JobScheduler success");
        }
    }

    /**
     * Adds the realtime passed since the stored checkpoint to the stored elapsed time, then moves
     * the checkpoint to now. Example: stored 10 h, checkpoint at 2 h realtime, now at 5 h realtime
     * gives 13 h. Also stamps lastUpdateTime, which updateOffPeriod measures from.
     */
    public long updateAlivePeriod() {
        long alivePeriod = 0;
        Log.d(TAG, "updateAlivePeriod: ===============");
        if (!isValidPeriod()) {
            return 0;
        }
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
        long elapsedTime = sharedPreferencesHelper.getElapsedTime();
        long elapsedTimeComputed = sharedPreferencesHelper.getElapsedTimeComputed();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        alivePeriod = elapsedRealtime - elapsedTimeComputed + elapsedTime;
        // The checkpoint is saved together with the total, or the next call would count the same
        // interval again.
        sharedPreferencesHelper.setElapsedTimeComputed(elapsedRealtime);
        sharedPreferencesHelper.setElapsedTime(alivePeriod);
        sharedPreferencesHelper.setLastUpdateTime(System.currentTimeMillis());

        Log.d(TAG, "updateAlivePeriod ElapsedTime:" + DateHelper.convertToFormatElapsedTime(elapsedTime));
        Log.d(TAG, "updateAlivePeriod ElapsedRealtime:" + DateHelper.convertToFormatElapsedTime(elapsedRealtime));
        Log.d(TAG, "updateAlivePeriod ElapsedTimeComputed:" + DateHelper.convertToFormatElapsedTime(elapsedTimeComputed));
        Log.d(TAG, "updateAlivePeriod AlivePeriod: " + DateHelper.convertToFormatElapsedTime(alivePeriod));
        return alivePeriod;
    }

    // Adds the time between the last update and the first boot time to the elapsed time
    public long updateOffPeriod() {
        // This resource switch turns off-period counting off entirely.
        if (!mContext.getResources().getBoolean(R.bool.ENABLE_OFF_PERIOD)) {
            return 0;
        }
        long offTime = 0;
        Log.d(TAG, "updateOffPeriod: ===============");
        if (!isValidPeriod()) {
            return 0;
        }
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
        long elapsedTime = sharedPreferencesHelper.getElapsedTime();
        long lastUpdateTime = sharedPreferencesHelper.getLastUpdateTime();
        long firstBootTime = FileHelper.getInstance(mContext).getFirstBootTime();
        // Example: a last update at 10:00 and a boot time of 12:00 give 7,200,000 ms.
        offTime = firstBootTime - lastUpdateTime;
        // Stamped before the sign check, so even a rejected negative gap resets the reference
        // point.
        sharedPreferencesHelper.setLastUpdateTime(System.currentTimeMillis());

        if (offTime < 0) { // Something is wrong.
            Log.d(TAG, "updateOffPeriod: Wrong off time " + offTime);
            return 0;
        } else {
            elapsedTime += offTime;
            sharedPreferencesHelper.setElapsedTime(elapsedTime);
            Log.d(TAG, "updateOffPeriod LastUpdateTime:" + DateHelper.covertMsToString(lastUpdateTime));
            Log.d(TAG, "updateOffPeriod FirstBootTime:" + DateHelper.covertMsToString(firstBootTime));
            Log.d(TAG, "updateOffPeriod OffTime:" + DateHelper.convertToFormatElapsedTime(offTime));
            Log.d(TAG, "updateOffPeriod ElapsedTime: " + DateHelper.convertToFormatElapsedTime(elapsedTime));
        }

        return offTime;
    }

    /**
     * Runs the periodic job registered by startJobScheduler; the work is handed to a Handler
     * instead of being done inside onStartJob.
     */
    public static class TimeCalculationJobService extends JobService {
        private final String TAG = TimeCalculationJobService.class.getSimpleName();

        @Override
        public boolean onStartJob(JobParameters params) {
            mJobHandler.sendMessage(Message.obtain(mJobHandler, 1, params));

            // Returning true tells the system the job is still running until the handler calls
            // jobFinished.
            return true;
        }

        @Override
        public boolean onStopJob(JobParameters params) {

            // Returning false asks the system not to reschedule a job it stops.
            return false;
        }

        /**
         * With no Looper argument, the handler binds to the looper of the thread that builds the
         * service, and messages run there.
         */
        private Handler mJobHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                Log.d(TAG, "JobService task running ");
                String lastRefreshTime = DateHelper.getCurrentTimeStandard();

                // Uses the app-wide context holder rather than the service's own context.
                Context context = AndroidContext.instance().get();
                SharedPreferencesHelper.getInstance(context).setScheduleHistory(lastRefreshTime + ":JobService task->");
                ScheduleManager.getInstance(context).updateAlivePeriod();
                AlarmManagerHelper.getInstance(context).checkNpsScheduleAlarm();
                // Passing false asks for no retry of this run; the periodic schedule still goes
                // on.
                jobFinished((JobParameters) msg.obj, false);
                return true;
            }
        });

    }


}
