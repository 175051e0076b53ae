package com.veldevel.royalbingo.royalcashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class DrawResultTest {
    private static final String NUMBERS = java.util.stream.IntStream.rangeClosed(1, 90).boxed().collect(java.util.stream.Collectors.toList()).toString();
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

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listOpensDetailWithWinnersAndPrintsThem() throws Exception {
        TestSupport.PrinterSink printer = TestSupport.bondedPrinter();
        server.enqueue(TestSupport.json("{\"status\":0,\"draws\":[" + String.format(RESULT, 101) + "," + String.format(RESULT, 102) + "]}"));
        DrawResultListActivity list = Robolectric.buildActivity(DrawResultListActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.mRecyclerView);
        TestSupport.waitFor(() -> TestSupport.laidOut(recycler) == 2);
        recycler.getChildAt(1).findViewById(R.id.button).performClick();

        Intent intent = TestSupport.nextStarted(list);
        DrawResultActivity detail = Robolectric.buildActivity(DrawResultActivity.class, intent).setup().get();
        assertEquals("102", text(detail.getWindow().getDecorView(), R.id.textDrawId2));
        assertEquals("5001\n", text(detail.getWindow().getDecorView(), R.id.textPrize1CardIdList));
        assertEquals("Bingo Norte\n", text(detail.getWindow().getDecorView(), R.id.textPrize2CardFantasyList));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.textJackpotPrize).getVisibility());

        TestSupport.waitForPrinterConnection();
        detail.findViewById(R.id.buttonPrint).performClick();
        TestSupport.waitFor(() -> printer.text().contains("5003"));
        assertTrue(printer.text(), printer.text().contains("5001") && printer.text().contains("5002"));
    }

    @Test
    public void emptyReplyShowsNoDrawsDialog() throws Exception {
        server.enqueue(TestSupport.json("{\"status\":0,\"draws\":[]}"));
        Robolectric.buildActivity(DrawResultListActivity.class).setup();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Nenhum sorteio disponível", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title_textview));
    }
}
