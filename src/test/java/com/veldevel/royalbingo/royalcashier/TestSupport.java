package com.veldevel.royalbingo.royalcashier;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.pax.neptunelite.api.NeptuneLiteUser;

import com.veldevel.royalbingo.royalcashier.bluetooth.BluetoothService;
import com.veldevel.royalbingo.royalcashier.storage.SharedPreferencesManager;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Shared test steps: fresh preferences for each test, the endpoint pointed at a scripted server on
 * 127.0.0.1, and waiting for replies while the main looper runs.
 */
public final class TestSupport {
    private TestSupport() {}

    /** SharedPreferencesManager keeps the first test's preferences in static fields; start anew. */
    public static void freshPreferences() throws Exception {
        Field field = SharedPreferencesManager.class.getDeclaredField("sharedPreferences");
        field.setAccessible(true);
        field.set(null, null);
        SharedPreferencesManager.initialize(RuntimeEnvironment.getApplication());
    }

    public static MockWebServer startServer() throws Exception {
        freshPreferences();
        MockWebServer server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        SharedPreferencesManager.setEndpoint(server.url("/api/").toString());
        a930Jobs().clear(); // the A930 stand-in lives as long as the test run
        return server;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /** Stores a logged-in terminal's data, as SplashActivity and MainActivity would. */
    public static void loggedIn() {
        SharedPreferencesManager.setFantasy("Bingo Central");
        SharedPreferencesManager.setAccessToken("access-1");
        SharedPreferencesManager.setCardLimit(20);
    }

    public static void battery(int percentage) {
        BatteryManager batteryManager = (BatteryManager) RuntimeEnvironment.getApplication().getSystemService(Context.BATTERY_SERVICE);
        shadowOf(batteryManager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percentage);
    }

    /** The next activity the given one started, waiting for it while replies arrive. */
    public static Intent nextStarted(android.app.Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            next[0] = shadowOf(activity).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0];
    }

    /** The A930 stand-in's printed jobs. */
    public static java.util.List<String> a930Jobs() {
        return ((NeptuneLiteUser.StandInPrinter) PrinterApp.getDal().getPrinter()).getPrinted();
    }

    /** Collects what is written to the printer socket. */
    public static class PrinterSink extends PipedOutputStream {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        @Override public synchronized void write(int b) {
            bytes.write(b);
        }

        @Override public synchronized void write(byte[] b, int off, int len) {
            bytes.write(b, off, len);
        }

        public synchronized String text() {
            return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    public static final String PRINTER_ADDRESS = "00:11:22:33:44:55";

    /** A bonded Bluetooth printer (Robolectric's shadow) whose socket writes into the returned sink. */
    public static PrinterSink bondedPrinter() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(PRINTER_ADDRESS);
        shadowOf(device).setName("MPT-II");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        PrinterSink sink = new PrinterSink();
        shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).setOutputStream(sink);
        battery(80);
        return sink;
    }

    /**
     * The printer link drops: the screen's BluetoothService is stopped, as after a failed write, and
     * the printer comes back behind a fresh socket (Robolectric keeps one socket for all devices).
     */
    public static PrinterSink dropPrinterLink(android.app.Activity screen) throws Exception {
        Field service = screen.getClass().getDeclaredField("mService");
        service.setAccessible(true);
        ((com.veldevel.royalbingo.royalcashier.bluetooth.BluetoothService) service.get(screen)).stop();
        Field socket = org.robolectric.shadows.ShadowBluetoothDevice.class.getDeclaredField("bluetoothSocket");
        socket.setAccessible(true);
        socket.set(null, null);
        return bondedPrinter();
    }

    /** Waits until the screen's BluetoothService itself reports the link connected. */
    public static void waitForPrinterService(android.app.Activity screen) throws Exception {
        Field service = screen.getClass().getDeclaredField("mService");
        service.setAccessible(true);
        waitFor(() -> {
            try {
                Object current = service.get(screen);
                return current != null && ((BluetoothService) current).getState() == BluetoothService.STATE_CONNECTED;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** A device with no Bluetooth at all: BluetoothAdapter.getDefaultAdapter() gives null. */
    public static void noBluetooth() {
        org.robolectric.shadows.ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        battery(80);
    }

    /** The title an app dialog shows, or null. */
    public static String title(android.app.Dialog dialog) {
        android.widget.TextView title = dialog == null ? null : dialog.findViewById(R.id.title_textview);
        return title == null ? null : title.getText().toString();
    }

    /** Lays out a list as a screen would and tells how many rows it shows. */
    public static int laidOut(androidx.recyclerview.widget.RecyclerView recycler) {
        recycler.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(20000, android.view.View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 20000);
        return recycler.getChildCount();
    }
}
