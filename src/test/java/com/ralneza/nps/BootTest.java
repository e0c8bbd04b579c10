/*
 * Drives the app through the manifest boot receiver and a real BackgroundService on Robolectric,
 * then checks the receivers, job, stored schedule, alarms and started activities that follow.
 * Alive time is faked with the debug command broadcasts instead of moving the clock, and alarms
 * are fired by hand through the shadow alarm manager.
 */
package com.ralneza.nps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ralneza.nps.Activity.MainSelectorActivity;
import com.ralneza.nps.Activity.SurveyActivity;
import com.ralneza.nps.Manager.ScheduleManager;
import com.ralneza.nps.Receiver.CallReceiver;
import com.ralneza.nps.Receiver.CommandReceiver;
import com.ralneza.nps.Receiver.NPSCheckReceiver;
import com.ralneza.nps.Receiver.RetryReceiver;
import com.ralneza.nps.Receiver.SettingObserverService;
import com.ralneza.nps.Service.BackgroundService;
import com.ralneza.nps.Util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication.Wrapper;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

/** The phone's start and what follows it, through the manifest's boot receiver and the real service. */
@RunWith(RobolectricTestRunner.class)
public class BootTest extends Phone {
    private static final long DAY = Constants.DAY_MS;

    /** BOOT_COMPLETED, then the service that the boot receiver started. */
    private void boot() {
        // setPackage limits the broadcast to this app's receivers, so the manifest's boot receiver
        // gets it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();
        // Robolectric records started services without running them, so the test builds and starts
        // BackgroundService itself.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(Constants.INTENT_START_BACKGROUND_SERVICE, service.getAction());
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(BackgroundService.class, service).create().startCommand(0, 1);
    }

    private void send(String action, String extra, Object value) {
        Intent intent = new Intent(action);
        // Integer and String values go in as extras under the given name; a null value sends the
        // bare action.
        if (value instanceof Integer) {
            intent.putExtra(extra, (Integer) value);
        } else if (value != null) {
            intent.putExtra(extra, (String) value);
        }
        app.sendBroadcast(intent);
        // The broadcast only queues the receivers; idle() runs them before the caller checks
        // anything.
        idle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private boolean registered(Class<? extends BroadcastReceiver> type, String action) {
        // Only receivers registered at run time are listed, matched here by class and by action.
        for (Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (type.isInstance(w.getBroadcastReceiver()) && w.getIntentFilter().hasAction(action)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bootStartsServiceReceiversJobAndFirstSchedule() {
        long before = System.currentTimeMillis();
        boot();

        assertTrue(registered(NPSCheckReceiver.class, Constants.INTENT_NPSCheck));
        assertTrue(registered(RetryReceiver.class, Constants.INTENT_NPSRetry));
        assertTrue(registered(CallReceiver.class, TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        for (String action : new String[]{Constants.INTENT_NPS_PRINT_INFO, Constants.INTENT_NPS_TEST_ALLOW_LOG_LEVEL,
                Constants.INTENT_NPS_FAKE_ELAPSE_DAYS, Constants.INTENT_NPS_FAKE_ELAPSE_HOURS, Intent.ACTION_SHUTDOWN}) {
            assertTrue(action, registered(CommandReceiver.class, action));
        }
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        // Exactly one pending job, the TimeCalculationJobService.
        assertEquals(1, jobs.size());
        assertEquals(ScheduleManager.TimeCalculationJobService.class.getName(), jobs.get(0).getService().getClassName());
        // 3,600,000 ms is one hour between runs.
        assertEquals(3_600_000, jobs.get(0).getIntervalMillis());
        // The first form (7 days) is due a week after the boot, and nothing is armed yet.
        long next = prefs().getNPSNextScheduleTime();
        // The bounds use the clock before and after boot, since the schedule time is taken
        // somewhere in between.
        assertTrue(next >= before + 7 * DAY && next <= System.currentTimeMillis() + 7 * DAY);
        assertTrue(prefs().getFirstBootDateMS() >= before);
        // No observer service was started: the device is provisioned, so the routine started
        // directly.
        assertNull(shadowOf(app).getNextStartedService());
        // No alarm exists until the alive time reaches the schedule.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    /** Alive time reaches the next schedule: the check alarm opens the selector and then the survey. */
    @Test
    public void dueSurveyOpensWhenTheCheckAlarmFires() throws Exception {
        boot();
        // Six fake days stay short of the 7-day schedule, so no alarm is armed.
        send(Constants.INTENT_NPS_FAKE_ELAPSE_DAYS, "value", 6);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // The seventh day reaches it, and the command's recheck arms the check alarm.
        send(Constants.INTENT_NPS_FAKE_ELAPSE_DAYS, "value", 1);

        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(Constants.INTENT_NPSCheck, shadowOf(alarm.operation).getSavedIntent().getAction());
        // About 5 seconds from now, give or take one second.
        assertEquals(System.currentTimeMillis() + 5000, alarm.triggerAtTime, 1000);
        alarms().fireAlarm(alarm);
        idle();
        // The check alarm opens the selector first, which then opens the survey.
        assertTrue(openStartedActivity() instanceof MainSelectorActivity);
        assertTrue(openStartedActivity() instanceof SurveyActivity);
    }

    /** Ringing or talking re-arms the check a minute later; once the call ends it opens. */
    @Test
    public void dueSurveyWaitsForTheCallToEnd() throws Exception {
        boot();
        // Seven days at once reach the schedule and arm the check alarm.
        send(Constants.INTENT_NPS_FAKE_ELAPSE_DAYS, "value", 7);
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK}) {
            send(TelephonyManager.ACTION_PHONE_STATE_CHANGED, TelephonyManager.EXTRA_STATE, state);
            // With a call in progress, the fired check only re-arms itself and starts no activity.
            alarms().fireAlarm(alarms().peekNextScheduledAlarm());
            idle();
            assertNull(state, shadowOf(app).getNextStartedActivity());
            ScheduledAlarm again = alarms().peekNextScheduledAlarm();
            assertEquals(Constants.INTENT_NPSCheck, shadowOf(again.operation).getSavedIntent().getAction());
            // One minute ahead, give or take one second.
            assertEquals(System.currentTimeMillis() + 60_000, again.triggerAtTime, 1000);
        }
        // Idle clears the call flag, so the next firing opens the selector.
        send(TelephonyManager.ACTION_PHONE_STATE_CHANGED, TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle();
        assertTrue(openStartedActivity() instanceof MainSelectorActivity);
    }

    /** Not provisioned at boot: the observer service waits, then starts the routine and stops itself. */
    @Test
    public void setupWizardWaitStartsTheRoutineWhenProvisioned() {
        // Unprovisioned before boot, so the routine cannot start and the boot receiver starts the
        // observer instead.
        setProvisioned(false);
        boot();
        Intent observer = shadowOf(app).getNextStartedService();
        assertEquals(SettingObserverService.class.getName(), observer.getComponent().getClassName());
        Robolectric.buildService(SettingObserverService.class, observer).create().startCommand(0, 1);
        idle();
        // Still waiting: no schedule exists yet and the observer keeps running.
        assertEquals(0, prefs().getNPSNextScheduleTime());
        assertNull(shadowOf(app).getNextStoppedService());

        // Provisioning the device is the change the observer waits for.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        idle();
        assertTrue(prefs().getNPSNextScheduleTime() > System.currentTimeMillis());
        assertTrue(prefs().getFirstBootDateMS() > 0);
        // Having started the routine, the observer stops itself.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(SettingObserverService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void debugCommands() {
        boot();
        // Clearing drops the boot's logs, so only the command's lines are searched.
        ShadowLog.clear();
        send(Constants.INTENT_NPS_PRINT_INFO, null, null);
        String tag = Constants.TAG_PREFIX + CommandReceiver.class.getSimpleName();
        // The dump holds all stored preferences, so the schedule key appears in it.
        assertTrue(ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains("NPS_NEXT_SCHEDULE_TIME_KEY")));

        // ERROR as the allowed level silences Log.d, so the second dump logs nothing.
        send(Constants.INTENT_NPS_TEST_ALLOW_LOG_LEVEL, "value", Log.ERROR);
        ShadowLog.clear();
        send(Constants.INTENT_NPS_PRINT_INFO, null, null);
        assertTrue(ShadowLog.getLogsForTag(tag).isEmpty());

        long alive = prefs().getElapsedTime();
        send(Constants.INTENT_NPS_FAKE_ELAPSE_HOURS, "value", 5);
        // Hours and days add on top of each other and of the alive time from boot.
        assertEquals(alive + 5 * Constants.HOUR_MS, prefs().getElapsedTime());
        send(Constants.INTENT_NPS_FAKE_ELAPSE_DAYS, "value", 2);
        assertEquals(alive + 5 * Constants.HOUR_MS + 2 * DAY, prefs().getElapsedTime());
    }

    /** Low battery and shutdown add the time alive since the last mark, each span once. */
    @Test
    public void shutdownSavesTheAliveTime() {
        boot();
        long alive = prefs().getElapsedTime();
        // One hour of simulated realtime passes.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        long mark = SystemClock.elapsedRealtime();
        // Low battery saves the alive time without clearing the mark.
        send(Intent.ACTION_BATTERY_LOW, null, null);
        // The whole realtime is added, so the mark left by boot is realtime zero.
        assertEquals(alive + mark, prefs().getElapsedTime());

        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        send(Intent.ACTION_SHUTDOWN, null, null);
        // Only the two hours since the low-battery update are added again, ending at the current
        // realtime.
        assertEquals(alive + SystemClock.elapsedRealtime(), prefs().getElapsedTime());
        // Shutdown clears the mark and stamps the last update time with now.
        assertEquals(0, prefs().getElapsedTimeComputed());
        assertEquals(System.currentTimeMillis(), prefs().getLastUpdateTime(), 1000);
    }
}
