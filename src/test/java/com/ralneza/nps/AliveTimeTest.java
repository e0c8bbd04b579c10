/*
 * Tests ScheduleManager's alive-time bookkeeping on a Robolectric device. Each test sets stored
 * totals and marks through prefs(), advances the simulated clock, then checks what the update,
 * calibration and job methods add.
 */
package com.ralneza.nps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.os.Looper;
import android.os.SystemClock;

import com.ralneza.nps.Helper.FileHelper;
import com.ralneza.nps.Manager.ScheduleManager;
import com.ralneza.nps.Util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.concurrent.TimeUnit;

/** The device's alive time: calibration, realtime spans, off time, and the periodic job. */
@RunWith(RobolectricTestRunner.class)
public class AliveTimeTest extends Phone {
    /**
     * Advances the main looper's simulated clock, which also moves SystemClock.elapsedRealtime,
     * and runs any tasks that fall due.
     */
    private static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Allows up to 5 seconds over and never under, for values the code reads from the clock
     * itself.
     */
    private static void assertNear(long expected, long actual) {
        assertTrue(expected + " ~ " + actual, actual >= expected && actual < expected + 5000);
    }

    @Test
    public void periodicJobAddsAliveTimeAndChecksSchedule() throws Exception {
        prefs().setElapsedTime(5000);
        // Marks realtime now, so exactly the hour passed next becomes the new span.
        prefs().setElapsedTimeComputed(SystemClock.elapsedRealtime());
        pass(Constants.HOUR_MS);
        ScheduleManager.TimeCalculationJobService job =
                Robolectric.buildService(ScheduleManager.TimeCalculationJobService.class).create().get();
        long now = System.currentTimeMillis();
        // true means the job goes on in the background, so idle() lets it finish before the
        // checks; the job id is 1002.
        assertTrue(job.onStartJob(new JobParameters(null, null, 1002, null, null, null, 0, false, false, false, null, null, null)));
        idle();

        // 5000 plus one hour: the span since the mark is added once.
        assertEquals(5000 + Constants.HOUR_MS, prefs().getElapsedTime());
        assertTrue(prefs().getScheduleHistory().endsWith(":JobService task->,"));
        // The first form is due 7 days after the job run.
        assertNear(now + 7 * Constants.DAY_MS, prefs().getNPSNextScheduleTime());
        // The job reported itself finished without asking to be rescheduled.
        assertTrue(shadowOf(job).getIsJobFinished());
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
    }

    @Test
    public void calibrationSeedsOnlyAnEmptyTotalFromFirstBoot() {
        long firstBoot = System.currentTimeMillis() - Constants.DAY_MS;
        ScheduleManager manager = ScheduleManager.getInstance(app);
        assertEquals(0, prefs().getElapsedTime());

        prefs().setFirstBootDateMS(firstBoot);
        manager.calibrateElapsedTime();
        // An empty total is seeded with now minus the first boot, which is about one day here.
        assertNear(Constants.DAY_MS, prefs().getElapsedTime());

        prefs().setElapsedTime(42);
        manager.calibrateElapsedTime();
        // A non-zero total is left as it is.
        assertEquals(42, prefs().getElapsedTime());
    }

    @Test
    public void aliveTimeAddsRealtimeSinceLastMarkOnce() {
        ScheduleManager manager = ScheduleManager.getInstance(app);
        prefs().setElapsedTime(10_000);
        prefs().setElapsedTimeComputed(SystemClock.elapsedRealtime());
        pass(3000);
        // 10,000 plus 3,000 gives 13,000. The second call adds nothing because the first moved the
        // mark to now.
        assertEquals(13_000, manager.updateAlivePeriod());
        assertEquals(13_000, manager.updateAlivePeriod());
        assertEquals(13_000, manager.getAlivePeriod());
        assertNear(prefs().getLastUpdateTime(), System.currentTimeMillis());
    }

    @Test
    public void offTimeAddsTimeSinceLastUpdateUnlessNegative() {
        ScheduleManager manager = ScheduleManager.getInstance(app);
        prefs().setElapsedTime(1000);
        prefs().setLastUpdateTime(FileHelper.getInstance(app).getFirstBootTime() - Constants.HOUR_MS);
        // The last update was an hour before boot, so about an hour of off time is credited.
        assertNear(Constants.HOUR_MS, manager.updateOffPeriod());
        assertNear(1000 + Constants.HOUR_MS, prefs().getElapsedTime());

        long total = prefs().getElapsedTime();
        // The second call finds no positive gap before boot and adds nothing.
        assertEquals(0, manager.updateOffPeriod());
        assertEquals(total, prefs().getElapsedTime());
    }

    @Test
    public void noAliveTimeBeforeSetupOrWithClockBeforeBuild() {
        ScheduleManager manager = ScheduleManager.getInstance(app);
        prefs().setElapsedTime(7000);
        prefs().setLastUpdateTime(FileHelper.getInstance(app).getFirstBootTime() - Constants.HOUR_MS);
        pass(3000);
        // Not provisioned: neither reading nor updating gives alive time.
        setProvisioned(false);
        assertEquals(0, manager.getAlivePeriod());
        assertEquals(0, manager.updateAlivePeriod());

        setProvisioned(true);
        ShadowSystemProperties.override("ro.build.date.utc", "4102444800"); // built in 2100
        // A build date after the current clock also gives zero alive and off time, leaving the
        // 7000 total untouched.
        assertEquals(0, manager.getAlivePeriod());
        assertEquals(0, manager.updateOffPeriod());
        assertEquals(7000, prefs().getElapsedTime());
    }
}
