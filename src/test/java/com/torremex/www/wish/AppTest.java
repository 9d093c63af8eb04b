/*
 * Gives Robolectric tests one shared HTTP backend and helpers that drive the app against it. The
 * backend starts on first use and stays in a static field for every later test and subclass.
 * Before each test the API base URL is pointed back at it, since tests may redirect it elsewhere.
 * waitFor pumps the main looper while OkHttp and Retrofit replies arrive on other threads. The
 * other helpers read on-screen text, take started intents, call the backend directly and sign a
 * user in by storing tokens the way the app does.
 */
package com.torremex.www.wish;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torremex.www.wish.api.ApiClient;
import com.torremex.www.wish.utils.AppUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import com.sun.net.httpserver.HttpServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app against the backend stand-in, started once on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static BackendServer server;
    Application app;

    @Before
    public void startBackend() throws Exception {
        if (server == null) {
            // Port 0 lets the OS pick a free port, and url() then carries that port.
            server = BackendServer.start(0);
        }
        // Reset on every test because some tests repoint baseUrl at other addresses.
        ApiClient.baseUrl = server.url();
        app = RuntimeEnvironment.getApplication();
        // Robolectric creates manifest-declared providers lazily; this hands Picasso its Context
        app.getContentResolver().acquireContentProviderClient("com.torremex.www.wish.com.squareup.picasso");
    }

    /** Runs the main looper (and its clock) until the condition holds, while network replies come in. */
    static void waitFor(BooleanSupplier condition) {
        // A wall-clock deadline of 10 seconds. The looper clock below advances separately, so a
        // condition waiting on delayed main-thread work can pass well before then.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round advances the looper's clock 50 ms and runs what falls due, then sleeps 10
            // ms of real time so network threads can post their replies.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The class of the next activity the app started, waiting for it. */
    Intent nextStarted() {
        // A one-element array lets the lambda keep the intent it polled. getNextStartedActivity
        // removes that intent from the queue, so a second call would return the following one.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    static String texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        // Joins the visible TextView texts in depth-first order with "|". For example, labels "A"
        // then "B" give "A|B", and an empty label still adds an empty entry.
        return String.join("|", out);
    }

    private static void collect(View v, List<String> out) {
        // isShown is false when this view or any ancestor is not visible, so hidden labels are
        // skipped.
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static JsonObject call(String method, String path, String json, String auth, String session) throws Exception {
        Request.Builder r = new Request.Builder().url(server.url() + path).header("Language", "2");
        if (auth != null) r.header("Authorization", auth);
        if (session != null) r.header("SessionToken", session);
        // OkHttp rejects a body on GET and requires one on POST. So with no json, GET gets no body
        // and any other method gets an empty untyped body.
        r.method(method, json == null ? (method.equals("GET") ? null : RequestBody.create(null, "")) : RequestBody.create(MediaType.parse("application/json"), json));
        try (okhttp3.Response response = new OkHttpClient().newCall(r.build()).execute()) {
            // The reply body must parse as a JSON object, or this throws. The try closes the
            // response.
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }

    /** Signs a new user up through the server as VerifyActivity would and stores the tokens as it does; returns the bearer. */
    String signIn(String mobile, boolean completed) throws Exception {
        // Step one returns a temporary token in Data. That token then goes as the SessionToken
        // header, together with the SMS code the server recorded for this number.
        String temp = call("POST", "Account/VerifyMobileNumber", "{\"MobileNumber\":\"" + mobile + "\",\"CountryId\":\"113\",\"Language\":\"2\"}", null, null).get("Data").getAsString();
        JsonObject valid = call("POST", "Account/CheckValidationCode?code=" + server.lastSmsCode(mobile), null, null, temp);
        // The server's AccessToken gets the "bearer " prefix to form the Authorization value that
        // is used below and stored.
        String bearer = "bearer " + valid.get("AccessToken").getAsString();
        if (completed) {
            call("POST", "Profile/CompleteProfile", "{\"FirstName\":\"Sara\",\"LastName\":\"Ali\",\"BirthDate\":\"1990-5-14\",\"MaritalStatusId\":\"1\",\"Gender\":\"2\",\"CountryId\":\"113\",\"CityId\":\"1\",\"AreaId\":\"1\"}", bearer, null);
        }
        AppUtils.putStoredString("AccessToken", bearer, app);
        AppUtils.putStoredString("SessionToken", valid.get("SessionToken").getAsString(), app);
        // Stored as the text "true" or "false".
        AppUtils.putStoredString("isCompleted", "" + completed, app);
        // Runs after the three stores, so it reads these values.
        AppUtils.loadTokens(app);
        return bearer;
    }

    static <T extends Activity> T started(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible before
        // returning it.
        return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Points the app at a loopback server that answers every request with this status and body and keeps each one's Language header. */
    static HttpServer answering(int status, String body, List<String> languages) throws IOException {
        // Port 0 picks a free loopback port. The caller owns the returned server and must stop it.
        HttpServer probe = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        probe.createContext("/", x -> {
            languages.add(x.getRequestHeaders().getFirst("Language"));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // With an empty body the length is 0, which HttpServer treats as a chunked reply that
            // carries no chunks.
            x.sendResponseHeaders(status, bytes.length);
            x.getResponseBody().write(bytes);
            x.close();
        });
        probe.start();
        // Affects only later requests, and the next @Before restores the shared backend's URL.
        ApiClient.baseUrl = "http://127.0.0.1:" + probe.getAddress().getPort() + "/";
        return probe;
    }
}
