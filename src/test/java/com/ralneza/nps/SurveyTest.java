/*
 * Checks SurveyActivity's two-page rating dialog: button states, page moves, the comment counter
 * and the don't-ask checkbox. It also checks how cancelling moves the NpsScheduler schedule, how
 * AlarmManagerHelper judges the clock against the build's factory date, and how the form cache and
 * retry-timer lists in prefs() store and remove entries.
 */
package com.ralneza.nps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralneza.nps.Activity.SurveyActivity;
import com.ralneza.nps.Helper.AlarmManagerHelper;
import com.ralneza.nps.Manager.NpsScheduler;
import com.ralneza.nps.UI.SMDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest extends Phone {

    @Test
    public void walkRatingCommentDontAskAndBack() {
        // Sets a first schedule time, which is kept so the move made on cancel can be measured.
        NpsScheduler.getInstance(app).initFirstSchedule();
        long firstTime = prefs().getNPSNextScheduleTime();
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class).setup().get();
        SMDialog dialog = (SMDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Button next = button(dialog, "Next");
        Button cancel = button(dialog, "Cancel");
        // Before any score is chosen, Next is half transparent and cannot be clicked.
        assertEquals(0.5f, next.getAlpha(), 0f);
        assertFalse(next.isClickable());

        ((SeekBar) dialog.findViewById(R.id.ratting_seekbar)).setProgress(8);
        assertEquals(1f, next.getAlpha(), 0f);
        next.performClick();
        assertEquals(1, survey.currentPage);
        assertEquals("Previous", cancel.getText().toString());
        assertEquals("Done", next.getText().toString());

        ((EditText) dialog.findViewById(R.id.survey_page2_feedbackEditText)).setText("Good screen");
        // "Good screen" has 11 characters, shown against the 1000-character limit.
        assertEquals("11/1000", ((TextView) dialog.findViewById(R.id.survey_page2_remain_text_view)).getText().toString());
        ((CheckBox) dialog.findViewById(R.id.survey_page2_dont_ask_checkbox)).setChecked(true);
        // Checking the box is expected to write the preference at once, without waiting for Done.
        assertTrue(prefs().getNPSDontShowAgain());

        cancel.performClick();
        assertEquals(0, survey.currentPage);
        next.performClick();
        // Going back to page 0 and forward again keeps the checkbox state.
        assertTrue(((CheckBox) dialog.findViewById(R.id.survey_page2_dont_ask_checkbox)).isChecked());
        ((CheckBox) dialog.findViewById(R.id.survey_page2_dont_ask_checkbox)).setChecked(false);
        cancel.performClick();
        // The first Cancel returns to page 0, and the second, on page 0, closes the survey.
        cancel.performClick();
        assertTrue(survey.isFinishing());
        // Cancelling is expected to push the schedule 3 units past the first time, the first entry
        // of the default launch phase "3,7", and to advance the current launch phase to 1.
        assertEquals(firstTime + 3 * NpsScheduler.NPS_DEFAULT_LAUNCH_PHASE_UNIT_DAY, prefs().getNPSNextScheduleTime());
        assertEquals(1, prefs().getNPSCurrentLaunchPhase());
    }

    @Test
    public void lastPageShowsTheClosingTextsOfTheFormPhase() {
        // The init launch phase chosen here decides which closing texts the last page shows.
        prefs().setNPSCurrentInitLaunchPhase(2);
        Robolectric.buildActivity(SurveyActivity.class).setup();
        SMDialog dialog = (SMDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.ratting_seekbar)).setProgress(3);
        button(dialog, "Next").performClick();
        button(dialog, "Done").performClick();
        assertEquals(Arrays.asList("Thank you for your feedback.", "We appreciate your help.", "OK"), texts(dialog));
    }

    @Test
    public void clockIsValidOnlyAfterTheFactoryDateOfTheBuildYear() {
        AlarmManagerHelper alarms = AlarmManagerHelper.getInstance(app);
        assertEquals("2024-01-02 12:00:00", alarms.getFactoryDate());
        assertTrue(alarms.isValidDate());
        // A build time in the year 2100 moves the factory date to 2100-01-02 12:00:00, which lies
        // ahead of the device clock, so the clock is judged invalid.
        ShadowSystemProperties.override("ro.build.date.utc", "4102444800");
        assertEquals("2100-01-02 12:00:00", alarms.getFactoryDate());
        assertFalse(alarms.isValidDate());
        // With an invalid clock, the routine start is expected to refuse and leave the schedule
        // time at 0.
        assertFalse(NpsScheduler.getInstance(app).startRoutineFunction());
        assertEquals(0, prefs().getNPSNextScheduleTime());
    }

    @Test
    public void formCacheAndRetryTimersKeepJsonTextWithCommas() {
        // Feedback holding commas, escaped quotes and a newline must come back whole, so the cache
        // cannot be split on commas.
        String first = "{\"score\":\"8.0\",\"feedback\":\"fast, light, \\\"good\\\"\"}";
        String second = "{\"score\":\"2.0\",\"feedback\":\"slow,\\nhot\"}";
        prefs().setNPSFormCacheData(first);
        prefs().setNPSFormCacheData(second);
        // Text that is not a JSON object is expected to be left out, so the list stays at two
        // entries.
        prefs().setNPSFormCacheData("\"score\":\"8.0\"");
        assertEquals(Arrays.asList(first, second), prefs().getNPSFormCacheData());
        prefs().removeNPSFormCacheData();
        assertEquals(new ArrayList<String>(), prefs().getNPSFormCacheData());

        prefs().setNPSRetryTimers("100");
        prefs().setNPSRetryTimers("200");
        prefs().setNPSRetryTimers("100");
        // "100" was added twice, and a single remove is expected to drop both copies, leaving
        // ["200"].
        prefs().removeNPSRetryTimers("100");
        assertEquals(Arrays.asList("200"), prefs().getNPSRetryTimers());
    }
}
