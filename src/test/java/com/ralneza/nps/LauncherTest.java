/*
 * Checks that a launcher start of MainSelectorActivity hands off to the survey, records the app as
 * the source and finishes itself, and that in multi-window mode it finishes without starting
 * anything.
 */
package com.ralneza.nps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralneza.nps.Activity.MainSelectorActivity;
import com.ralneza.nps.Activity.SurveyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends Phone {
    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void launcherOpensTheSurveyAsASelfLaunch() throws Exception {
        MainSelectorActivity selector = Robolectric.buildActivity(MainSelectorActivity.class, launcher()).setup().get();
        // The selector only routes, so it is already finishing once setup returns.
        assertTrue(selector.isFinishing());
        assertTrue(openStartedActivity() instanceof SurveyActivity);
        assertEquals(app.getPackageName(), ((NpsApplication) app).source);
    }

    @Test
    public void multiWindowClosesWithoutRouting() {
        ActivityController<MainSelectorActivity> controller = Robolectric.buildActivity(MainSelectorActivity.class, launcher());
        // Set before create, so onCreate already sees multi-window mode.
        shadowOf(controller.get()).setInMultiWindowMode(true);
        controller.create();
        assertTrue(controller.get().isFinishing());
        // No activity was started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
