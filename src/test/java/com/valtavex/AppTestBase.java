/*
 * Starts the backend HTTP server on the port named by the ccms.url system property and restarts it
 * after every test, so each test begins with a newly started server. Before each test the user is
 * logged out and a GPS fix at LAT, LNG is fed through the shadow LocationManager. Tests drive the
 * app, pump the main looper with waitFor until answers arrive, and call backend to read or change
 * server state.
 */
package com.valtavex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.valtavex.network.api.LoginApis;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Runs the app from its start: MyApplication from the manifest, the backend stand-in on the
 * loopback port of the ccms.url setting (fresh for every test), a GPS fix near 天安门.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The fix every test starts from; subclasses reuse it to ask the backend for the drivers
     * around it.
     */
    protected static final double LAT = 39.9087, LNG = 116.3975;
    private static HttpServer sServer;

    @BeforeClass
    public static void startBackend() throws Exception {
        // URI.getPort takes the port out of ccms.url, so this server listens where backend() posts
        // its forms.
        sServer = ccms.CcmsServer.start(URI.create(System.getProperty("ccms.url")).getPort());
    }

    @AfterClass
    public static void stopBackend() {
        sServer.stop(0);
    }

    @Before
    public void giveFixAndLogOut() {
        LoginApis.saveUser(null);
        giveFix(LAT, LNG);
    }

    @After
    public void freshBackend() throws Exception {
        // Stop comes before start because the new server binds the same port.
        stopBackend();
        startBackend();
    }

    protected static Context app() {
        return MyApplication.getInstance();
    }

    protected static void giveFix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // The shadow LocationManager passes the fix to registered listeners; idling the main
        // looper then runs what they posted, so the fix is in place when this returns.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper (where Volley answers) until the condition holds, at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Between tries it sleeps 10 ms so network threads can post their answers, then idles the
        // looper to deliver them; the loop ends at the first true check or after 10 s.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean()
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Posts a form straight to the backend stand-in, as another client would. */
    protected static JsonObject backend(String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        // Fields come as name, value pairs, so ("action", "captcha", "mobile", m) becomes
        // action=captcha&mobile=m; only values are URL-encoded, and an odd count fails on the
        // missing value.
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("ccms.url")).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
