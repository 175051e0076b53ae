/*
 * Tests the update check and download in UpdaterActivity and in the Updater utility, plus the
 * preferences and sample screens. Each test starts with fresh preferences pointed at a
 * MockWebServer whose queued JSON reply answers the version check. The tests read the screen text,
 * the DownloadManager request that Robolectric records, and the install intent sent after a
 * download-complete broadcast. The download id comes from the private downloadId field by
 * reflection, so the shadow request and the broadcast refer to the same download.
 */
package com.veldevel.royalbingo.royalcashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.veldevel.royalbingo.royalcashier.storage.SharedPreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class UpdatesPreferencesSampleTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Granted for every test so the download steps run with write access to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static String text(UpdaterActivity updater, int id) {
        return ((TextView) updater.findViewById(id)).getText().toString();
    }

    @Test
    public void outdatedReplyOffersTheVersionAndDownloadsIt() throws Exception {
        // The APK URL points back at the same server; the reply hands it over as path, and the
        // download request must use it unchanged.
        String path = server.url("/downloads/royalcashier-1.1.0.apk").toString();
        server.enqueue(TestSupport.json("{\"status\":0,\"outdated\":true,\"data\":{\"version\":\"1.1.0\","
                + "\"codename\":\"royalcashier-1.1.0\",\"size_string\":\"4,2 MB\",\"path\":\"" + path + "\"}}"));
        UpdaterActivity updater = Robolectric.buildActivity(UpdaterActivity.class).setup().get();
        // The check runs off the main thread, so waitFor polls until the title shows the version
        // with a v prefix.
        TestSupport.waitFor(() -> text(updater, R.id.textResultTitle).equals("v1.1.0"));
        assertEquals("disponível para baixar", text(updater, R.id.textResultDesc));
        assertEquals("Tamanho: 4,2 MB", text(updater, R.id.textDownloadSize));
        // The one request the server took must name the cashier target and current version 1.0.0.
        assertEquals("{\"target\":\"cashier\",\"current_version\":\"1.0.0\"}", server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8());

        long id = pressUpdateNow(updater);
        DownloadManager downloads = (DownloadManager) updater.getSystemService(Context.DOWNLOAD_SERVICE);
        // The reply must produce exactly one download request, and it must be for the URL in that
        // reply.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(path, shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());

        // The request is marked successful before the complete broadcast goes out. After idling,
        // the receiver must have started the package install intent.
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        updater.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent install = shadowOf(updater).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The install URI goes through the app's provider authority and names the codename from
        // the reply as the file under Download.
        assertEquals("content://com.veldevel.royalbingo.royalcashier.provider/external_files/Download/royalcashier-1.1.0.apk",
                install.getData().toString());
    }

    /** Starts the download and gives its id. */
    private static long pressUpdateNow(UpdaterActivity updater) throws Exception {
        // on a device Downloads lies under the external storage root; Robolectric keeps them apart
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // Clicking starts the download; the id DownloadManager returned is then read from the
        // private field.
        updater.findViewById(R.id.buttonUpdateNow).performClick();
        java.lang.reflect.Field downloadId = UpdaterActivity.class.getDeclaredField("downloadId");
        downloadId.setAccessible(true);
        return downloadId.getLong(updater);
    }

    @Test
    public void failedDownloadInstallsNothing() throws Exception {
        server.enqueue(TestSupport.json("{\"status\":0,\"outdated\":true,\"data\":{\"version\":\"1.1.0\","
                + "\"codename\":\"royalcashier-1.1.0\",\"size_string\":\"4,2 MB\",\"path\":\"" + server.url("/x.apk") + "\"}}"));
        UpdaterActivity updater = Robolectric.buildActivity(UpdaterActivity.class).setup().get();
        TestSupport.waitFor(() -> text(updater, R.id.textResultTitle).equals("v1.1.0"));
        long id = pressUpdateNow(updater);
        DownloadManager downloads = (DownloadManager) updater.getSystemService(Context.DOWNLOAD_SERVICE);
        // A failed status on the same id must stop the install: no activity starts, and the status
        // text reports the failure.
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        updater.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(updater).getNextStartedActivity());
        assertEquals("Não foi possível instalar a atualização!", text(updater, R.id.textUpdateStatus));
    }

    @Test
    public void updaterDownloadsUnderTheNewCodename() throws Exception {
        server.enqueue(TestSupport.json("{\"status\":0,\"outdated\":true,\"data\":{\"version\":\"1.1.0\","
                + "\"codename\":\"royalcashier-1.1.0\",\"size_string\":\"4,2 MB\",\"path\":\"" + server.url("/x.apk") + "\"}}"));
        Context context = RuntimeEnvironment.getApplication();
        // Updater runs here without any screen; after checkForUpdates gets an outdated reply, a
        // download request must appear.
        com.veldevel.royalbingo.royalcashier.utility.Updater updater = new com.veldevel.royalbingo.royalcashier.utility.Updater(context);
        updater.checkForUpdates();
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        TestSupport.waitFor(() -> shadowOf(downloads).getRequestCount() == 1);
        java.lang.reflect.Field downloadId = updater.getClass().getDeclaredField("downloadId");
        downloadId.setAccessible(true);
        DownloadManager.Request request = shadowOf(downloads).getRequest(downloadId.getLong(updater));
        // The destination must end with the reply's codename plus .apk; the full destination is
        // the failure message.
        assertTrue(shadowOf(request).getDestination().toString(), shadowOf(request).getDestination().toString().endsWith("/royalcashier-1.1.0.apk"));
    }

    @Test
    public void upToDateReplySaysSo() throws Exception {
        server.enqueue(TestSupport.json("{\"status\":0,\"outdated\":false}"));
        UpdaterActivity updater = Robolectric.buildActivity(UpdaterActivity.class).setup().get();
        // An outdated false reply must leave the status showing the app_is_updated string;
        // otherwise waitFor fails after ten seconds.
        TestSupport.waitFor(() -> text(updater, R.id.textUpdateStatus).equals(updater.getString(R.string.app_is_updated)));
    }

    @Test
    public void addictedModeIsStoredAndShownAgain() {
        PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        ((SwitchMaterial) preferences.findViewById(R.id.switchAddictedMode)).performClick();
        assertTrue(SharedPreferencesManager.getAddictedMode());
        PreferencesActivity again = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        assertTrue(((SwitchMaterial) again.findViewById(R.id.switchAddictedMode)).isChecked());
    }

    @Test
    public void sampleShowsTheDeviceLine() {
        SampleActivity sample = Robolectric.buildActivity(SampleActivity.class).setup().get();
        // The expected line is built from the release, brand and model Robolectric reports.
        assertEquals("Android " + Build.VERSION.RELEASE + " (" + Build.BRAND + " " + Build.MODEL + ")",
                ((TextView) sample.findViewById(R.id.mTextTitle)).getText().toString());
        // Only the unique ID's length, 36 characters, is checked, not its value.
        assertEquals(36, ((TextView) sample.findViewById(R.id.mTextUniqueId)).getText().length());
    }
}
