/*
 * Robolectric test that drives Api.VolleyCallBack against a local JDK HttpServer and checks that
 * each reply shape reaches exactly one of the four VolleyCallback methods. Each call blocks until
 * its callback list is non-empty, so the calls run one after another. The final check counts
 * Volley's network threads to confirm that all calls shared one request queue.
 */
package com.galsavio.dell.swminspectionjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galsavio.dell.swminspectionjava.API.Api;
import com.galsavio.dell.swminspectionjava.API.VolleyCallback;
import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    private static final String OK = "{\"result\":\"success\",\"username\":\"inspector\"}";
    private HttpServer http;

    @After
    public void stopServer() {
        // stop(0) shuts the server down with no grace period for open exchanges.
        if (http != null) http.stop(0);
    }

    /**
     * Records each callback as its kind plus its payload, e.g. "failure x", and returns once the
     * first one has arrived. The size checks below expect exactly one entry.
     */
    private static List<String> call(Activity activity, String url) {
        List<String> calls = new ArrayList<>();
        Api.VolleyCallBack(new VolleyCallback() {
            public void onSuccess(String r) { calls.add("success " + r); }
            public void onFailure(String r) { calls.add("failure " + r); }
            public void onError(String r) { calls.add("error " + r); }
            public void onException(String r) { calls.add("exception " + r); }
        }, url, activity);
        TestSupport.waitFor(() -> !calls.isEmpty());
        return calls;
    }

    @Test
    public void eachReplyShapeReachesItsCallback() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress below.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The three paths serve a success reply, a failed reply with an error field, and valid
        // JSON that lacks "result". Each handler sends status 200 with the exact body length.
        String[][] replies = {{"/ok", OK}, {"/failed", "{\"result\":\"failed\",\"error\":\"x\"}"}, {"/noresult", "{\"status\":\"ok\"}"}};
        for (String[] r : replies) {
            // The lambda captures r from the loop, so each context serves its own body.
            http.createContext(r[0], ex -> {
                byte[] body = r[1].getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
        }
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        Activity activity = Robolectric.buildActivity(Login.class).setup().get();

        assertEquals(List.of("success " + OK), call(activity, base + "/ok"));
        // For result "failed", only the value of the error field, x, reaches onFailure, not the
        // whole body.
        assertEquals(List.of("failure x"), call(activity, base + "/failed"));
        List<String> calls = call(activity, base + "/noresult");
        assertEquals(1, calls.size());
        // A body without "result" ends in onException, and its message names the missing key.
        assertTrue(calls.get(0), calls.get(0).startsWith("exception ") && calls.get(0).contains("result"));
        // Nothing listens on loopback port 1, so the connection fails and Volley reports it
        // through onError.
        calls = call(activity, "http://127.0.0.1:1/");
        assertEquals(1, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("error "));
        // the calls share one queue, so only its four network threads run
        assertEquals(4, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
    }
}
