/*
 * Checks the schedule that NpsScheduler stores as three preference values: the next survey time,
 * the form phase and the postponement step. Each test seeds these values and calls
 * initFirstSchedule, delaySchedule or scheduleNextForm. It then reads them back with
 * assertSchedule. isNeedLaunchForm and the alarm helper are checked against the result.
 */
package com.ralneza.nps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.ralneza.nps.Helper.AlarmManagerHelper;
import com.ralneza.nps.Manager.NpsScheduler;
import com.ralneza.nps.Util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The schedule's rules with the default phases: forms after 7, 30 and 90 days, postponed by 3 then 7 days. */
@RunWith(RobolectricTestRunner.class)
public class NpsSchedulerTest extends Phone {
    private static final long DAY = Constants.DAY_MS;
    /**
     * A fixed base time, so the stored time can be compared to exact sums of days.
     */
    private static final long T = 1_800_000_000_000L;

    private NpsScheduler scheduler() {
        return NpsScheduler.getInstance(app);
    }

    /**
     * form is the init launch phase, step the current launch phase.
     */
    private void assertSchedule(long next, int form, int step) {
        assertEquals(next, prefs().getNPSNextScheduleTime());
        assertEquals(form, prefs().getNPSCurrentInitLaunchPhase());
        assertEquals(step, prefs().getNPSCurrentLaunchPhase());
    }

    @Test
    public void firstScheduleIsTheFirstFormsDaysFromNowOnlyBeforeAnyPhase() {
        long before = System.currentTimeMillis();
        scheduler().initFirstSchedule();
        long next = prefs().getNPSNextScheduleTime();
        // The time is taken inside the call, so it lies between seven days after the reading
        // before the call and seven days after now.
        assertTrue(next >= before + 7 * DAY && next <= System.currentTimeMillis() + 7 * DAY);

        prefs().setNPSNextScheduleTime(T);
        prefs().setNPSCurrentLaunchPhase(1);
        // With a postponement step already stored, the call keeps the existing time.
        scheduler().initFirstSchedule();
        assertEquals(T, prefs().getNPSNextScheduleTime());
    }

    /** Each postponement adds its days to the stored time; past the last one the user is not asked again. */
    @Test
    public void delayGoesThroughThePostponementsThenStopsAsking() {
        prefs().setNPSNextScheduleTime(T);
        scheduler().delaySchedule();
        // The first delay adds 3 days and moves to step 1; the second adds 7 more, for 10 in all.
        assertSchedule(T + 3 * DAY, 0, 1);
        scheduler().delaySchedule();
        assertSchedule(T + 10 * DAY, 0, 2);
        assertTrue(scheduler().isNeedLaunchForm());

        // Past the last step, the time and step stay as they are, but don't-show-again is set, so
        // no form is asked for.
        scheduler().delaySchedule();
        assertSchedule(T + 10 * DAY, 0, 2);
        assertTrue(prefs().getNPSDontShowAgain());
        assertFalse(scheduler().isNeedLaunchForm());
    }

    /** A later form restarts its postponements; on the last form, running out of them ends the survey. */
    @Test
    public void delayOnTheLastFormEndsAllForms() {
        prefs().setNPSNextScheduleTime(T);
        // Form phase 2 is the third and last form.
        prefs().setNPSCurrentInitLaunchPhase(2);
        scheduler().delaySchedule();
        assertSchedule(T + 3 * DAY, 2, 1);
        scheduler().delaySchedule();
        scheduler().delaySchedule();
        // The third delay on the last form clears the time to 0 and sets the form phase to
        // NPS_MAX_FORMS.
        assertSchedule(0, NpsScheduler.NPS_MAX_FORMS, 2);
        assertFalse(scheduler().isNeedLaunchForm());
    }

    @Test
    public void nextFormAddsItsDaysAndAfterTheLastFormEnds() {
        prefs().setNPSNextScheduleTime(T);
        prefs().setNPSCurrentLaunchPhase(2);
        // Moving to the next form resets the step to 0 and adds that form's days to the stored
        // time: T + 30, then 90 more gives T + 120.
        scheduler().scheduleNextForm();
        assertSchedule(T + 30 * DAY, 1, 0);
        scheduler().scheduleNextForm();
        assertSchedule(T + 120 * DAY, 2, 0);
        assertTrue(scheduler().isNeedLaunchForm());

        scheduler().scheduleNextForm();
        // After the last form, the time becomes 0 and the form phase NPS_MAX_FORMS.
        assertSchedule(0, NpsScheduler.NPS_MAX_FORMS, 0);
        assertFalse(scheduler().isNeedLaunchForm());
    }

    /** Don't-show-again: no postponement is stored and a due survey arms no alarm. */
    @Test
    public void dontShowAgainStopsTheSchedule() {
        prefs().setNPSNextScheduleTime(T);
        prefs().setFirstBootDateMS(T);
        prefs().setElapsedTime(DAY);
        prefs().setNPSDontShowAgain(true);
        scheduler().delaySchedule();
        // With don't-show-again set, delaySchedule changes none of the three values.
        assertSchedule(T, 0, 0);
        AlarmManagerHelper.getInstance(app).checkNpsScheduleAlarm();
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());

        prefs().setNPSDontShowAgain(false);
        AlarmManagerHelper.getInstance(app).checkNpsScheduleAlarm();
        // Clearing the flag alone is enough for exactly one alarm to be armed.
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }
}
