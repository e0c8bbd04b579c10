/*
 * Drives MainSelectorActivity with launch intents and checks where it routes and what it stores on
 * NpsApplication and in the shared preferences. It also checks how closing a survey or the
 * data-usage notice moves the schedule. Each test launches, takes the started intent with
 * openStartedActivity and acts on the latest dialog. It then runs the main looper with idle, so
 * the click or key handlers finish before the stored values are read.
 */
package com.ralneza.nps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.ralneza.nps.Activity.DataUsageActivity;
import com.ralneza.nps.Activity.MainSelectorActivity;
import com.ralneza.nps.Activity.SurveyActivity;
import com.ralneza.nps.Util.Constants;
import com.ralneza.nps.WebAPI.HttpAPI;
import com.ralneza.nps.WebAPI.HttpAPIInterface;
import com.ralneza.nps.WebAPI.HttpApiManager;
import com.ralneza.nps.WebAPI.HttpCommand;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

/** Launches by another app and by the launcher, and the data-usage notice of CN builds. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends Phone {
    /**
     * A fixed schedule time, so postponements can be checked as exact offsets from it.
     */
    private static final long T = 1_900_000_000_000L;
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    private NpsApplication nps() {
        return (NpsApplication) app;
    }

    private void launch(Intent intent) {
        // setup takes the activity through create, start and resume, and the routing happens
        // there.
        Robolectric.buildActivity(MainSelectorActivity.class, intent).setup();
    }

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void anotherAppLaunchesSurveyWithoutMovingSchedule() throws Exception {
        prefs().setNPSNextScheduleTime(T);
        launch(new Intent(Constants.INTENT_LAUNCH_NPS).putExtra("source", "com.example.caller"));
        // The source extra is kept on the application and later goes into the submitted form.
        assertEquals("com.example.caller", nps().source);
        assertTrue(nps().isLaunchFromOtherApp());

        Activity survey = openStartedActivity();
        assertTrue(survey instanceof SurveyActivity);
        ShadowDialog.getLatestDialog().dispatchKeyEvent(BACK);
        idle();
        assertTrue(survey.isFinishing());
        // A back press on a survey launched by another app leaves both the stored time and the
        // postponement step untouched.
        assertEquals(T, prefs().getNPSNextScheduleTime());
        assertEquals(0, prefs().getNPSCurrentLaunchPhase());

        // With no active network, submitMessage calls onFailure with the form JSON; the one-slot
        // array carries it out of the callback.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        JSONObject[] form = new JSONObject[1];
        HttpApiManager.getInstance(app).submitMessage("9", "", false, "https", null, new HttpAPIInterface() {
            public void onSuccess(HttpAPI.Type t, String s, HttpCommand.CallbackData c, JSONObject j) {
            }

            public void onFailure(HttpAPI.Type t, String s, HttpCommand.CallbackData c, JSONObject j) {
                form[0] = j;
            }
        });
        assertEquals("com.example.caller", form[0].getString("source"));
    }

    @Test
    public void missingSourceIsOutsideWhileLauncherBackPostpones() throws Exception {
        launch(new Intent(Constants.INTENT_LAUNCH_NPS).putExtra("other", "x"));
        // Without the extra, source is null, yet the launch still counts as one from another app.
        assertNull(nps().source);
        assertTrue(nps().isLaunchFromOtherApp());
        // Takes away the survey intent from this launch, so openStartedActivity below gets the
        // launcher's.
        shadowOf(app).getNextStartedActivity(); // drops the survey it opened

        prefs().setNPSNextScheduleTime(T);
        launch(launcher());
        // A launcher start records the app's own package as the source.
        assertEquals(app.getPackageName(), nps().source);
        assertFalse(nps().isLaunchFromOtherApp());
        openStartedActivity();
        ShadowDialog.getLatestDialog().dispatchKeyEvent(BACK);
        idle();
        // The same back press on a self-launched survey postpones by the first step, 3 days, and
        // sets step 1.
        assertEquals(T + 3 * Constants.DAY_MS, prefs().getNPSNextScheduleTime());
        assertEquals(1, prefs().getNPSCurrentLaunchPhase());
    }

    /** Launches from the launcher and returns the notice that opens. */
    private Activity openNotice() throws Exception {
        launch(launcher());
        // The tests that call this first set ro.product.model.num, and this call expects the
        // notice rather than the survey.
        Activity notice = openStartedActivity();
        assertTrue(notice instanceof DataUsageActivity);
        return notice;
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void agreeSavesChoiceOpensSurveyAndNextLaunchSkipsNotice() throws Exception {
        ShadowSystemProperties.override("ro.product.model.num", "TA-1000CN");
        Activity notice = openNotice();
        // The positive button saves the choice, finishes the notice and sends the main survey
        // intent.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(notice.isFinishing());
        assertTrue(prefs().getNPSDontShowAgainDataNotify());
        assertEquals(Constants.INTENT_LAUNCH_MAIN_SURVEY, shadowOf(app).getNextStartedActivity().getAction());

        launch(launcher());
        // With the choice saved, the next launcher start goes straight to the main survey without
        // the notice.
        assertEquals(Constants.INTENT_LAUNCH_MAIN_SURVEY, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void backAndLeaveSaveChoicePostponeAndClose() throws Exception {
        ShadowSystemProperties.override("ro.product.model.num", "TA-1000CN");
        prefs().setNPSNextScheduleTime(T);
        Activity notice = openNotice();
        ((CheckBox) dialog().findViewById(R.id.noshow_checkBox)).setChecked(false);
        // Back with the box unchecked saves nothing and postpones by 3 days.
        dialog().dispatchKeyEvent(BACK);
        idle();
        assertTrue(notice.isFinishing());
        assertFalse(prefs().getNPSDontShowAgainDataNotify());
        assertEquals(T + 3 * Constants.DAY_MS, prefs().getNPSNextScheduleTime());

        // The notice opens again because the choice was not saved.
        notice = openNotice();
        // The negative button, with the box as the dialog shows it, saves the choice and takes the
        // second postponement: 3 + 7 days from T gives T + 10 days.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(notice.isFinishing());
        assertTrue(prefs().getNPSDontShowAgainDataNotify());
        assertEquals(T + 10 * Constants.DAY_MS, prefs().getNPSNextScheduleTime());
    }
}
