/*
 * Exercises the draw result screens under Robolectric against a local mock HTTP server. The list
 * screen fetches results, a tap on a row starts the detail screen, and the detail shows the
 * winners and the jackpot and prints them to a Bluetooth printer sink. setUp starts the server and
 * a logged-in session, and tearDown shuts the server down. The detail tests build the detail
 * screen from the intent captured on the list, so each of them first queues a list reply. Other
 * tests cover a device without Bluetooth, a printer link reopened after a restart, retries that
 * stop once the list is destroyed, and an empty reply.
 */
package com.veldevel.royalbingo.royalcashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class DrawResultTest {
    /**
     * Renders 1 to 90 as a JSON array through List.toString, which gives bracketed,
     * comma-separated numbers that parse as valid JSON.
     */
    private static final String NUMBERS = java.util.stream.IntStream.rangeClosed(1, 90).boxed().collect(java.util.stream.Collectors.toList()).toString();
    /**
     * Result template with the id as its only format placeholder. The winners of prizes 1 to 3
     * carry card ids 5001 to 5003, so printed output can be checked by searching for those ids.
     */
    private static final String RESULT = "{\"id\":%d,\"event_on\":\"2026-12-01 20:00:00\",\"card_prices\":{\"0\":2.5},"
            + "\"prizes\":{\"1\":500,\"2\":200,\"3\":100},\"numbers\":" + NUMBERS + ",\"total_balls\":12,\"jackpot\":[3],\"jackpot_value\":\"1500.00\","
            + "\"winners\":{\"1\":[{\"card_id\":\"5001\",\"fantasy\":\"Bingo Central\",\"is_here\":true}],"
            + "\"2\":[{\"card_id\":\"5002\",\"fantasy\":\"Bingo Norte\",\"is_here\":false}],"
            + "\"3\":[{\"card_id\":\"5003\",\"fantasy\":\"Bingo Sul\",\"is_here\":false}]}}";
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.loggedIn();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Casts the found view to TextView, so a wrong id fails the test with an exception rather than
     * returning text.
     */
    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listOpensDetailWithWinnersAndPrintsThem() throws Exception {
        TestSupport.PrinterSink printer = TestSupport.bondedPrinter();
        DrawResultActivity detail = Robolectric.buildActivity(DrawResultActivity.class, secondResultIntent()).setup().get();
        // The second row was tapped, so the detail must show id 102, not 101.
        assertEquals("102", text(detail.getWindow().getDecorView(), R.id.textDrawId2));
        // Winner lists are joined line by line, so a single winner still ends with a line break.
        assertEquals("5001\n", text(detail.getWindow().getDecorView(), R.id.textPrize1CardIdList));
        assertEquals("Bingo Norte\n", text(detail.getWindow().getDecorView(), R.id.textPrize2CardFantasyList));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.textJackpotPrize).getVisibility());

        // The print click is sent only after the printer service reports ready.
        TestSupport.waitForPrinterService(detail);
        detail.findViewById(R.id.buttonPrint).performClick();
        // Waits for the last winner's card id, then checks that the other two ids were printed as
        // well.
        TestSupport.waitFor(() -> printer.text().contains("5003"));
        assertTrue(printer.text(), printer.text().contains("5001") && printer.text().contains("5002"));
    }

    /** The list of results, as the user opens it, and the second row's detail. */
    private Intent secondResultIntent() throws Exception {
        // Both rows come from the same template and differ only in id, 101 and 102.
        server.enqueue(TestSupport.json("{\"status\":0,\"draws\":[" + String.format(RESULT, 101) + "," + String.format(RESULT, 102) + "]}"));
        DrawResultListActivity list = Robolectric.buildActivity(DrawResultListActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.mRecyclerView);
        // The reply arrives asynchronously, so the test waits until both rows are laid out before
        // it touches row 1.
        TestSupport.waitFor(() -> TestSupport.laidOut(recycler) == 2);
        recycler.getChildAt(1).findViewById(R.id.button).performClick();
        // Returns the intent the list started, so the detail screen is built from exactly what a
        // tap produces.
        return TestSupport.nextStarted(list);
    }

    @Test
    public void deviceWithoutBluetoothOpensTheResultAndPrintSaysNotConnected() throws Exception {
        // Bluetooth is removed before the list and detail screens are built.
        TestSupport.noBluetooth();
        DrawResultActivity detail = Robolectric.buildActivity(DrawResultActivity.class, secondResultIntent()).setup().get();
        detail.findViewById(R.id.buttonPrint).performClick();
        assertEquals("Não foi possível reconectar!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void droppedPrinterLinkIsOpenedAgainWhenTheScreenReturns() throws Exception {
        TestSupport.bondedPrinter();
        ActivityController<DrawResultActivity> controller = Robolectric.buildActivity(DrawResultActivity.class, secondResultIntent()).setup();
        TestSupport.waitForPrinterService(controller.get());
        // The returned sink is the one the reopened printer link is expected to write to.
        TestSupport.PrinterSink again = TestSupport.dropPrinterLink(controller.get());
        // Drives the screen through a full stop and back to resumed, which is the path under test
        // for reopening the link.
        controller.pause().stop().restart().start().resume();
        TestSupport.waitForPrinterService(controller.get());
        controller.get().findViewById(R.id.buttonPrint).performClick();
        TestSupport.waitFor(() -> again.text().contains("5003"));
    }

    @Test
    public void leftListStopsRetrying() throws Exception {
        // Twelve replies that drop the connection at once, which is enough to feed several
        // retries. Any unused ones simply stay queued.
        for (int i = 0; i < 12; i++) {
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        }
        ActivityController<DrawResultListActivity> offline = Robolectric.buildActivity(DrawResultListActivity.class).setup();
        // Lets at least one attempt go out, then drains the main looper before the baseline count
        // is taken.
        TestSupport.waitFor(() -> server.getRequestCount() >= 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        int sent = server.getRequestCount();
        offline.pause().stop().destroy();
        // Five rounds of 600 ms of looper time plus 100 ms of real sleep give about 3 s for any
        // scheduled retry to fire.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            Thread.sleep(100);
        }
        // Any request sent after destroy would raise the count above the baseline.
        assertEquals(sent, server.getRequestCount());
    }

    @Test
    public void emptyReplyShowsNoDrawsDialog() throws Exception {
        // An empty draws array is the case that opens the no-draws dialog.
        server.enqueue(TestSupport.json("{\"status\":0,\"draws\":[]}"));
        Robolectric.buildActivity(DrawResultListActivity.class).setup();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Nenhum sorteio disponível", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title_textview));
    }
}
