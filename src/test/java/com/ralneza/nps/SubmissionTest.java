/*
 * Runs the whole submission path, from the survey dialog or a direct submitMessage call through to
 * a local HTTP server bound to the loopback address on PORT. SurveyServer records the forms it
 * accepts, and a bare HttpServer returns fixed XML replies to test how replies are parsed. waitFor
 * polls while the app's HTTP work runs on other threads. The servers are stopped after each test
 * so that the next one can bind the same port.
 */
package com.ralneza.nps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.SeekBar;

import com.ralneza.nps.Activity.SurveyActivity;
import com.ralneza.nps.Service.BackgroundService;
import com.ralneza.nps.Util.Constants;
import com.ralneza.nps.WebAPI.HttpAPI;
import com.ralneza.nps.WebAPI.HttpAPIInterface;
import com.ralneza.nps.WebAPI.HttpApiManager;
import com.ralneza.nps.WebAPI.HttpCommand;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import surveyserver.SurveyServer;

/**
 * The survey's submission against the survey server stand-in on this machine (R.string.TEST_SERVER).
 */
@RunWith(RobolectricTestRunner.class)
public class SubmissionTest extends Phone {
    /**
     * SurveyServer and the reply server both bind this port, so only one can run at a time;
     * submitAgainst stops its own server before it returns.
     */
    private static final int PORT = 8089;
    private SurveyServer server;
    private HttpServer replyServer;

    @Before
    public void useTestServer() {
        // Runs before every test, so every submission in this class is made with the
        // config-modified flag set.
        prefs().setIsConfigModified(true);
    }

    @After
    public void stopServers() {
        // Not every test starts both servers: replyParsing never creates a SurveyServer, and the
        // retry test starts one only partway through.
        if (server != null) {
            server.stop();
        }
        if (replyServer != null) {
            replyServer.stop(0);
        }
    }

    private void startServer() throws Exception {
        // The constructor binds the port, and start() begins serving.
        server = new SurveyServer(PORT);
        server.start();
    }

    /**
     * The steps must run in this order, because Next stays disabled until a score is set (see
     * SurveyTest). After Done, the OK button on the closing page ends the survey.
     */
    private void rateAndFinish(int score, String comment) {
        Robolectric.buildActivity(SurveyActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.ratting_seekbar)).setProgress(score);
        button(dialog, "Next").performClick();
        ((EditText) dialog.findViewById(R.id.survey_page2_feedbackEditText)).setText(comment);
        button(dialog, "Done").performClick();
        button(dialog, "OK").performClick();
    }

    @Test
    public void doneSubmitsTheFormToTheServer() throws Exception {
        startServer();
        rateAndFinish(8, "  Great battery  ");
        // The toast appears only once the app has handled the server's reply, which comes after
        // the form is stored, so the test waits for both.
        waitFor(() -> server.forms().size() == 1 && ShadowToast.getLatestToast() != null);

        Map<String, String> form = server.forms().get(0);
        // The seek bar's 8 is sent as the float text "8.0", and the padded comment arrives
        // trimmed.
        assertEquals("8.0", form.get("score"));
        assertEquals("Great battery", form.get("feedback"));
        assertEquals(app.getPackageName(), form.get("source"));
        assertEquals("UserRejected", form.get("genericParameter2Name"));
        assertEquals("false", form.get("genericParameter2Value"));
        assertEquals(app.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getNPSFormCacheData().isEmpty());
        assertTrue(sendResultStored());
    }

    /**
     * Treats any key beginning with "hd " in the "SharedKey" preferences as the record of a
     * successful send.
     */
    private boolean sendResultStored() {
        for (String key : app.getSharedPreferences("SharedKey", 0).getAll().keySet()) {
            if (key.startsWith("hd ")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void failedFormIsCachedAndResentByTheRetryAlarm() throws Exception {
        // The background service is created and no server is running yet, so the first submission
        // fails and is cached.
        Robolectric.buildService(BackgroundService.class).create();
        rateAndFinish(4, "Too slow");
        waitFor(() -> !prefs().getNPSFormCacheData().isEmpty());
        assertEquals(1, prefs().getNPSFormCacheData().size());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> retries = alarms.getScheduledAlarms();
        // The failure is expected to store four retry timers, and the first scheduled alarm's
        // intent carries the retry action.
        assertEquals(4, prefs().getNPSRetryTimers().size());
        assertEquals(Constants.INTENT_NPSRetry, shadowOf(retries.get(0).operation).getSavedIntent().getAction());

        // The server starts only now, so that the retry, not the first attempt, is what reaches
        // it.
        startServer();
        alarms.fireAlarm(retries.get(0));
        // The test waits until the form has reached the server and the timers have been cleared,
        // since both happen after the alarm fires.
        waitFor(() -> server.forms().size() == 1 && prefs().getNPSRetryTimers().isEmpty());
        assertEquals("Too slow", server.forms().get(0).get("feedback"));
        assertTrue(prefs().getNPSFormCacheData().isEmpty());
        assertTrue(prefs().getNPSRetryTimers().isEmpty());
        // After a successful resend, no retry alarm is expected to remain.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    /** Serves one fixed reply and returns what the app's callback got. */
    private Object[] submitAgainst(String reply) throws Exception {
        // Answers every path with the same body, whatever the request holds.
        replyServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        // A one-element array lets the handler lambda count requests. The count is raised only
        // after the reply has been closed.
        final int[] hits = {0};
        replyServer.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            hits[0]++;
        });
        replyServer.start();
        // Slot 0 holds "success" or "failure", and slot 1 holds the CallbackData the callback
        // received.
        final Object[] result = new Object[2];
        // Passing its own callback records only the parse outcome and keeps the default handler's
        // caching and preference writes out of the result.
        HttpApiManager.getInstance(app).submitMessage("7.0", "ok", false, "https", null, new HttpAPIInterface() {
            @Override
            public void onSuccess(HttpAPI.Type type, String status, HttpCommand.CallbackData data, JSONObject json) {
                result[0] = "success";
                result[1] = data;
            }

            @Override
            public void onFailure(HttpAPI.Type type, String status, HttpCommand.CallbackData data, JSONObject json) {
                result[0] = "failure";
                result[1] = data;
            }
        });
        // The wait stops once either the callback has run or the server has answered. The sleep
        // and idle() that follow give a callback still in flight time to be delivered on the main
        // looper.
        waitFor(() -> result[0] != null || hits[0] > 0);
        Thread.sleep(300);
        idle();
        replyServer.stop(0);
        // Cleared so that stopServers does not stop it a second time and the next call can bind
        // the port again.
        replyServer = null;
        return result;
    }

    @Test
    public void replyParsing() throws Exception {
        // An ERROR status is expected to fail, with code and message copied into the data.
        Object[] error = submitAgainst("<r><status>ERROR</status><code>101</code><message>missing</message></r>");
        assertEquals("failure", error[0]);
        assertEquals("101", ((HttpCommand.CallbackData) error[1]).code);
        assertEquals("missing", ((HttpCommand.CallbackData) error[1]).message);

        // Here code and message follow <warning/>, so they are expected in warningCode and
        // warningMessage while code stays "".
        Object[] warning = submitAgainst("<r><status>Ok</status><rowId>9</rowId><warning/><code>W1</code><message>late</message></r>");
        HttpCommand.CallbackData data = (HttpCommand.CallbackData) warning[1];
        assertEquals("success", warning[0]);
        assertTrue(data.isWarning);
        assertEquals("W1", data.warningCode);
        assertEquals("late", data.warningMessage);
        assertEquals("", data.code);
        assertEquals("9", data.rowId);

        // A reply with no status is still expected to succeed, with an empty status.
        Object[] noStatus = submitAgainst("<r><rowId>3</rowId></r>");
        assertEquals("success", noStatus[0]);
        assertEquals("", ((HttpCommand.CallbackData) noStatus[1]).m_szStatus);

        // Truncated XML is expected to count as a failure.
        Object[] broken = submitAgainst("<r><status>Ok</status><code>");
        assertEquals("failure", broken[0]);
    }
}
