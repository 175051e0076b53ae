/*
 * Covers the start flow from the splash screen to the main screen against a scripted
 * MockWebServer. The splash asks for the terminal status, and the status it puts in the intent
 * decides what MainActivity shows. Tests script replies in order with enqueue or by path with a
 * Dispatcher, wait for the started activity through TestSupport.nextStarted, and then build
 * MainActivity from that intent. Other tests cover a lost network, an unreachable server and a
 * blocked status passed in directly.
 */
package com.veldevel.royalbingo.royalcashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Started per test with fresh preferences whose endpoint points at it;
     * unreachableServerShowsNotConfigured shuts it down early on purpose.
     */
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
        // Builds the splash and polls, half a second of looper time per round, until it has
        // started its next activity; returns that intent.
        return TestSupport.nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    private String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void activeTerminalOpensMainWithShopData() throws Exception {
        // With client_status 0 the splash must open MainActivity with status 0, and the main
        // screen shows the fantasy and address from this reply.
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

    @Test
    public void statusIsAskedOneAtATimeUntilTheServerAnswers() throws Exception {
        // Replies go out in order: a 500 delayed by one second, a plain 500, then success, so
        // reaching the main screen takes three requests.
        server.enqueue(new MockResponse().setResponseCode(500).setHeadersDelay(1, java.util.concurrent.TimeUnit.SECONDS));
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{\"client_status\":0,\"fantasy\":\"Bingo Central\"}"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The next check falls due while the first reply is still on its way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The real sleep lets the network thread reach the server. A count of 1 after six seconds
        // of looper time means no second check was sent while the first reply was pending.
        Thread.sleep(300);
        assertEquals(1, server.getRequestCount());

        Intent intent = TestSupport.nextStarted(splash);
        assertEquals(0, intent.getIntExtra("status", -1));
        // Three requests in total: one for each 500 reply and one for the success.
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void unknownTerminalRegistersAndShowsItsTemporaryCode() throws Exception {
        List<String> bodies = new ArrayList<>();
        server.setDispatcher(new Dispatcher() {
            // Counts status calls so the first gets client_status 5 and every later one gets 2.
            private int statusCalls = 0;

            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Records each request's path and body so the registration body can be searched
                // afterwards.
                bodies.add(request.getPath() + " " + request.getBody().readUtf8());
                switch (request.getPath()) {
                    case "/":
                        // The IP in this root-path reply is what the registration body must carry
                        // as ip_address.
                        return TestSupport.json("{\"ip\":\"127.0.0.1\"}");
                    case "/api/register/temporary":
                        return TestSupport.json("{\"status\":0,\"temporary_code\":\"TMP-482\"}");
                    default:
                        // Any other path is treated as a status call. The trace runs: status 5
                        // first, then registration, then status 2, which the splash passes on to
                        // MainActivity.
                        return TestSupport.json("{\"client_status\":" + (statusCalls++ == 0 ? 5 : 2) + "}");
                }
            }
        });
        Intent intent = startSplash();
        assertEquals(2, intent.getIntExtra("status", -1));
        String register = bodies.stream().filter(b -> b.startsWith("/api/register/temporary")).findFirst().get();
        // The registration body must hold the IP from the root reply and an acquire_passcode of
        // 123456; the body is the assertion message on failure.
        assertTrue(register, register.contains("\"ip_address\":\"127.0.0.1\"") && register.contains("\"acquire_passcode\":\"123456\""));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // With status 2 the fantasy field shows the temporary code from the registration reply,
        // and login is hidden.
        assertEquals("TMP-482", text(main, R.id.mTextFantasy));
        assertEquals(View.GONE, main.findViewById(R.id.buttonLogin).getVisibility());
    }

    @Test
    public void unreachableServerShowsNotConfigured() throws Exception {
        // Shutting the server before the splash starts makes its requests fail, which must lead to
        // the not-configured main screen.
        server.shutdown();
        Intent intent = startSplash();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(main.getString(R.string.terminal_not_configured_title), text(main, R.id.mTextFantasy));
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonConfigure).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.buttonLogin).getVisibility());
    }

    @Test
    public void noNetworkShowsTheSplashError() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the splash show its offline error, and the server must
        // receive zero requests.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView error = splash.findViewById(R.id.textViewSplashScreenError);
        assertEquals("Sem conexão com a internet", error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void blockedTerminalHidesLogin() throws Exception {
        // Status 4 goes straight into the intent, so neither the splash nor the server takes part.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("status", 4);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(main.getString(R.string.main_activity_terminal_blocked_title), text(main, R.id.mTextCardTitle));
        assertEquals(View.GONE, main.findViewById(R.id.buttonLogin).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonConfigure).getVisibility());
    }
}
