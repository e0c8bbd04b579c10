/*
 * Keeps a form schedule in shared preferences as two nested counters: an outer form index (the
 * init launch phase), an inner launch phase within that form, and the next due time in
 * milliseconds. getInstance and most methods first reload the cached counters from preferences, so
 * preferences hold the real state and the fields are only a snapshot. initFirstSchedule sets the
 * first due time from now, delaySchedule pushes it back by the next launch-phase delay, and
 * scheduleNextForm moves on to the next form; each writes the time and counters back. When no form
 * remains, the outer counter becomes NPS_MAX_FORMS and the time 0, which makes isNeedLaunchForm
 * return false. startRoutineFunction and recordFirstBootDate act only once setup is finished and
 * the system date is valid.
 */
package com.ralneza.nps.Manager;

import android.content.Context;
import android.util.Log;

import com.ralneza.nps.Helper.AlarmManagerHelper;
import com.ralneza.nps.Helper.DateHelper;
import com.ralneza.nps.Helper.SharedPreferencesHelper;
import com.ralneza.nps.Helper.Utils;
import com.ralneza.nps.Util.Constants;
import com.ralneza.nps.Util.Util;

public class NpsScheduler {
    /**
     * Created by the first getInstance call and reused after that, keeping the Context passed on
     * that first call.
     */
    private static NpsScheduler scheduler;
    private String TAG = Constants.TAG_PREFIX + NpsScheduler.class.getSimpleName();
    /**
     * Sentinel stored as the form index once every form has run; isNeedLaunchForm compares against
     * it.
     */
    public static final int NPS_MAX_FORMS = 99999999;
    public static final long NPS_DEFAULT_LAUNCH_PHASE_UNIT_SECOND = 1000;         // 1 second to the ms
    public static final long NPS_DEFAULT_LAUNCH_PHASE_UNIT_MINUTE = 60 * 1000;    // 1 min to the ms
    public static final long NPS_DEFAULT_LAUNCH_PHASE_UNIT_HOUR = 60 * 60 * 1000; // 1 hour to the ms
    public static final long NPS_DEFAULT_LAUNCH_PHASE_UNIT_DAY = 24 * 60 * 60 * 1000;   //1 day to the ms
    /**
     * The units are built with int arithmetic; the largest, a week, is 604,800,000 ms and still
     * fits in an int.
     */
    public static final long NPS_DEFAULT_LAUNCH_PHASE_UNIT_WEEK = 7 * 24 * 60 * 60 * 1000;   //1 week to the ms
    public static final long NPS_DEFAULT_LAUNCH_PHASE_UNIT = NPS_DEFAULT_LAUNCH_PHASE_UNIT_DAY;   //1 day to the ms
    public static final long NPS_DEFAULT_RETRY_UNIT = NPS_DEFAULT_LAUNCH_PHASE_UNIT_HOUR;         // retry after 1 Hour.

    private SharedPreferencesHelper sharedPreferencesHelper;
    private Context mContext;

    /**
     * Cached inner launch-phase index and outer form index, reloaded by updateParameters; changes
     * persist only through the setters in the scheduling methods.
     */
    private int currentLaunchPhase, currentInitLaunchPhase;
    /**
     * Milliseconds per delay unit; every stored delay count is multiplied by it.
     */
    private long timeUnit;
    /**
     * Phase and form counts are the limits checked by outOfLaunchPhaseRange and outOfFormsRange.
     */
    private int launchPhaseCount;
    private int formsLaunchPhaseCount;

    public NpsScheduler(Context context) {
        mContext = context;
    }

    /**
     * The instance and its preferences helper are made only on the first call, but the counters
     * are reloaded on every call, so isNeedLaunchForm sees current values.
     */
    public static NpsScheduler getInstance(Context context){
        if (scheduler == null) {
            scheduler = new NpsScheduler(context);
            scheduler.sharedPreferencesHelper = SharedPreferencesHelper.getInstance(context);
        }
        scheduler.updateParameters();
        return scheduler;
    }

    private void printStatus() {
        updateParameters();
        Log.d(TAG, "currentInitLaunchPhase: " + currentInitLaunchPhase);
        Log.d(TAG, "currentLaunchPhase: " + currentLaunchPhase);
        // Integer division logs whole days, so an hour unit of 3,600,000 ms prints as 0.
        Log.d(TAG, "timeUnit: " + timeUnit / NPS_DEFAULT_LAUNCH_PHASE_UNIT_DAY);
        Log.d(TAG, "NPSInitLaunchPhase: " + sharedPreferencesHelper.getNPSInitLaunchPhase());
        Log.d(TAG, "NPSLaunchPhase: " + sharedPreferencesHelper.getNPSLaunchPhase());

    }

    /**
     * Overwrites every cached field from preferences, so a field changed in memory before a later
     * call here is lost; callers check ranges before they change anything.
     */
    private void updateParameters() {
        currentLaunchPhase = sharedPreferencesHelper.getNPSCurrentLaunchPhase();
        currentInitLaunchPhase = sharedPreferencesHelper.getNPSCurrentInitLaunchPhase();
        launchPhaseCount = sharedPreferencesHelper.getNPSLaunchPhaseCount();
        formsLaunchPhaseCount = sharedPreferencesHelper.getNPSInitLaunchPhaseCount();
        timeUnit = sharedPreferencesHelper.getNPSLaunchPhaseUnit();
    }

    /**
     * Removes the due time, both indices, the init and launch phase settings and the unit; the
     * don't-show-again flag, the counts and the first boot date stay.
     */
    public void clearSchedule(){
        SharedPreferencesHelper.getInstance(mContext).removeNPSNextScheduleTime();
        SharedPreferencesHelper.getInstance(mContext).removeNPSCurrentInitLaunchPhase();
        SharedPreferencesHelper.getInstance(mContext).removeNPSCurrentLaunchPhase();
        SharedPreferencesHelper.getInstance(mContext).removeNPSInitLaunchPhase();
        SharedPreferencesHelper.getInstance(mContext).removeNPSLaunchPhase();
        SharedPreferencesHelper.getInstance(mContext).removeNPSLaunchPhaseUnit();
    }

    /**
     * Adds the current launch phase's delay to the stored due time and advances the inner index.
     * Example with launchPhaseCount 3: calls move it 0→1, 1→2, 2→3, and the fourth call finds
     * index 4 out of range.
     */
    public void delaySchedule() {
        updateParameters();
        boolean dontShowAgain = sharedPreferencesHelper.getNPSDontShowAgain();
        if (dontShowAgain) {
            Log.d(TAG, "dontShowAgain is " + dontShowAgain + ",no needs to schedule.");
        } else {
            long nextTime = sharedPreferencesHelper.getNPSNextScheduleTime();
            long inDay;
            // Both indices at zero means no delay has happened yet. The time added comes from
            // launch phase 0, while inDay is then replaced by init phase 0's delay, which only
            // feeds the debug toast.
            if (currentLaunchPhase == 0 && currentInitLaunchPhase == 0) {// first launch
                inDay = sharedPreferencesHelper.getNPSLaunchPhaseIn(currentLaunchPhase);
                nextTime += inDay * timeUnit;
                inDay = sharedPreferencesHelper.getNPSInitLaunchPhaseIn(currentInitLaunchPhase); // get in days
                currentLaunchPhase++;
                Log.d(TAG, "delaySchedule: First Launch");

            } else if (outOfLaunchPhaseRange(currentLaunchPhase + 1)) {

                // Reached once currentLaunchPhase is at least launchPhaseCount. If another form
                // exists, only the don't-show-again flag is written before returning; the raised
                // form index is not saved, and printStatus reloads it.
                if (!outOfFormsRange(currentInitLaunchPhase + 1)) {
                    currentInitLaunchPhase++;
                    sharedPreferencesHelper.setNPSDontShowAgain(true);
                    Log.e(TAG, "Reached max cancel count.");
                    printStatus();
                    return;
                } else {
                    // With no form left, the sentinel and a zero time mark the schedule as
                    // finished.
                    currentInitLaunchPhase = NPS_MAX_FORMS;
                    nextTime = 0;
                    inDay = 0;
                    Log.e(TAG, "Reached all launch phase");
                }
            } else {
                inDay = sharedPreferencesHelper.getNPSLaunchPhaseIn(currentLaunchPhase);
                nextTime += inDay * timeUnit;
                currentLaunchPhase++;
                Log.d(TAG, "Switch next launch phase");
            }
            // Every branch that reaches here writes the time and both indices, so the next
            // updateParameters sees them.
            sharedPreferencesHelper.setNPSNextScheduleTime(nextTime);
            sharedPreferencesHelper.setNPSCurrentInitLaunchPhase(currentInitLaunchPhase);
            sharedPreferencesHelper.setNPSCurrentLaunchPhase(currentLaunchPhase);
            printStatus();
            Log.d(TAG, "delaySchedule Next time:" + DateHelper.covertMsToString(nextTime));
            Utils.showDebugToast(mContext, "Time: " + DateHelper.covertMsToString(nextTime) + ", delay: " + inDay + " days");
        }

    }

    /**
     * Acts only while both indices are 0 and replaces any stored time with now plus init phase 0's
     * delay. Example: a delay of 3 with a day unit gives now + 259,200,000 ms.
     */
    public void initFirstSchedule() {
        updateParameters();
        long currentTime = System.currentTimeMillis();
        long inDay;
        if (currentLaunchPhase == 0 && currentInitLaunchPhase == 0) {
            inDay = sharedPreferencesHelper.getNPSInitLaunchPhaseIn(currentInitLaunchPhase); // get in days
            currentTime += inDay * timeUnit;
            sharedPreferencesHelper.setNPSNextScheduleTime(currentTime);
            Utils.showDebugToast(mContext, "Next time:" + DateHelper.covertMsToString(currentTime));
            Log.d(TAG, "initFirstSchedule");
            printStatus();
            Log.d(TAG, "Next time:" + DateHelper.covertMsToString(currentTime));
        }
    }

    /**
     * Uses the cached form index from the last getInstance or updateParameters call, but reads the
     * flag straight from preferences.
     */
    public boolean isNeedLaunchForm() {
        boolean dontShowAgain = SharedPreferencesHelper.getInstance(mContext).getNPSDontShowAgain();
        boolean isNeedLaunch = currentInitLaunchPhase != NPS_MAX_FORMS && !dontShowAgain;
        Log.d(TAG, "isNeedLaunchForm:" + isNeedLaunch + ",dontShowAgain:" + dontShowAgain);
        return isNeedLaunch;
    }

    /**
     * An index is in range while below the form count; with 2 forms, indices 0 and 1 pass and 2 is
     * out.
     */
    public boolean outOfFormsRange(int nextInx) {
        updateParameters();
        return nextInx >= formsLaunchPhaseCount;
    }

    /**
     * Allows one index past launchPhaseCount, so with 3 phases indices 0 to 3 pass and 4 is out.
     */
    public boolean outOfLaunchPhaseRange(int nextInx) {
        updateParameters();
        return nextInx >= launchPhaseCount + 1;
    }

    /**
     * Stores the current wall-clock time as the first boot date only when none is stored, and only
     * after setup is finished and the date is valid, so a not-yet-valid clock is never recorded.
     */
    public void recordFirstBootDate() {
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
        long firstBootDate = sharedPreferencesHelper.getFirstBootDateMS();
        boolean isValidDate = AlarmManagerHelper.getInstance(mContext).isValidDate();
        boolean isFinishSetupWizard = Util.isFinishSetupWizard(mContext);

        if (!isFinishSetupWizard) {
            // DEBUG
            Utils.showDebugToast(mContext, "NPS SCHEDULER Setupwizard is not finish, waiting for next time.:" + DateHelper.getCurrentTimeStandard() + ", waiting for " +
                    "next correct system time.");
            Log.e(TAG, "Setupwizard is not finish, waiting for next time.");
            return;
        }
        if (!isValidDate) {
            // DEBUG
            Utils.showDebugToast(mContext, "NPS SCHEDULER Not valid system time:" + DateHelper.getCurrentTimeStandard() + ", waiting for " +
                    "next correct system time.");
            Log.e(TAG, "Not valid system time:" + DateHelper.getCurrentTimeStandard() + ", waiting for " +
                    "next correct system time.");
            return;
        }

        if (firstBootDate == 0) {
            sharedPreferencesHelper.setFirstBootDateMS(System.currentTimeMillis());
            Log.d(TAG, "First boot time:" + sharedPreferencesHelper.getFirstBootDate());
        }
    }


    /**
     * Raises the form index, resets the inner phase to 0 and adds the new form's delay to the
     * stored due time, not to now. Example: stored time T, a delay of 7 and a day unit give T +
     * 604,800,000 ms.
     */
    public void scheduleNextForm() {
        updateParameters();
        Log.d(TAG, "scheduleNextForm: ");
        long currentTime = sharedPreferencesHelper.getNPSNextScheduleTime();
        long inDay = 0;
        if (!outOfFormsRange(currentInitLaunchPhase + 1)) {
            currentInitLaunchPhase++;
            currentLaunchPhase = 0;
            inDay = sharedPreferencesHelper.getNPSInitLaunchPhaseIn(currentInitLaunchPhase); // get in days
            currentTime += inDay * timeUnit;
        } else {
            // No next form: the sentinel and time 0 end the schedule.
            currentInitLaunchPhase = NPS_MAX_FORMS;
            currentTime = 0;
        }

        sharedPreferencesHelper.setNPSNextScheduleTime(currentTime);
        sharedPreferencesHelper.setNPSCurrentInitLaunchPhase(currentInitLaunchPhase);
        sharedPreferencesHelper.setNPSCurrentLaunchPhase(currentLaunchPhase);
        printStatus();
        Log.d(TAG, "Next time:" + DateHelper.covertMsToString(currentTime));
        Utils.showDebugToast(mContext, "Time: " + DateHelper.covertMsToString(currentTime) + ", after: " + inDay + " days");
    }

    /**
     * Returns false, doing nothing but log and toast, until setup is finished and the date is
     * valid; otherwise checks the schedule alarm, arms the retry timer, records the first boot
     * date and returns true.
     */
    public boolean startRoutineFunction(){
        boolean isValidDate = AlarmManagerHelper.getInstance(mContext).isValidDate();
        boolean isFinishSetupWizard = Util.isFinishSetupWizard(mContext);
        Log.d(TAG, "startRoutineFunction");

        if (!isFinishSetupWizard) {
            // DEBUG
            Utils.showDebugToast(mContext, "Service:Setup wizard is not finish, waiting for next time.");
            Log.e(TAG, "Setup wizard is not finish, waiting for next time.");
            return false;
        }

        if (!isValidDate) {
            // DEBUG
            Utils.showDebugToast(mContext, "Service:Not valid system time:" + DateHelper.getCurrentTimeStandard() + ", waiting for " +
                    "next correct system time.");
            Log.e(TAG, "Not valid system time:" + DateHelper.getCurrentTimeStandard() + ", waiting for " +
                    "next correct system time.");
            return false;
        }

        AlarmManagerHelper.getInstance(mContext).checkNpsScheduleAlarm();
        AlarmManagerHelper.getInstance(mContext).setCheckNpsRetryTimer();
        // Going through getInstance also reloads the cached counters before the date is recorded.
        getInstance(mContext).recordFirstBootDate();

        return true;
    }
}
