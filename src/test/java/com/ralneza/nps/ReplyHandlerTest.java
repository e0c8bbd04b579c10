/*
 * Drives the default reply handler that HttpApiManager keeps for the app with hand-built
 * CallbackData, then reads the results back through prefs(). Config replies arrive as an array
 * under the "Config" key, form lists as JSON in the reply body, and failed submissions through
 * onFailure with a JSONObject. Robolectric gives each test a fresh application, so every test
 * starts from default preferences such as the launch phase "3,7" and the 6-hour retry interval.
 */
package com.ralneza.nps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.ralneza.nps.WebAPI.HttpAPI.Type;
import com.ralneza.nps.WebAPI.HttpAPIInterface;
import com.ralneza.nps.WebAPI.HttpApiManager;
import com.ralneza.nps.WebAPI.HttpCommand.CallbackData;
import com.ralneza.nps.data.FormData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The default handler of server replies: config, forms, and the caching of failed submissions. */
@RunWith(RobolectricTestRunner.class)
public class ReplyHandlerTest extends Phone {
    /**
     * One hour in milliseconds, used to state expected intervals; for example, FailRetry "3,12" is
     * expected as 3 * H = 10,800,000 ms.
     */
    private static final long H = 3_600_000L;

    /**
     * Read on every call from the singleton's field, so all tests go through the same handler
     * object that HttpApiManager holds for app.
     */
    private HttpAPIInterface handler() {
        return HttpApiManager.getInstance(app).httpAPIInterface;
    }

    /**
     * Builds a reply whose map holds a single entry; config() passes the same status both inside
     * the data and as the separate status argument.
     */
    private static CallbackData reply(String status, String key, String value) {
        CallbackData data = new CallbackData();
        data.m_szStatus = status;
        data.m_mapData = new HashMap<>();
        data.m_mapData.put(key, value);
        return data;
    }

    private void config(String status, String entries) {
        // The brackets turn the entries into the "Config" array. The entries use single quotes,
        // which org.json's tokenizer accepts as string delimiters. The json argument is null.
        handler().onSuccess(Type.GET_CONFIG, status, reply(status, "Config", "[" + entries + "]"), null);
    }

    @Test
    public void configReplySetsUnitPhasesAndRetry() {
        String[] units = {"minute", "Hour", "DAY", "week", "fortnight"};
        // Paired by index with units. The case mix ("Hour", "DAY") shows that unit names match
        // regardless of case. "fortnight" comes after "week" and is still expected as 24 * H, so
        // an unknown unit falls back to one day rather than keeping the previous value.
        long[] ms = {60_000L, H, 24 * H, 7 * 24 * H, 24 * H};
        for (int i = 0; i < units.length; i++) {
            config("Ok", "{'Key':'LaunchPhaseUnit','Value':'" + units[i] + "'}");
            assertEquals(units[i], ms[i], prefs().getNPSLaunchPhaseUnit());
        }
        // One reply may carry several entries. FailRetry "3,12" splits into a 3-hour retry
        // interval and a 12-hour maximum.
        config("Ok", "{'Key':'LaunchPhase','Value':'2,4'},{'Key':'InitLaunchPhase','Value':'1,5,9'},"
                + "{'Key':'FailRetry','Value':'3,12'}");
        assertEquals("2,4", prefs().getNPSLaunchPhase());
        assertEquals("1,5,9", prefs().getNPSInitLaunchPhase());
        assertEquals(3 * H, prefs().getNPSFailRetryInterval());
        assertEquals(12 * H, prefs().getNPSMaxFailRetry());
    }

    @Test
    public void configReplyIgnoredUnlessOkAndWellFormed() {
        // "OK" differs from "Ok" only in case, and the test expects this reply to be ignored.
        config("OK", "{'Key':'LaunchPhase','Value':'9'}");
        // Three comma-separated values do not fit the two-part FailRetry form, so the interval is
        // expected to stay at its default of 6 hours.
        config("Ok", "{'Key':'FailRetry','Value':'1,2,3'}");
        assertEquals("3,7", prefs().getNPSLaunchPhase());
        assertEquals(6 * H, prefs().getNPSFailRetryInterval());

        // The first entry has no Key, and the test expects the whole reply to be dropped,
        // including the valid LaunchPhase entry after it.
        config("Ok", "{'Value':'1'},{'Key':'LaunchPhase','Value':'9'}");
        assertEquals("3,7", prefs().getNPSLaunchPhase());
    }

    @Test
    public void formsReplyIsStoredAndReadBack() {
        // The forms are read from body, not from the "Forms" map entry.
        CallbackData forms = reply("Ok", "Forms", "2");
        // SubmitDeviceInfoURL sits at the top level, yet each stored FormData is expected to carry
        // it, as the check on the second form shows.
        forms.body = "{'SubmitDeviceInfoURL':'http://127.0.0.1/d','FormData':[{'URL':'http://127.0.0.1/f1',"
                + "'FormID':'F1','Token':'T1'},{'URL':'http://127.0.0.1/f2','FormID':'F2','Token':'T2'}]}";
        handler().onSuccess(Type.GET_NPS_FORM, "Ok", forms, null);

        List<FormData> read = prefs().getNPSFormsInfo();
        assertEquals(2, read.size());
        assertEquals("F1", read.get(0).formID);
        FormData second = prefs().getNPSFormsInfoIn(1);
        assertEquals(Arrays.asList("http://127.0.0.1/f2", "F2", "T2", "http://127.0.0.1/d"),
                Arrays.asList(second.url, second.formID, second.token, second.submitDeviceInfoURL));
        // An index past the last stored form gives null.
        assertNull(prefs().getNPSFormsInfoIn(2));

        // The body is truncated JSON, and the test expects the two earlier forms to be cleared
        // rather than kept.
        forms.body = "{'FormData':[";
        handler().onSuccess(Type.GET_NPS_FORM, "Ok", forms, null);
        assertTrue(prefs().getNPSFormsInfo().isEmpty());
        assertNull(prefs().getNPSFormsInfoIn(0));
    }

    @Test
    public void deviceInfoSuccessClearsCachedFormAndFailureCachesIt() throws Exception {
        prefs().setNPSFormCacheFormID("F1");
        prefs().setNPSFormCacheFormToken("T1");
        // A device-info success with empty data is expected to reset the cached form id and token
        // to empty strings.
        handler().onSuccess(Type.SUBMIT_DEVICE_INFO, "Ok", new CallbackData(), null);
        assertEquals("", prefs().getNPSFormCacheFormID());
        assertEquals("", prefs().getNPSFormCacheFormToken());

        // Failures are reported on the main thread, which already has a looper.
        prefs().setNPSFormCacheData("{\"score\":\"9\"}");
        handler().onFailure(Type.SUBMIT_DEVICE_INFO, "", null, new JSONObject("{\"FormID\":\"F2\",\"Token\":\"T2\"}"));
        // Lets the main looper run whatever the failure handler posted before the cache is
        // checked.
        idle();
        assertEquals("F2", prefs().getNPSFormCacheFormID());
        assertEquals("T2", prefs().getNPSFormCacheFormToken());
        // The failure is expected to leave four retry timers stored.
        assertEquals(4, prefs().getNPSRetryTimers().size());
    }

    @Test
    public void ratingFormFailureCachesItsForm() throws Exception {
        // With no active network, the rating-form failure path runs as if offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // A failure payload without a "Form" object is expected to cache nothing.
        handler().onFailure(Type.SUBMIT_RATING_FORM, "", null, new JSONObject("{\"projectId\":\"p\"}"));
        assertTrue(prefs().getNPSFormCacheData().isEmpty());

        handler().onFailure(Type.SUBMIT_RATING_FORM, "", null, new JSONObject("{\"Form\":{\"score\":\"9\"}}"));
        // The "Form" object is cached as its JSON text.
        assertEquals(Arrays.asList("{\"score\":\"9\"}"), prefs().getNPSFormCacheData());
    }
}
