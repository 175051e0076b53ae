/*
 * Robolectric tests for the card-check screen against a MockWebServer. Each test queues a canned
 * JSON reply, types a card code and presses check. It then waits for the asynchronous result to
 * reach the views before it asserts on the UI and on the recorded request. A winning card must
 * show its prize and draw, and validating it must PATCH the checkout path and then hide the
 * button. A losing card must show its title and never show the validate button.
 */
package com.veldevel.royalbingo.royalcashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veldevel.royalbingo.royalcashier.storage.SharedPreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class CardCheckTest {
    private MockWebServer server;
    private CardCheckActivity screen;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.loggedIn();
        // The prize-checkout setting is stored before the activity is built, so the screen can see
        // it when it is created.
        SharedPreferencesManager.setRequirePrizeCheckout(true);
        screen = Robolectric.buildActivity(CardCheckActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * This helper fills the card field and clicks check, just as a user would.
     */
    private void check(String code) {
        ((EditText) screen.findViewById(R.id.editTextCardId)).setText(code);
        screen.findViewById(R.id.buttonCheck).performClick();
    }

    @Test
    public void winningCardShowsItsPrizeAndIsValidated() throws Exception {
        // An empty code must send no request at all, so the server's count stays 0.
        check("");
        assertEquals(0, server.getRequestCount());

        server.enqueue(TestSupport.json("{\"status\":0,\"data\":{\"card_id\":\"5001\",\"draw_id\":\"101\",\"card_price\":\"2,50\","
                + "\"fantasy\":\"Bingo Central\",\"is_winner\":true,\"winner_position\":\"1\",\"prize\":\"500,00\",\"total_prize\":\"500,00\","
                + "\"card_can_checkout\":true}}"));
        check("5001");
        View validate = screen.findViewById(R.id.buttonValidatePrize);
        // The reply is handled off the UI thread, so the test polls until the button becomes
        // visible.
        TestSupport.waitFor(() -> validate.getVisibility() == View.VISIBLE);
        String desc = ((TextView) screen.findViewById(R.id.textResultDesc)).getText().toString();
        assertTrue(desc, desc.contains("500,00") && desc.contains("Sorteio: 101"));
        // The check sends only the typed code under card_code.
        assertEquals("{\"card_code\":\"5001\"}", server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8());

        server.enqueue(TestSupport.json("{\"status\":0,\"message\":\"Prêmio validado\"}"));
        validate.performClick();
        // After a successful validation the button disappears, which keeps the same card from
        // being validated twice.
        TestSupport.waitFor(() -> validate.getVisibility() == View.GONE);
        RecordedRequest checkout = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/api/pos/card/checkout", checkout.getPath());
        assertEquals("{\"card_code\":\"5001\"}", checkout.getBody().readUtf8());
    }

    @Test
    public void losingCardShowsNoValidateButton() throws Exception {
        // The reply has is_winner false and card_can_checkout false, so there is no prize to
        // validate.
        server.enqueue(TestSupport.json("{\"status\":0,\"data\":{\"card_id\":\"6000\",\"draw_id\":\"101\",\"is_winner\":false,\"card_can_checkout\":false}}"));
        check("6000");
        TextView title = screen.findViewById(R.id.textResultTitle);
        TestSupport.waitFor(() -> title.getText().length() > 0);
        assertEquals("Cartela não premiada", title.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.buttonValidatePrize).getVisibility());
    }
}
