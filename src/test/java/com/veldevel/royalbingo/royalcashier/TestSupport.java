package com.veldevel.royalbingo.royalcashier;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.veldevel.royalbingo.royalcashier.storage.SharedPreferencesManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

/**
 * Shared test steps: fresh preferences for each test, the endpoint pointed at a scripted server on
 * 127.0.0.1, and waiting for replies while the main looper runs.
 */
public final class TestSupport {
    private TestSupport() {}

    /** SharedPreferencesManager keeps the first test's preferences in static fields; start anew. */
    public static void freshPreferences() throws Exception {
        Field field = SharedPreferencesManager.class.getDeclaredField("sharedPreferences");
        field.setAccessible(true);
        field.set(null, null);
        SharedPreferencesManager.initialize(RuntimeEnvironment.getApplication());
    }

    public static MockWebServer startServer() throws Exception {
        freshPreferences();
        MockWebServer server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        SharedPreferencesManager.setEndpoint(server.url("/api/").toString());
        return server;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
