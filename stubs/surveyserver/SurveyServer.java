/*
 * Stand-in for the survey server, which cannot be had here: a small working server on this
 * machine for HttpConst.NPS_API_GET_SUBMIT_RATING_FORM. It takes the rating form as url-encoded
 * POST parameters, checks the required fields, stores each accepted form under a new row id and
 * answers the XML that HttpApiManager parses (status, code, message, rowId).
 * Run: java stubs/surveyserver/SurveyServer.java [port]   (default 8089, R.string.TEST_SERVER)
 */
package surveyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SurveyServer {
    public static final String PATH = "/api/FormManager/SubmitRatingForm";

    private final HttpServer server;
    private final List<Map<String, String>> forms = new ArrayList<>();

    public SurveyServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The accepted forms; form i has row id i + 1. */
    public synchronized List<Map<String, String>> forms() {
        return new ArrayList<>(forms);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply = error("405", "method must be POST");
        } else {
            reply = submit(parse(body));
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    synchronized String submit(Map<String, String> form) {
        for (String field : new String[]{"projectId", "sourceId", "score"}) {
            if (form.get(field) == null || form.get(field).isEmpty()) {
                return error("101", "missing field: " + field);
            }
        }
        double score;
        try {
            score = Double.parseDouble(form.get("score"));
        } catch (NumberFormatException e) {
            score = -1;
        }
        if (score < 0 || score > 10) {
            return error("102", "bad field: score must be a number from 0 to 10");
        }
        forms.add(form);
        System.out.println("row " + forms.size() + ": " + form);
        return reply("Ok", "0", "form stored", String.valueOf(forms.size()));
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String error(String code, String message) {
        return reply("ERROR", code, message, "");
    }

    private static String reply(String status, String code, String message, String rowId) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><status>" + status + "</status><code>" + code
                + "</code><message>" + message.replace("&", "&amp;").replace("<", "&lt;") + "</message><rowId>" + rowId + "</rowId></response>";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new SurveyServer(port).start();
        System.out.println("Survey server stand-in on http://localhost:" + port + PATH);
    }
}
