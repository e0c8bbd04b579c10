/*
 * Runs a phone start through the app and prints what follows: the boot broadcast, the service it
 * starts, and a launcher start. It then prints the activity opened, its dialog's texts and the
 * stored schedule. It prints rather than asserts.
 */
package com.ralneza.nps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.ralneza.nps.Activity.MainSelectorActivity;
import com.ralneza.nps.Helper.DateHelper;
import com.ralneza.nps.Service.BackgroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start in its host: the Android side of a phone start (the application from the
 * manifest, BOOT_COMPLETED, the launcher), then what the screen shows and the stored schedule.
 * Run by the README's start command; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStart extends Phone {
    @Test
    public void start() throws Exception {
        // Addressed to the app's package, so only the app's receivers get it; idle lets them run.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        // Builds the service that the receiver started and gives it one start command, with no
        // flags and start id 1.
        Robolectric.buildService(BackgroundService.class, service).create().startCommand(0, 1);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(MainSelectorActivity.class, launcher).setup();
        System.out.println("Opened: " + openStartedActivity().getClass().getSimpleName());
        // The dialog shown by the activity just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (String text : texts(dialog)) {
            System.out.println("  | " + text);
        }
        // The schedule values as the start left them.
        System.out.println("Next survey at: " + DateHelper.covertMsToString(prefs().getNPSNextScheduleTime()));
        System.out.println("Form phase: " + prefs().getNPSCurrentInitLaunchPhase() + ", postpone phase: " + prefs().getNPSCurrentLaunchPhase());
    }
}
