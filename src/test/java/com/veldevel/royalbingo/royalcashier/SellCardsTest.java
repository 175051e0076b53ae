/*
 * Tests card sales, from the menu's participate button through the draw screen to the purchase and
 * the printed cards. Cards are printed either on a Bluetooth printer or on the printer model set
 * in preferences. setUp installs a dispatcher that routes by path. The draws path returns two
 * draws, and the register path counts each call in buys and returns buyReply if it is set, or else
 * two cards priced at cardPrice. Any other path gets a bare status 0. tearDown waits for the
 * self-closing registered dialogs before it stops the server.
 */
package com.veldevel.royalbingo.royalcashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldevel.royalbingo.royalcashier.dialog.HeatDialog;
import com.veldevel.royalbingo.royalcashier.storage.SharedPreferencesManager;
import com.veldevel.royalbingo.royalcashier.utility.PrinterModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class SellCardsTest {
    /**
     * With next_draw_index 1, the participate path is expected to open the second draw, id 201,
     * priced at 2.5.
     */
    private static final String DRAWS = "{\"status\":0,\"next_draw_index\":1,\"draws_sorted\":["
            + "{\"id\":200,\"event_on\":\"2027-01-10 19:00:00\",\"distance\":\"0\",\"card_prices\":{\"0\":1.0},\"prizes\":{\"1\":100,\"2\":50,\"3\":25}},"
            + "{\"id\":201,\"event_on\":\"2027-01-10 20:00:00\",\"distance\":\"0\",\"card_prices\":{\"0\":2.5},\"prizes\":{\"1\":500,\"2\":200,\"3\":100}}]}";
    /**
     * The card price is a placeholder, so a test can make it differ from the draw's price.
     */
    private static final String CARD_1 = "{\"card_id\":6000,\"sequence\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15],\"checksum\":\"ab12cd\",\"card_price\":%s}";
    private static final String CARD_2 = "{\"card_id\":6001,\"sequence\":[16,17,18,19,20,21,22,23,24,25,26,27,28,29,30],\"checksum\":\"ef34aa\",\"card_price\":%s}";

    private MockWebServer server;
    /**
     * Price returned in each card. The default of 2.5 matches draw 201.
     */
    private String cardPrice = "2.5";
    /**
     * When set, this reply is returned for every register call instead of the two cards.
     */
    private MockResponse buyReply = null;
    /**
     * Atomic because the dispatcher runs on the mock server's threads while the test reads the
     * count.
     */
    private final java.util.concurrent.atomic.AtomicInteger buys = new java.util.concurrent.atomic.AtomicInteger();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.loggedIn();
        // Footer with a plain line and a QR code tag. Printed output is checked for the plain
        // line.
        SharedPreferencesManager.setTextFooter("BOA SORTE!|<qrcode>https://bingo.example</qrcode>");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getPath()) {
                    case "/api/pos/draws":
                        return TestSupport.json(DRAWS);
                    case "/api/register/card":
                        buys.incrementAndGet();
                        if (buyReply != null) {
                            return buyReply;
                        }
                        return TestSupport.json("{\"status\":0,\"cards\":[" + String.format(CARD_1, cardPrice) + "," + String.format(CARD_2, cardPrice) + "]}");
                    default:
                        return TestSupport.json("{\"status\":0}");
                }
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // The self-closing dialogs count down on their own threads; let them close within this test.
        TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(shown -> shown.isShowing() && "Cartelas registradas".equals(TestSupport.title(shown))));
        server.shutdown();
    }

    /** "Participar agora" from the menu, as the user opens the draw screen. */
    private DrawActivity openNextDraw() throws Exception {
        return Robolectric.buildActivity(DrawActivity.class, nextDrawIntent()).setup().get();
    }

    /**
     * Taps participate on a fresh menu. The started intent must carry the draw id, the price with
     * a comma and two decimals, and only the date part of event_on.
     */
    private Intent nextDrawIntent() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.buttonParticipateNow).performClick();
        Intent intent = TestSupport.nextStarted(menu);
        assertEquals("201", intent.getStringExtra("draw_id"));
        assertEquals("2,50", intent.getStringExtra("card_price"));
        assertEquals("2027-01-10", intent.getStringExtra("event_date"));
        return intent;
    }

    /**
     * Picks the two-card amount and taps buy. Outside addicted mode, a confirmation dialog
     * follows.
     */
    private void buyTwoCards(DrawActivity draw) throws Exception {
        draw.findViewById(R.id.buttonAmount2).performClick();
        draw.findViewById(R.id.buttonBuy).performClick();
    }

    @Test
    public void buyingTwoCardsPrintsThemOnTheBluetoothPrinter() throws Exception {
        TestSupport.PrinterSink printer = TestSupport.bondedPrinter();
        DrawActivity draw = openNextDraw();
        TestSupport.waitForPrinterService(draw);
        buyTwoCards(draw);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();

        TestSupport.waitFor(() -> printer.text().contains("BOA SORTE!"));
        String printed = printer.text();
        assertTrue(printed, printed.contains("|01|02|03|04|05|") && printed.contains("|11|12|13|14|15|"));
        // Checksums print in upper case with spaces between characters, so ab12cd becomes A B 1 2
        // C D.
        assertTrue(printed, printed.contains("|16|17|18|19|20|") && printed.contains("A B 1 2 C D") && printed.contains("E F 3 4 A A"));
        assertTrue(printed.contains("6000") && printed.contains("6001"));
        // Skips the draws request to reach the purchase request.
        RecordedRequest buy = takeRequest("/api/register/card");
        assertEquals("Bearer access-1", buy.getHeader("Authorization"));
        assertEquals("{\"draw_id\":\"201\",\"amount\":2}", buy.getBody().readUtf8());
    }

    @Test
    public void addictedModeBuysWithoutConfirmationAndPrintsOnTheA930() throws Exception {
        // Addicted mode skips the confirmation, so no dialog click is needed.
        SharedPreferencesManager.setAddictedMode(true);
        SharedPreferencesManager.setPrinterModel(PrinterModel.MODERNINHA);
        TestSupport.battery(80);
        DrawActivity draw = openNextDraw();
        buyTwoCards(draw);

        TestSupport.waitFor(() -> !TestSupport.a930Jobs().isEmpty());
        String job = TestSupport.a930Jobs().get(TestSupport.a930Jobs().size() - 1);
        assertTrue(job, job.contains("|01|02|03|04|05|") && job.contains("|26|27|28|29|30|") && job.contains("BOA SORTE!"));
        // The QR footer is printed as a 224 by 224 bitmap.
        assertTrue(job, job.contains("[bitmap 224x224]"));
    }

    @Test
    public void typedAmountAboveTheLimitIsClampedWithItsTotal() throws Exception {
        DrawActivity draw = openNextDraw();
        EditText amount = draw.findViewById(R.id.editTextAmount);
        // 25 is above the limit, so the field is rewritten to 20 and the total is 20 × 2,50 =
        // 50,00. Typing 3 then gives 3 × 2,50 = 7,50.
        amount.setText("25");
        assertEquals("20", amount.getText().toString());
        assertTrue(((TextView) draw.findViewById(R.id.textTotalPrice)).getText().toString().endsWith("50,00"));
        amount.setText("3");
        assertTrue(((TextView) draw.findViewById(R.id.textTotalPrice)).getText().toString().endsWith("7,50"));
    }

    @Test
    public void cardPriceMismatchSetsForceExit() throws Exception {
        // Cards come back at 3.0 while the draw's price is 2.5.
        cardPrice = "3.0";
        TestSupport.bondedPrinter();
        DrawActivity draw = openNextDraw();
        TestSupport.waitForPrinterService(draw);
        SharedPreferencesManager.setAddictedMode(true);
        buyTwoCards(draw);
        // The price mismatch sets the force-exit flag in preferences.
        TestSupport.waitFor(SharedPreferencesManager::getForceExitWhenMismatch);

        // Buying again only says something went wrong.
        buyTwoCards(draw);
        TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(shown -> "Algo deu errado...".equals(TestSupport.title(shown))));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Only the first purchase reached the server; the second attempt never sent a request.
        assertEquals(1, buys.get());
    }

    @Test
    public void refusedOrLostPurchaseEnablesBuyAgainWithoutResending() throws Exception {
        SharedPreferencesManager.setAddictedMode(true);
        DrawActivity draw = openNextDraw();
        // A 400 reply for the first purchase.
        buyReply = new MockResponse().setResponseCode(400);
        buyTwoCards(draw);
        // After a refusal, the buy button is enabled again.
        TestSupport.waitFor(() -> buys.get() == 1 && draw.findViewById(R.id.buttonBuy).isEnabled());

        // A purchase the server may have taken before the link dropped is not sent again.
        buyReply = TestSupport.json("{\"status\":0,\"cards\":[]}").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
        buyTwoCards(draw);
        TestSupport.waitFor(() -> "Não foi possível enviar sua solicitação para o servidor. Tente novamente.".equals(TestSupport.title(ShadowDialog.getLatestDialog())));
        // Five seconds of looper time give any retry a chance to fire. The count must stay at one
        // call per tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals(2, buys.get());
        assertTrue(draw.findViewById(R.id.buttonBuy).isEnabled());
    }

    @Test
    public void deviceWithoutBluetoothBuysAndPrintSaysNotConnected() throws Exception {
        TestSupport.noBluetooth();
        SharedPreferencesManager.setAddictedMode(true);
        DrawActivity draw = openNextDraw();
        buyTwoCards(draw);
        TestSupport.waitFor(() -> "Não foi possível reconectar!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void droppedPrinterLinkIsOpenedAgainWhenTheScreenReturns() throws Exception {
        TestSupport.bondedPrinter();
        SharedPreferencesManager.setAddictedMode(true);
        // Kept as a controller so the screen can be restarted.
        org.robolectric.android.controller.ActivityController<DrawActivity> controller = Robolectric.buildActivity(DrawActivity.class, nextDrawIntent()).setup();
        TestSupport.waitForPrinterService(controller.get());
        TestSupport.PrinterSink again = TestSupport.dropPrinterLink(controller.get());
        controller.pause().stop().restart().start().resume();
        TestSupport.waitForPrinterService(controller.get());
        buyTwoCards(controller.get());
        TestSupport.waitFor(() -> again.text().contains("BOA SORTE!"));
    }

    @Test
    public void registeredDialogClosesItselfOnTheMainThread() throws Exception {
        DrawActivity draw = openNextDraw();
        // A one-element array lets the lambda record the thread it runs on.
        Thread[] closedOn = new Thread[1];
        HeatDialog dialog = new HeatDialog(draw, "Cartelas registradas", true, true, 1);
        dialog.setOnCloseListener(() -> closedOn[0] = Thread.currentThread());
        dialog.show();
        TestSupport.waitFor(() -> closedOn[0] != null);
        // The close listener must run on the test thread, which Robolectric uses as the main
        // thread.
        assertSame(Thread.currentThread(), closedOn[0]);
    }

    @Test
    public void listedDrawOpensTheDrawScreenForItsRow() throws Exception {
        // The draw list is served by the same dispatcher's draws reply.
        DrawListActivity list = Robolectric.buildActivity(DrawListActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.mRecyclerView);
        TestSupport.waitFor(() -> TestSupport.laidOut(recycler) == 2);
        recycler.getChildAt(0).findViewById(R.id.button).performClick();
        Intent intent = TestSupport.nextStarted(list);
        assertEquals(DrawActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("200", intent.getStringExtra("draw_id"));
        // Row 0 is draw 200, priced at 1.0, so the price is passed as 1,00.
        assertEquals("1,00", intent.getStringExtra("card_price"));
    }

    /**
     * Takes recorded requests in order and discards them until one matches the path. If the 10 s
     * wait ends with no request, the result is null and the path check throws.
     */
    private RecordedRequest takeRequest(String path) throws InterruptedException {
        RecordedRequest request;
        do {
            request = server.takeRequest(10, TimeUnit.SECONDS);
        } while (!path.equals(request.getPath()));
        return request;
    }
}
