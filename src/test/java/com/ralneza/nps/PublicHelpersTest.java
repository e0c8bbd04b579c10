/*
 * Checks smaller public helpers against Robolectric shadows. It covers DBLog's output in
 * ShadowLog, ArrowView's measured size, the daily content-update alarm, bitmap scaling and asset
 * copying. It also covers process and task queries and the phone-number list.
 */
package com.ralneza.nps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.view.View;

import com.ralneza.nps.Helper.AlarmManagerHelper;
import com.ralneza.nps.Util.Util;
import com.ralneza.nps.debug.DBLog;
import com.warkiz.widget.ArrowView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PublicHelpersTest extends Phone {

    @Test
    public void dbLogLogsOnlyItsExactLevel() {
        // Clears the shared log buffer, so only this test's entries count.
        ShadowLog.clear();
        DBLog.d("T", "debug");
        DBLog.e("T", "error");
        DBLog.v("T", "verbose");
        DBLog.d("T", null);
        // Only the debug call with a message leaves an entry; the error, verbose and null-message
        // calls leave none.
        assertEquals(1, ShadowLog.getLogsForTag("T").size());
        assertEquals("debug", ShadowLog.getLogsForTag("T").get(0).msg);
    }

    @Test
    public void arrowViewHasItsFixedSize() {
        ArrowView arrow = new ArrowView(app);
        // The width is offered exactly at 500 px and the height as 0 with no mode, yet the view
        // measures 12 by 7 dp, rounded to pixels.
        arrow.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), 0);
        float density = app.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(12 * density), arrow.getMeasuredWidth());
        assertEquals(Math.round(7 * density), arrow.getMeasuredHeight());
    }

    @Test
    public void contentUpdateAlarmRepeatsFromHalfPastEleven() {
        AlarmManagerHelper.getInstance(app).setUpdateNpsContentAlarm();
        // A second call replaces the alarm rather than adding one, so only one is scheduled.
        AlarmManagerHelper.getInstance(app).setUpdateNpsContentAlarm();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The trigger, read in the default zone, is at 23:30, and it repeats once a day.
        assertEquals(23, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals("com.ralneza.action.DownloadNpsContent", shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void bitmapIsScaledToTheHeightInDpKeepingItsRatio() {
        float density = app.getResources().getDisplayMetrics().density;
        // A 400 by 200 bitmap scaled to a height of 100 dp keeps its 2:1 ratio, so the width is
        // twice the truncated pixel height.
        Bitmap scaled = Util.scaleDownBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), 100, app);
        assertEquals((int) (100 * density), scaled.getHeight());
        assertEquals((int) (100 * density) * 2, scaled.getWidth());
    }

    @Test
    public void missingAssetCopiesNothing() {
        // For a missing asset, no file is created and no exception escapes.
        Util.copyFileFromResource(app, "none.txt", app.getFilesDir().getAbsolutePath());
        assertFalse(new File(app.getFilesDir(), "none.txt").exists());
    }

    @Test
    public void processHelpers() {
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo("own", 1, new String[]{app.getPackageName()});
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("other", 2, new String[]{"x.y"});
        own.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        other.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(own, other));
        // The app counts as in the background when its own process has background importance, even
        // though another process is in the foreground.
        assertTrue(Util.isAppIsInBackground(app));
        // One process name per line, each ending with a newline, in list order.
        assertEquals("own\nother\n", Util.getSystemInfo(app));
        // Changing the importance on the same object flips the next result.
        own.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        assertFalse(Util.isAppIsInBackground(app));
        shadowOf(am).setTasks(Collections.emptyList());
        // With no tasks, the top activity is an empty string.
        assertEquals("", Util.getTopActivity(app));
    }

    @Test
    public void phoneNumberListLeavesOutABlankNumber() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number("+15550100");
        assertEquals(Arrays.asList("+15550100"), Util.getDevicePhoneNumber(app));
        // A number made only of spaces is dropped, leaving an empty list.
        shadowOf(tm).setLine1Number("  ");
        assertTrue(Util.getDevicePhoneNumber(app).isEmpty());
    }
}
