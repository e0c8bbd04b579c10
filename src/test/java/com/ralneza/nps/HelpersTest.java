/*
 * Exercises the app's static helpers in Util, the query builder of XMLRequest,
 * HttpConnectionBuilder and SurveyActivity's spinner adapter. A test that changes static state the
 * helpers read, such as Util.rateFilePath or the default time zone, saves it first and restores it
 * in a finally block, so later tests see the original. The HTTP tests start a JDK HttpServer on
 * loopback that records each request as one text line. They send through HttpConnectionBuilder and
 * compare the recorded lines. The handler runs on the server's thread, so the lines go into a
 * synchronized list.
 */
package com.ralneza.nps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.ralneza.nps.Activity.SurveyActivity;
import com.ralneza.nps.Util.Util;
import com.ralneza.nps.WebAPI.HttpConnectionBuilder;
import com.ralneza.nps.WebAPI.XMLRequest;
import com.ralneza.nps.data.PInfo;
import com.ralneza.nps.data.RatingData;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;

/** The app's public helpers. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest extends Phone {
    /**
     * A new folder for each test, removed afterwards; it holds the rating files and the upload
     * file.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void timeFormats() {
        // 3_723_000_000 microseconds is 3_723_000 ms, or 3723 s, which is 1 h 2 min 3 s, hence
        // 01:02:03.
        assertEquals("01:02:03", Util.converMicroToHour(3_723_000_000L));
        assertEquals("01:02:03", Util.converMillisToHour(3_723_000L));
        // Thirty days is 720 hours: hours are not wrapped at 24 and may take more than two digits.
        assertEquals("720:00:00", Util.converMillisToHour(30L * 24 * 3_600_000));
        // timeFormat pads only values below 10 to two digits; 100 stays three digits.
        assertEquals(Arrays.asList("00", "05", "100"), Arrays.asList(Util.timeFormat(0), Util.timeFormat(5), Util.timeFormat(100)));
        TimeZone zone = TimeZone.getDefault();
        // Fixing UTC makes the formatted instant independent of the machine's zone; the finally
        // restores the zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("2024/06/10 06:13:20", Util.convertTimestampToDateFormat(1_718_000_000_000L));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void ratingReadFromLocalStorage() throws Exception {
        String saved = Util.rateFilePath;
        try {
            // A directory that doesn't exist, and an existing one without r.txt, both give null
            // rather than an empty rating.
            Util.rateFilePath = dir.getRoot() + "/missing/";
            assertNull(Util.readRatingFromLocalStorage("r"));
            Util.rateFilePath = dir.getRoot() + "/";
            assertNull(Util.readRatingFromLocalStorage("r"));

            // Fields are split on "@@@" in the order rating, thumb-up flag, title, comment,
            // package. The newline inside the comment is dropped, so "Good" and "phone" join as
            // "Goodphone".
            Files.write(new File(dir.getRoot(), "r.txt").toPath(), "7.5@@@TRUE@@@Title@@@Good\nphone@@@com.x".getBytes());
            RatingData rating = Util.readRatingFromLocalStorage("r");
            assertEquals(Arrays.asList("Title", "Goodphone", "com.x"), Arrays.asList(rating.title, rating.comment, rating.pkgName));
            assertTrue(rating.thumbUp);
            // getJson carries the rating as the string "7.5", not as a number.
            assertEquals("7.5", rating.getJson().get("RATING_KEY"));
            assertEquals("Goodphone", rating.getJson().get("COMMENT_KEY"));

            // A file without the separators still yields a RatingData, with rating 0 and an empty
            // title, rather than null.
            Files.write(new File(dir.getRoot(), "r.txt").toPath(), "bad".getBytes());
            rating = Util.readRatingFromLocalStorage("r");
            assertEquals(0f, rating.rating, 0f);
            assertEquals("", rating.title);
        } finally {
            Util.rateFilePath = saved;
        }
    }

    @Test
    public void validUrls() {
        assertTrue(Util.isValidURL("http://127.0.0.1:8080/a?b=c"));
        assertFalse(Util.isValidURL("no-protocol"));
        // A space in the host part makes the URL invalid.
        assertFalse(Util.isValidURL("http://a b/"));
    }

    @Test
    public void emailsFromAccounts() {
        // With no accounts added, getEmail returns null.
        assertNull(Util.getEmail(app));
        AccountManager accounts = AccountManager.get(app);
        shadowOf(accounts).addAccount(new Account("nick", "com.other"));
        shadowOf(accounts).addAccount(new Account("me@example.com", "com.google"));
        shadowOf(accounts).addAccount(new Account("me@example.com", "com.other"));

        // The name shared by two accounts appears once, and "nick" stays in this list although it
        // has no "@"; only getEmailSet leaves it out.
        assertArrayEquals(new String[]{"me@example.com", "nick"}, Util.getEmailList("me@example.com", app));
        assertEquals(new HashSet<>(Collections.singletonList("me@example.com")), Util.getEmailSet(app));
        assertEquals("me@example.com", Util.getEmail(app));
    }

    /**
     * Registers a package with the shadow package manager; the label is set as nonLocalizedLabel,
     * so it reads back without string resources.
     */
    private void install(String name, String label, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void appsByPackageName() {
        install("com.example.maps", "Maps", "2.1");
        install("com.example.maps.pro", "Maps Pro", "3.0");

        PInfo maps = Util.GetAppByPkgName(app, "com.example.maps");
        assertEquals(Arrays.asList("Maps", "com.example.maps", "2.1"), Arrays.asList(maps.appname, maps.pname, maps.versionName));
        // Lookup is by exact package name: "com.example" matches neither installed package
        // although both start with it, and the result is an empty PInfo rather than null.
        assertEquals("", Util.GetAppByPkgName(app, "com.example").pname);
        assertEquals("Maps Pro", Util.GetAppName(app, "com.example.maps.pro"));
        assertEquals("", Util.GetAppName(app, "com.example"));
    }

    @Test
    public void getUrls() throws Exception {
        // A LinkedHashMap keeps insertion order, so the query lists a before k.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "b c");
        params.put("k", "x&y");
        // In a GET query, spaces become "+" and "&" becomes %26; for POST, and for a null map, the
        // URL comes back unchanged.
        assertEquals("http://h/p?a=b+c&k=x%26y", XMLRequest.getGetUrl(params, "http://h/p", Request.Method.GET));
        assertEquals("http://h/p", XMLRequest.getGetUrl(params, "http://h/p", Request.Method.POST));
        assertEquals("http://h/p", XMLRequest.getGetUrl((Map<String, String>) null, "http://h/p", Request.Method.GET));

        JSONObject json = new JSONObject().put("feedback", "好 a&").put("score", "好");
        assertEquals("http://h/p?feedback=好+a%26&score=%E5%A5%BD", XMLRequest.getGetUrl(json, "http://h/p", Request.Method.GET));
        assertEquals("http://h/p", XMLRequest.getGetUrl(json, "http://h/p", Request.Method.POST));
        // An empty JSON object on GET still appends "?" with nothing after it.
        assertEquals("http://h/p?", XMLRequest.getGetUrl(new JSONObject(), "http://h/p", Request.Method.GET));
    }

    /** A server on this machine that answers 200 and records each request as "method query body". */
    private HttpServer server(List<String> seen) throws IOException {
        // Port 0 lets the OS pick a free port, which builder reads back through getAddress;
        // binding to loopback keeps the server off other interfaces.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // getRawQuery is null when a request has no query, which is why POST lines read "POST
            // null".
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + new String(body));
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    private HttpConnectionBuilder builder(HttpServer server, String method) {
        return new HttpConnectionBuilder(method, "http://127.0.0.1:" + server.getAddress().getPort() + "/api");
    }

    @Test
    public void connectionsSendQueryParamsAndBody() throws Exception {
        // Synchronized because the handler appends on the server's thread while the test thread
        // reads.
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        HttpServer server = server(seen);
        try {
            HttpConnectionBuilder get = builder(server, HttpConnectionBuilder.METHOD_GET);
            get.addParam("q", "a b");
            // A null callback means no progress reports and no cancel checks.
            assertEquals(200, get.connect(null).getResponseCode());

            HttpConnectionBuilder post = builder(server, HttpConnectionBuilder.METHOD_POST);
            post.addParam("q", "a b");
            assertEquals(200, post.connect(null).getResponseCode());

            HttpConnectionBuilder bytes = builder(server, HttpConnectionBuilder.METHOD_POST);
            bytes.addParam("q", "unsent");
            bytes.setBody("raw".getBytes());
            assertEquals(200, bytes.connect(null).getResponseCode());

            // GET puts the params in the query, encoded as %20 rather than "+", with an empty
            // body. POST sends them as the body with no query. A body set with setBody replaces
            // the params, so "unsent" never reaches the server.
            assertEquals(Arrays.asList("GET q=a%20b ", "POST null q=a%20b", "POST null raw"), seen);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void fileUploadReportsProgressAndStopsOnCancel() throws Exception {
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        HttpServer server = server(seen);
        File file = dir.newFile();
        // 250 KiB of zero bytes, which is 256_000 bytes.
        Files.write(file.toPath(), new byte[250 * 1024]);
        List<Long> progress = new ArrayList<>();
        // An array, so the anonymous callback can read a flag that the test flips later.
        boolean[] cancel = {false};
        HttpConnectionBuilder.UploadCallback callback = new HttpConnectionBuilder.UploadCallback() {
            public boolean isCanceled() {
                // True only once the flag is set and a chunk has been reported, so a cancelled
                // upload still sends its first chunk.
                return cancel[0] && !progress.isEmpty();
            }

            public void onProgress(long total) {
                progress.add(total);
            }
        };
        try {
            HttpConnectionBuilder upload = builder(server, HttpConnectionBuilder.METHOD_PUT);
            upload.setBody(file);
            assertEquals(200, upload.connect(callback).getResponseCode());
            // Progress is the running total after each 100 KiB chunk of 102_400 bytes: 102_400,
            // then 204_800, then the 51_200-byte remainder brings it to 256_000.
            assertEquals(Arrays.asList(102_400L, 204_800L, 256_000L), progress);
            // Each zero byte decodes to one character, so the recorded line is the "PUT null "
            // prefix plus 256_000 characters.
            assertEquals("PUT null ".length() + 256_000, seen.get(0).length());

            progress.clear();
            // The same builder and file are reused for the cancelled second run.
            cancel[0] = true;
            try {
                upload.connect(callback);
                fail("cancel ignored");
            } catch (IOException e) {
                assertEquals("User cancel this request", e.getMessage());
            }
            // Only the first chunk's total is reported before the cancel check stops the upload.
            assertEquals(Collections.singletonList(102_400L), progress);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void spinnerAdapterHidesLastEntryAndMarksSelection() {
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class).setup().get();
        Spinner spinner = new Spinner(survey);
        // The adapter is an inner class of SurveyActivity, so it is created through a running
        // survey instance.
        SurveyActivity.ArrayAdapterSpn adapter = survey.new ArrayAdapterSpn(survey, R.layout.default_spinner_item,
                new CharSequence[]{"Red", "Blue", "Pick one"}, spinner);
        // The last entry is hidden from the count: three entries give 2, and an empty array gives
        // 0, not -1.
        assertEquals(2, adapter.getCount());
        assertEquals(0, survey.new ArrayAdapterSpn(survey, 0, new CharSequence[0], spinner).getCount());
        spinner.setAdapter(adapter);
        spinner.setSelection(1);

        assertEquals("Red", ((TextView) adapter.getView(0, null, spinner)).getText().toString());
        TextView selected = (TextView) adapter.getDropDownView(1, null, spinner);
        assertEquals("Blue", selected.getText().toString());
        // The dropdown row at the selected position gets the spinner_selected_color background; an
        // unselected row has none.
        assertEquals(survey.getColor(R.color.spinner_selected_color), ((ColorDrawable) selected.getBackground()).getColor());
        assertNull(adapter.getDropDownView(0, null, spinner).getBackground());
    }
}
