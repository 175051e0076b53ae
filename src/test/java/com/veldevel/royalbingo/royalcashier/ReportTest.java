/*
 * Tests the cash report screen. On creation it posts an empty range and fills its figures from the
 * reply; it can also reload for a chosen range, list operations, print, and handle failures. setUp
 * provides a logged-in session, a bonded printer sink and one queued report reply. It then waits
 * until the balance shows the reply's value before reading the first request. The controller field
 * lets tests restart or destroy that screen, and some tests build a second screen that consumes a
 * reply they queue themselves. The server's request count includes the request from setUp's
 * screen.
 */
package com.veldevel.royalbingo.royalcashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /**
     * Amounts are comma-decimal strings shown as sent. The two operations use codes FC and FX, and
     * the second one has a negative value.
     */
    private static final String REPORT = "{\"status\":0,\"sells\":\"30\",\"sells_sum\":\"75,00\",\"commission\":\"7,50\","
            + "\"commission_percentage\":\"10%\",\"balance\":\"47,50\",\"balance_negative\":false,\"draws\":2,\"winners\":1,"
            + "\"total_prize\":\"20,00\",\"last_close\":\"01/12/2026 22:00:00\",\"operations\":["
            + "{\"operation\":\"FC\",\"value\":\"100,00\",\"datetime\":\"02/12/2026 08:00:00\",\"sells\":\"0,00\",\"commission\":\"0,00\"},"
            + "{\"operation\":\"FX\",\"value\":\"-12,50\",\"datetime\":\"02/12/2026 22:00:00\",\"sells\":\"75,00\",\"commission\":\"7,50\"}]}";
    private MockWebServer server;
    private org.robolectric.android.controller.ActivityController<ReportActivity> controller;
    private ReportActivity report;
    private TestSupport.PrinterSink printer;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.loggedIn();
        printer = TestSupport.bondedPrinter();
        server.enqueue(TestSupport.json(REPORT));
        controller = Robolectric.buildActivity(ReportActivity.class).setup();
        report = controller.get();
        // The balance appears only once the reply is applied, so it marks the end of the first
        // load.
        TestSupport.waitFor(() -> "47,50".equals(text(R.id.textCashFundBalance)));
        // With no range chosen, the first load sends an empty range string.
        assertEquals("{\"range\":\"\"}", server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String text(int id) {
        return ((TextView) report.findViewById(id)).getText().toString();
    }

    @Test
    public void reportShowsFiguresAndReloadsForAChosenRange() throws Exception {
        assertEquals("30", text(R.id.textViewSells));
        assertEquals("75,00", text(R.id.textTotalSells));
        assertEquals("10%", text(R.id.textPercentageCommission));
        assertEquals("1", text(R.id.textTotalWinners));

        // Reply for the reload that follows the range confirmation.
        server.enqueue(TestSupport.json(REPORT));
        report.findViewById(R.id.buttonDatetime).performClick();
        Dialog range = ShadowDialog.getLatestDialog();
        // Confirming before any date or time is picked leaves the dialog open.
        range.findViewById(R.id.button_confirm).performClick();
        assertTrue(range.isShowing());
        // DatePicker months run from 0 to 11, so month 11 appears as 12 in the request body below.
        pickDate(range, R.id.date_button_a, 2026, 11, 1);
        pickTime(range, R.id.time_button_a, 8, 0);
        pickDate(range, R.id.date_button_b, 2026, 11, 2);
        pickTime(range, R.id.time_button_b, 22, 30);
        range.findViewById(R.id.button_confirm).performClick();

        // Each end of the range is formatted day/month/year with a time that has zero seconds, and
        // the two ends are joined by "to". The on-screen title uses "até" instead.
        assertEquals("{\"range\":\"01/12/2026 08:00:00 to 02/12/2026 22:30:00\"}", server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8());
        assertEquals("Relatório geral do período de 01/12/2026 08:00:00 até 02/12/2026 22:30:00", text(R.id.textView2));
    }

    /**
     * Opens the date picker behind the given button, then confirms by calling the dialog's
     * positive-button handler directly.
     */
    private void pickDate(Dialog range, int button, int year, int month, int day) {
        range.findViewById(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Confirms the time picker through its real positive button, so its listener runs just as it
     * would on a tap.
     */
    private void pickTime(Dialog range, int button, int hour, int minute) {
        range.findViewById(button).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void operationsScreenListsEachOperationWithItsType() throws Exception {
        report.findViewById(R.id.buttonOperations).performClick();
        // Builds the operations screen from the intent the report started. The rows are counted
        // right away, with no wait and no new reply.
        Intent intent = shadowOf(report).getNextStartedActivity();
        OperationsActivity operations = Robolectric.buildActivity(OperationsActivity.class, intent).setup().get();
        RecyclerView list = operations.findViewById(R.id.recyclerViewOperations);
        assertEquals(2, TestSupport.laidOut(list));
        TextView type0 = list.getChildAt(0).findViewById(R.id.textViewOperationType);
        TextView value1 = list.getChildAt(1).findViewById(R.id.textViewValue);
        // FC is labelled Fundo de Caixa and FX Fechamento.
        assertEquals("Fundo de Caixa", type0.getText().toString());
        assertEquals("Fechamento", ((TextView) list.getChildAt(1).findViewById(R.id.textViewOperationType)).getText().toString());
        assertEquals("R$ -12,50", value1.getText().toString());
        // The negative value is drawn in the error color, while the first row's type is drawn in
        // bronze.
        assertEquals(operations.getColor(R.color.royal_error), value1.getCurrentTextColor());
        assertEquals(operations.getColor(R.color.royal_bronze), type0.getCurrentTextColor());
    }

    @Test
    public void printWritesTheReportTotals() throws Exception {
        TestSupport.waitForPrinterService(report);
        report.findViewById(R.id.buttonPrint).performClick();
        TestSupport.waitFor(() -> printer.text().contains("Relatorio de Caixa"));
        // Printed labels are padded with dots to a fixed width before the value.
        assertTrue(printer.text(), printer.text().contains("DOACOES....: 30") && printer.text().contains("VENDAS.....: R$ 75,00"));
    }

    @Test
    public void droppedPrinterLinkIsOpenedAgainWhenTheScreenReturns() throws Exception {
        TestSupport.waitForPrinterService(report);
        // Breaks the link that setUp's screen opened, then restarts that screen to make it
        // reconnect.
        TestSupport.PrinterSink again = TestSupport.dropPrinterLink(report);
        controller.pause().stop().restart().start().resume();
        TestSupport.waitForPrinterService(report);
        report.findViewById(R.id.buttonPrint).performClick();
        TestSupport.waitFor(() -> again.text().contains("Relatorio de Caixa"));
    }

    @Test
    public void deviceWithoutBluetoothOpensTheReportAndPrintSaysNotConnected() throws Exception {
        // Bluetooth is removed before the second screen is built, while setUp's screen keeps its
        // bonded printer.
        TestSupport.noBluetooth();
        server.enqueue(TestSupport.json(REPORT));
        ReportActivity plain = Robolectric.buildActivity(ReportActivity.class).setup().get();
        // The click waits until the print button is enabled.
        TestSupport.waitFor(() -> plain.findViewById(R.id.buttonPrint).isEnabled());
        plain.findViewById(R.id.buttonPrint).performClick();
        assertEquals("Não foi possível reconectar!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedReportSaysSoAndLeavesTheScreen() throws Exception {
        // This 500 reply goes to the second screen, since setUp's reply has already been consumed.
        server.enqueue(new MockResponse().setResponseCode(500));
        ReportActivity failed = Robolectric.buildActivity(ReportActivity.class).setup().get();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Response is not successful. Got 500",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_textview)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.close_button).performClick();
        // Closing the error dialog finishes the screen.
        assertTrue(failed.isFinishing());
    }

    @Test
    public void leftScreenStopsRetryingTheReport() throws Exception {
        // Twelve replies that drop the connection at once, enough for several retries.
        for (int i = 0; i < 12; i++) {
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        }
        org.robolectric.android.controller.ActivityController<ReportActivity> offline = Robolectric.buildActivity(ReportActivity.class).setup();
        // The count includes setUp's request, so a count of 2 means this screen has sent at least
        // once.
        TestSupport.waitFor(() -> server.getRequestCount() >= 2);
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int sent = server.getRequestCount();
        offline.pause().stop().destroy();
        // About 3 s of looper time plus real sleeps, so any scheduled retry has time to fire.
        for (int i = 0; i < 5; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            Thread.sleep(100);
        }
        // The count must not rise after destroy.
        assertEquals(sent, server.getRequestCount());
    }
}
