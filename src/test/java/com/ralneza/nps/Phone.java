/*
 * Shared base for the tests. Before each test it clears the app's singletons, takes Robolectric's
 * application, fixes the build-time property and marks the device provisioned. It also offers
 * helpers that run the main looper, open the activity the app last started, and read a dialog's
 * visible texts and buttons. Subclasses use app and prefs only after newPhone has run.
 */
package com.ralneza.nps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralneza.nps.Helper.AlarmManagerHelper;
import com.ralneza.nps.Helper.FileHelper;
import com.ralneza.nps.Helper.SharedPreferencesHelper;
import com.ralneza.nps.Manager.NpsScheduler;
import com.ralneza.nps.Manager.ScheduleManager;
import com.ralneza.nps.Receiver.CallReceiver;
import com.ralneza.nps.WebAPI.HttpApiManager;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the app's singletons are dropped before each test (Robolectric gives each test a
 * new application), and the phone is one that finished its setup wizard.
 */
public abstract class Phone {
    /**
     * Set in newPhone, so it is null until then.
     */
    protected Application app;

    @Before
    public void newPhone() throws Exception {
        // Each listed class keeps its instance in a static field of its own type. Clearing that
        // field makes getInstance build a new one bound to this test's application instead of
        // reusing one from an earlier test.
        for (Class<?> c : new Class<?>[]{SharedPreferencesHelper.class, AlarmManagerHelper.class, NpsScheduler.class,
                ScheduleManager.class, HttpApiManager.class, CallReceiver.class, FileHelper.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                // Only fields whose type is exactly the class are cleared; other static state
                // stays.
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        app = RuntimeEnvironment.getApplication();
        // A phone always has its build time (seconds); this one was built in 2024.
        ShadowSystemProperties.override("ro.build.date.utc", "1718000000");
        setProvisioned(true);
    }

    protected void setProvisioned(boolean provisioned) {
        // Writes 1 or 0 to the global DEVICE_PROVISIONED setting.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, provisioned ? 1 : 0);
    }

    protected SharedPreferencesHelper prefs() {
        return SharedPreferencesHelper.getInstance(app);
    }

    protected static void idle() {
        // Runs every task queued on the main looper, so handlers posted by clicks and key events
        // finish before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms. It returns without error if the condition never holds, so the
        // caller must assert afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Opens the activity that the app last started, as Android would resolve its intent. */
    protected Activity openStartedActivity() throws Exception {
        // Takes the intent off the queue, so each call uses up one start; the app must have
        // started an activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // The resolved class is built with the same intent, so the activity sees the extras it was
        // started with.
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the shown views of a dialog, buttons included. */
    protected static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The shown button of a dialog that bears the label. */
    protected static Button button(Dialog dialog, String label) {
        ArrayList<View> views = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(views, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            // FIND_VIEWS_WITH_TEXT also matches text that merely contains the label, so this exact
            // check on a shown Button drops partial matches.
            if (view instanceof Button && view.isShown() && label.contentEquals(((Button) view).getText())) {
                return (Button) view;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view is skipped together with all its children.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out; the texts come in depth-first order of the view tree.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
