/*
 * Tests the reprint screen, which lists sold cards fetched from the server and reprints a row's
 * card on the printer. setUp opens the list with two cards and waits for the printer service.
 * openList can be called again after the current screen is destroyed, and it replaces the
 * controller and list fields. tearDown destroys whichever screen is current and then stops the
 * server.
 */
package com.veldevel.royalbingo.royalcashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ReprintTest {
    /**
     * Card template with id, checksum and a comma-separated sequence as placeholders; the other
     * fields are the same for every card.
     */
    private static final String CARD = "{\"id\":%d,\"draw_id\":101,\"checksum\":\"%s\",\"sequence\":[%s],\"card_price\":2.5,"
            + "\"time\":\"2026-12-01 18:30:00\",\"event_on\":\"2026-12-01 20:00:00\",\"prizes\":{\"1\":500,\"2\":200,\"3\":100}}";
    private MockWebServer server;
    private TestSupport.PrinterSink printer;
    private RecyclerView list;
    private ActivityController<ReprintCardActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.loggedIn();
        printer = TestSupport.bondedPrinter();
        openList();
        TestSupport.waitForPrinterService(controller.get());
    }

    /**
     * Queues a two-card reply, builds the screen and waits until both rows are laid out.
     */
    private void openList() throws Exception {
        server.enqueue(TestSupport.json("{\"status\":0,\"cards\":[" + String.format(CARD, 5001, "a1b2c3", "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15")
                + "," + String.format(CARD, 5002, "d4e5f6", "16,17,18,19,20,21,22,23,24,25,26,27,28,29,30") + "]}"));
        controller = Robolectric.buildActivity(ReprintCardActivity.class).setup();
        ReprintCardActivity screen = controller.get();
        list = screen.findViewById(R.id.recyclerViewCardList);
        TestSupport.waitFor(() -> TestSupport.laidOut(list) == 2);
    }

    @Test
    public void deviceWithoutBluetoothOpensTheListAndReprintSendsNothing() throws Exception {
        // The setUp screen is destroyed before Bluetooth is removed, so the rebuilt list opens
        // without it.
        controller.pause().stop().destroy();
        TestSupport.noBluetooth();
        openList();
        list.getChildAt(0).findViewById(R.id.button).performClick();
        // The sink from setUp stays empty.
        assertEquals("", printer.text());
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy(); // its BluetoothService is static
        server.shutdown();
    }

    @Test
    public void rowPrintsItsCardAgain() throws Exception {
        // A row shows its card numbers joined by dashes.
        assertEquals("16-17-18-19-20-21-22-23-24-25-26-27-28-29-30",
                ((TextView) list.getChildAt(1).findViewById(R.id.textCardNumbers)).getText().toString());
        list.getChildAt(1).findViewById(R.id.button).performClick();
        // The checksum is printed in upper case with spaces between characters, so d4e5f6 becomes
        // D 4 E 5 F 6.
        TestSupport.waitFor(() -> printer.text().contains("D 4 E 5 F 6"));
        // The grid prints two-digit cells between bars. The first card's cells must be absent,
        // which proves that only the tapped row was printed.
        assertTrue(printer.text(), printer.text().contains("|16|17|18|19|20|") && !printer.text().contains("|01|02|03|04|05|"));
    }

    @Test
    public void lowBatteryPrintsNothing() throws Exception {
        // At 20 percent battery, the tap opens the low-battery dialog and nothing is printed.
        TestSupport.battery(20);
        list.getChildAt(0).findViewById(R.id.button).performClick();
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.low_battery_title), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_textview)).getText().toString());
        assertEquals("", printer.text());
    }
}
