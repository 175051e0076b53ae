/*
 * Drives the login screen against a mock server. A typed access code is posted together with the
 * stored partial token, the tokens in the reply are saved, and the menu is started. setUp stores
 * the partial token before MainActivity is built with a status extra of 0. The other tests check
 * that an empty code sends nothing, that a 401 reply shows the bad-credential label and clears the
 * field, and that tapping the logo five times opens settings.
 */
package com.veldevel.royalbingo.royalcashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.veldevel.royalbingo.royalcashier.storage.SharedPreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private MockWebServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Stored before the screen is built, because the login body must carry it.
        SharedPreferencesManager.setPartialToken("pt-1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("status", 0);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Types the code into the password field, then taps login.
     */
    private void login(String code) {
        ((EditText) main.findViewById(R.id.editTextNumberPassword)).setText(code);
        main.findViewById(R.id.buttonLogin).performClick();
    }

    @Test
    public void accessCodeGivesTokensAndOpensMenu() throws Exception {
        server.enqueue(TestSupport.json("{\"access_token\":\"acc-9\",\"refresh_token\":\"ref-9\"}"));
        login("1234");
        Intent next = TestSupport.nextStarted(main);
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("acc-9", SharedPreferencesManager.getAccessToken());
        assertEquals("ref-9", SharedPreferencesManager.getRefreshToken());
        // The only request is the login post, and its body must hold both the partial token and
        // the code under their JSON keys.
        String body = server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8();
        assertTrue(body, body.contains("\"partial_private_token\":\"pt-1\"") && body.contains("\"ui_passcode\":\"1234\""));
    }

    @Test
    public void wrongCodeShowsBadCredentialAndEmptyCodeSendsNothing() throws Exception {
        // An empty code is rejected before any request is made, so the request count stays at zero
        // and the queued 401 is kept for the next login.
        login("");
        assertEquals(0, server.getRequestCount());

        server.enqueue(new MockResponse().setResponseCode(401));
        login("9999");
        TestSupport.waitFor(() -> main.findViewById(R.id.mTextViewBadCredential).getVisibility() == View.VISIBLE);
        // The code field is emptied after the rejection.
        assertEquals("", ((EditText) main.findViewById(R.id.editTextNumberPassword)).getText().toString());
        // No screen is started on a failed login.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void fiveLogoTapsOpenSettings() {
        // Four taps start nothing. The fifth tap opens settings, so the check sits exactly at that
        // boundary.
        for (int i = 0; i < 4; i++) {
            main.findViewById(R.id.mRoyalBingoImage).performClick();
        }
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.mRoyalBingoImage).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
