/*
 * Robolectric tests for the credit recharge screen, with a MockWebServer and a fake bonded
 * Bluetooth printer. Each test types a user and a value, clicks insert and confirms the dialog,
 * then waits for the asynchronous outcome. A success must send the user and the value with a
 * decimal comma, and print a receipt. A refusal must show the server's message and print nothing,
 * and a dropped connection must warn that the recharge is unconfirmed. The last two tests cover a
 * device with no Bluetooth and a printer link that drops between receipts.
 */
package com.veldevel.royalbingo.royalcashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class CreditRechargeTest {
    private MockWebServer server;
    private TestSupport.PrinterSink printer;
    private CreditRechargeActivity screen;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.loggedIn();
        printer = TestSupport.bondedPrinter();
        screen = Robolectric.buildActivity(CreditRechargeActivity.class).setup().get();
        // The test waits until the printer service is connected, so receipts in the tests reach
        // the sink rather than being lost.
        TestSupport.waitForPrinterService(screen);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * This helper fills both fields and clicks insert. The confirmation dialog still has to be
     * accepted separately.
     */
    private void recharge(String user, String value) {
        ((EditText) screen.findViewById(R.id.editTextOnlineIdentifier)).setText(user);
        ((EditText) screen.findViewById(R.id.editTextCreditValue)).setText(value);
        screen.findViewById(R.id.mInsertCreditButton).performClick();
    }

    @Test
    public void rechargeSendsCreditsAndPrintsTheReceipt() throws Exception {
        // An empty value must open no confirmation dialog and send nothing.
        recharge("jogador1", "");
        assertEquals(null, ShadowDialog.getLatestDialog());

        server.enqueue(TestSupport.json("{\"status\":0,\"message\":\"Créditos inseridos\"}"));
        // A value typed with a dot is shown and sent with a comma. "10.50" becomes R$ 10,50 in the
        // question and "10,50" in the request body.
        recharge("jogador1", "10.50");
        String question = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_textview)).getText().toString();
        assertTrue(question, question.contains("R$ 10,50") && question.contains("jogador1"));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();

        // Printing happens after the server's reply, so the test polls the sink.
        TestSupport.waitFor(() -> printer.text().contains("VALOR....: R$ 10,50"));
        assertTrue(printer.text().contains("USUARIO..: jogador1"));
        // The body has only two keys, online_user and credits, and credits carries no currency
        // sign.
        assertEquals("{\"online_user\":\"jogador1\",\"credits\":\"10,50\"}", server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8());
    }

    @Test
    public void refusedRechargeShowsTheMessageAndPrintsNothing() throws Exception {
        // Status 1 means a refusal. The server's message becomes the dialog title, and no receipt
        // is printed.
        server.enqueue(TestSupport.json("{\"status\":1,\"message\":\"Usuário não encontrado\"}"));
        recharge("ninguem", "5");
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        // The dialog is replaced once the reply arrives, so the test checks that the title view
        // exists before reading it.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.title_textview) != null
                && "Usuário não encontrado".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_textview)).getText().toString()));
        assertEquals("", printer.text());
    }

    @Test
    public void rechargeLostOnTheNetworkSaysItIsUnconfirmed() throws Exception {
        // The connection closes after the request is read. The app cannot know whether the credits
        // were inserted, so it asks the user to check before retrying.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        recharge("jogador1", "5");
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        TestSupport.waitFor(() -> "Não foi possível confirmar a inserção dos créditos. Verifique antes de tentar novamente."
                .equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_textview)).getText().toString()));
    }

    @Test
    public void deviceWithoutBluetoothRechargesAndPrintSaysNotConnected() throws Exception {
        TestSupport.noBluetooth();
        // The screen built in setUp had Bluetooth, so it is built again after Bluetooth is
        // removed.
        screen = Robolectric.buildActivity(CreditRechargeActivity.class).setup().get();
        server.enqueue(TestSupport.json("{\"status\":0,\"message\":\"Créditos inseridos\"}"));
        recharge("jogador1", "5");
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        // The recharge still goes through, and only the print step reports that the printer is not
        // connected.
        TestSupport.waitFor(() -> "Nao conectado!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void droppedPrinterLinkIsOpenedAgainForTheNextReceipt() throws Exception {
        // The first receipt after the drop triggers a reconnect. The test waits for it, and then
        // the second receipt must reach the new sink.
        TestSupport.PrinterSink again = TestSupport.dropPrinterLink(screen);
        server.enqueue(TestSupport.json("{\"status\":0,\"message\":\"Créditos inseridos\"}"));
        recharge("jogador1", "5");
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        TestSupport.waitForPrinterService(screen);
        server.enqueue(TestSupport.json("{\"status\":0,\"message\":\"Créditos inseridos\"}"));
        recharge("jogador2", "7");
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        TestSupport.waitFor(() -> again.text().contains("USUARIO..: jogador2"));
    }
}
