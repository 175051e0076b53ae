package com.veldevel.royalbingo.royalcashier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Intent startSplash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(() -> server.getRequestCount() > 0);
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next[0] = shadowOf(splash).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0];
    }

    @Test
    public void activeTerminalOpensMainWithShopData() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"client_status\":0,\"fantasy\":\"Bingo Central\",\"owner\":\"Ana\","
                + "\"address\":\"Rua A, 1\",\"partial_token\":\"pt-1\",\"commission\":10.5,\"footer_text\":\"BOA SORTE!\","
                + "\"card_limit\":20,\"require_prize_checkout\":true}"));
        Intent intent = startSplash();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("status", -1));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("Bingo Central", ((TextView) main.findViewById(R.id.mTextFantasy)).getText().toString());
        assertEquals("Rua A, 1", ((TextView) main.findViewById(R.id.mTextAddress)).getText().toString());
    }
}
