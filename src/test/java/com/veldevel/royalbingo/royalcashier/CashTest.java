/*
 * Robolectric tests for the cashier login and the cash fund and close-cash screens. One Dispatcher
 * answers every request from fields that the tests change. The login path accepts only one
 * password, and the report path returns the REPORT template with the current balance and status
 * code. Every other path either disconnects or is recorded and answered with status 0. The tests
 * check the requests sent, the values shown, the dialogs on failure and the receipts. Receipts go
 * to a fake Bluetooth printer sink or to the A930 job list.
 */
package com.veldevel.royalbingo.royalcashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.veldevel.royalbingo.royalcashier.storage.SharedPreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class CashTest {
    /**
     * String.format fills the two %s with the balance text and its negative flag. %% becomes a
     * literal %, so the percentage reads "10%".
     */
    private static final String REPORT = "{\"status\":0,\"sells\":\"30\",\"sells_sum\":\"75,00\",\"commission\":\"7,50\","
            + "\"commission_percentage\":\"10%%\",\"balance\":\"%s\",\"balance_negative\":%s,\"draws\":2,\"winners\":1,"
            + "\"total_prize\":\"20,00\",\"last_close\":\"-\",\"operations\":[]}";
    private MockWebServer server;
    /**
     * The dispatcher runs on the server's thread while the test thread reads this list, so a
     * copy-on-write list is used to avoid concurrent-modification errors.
     */
    private final java.util.List<RecordedRequest> patches = new java.util.concurrent.CopyOnWriteArrayList<>();
    /**
     * The dispatcher reads this field on each request, so changing it partway through a test
     * alters the next report.
     */
    private String balance = "47,50";
    private int reportCode = 200;
    /**
     * When true, cash requests other than login and report are cut off after being read. They are
     * then neither answered nor recorded.
     */
    private boolean dropCashRequests = false;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.loggedIn();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getPath()) {
                    case "/api/pos/cash/login":
                        // Only a body containing the password "4321" logs in. Any other password
                        // gets status 1.
                        return request.getBody().readUtf8().contains("\"4321\"")
                                ? TestSupport.json("{\"status\":0,\"collect_name\":\"Carlos\",\"temporary_key\":\"key-7\"}")
                                : TestSupport.json("{\"status\":1}");
                    case "/api/pos/report":
                        // A balance starting with "-" sets balance_negative to true. For example,
                        // "-12,50" gives true and "47,50" gives false.
                        return TestSupport.json(String.format(REPORT, balance, balance.startsWith("-"))).setResponseCode(reportCode);
                    default:
                        if (dropCashRequests) {
                            // The server reads the whole request and then closes the socket. The
                            // client therefore sees a network failure, not a refusal from the
                            // server.
                            return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
                        }
                        // Every cash request that reaches here is kept in order, so patches.get(0)
                        // is the first one sent.
                        patches.add(request);
                        return TestSupport.json("{\"status\":0,\"message\":\"ok\"}");
                }
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void cashierLoginStoresTheKeyAndOpensTheCashMenu() throws Exception {
        AdminAuthenticationActivity login = Robolectric.buildActivity(AdminAuthenticationActivity.class).setup().get();
        EditText password = login.findViewById(R.id.editTextCashPassword);
        password.setText("1111");
        login.findViewById(R.id.buttonAdminLogin).performClick();
        // A wrong password must show the error text and start nothing.
        TestSupport.waitFor(() -> login.findViewById(R.id.textAdminError).getVisibility() == View.VISIBLE);

        password.setText("4321");
        login.findViewById(R.id.buttonAdminLogin).performClick();
        // The correct password stores the temporary key and the collector name, then opens the
        // cash menu.
        Intent next = TestSupport.nextStarted(login);
        assertEquals(AdminActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("key-7", SharedPreferencesManager.getTemporaryKey());
        assertEquals("Carlos", SharedPreferencesManager.getCollectName());

        // The Intent that was started is reused, so the menu is built as the app would build it.
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class, next).setup().get();
        admin.findViewById(R.id.buttonAdminCashFund).performClick();
        assertEquals(CashFundActivity.class.getName(), shadowOf(admin).getNextStartedActivity().getComponent().getClassName());
        admin.findViewById(R.id.buttonAdminCloseCash).performClick();
        assertEquals(CloseCashActivity.class.getName(), shadowOf(admin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cashFundSendsTheTypedValueAndPrintsTheReceipt() throws Exception {
        TestSupport.PrinterSink printer = TestSupport.bondedPrinter();
        SharedPreferencesManager.setTemporaryKey("key-7");
        SharedPreferencesManager.setCollectName("Carlos");
        CashFundActivity fund = Robolectric.buildActivity(CashFundActivity.class).setup().get();
        assertEquals("Carlos", ((Toolbar) fund.findViewById(R.id.fundCashToolbar)).getTitle().toString());
        EditText value = fund.findViewById(R.id.editTextCashFundValue);
        // The value field appears only after the report has loaded. With a negative balance it
        // stays hidden.
        TestSupport.waitFor(() -> value.getVisibility() == View.VISIBLE);
        // The screen connects the printer when it opens.
        TestSupport.waitForPrinterService(fund);

        // Typed digits count as cents. "1234" shows as R$ 12,34, and appending "5" shifts it to R$
        // 123,45. The separator is a non-breaking space.
        value.setText("1234");
        assertEquals("R$\u00a012,34", value.getText().toString());
        value.append("5");
        assertEquals("R$\u00a0123,45", value.getText().toString());
        fund.findViewById(R.id.buttonCashFund).performClick();
        // The balance is changed after the first report but before the confirmation. Only a report
        // loaded after funding can therefore show 170,95.
        balance = "170,95";
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();

        // The receipt waits for the reloaded figures and still has the funded value.
        TestSupport.waitFor(() -> printer.text().contains("FUNDO DE CAIXA: R$\u00a0123,45"));
        // The balance line shows the report's text after "R$ " with a plain space.
        assertTrue(printer.text(), printer.text().contains("SALDO......: R$ 170,95"));
        // The field is cleared once the fund has been sent.
        assertEquals("", value.getText().toString());
        assertEquals("PATCH", patches.get(0).getMethod());
        // The value goes out exactly as shown, including the currency sign and the non-breaking
        // space.
        assertEquals("{\"temporary_key\":\"key-7\",\"value\":\"R$\u00a0123,45\"}", patches.get(0).getBody().readUtf8());
    }

    @Test
    public void cashRequestsLostOnTheNetworkSaySo() throws Exception {
        dropCashRequests = true;
        CashFundActivity fund = Robolectric.buildActivity(CashFundActivity.class).setup().get();
        EditText value = fund.findViewById(R.id.editTextCashFundValue);
        TestSupport.waitFor(() -> value.getVisibility() == View.VISIBLE);
        value.setText("500");
        fund.findViewById(R.id.buttonCashFund).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        TestSupport.waitFor(() -> fund.getString(R.string.fund_cash_failed).equals(TestSupport.title(ShadowDialog.getLatestDialog())));
        // After a failed request the typed value is kept, so "500" still reads R$ 5,00 and the
        // user can retry.
        assertEquals("R$\u00a05,00", value.getText().toString());

        CloseCashActivity close = Robolectric.buildActivity(CloseCashActivity.class).setup().get();
        // The close button is enabled only once the report has loaded.
        TestSupport.waitFor(() -> close.findViewById(R.id.closeCashButton).isEnabled());
        close.findViewById(R.id.closeCashButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        TestSupport.waitFor(() -> close.getString(R.string.cash_close_failed).equals(TestSupport.title(ShadowDialog.getLatestDialog())));
    }

    @Test
    public void failedReportSaysSoAndLeavesEitherCashScreen() throws Exception {
        // Any report that is not a 2xx makes both cash screens show the error dialog.
        reportCode = 400;
        for (Class<? extends android.app.Activity> screen : java.util.Arrays.asList(CashFundActivity.class, CloseCashActivity.class)) {
            android.app.Activity activity = Robolectric.buildActivity(screen).setup().get();
            TestSupport.waitFor(() -> "Response is not successful. Got 400".equals(TestSupport.title(ShadowDialog.getLatestDialog())));
            // Closing the error dialog must finish the screen, since neither screen can work
            // without the report.
            ShadowDialog.getLatestDialog().findViewById(R.id.close_button).performClick();
            assertTrue(screen.getName(), activity.isFinishing());
            // The reset clears the dialog record, so the next screen cannot pass by finding this
            // screen's dialog.
            ShadowDialog.reset();
        }
    }

    @Test
    public void cashScreensOpenWithoutBluetoothAndPrintSaysNotConnected() throws Exception {
        TestSupport.noBluetooth();
        // This screen is only built. Getting through setup without Bluetooth is the check.
        Robolectric.buildActivity(CloseCashActivity.class).setup();
        CashFundActivity fund = Robolectric.buildActivity(CashFundActivity.class).setup().get();
        TestSupport.waitFor(() -> fund.findViewById(R.id.buttonCashFundPrint).isEnabled());
        fund.findViewById(R.id.buttonCashFundPrint).performClick();
        // Printing with no Bluetooth adapter shows this toast and does not crash.
        assertEquals("Nao conectado!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void droppedPrinterLinkIsOpenedAgainOnTheNextPrint() throws Exception {
        TestSupport.bondedPrinter();
        CashFundActivity fund = Robolectric.buildActivity(CashFundActivity.class).setup().get();
        TestSupport.waitFor(() -> fund.findViewById(R.id.buttonCashFundPrint).isEnabled());
        TestSupport.waitForPrinterService(fund);
        // After the link drops, the first print reconnects and the second print reaches the new
        // sink.
        TestSupport.PrinterSink again = TestSupport.dropPrinterLink(fund);
        fund.findViewById(R.id.buttonCashFundPrint).performClick();
        TestSupport.waitForPrinterService(fund);
        fund.findViewById(R.id.buttonCashFundPrint).performClick();
        TestSupport.waitFor(() -> again.text().contains("Relatorio de Caixa"));
    }

    @Test
    public void negativeBalanceHidesTheFundControls() throws Exception {
        // A negative balance hides the value field and the fund button, and shows the warning
        // card.
        balance = "-12,50";
        CashFundActivity fund = Robolectric.buildActivity(CashFundActivity.class).setup().get();
        TestSupport.waitFor(() -> fund.findViewById(R.id.cardViewWarningCashFund).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fund.findViewById(R.id.buttonCashFund).getVisibility());
        assertEquals(View.GONE, fund.findViewById(R.id.editTextCashFundValue).getVisibility());
    }

    @Test
    public void closeCashSendsTheKeyAndPrintsTheClosingReceipt() throws Exception {
        TestSupport.PrinterSink printer = TestSupport.bondedPrinter();
        SharedPreferencesManager.setTemporaryKey("key-7");
        CloseCashActivity close = Robolectric.buildActivity(CloseCashActivity.class).setup().get();
        TextView balanceView = close.findViewById(R.id.textCashFundBalance);
        // The balance is shown exactly as the report sent it, with no reformatting.
        TestSupport.waitFor(() -> "47,50".equals(balanceView.getText().toString()));
        TestSupport.waitForPrinterService(close);

        close.findViewById(R.id.closeCashButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        TestSupport.waitFor(() -> printer.text().contains("Fechamento de Caixa"));
        assertTrue(printer.text(), printer.text().contains("SALDO......: R$ 47,50"));
        assertEquals("PATCH", patches.get(0).getMethod());
        assertEquals("/api/pos/cash/close", patches.get(0).getPath());
        // Closing the cash sends only the temporary key.
        assertEquals("{\"temporary_key\":\"key-7\"}", patches.get(0).getBody().readUtf8());
    }

    @Test
    public void closeCashOnTheA930PrintsTheSignatureAndCollector() throws Exception {
        // On this printer model, receipts go to the A930 job list instead of the Bluetooth sink.
        SharedPreferencesManager.setPrinterModel(com.veldevel.royalbingo.royalcashier.utility.PrinterModel.MODERNINHA);
        SharedPreferencesManager.setCollectName("Carlos");
        TestSupport.battery(80);
        CloseCashActivity close = Robolectric.buildActivity(CloseCashActivity.class).setup().get();
        TestSupport.waitFor(() -> close.findViewById(R.id.closeCashButton).isEnabled());
        close.findViewById(R.id.closeCashButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        TestSupport.waitFor(() -> !TestSupport.a930Jobs().isEmpty());
        String job = TestSupport.a930Jobs().get(TestSupport.a930Jobs().size() - 1);
        // The closing receipt ends with a signature rule and the collector name on the line below
        // it.
        assertTrue(job, job.contains("Fechamento de Caixa") && job.contains("____________________________\nCarlos\n"));
    }
}
