/*
 * Checks the menu header labels and that each button opens its own screen, in layout order. The
 * menu is built with fresh preferences, a logged-in session and prize checkout required, and that
 * last setting decides the check-card label. The participate button is skipped here because it
 * calls the server first.
 */
package com.veldevel.royalbingo.royalcashier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.veldevel.royalbingo.royalcashier.storage.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Collects Buttons depth-first in child order. A Button is never a ViewGroup, so its own
     * children are not searched, and other leaf views are ignored.
     */
    private static void buttons(View view, List<Button> out) {
        if (view instanceof Button) {
            out.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                buttons(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void menuShowsVersionAndCheckoutLabelsAndOpensEachScreen() throws Exception {
        TestSupport.freshPreferences();
        TestSupport.loggedIn();
        // With prize checkout required, the check-card button shows the prize-validation label.
        SharedPreferencesManager.setRequirePrizeCheckout(true);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals("Royal Cashier 1.0.0", ((TextView) menu.findViewById(R.id.textVersion)).getText().toString());
        assertEquals("Bingo Central", ((Toolbar) menu.findViewById(R.id.menuToolbar)).getTitle().toString());
        assertEquals("Validar Premiação", ((TextView) menu.findViewById(R.id.textCheckCardButton)).getText().toString());

        List<Button> all = new ArrayList<>();
        buttons(menu.findViewById(android.R.id.content), all);
        List<String> opened = new ArrayList<>();
        for (Button button : all) {
            if (button.getId() == R.id.buttonParticipateNow) {
                continue; // asks the server first: see SellCardsTest
            }
            button.performClick();
            // Each click must start an activity. If a button starts nothing,
            // getNextStartedActivity returns null and the test fails on this line.
            opened.add(shadowOf(menu).getNextStartedActivity().getComponent().getShortClassName());
        }
        // The expected list follows the depth-first order of the walk, so reordering the layout
        // changes it.
        assertEquals(List.of(".DrawListActivity", ".DrawResultListActivity", ".CardCheckActivity", ".ReprintCardActivity",
                ".CreditRechargeActivity", ".AdminAuthenticationActivity", ".ReportActivity", ".PreferencesActivity",
                ".SettingsActivity"), opened);
    }
}
