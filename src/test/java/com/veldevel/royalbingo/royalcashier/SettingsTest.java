/*
 * Drives the settings screen under Robolectric against a local MockWebServer. Each test starts
 * with fresh preferences pointed at that server and a fixed Android ID, builds the activity, then
 * clicks or types into its views. It then checks what lands in SharedPreferencesManager, which
 * activity gets started, or what reaches the printer outputs that TestSupport collects. Tests
 * share only the static preferences, which setUp resets before each one.
 */
package com.veldevel.royalbingo.royalcashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.veldevel.royalbingo.royalcashier.storage.SharedPreferencesManager;
import com.veldevel.royalbingo.royalcashier.utility.AccessPointUtils;
import com.veldevel.royalbingo.royalcashier.utility.PrinterModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Scripted server whose URL setUp stores as the endpoint; tearDown shuts it down after each
     * test.
     */
    private MockWebServer server;
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // The ID is written before the activity is built so the screen can read it during setup;
        // deviceIdAccessPointAndUpdatesAreShown expects this exact string back.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5f3a9c1e7b2d4a60");
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void invalidEndpointWarnsAndValidOneServesTheNextStatusRequest() throws Exception {
        String old = SharedPreferencesManager.getEndpoint();
        EditText endpoint = settings.findViewById(R.id.editTextServer);
        assertEquals(old, endpoint.getText().toString());
        // Text that does not parse as a URL must show the warning and leave the stored endpoint
        // unchanged.
        endpoint.setText("not a url");
        assertEquals(View.VISIBLE, settings.findViewById(R.id.editTextServerWarning).getVisibility());
        assertEquals(old, SharedPreferencesManager.getEndpoint());

        // A second server on a random port proves the new endpoint is used: the splash's status
        // call must reach it, while the default server must see zero requests.
        MockWebServer other = new MockWebServer();
        other.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // The URL keeps the /v2/ path, so the status request arrives as /v2/pos/status.
        endpoint.setText(other.url("/v2/").toString());
        assertEquals(View.GONE, settings.findViewById(R.id.editTextServerWarning).getVisibility());
        other.enqueue(TestSupport.json("{\"client_status\":4}"));
        // A splash built after the change must read the endpoint the settings screen saved.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("/v2/pos/status", other.takeRequest(10, TimeUnit.SECONDS).getPath());
        assertEquals(0, server.getRequestCount());
        other.shutdown();
    }

    @Test
    public void chosenBluetoothPrinterIsStoredAndPrintsTheTest() throws Exception {
        TestSupport.PrinterSink printer = TestSupport.bondedPrinter();
        settings.findViewById(R.id.buttonSelectDevice).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView devices = picker.findViewById(R.id.lstDevicesBlu);
        // getView builds row 0 straight from the adapter without laying out the list; the single
        // bonded device from TestSupport.bondedPrinter is that row.
        View row = devices.getAdapter().getView(0, null, devices);
        assertTrue(((RadioButton) row.findViewById(R.id.rdoBlu)).getText().toString().contains(TestSupport.PRINTER_ADDRESS));
        // Confirming must store the device address and show the name that bondedPrinter gave the
        // device.
        picker.findViewById(R.id.btnOkDeviceBlu).performClick();
        assertEquals(TestSupport.PRINTER_ADDRESS, SharedPreferencesManager.getBluetoothDeviceId());
        assertEquals("MPT-II", ((TextView) settings.findViewById(R.id.textPrinterName)).getText().toString());

        settings.findViewById(R.id.buttonPrintTest).performClick();
        // Printing happens off the test thread, so waitFor keeps idling the main looper until the
        // sink holds the test text, failing after ten seconds.
        TestSupport.waitFor(() -> printer.text().contains("Teste de Impressora"));
    }

    @Test
    public void moderninhaIsStoredAndPrintsTheTestOnTheA930() throws Exception {
        Spinner model = settings.findViewById(R.id.spinnerPrinterModel);
        // Index 1 is the Moderninha model; idling the looper delivers the selection callback that
        // stores it.
        model.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(PrinterModel.MODERNINHA, SharedPreferencesManager.getPrinterModel());
        assertEquals(PrinterModel.MODEL_MODERNINHA, model.getSelectedItem().toString());

        settings.findViewById(R.id.buttonPrintTest).performClick();
        // Only the newest job in the A930 job list, which startServer clears, must hold the test
        // text.
        assertTrue(TestSupport.a930Jobs().get(TestSupport.a930Jobs().size() - 1).contains("Teste de Impressora"));
    }

    @Test
    public void deviceIdAccessPointAndUpdatesAreShown() throws Exception {
        assertEquals("5f3a9c1e7b2d4a60", ((TextView) settings.findViewById(R.id.textDeviceId)).getText().toString());

        SwitchMaterial accessPoint = settings.findViewById(R.id.access_point_relative_layout).findViewWithTag("switchAccessPoint");
        // The test expects state 13 to be treated as enabled: after the looper delivers the
        // broadcast, the switch must be checked.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(accessPoint.isChecked());

        settings.findViewById(R.id.buttonCheckForUpdates).performClick();
        // getNextStartedActivity reads the intent Robolectric recorded rather than launching
        // UpdaterActivity.
        assertEquals(UpdaterActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hotspotListenerHearsTheStateChanges() {
        // A one-element array lets the anonymous listener store a result the test reads
        // afterwards.
        boolean[] enabled = new boolean[1];
        AccessPointUtils.enableAccessPoint(settings, new AccessPointUtils.AccessPointStateListener() {
            @Override public void onAccessPointEnabled() {
                enabled[0] = true;
            }

            @Override public void onAccessPointDisabled() {
                enabled[0] = false;
            }
        });
        // This is the same state broadcast as above, sent with the AccessPointUtils action
        // constant; idling delivers it to the receiver that enableAccessPoint registered.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AccessPointUtils.ACTION_WIFI_AP_STATE_CHANGED).putExtra("wifi_state", 13));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(enabled[0]);
    }
}
