/*
 * Runs the start flow against a real server named by system properties rather than a scripted one,
 * and prints what the main and menu screens show for a person to read. It resets preferences, sets
 * the endpoint and device ID, builds the splash, and waits for the activity it starts before
 * building that activity from the recorded intent. When the login button is visible, it logs in
 * with the access code, asserts that a next screen was started, and builds the menu screen.
 */
package com.veldevel.royalbingo.royalcashier;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veldevel.royalbingo.royalcashier.storage.SharedPreferencesManager;
import com.veldevel.royalbingo.royalcashier.utility.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app against a running server (see README): left out of the default test run, run
 * with -Dtest=StandInServerStartTest -Dendpoint=... [-DdeviceId=...] [-DaccessCode=...].
 */
@RunWith(RobolectricTestRunner.class)
public class StandInServerStartTest {

    @Test
    public void startAgainstServer() throws Exception {
        TestSupport.freshPreferences();
        SharedPreferencesManager.setEndpoint(System.getProperty("endpoint", "http://127.0.0.1:8080/api/"));
        Helper.resetAndroidDeviceId(System.getProperty("deviceId", ""));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // Each poll advances the main looper clock by one second so the splash's delayed status
        // checks fall due; waitFor gives up after ten seconds.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next[0] = shadowOf(splash).getNextStartedActivity();
            return next[0] != null;
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        System.out.println("MainActivity: status " + next[0].getIntExtra("status", -1) + ", "
                + ((TextView) main.findViewById(R.id.mTextFantasy)).getText() + " / "
                + ((TextView) main.findViewById(R.id.mTextAddress)).getText());

        // Login is tried only when the returned status leaves the button visible; otherwise the
        // test ends after printing.
        if (main.findViewById(R.id.buttonLogin).getVisibility() == View.VISIBLE) {
            ((EditText) main.findViewById(R.id.editTextNumberPassword)).setText(System.getProperty("accessCode", "1234"));
            main.findViewById(R.id.buttonLogin).performClick();
            // peekNextStartedActivity leaves the intent in place for getNextStartedActivity below.
            // Waiting for either outcome lets a refused login fail the assertNotNull instead of
            // timing out.
            TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null
                    || main.findViewById(R.id.mTextViewBadCredential).getVisibility() == View.VISIBLE);
            Intent menu = shadowOf(main).getNextStartedActivity();
            assertNotNull("login refused", menu);
            MenuActivity menuActivity = Robolectric.buildActivity(MenuActivity.class, menu).setup().get();
            System.out.println("MenuActivity: " + ((TextView) menuActivity.findViewById(R.id.textVersion)).getText()
                    + ", access token " + SharedPreferencesManager.getAccessToken());
        }
    }
}
