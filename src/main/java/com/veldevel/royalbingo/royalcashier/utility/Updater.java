/*
 * Asks the server whether this cashier build is outdated and, if so, downloads and installs the
 * new APK. checkForUpdates posts the current version through Retrofit. On an outdated reply it
 * sets updateApkName from the codename and calls showUpdateDialog, which leads to startDownload.
 * startDownload enqueues a DownloadManager request, keeps its id in downloadId and registers
 * downloadCompleteReceiver. When the matching download completes successfully, the receiver calls
 * installUpdate. The static updateApkName is shared by every instance and sets both the download
 * destination and the install path, so it must stay the same between those two steps.
 */
package com.veldevel.royalbingo.royalcashier.utility;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.veldevel.royalbingo.royalcashier.api.APIService;
import com.veldevel.royalbingo.royalcashier.api.NetworkHandler;
import com.veldevel.royalbingo.royalcashier.model.api.request.UpdateRequest;
import com.veldevel.royalbingo.royalcashier.model.api.response.UpdateResponse;
import com.google.gson.Gson;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Updater {
    /**
     * checkForUpdates replaces this with codename + ".apk" before downloading, and both
     * startDownload and installUpdate rebuild the file path from it.
     */
    public static String updateApkName = "royal_cashier_update.apk";
    private UpdateResult callback;
    private Context context;
    private Retrofit retrofit;
    /**
     * Holds only the id from the latest enqueue, so the receiver reacts to that download alone.
     */
    private long downloadId;

    private final BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Check if the received intent is related to the download completion
            long receivedDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Completion broadcasts for other downloads are ignored, and the receiver stays
            // registered until its own download finishes.
            if (receivedDownloadId == downloadId) {
                // Unregister the receiver
                context.unregisterReceiver(this);

                // A failed or cancelled download leaves nothing to install
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId))) {
                    // An empty cursor, meaning no row for this id, counts as a failure just like
                    // any status other than successful.
                    if (!cursor.moveToFirst() || cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) {
                        Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Inform the user about the completed download
                Toast.makeText(context, "Download completed. Trying to install...", Toast.LENGTH_SHORT).show();

                installUpdate();
            }
        }
    };

    /**
     * The same context is used for toasts, system services, registering the receiver and starting
     * the install activity.
     */
    public Updater(Context context) {
        this.context = context;
        this.retrofit = NetworkHandler.getRetrofit();
        // The handlers check for null, so running without a callback only shows toasts.
        this.callback = null;
    }

    public void setCallback(UpdateResult callback) {
        this.callback = callback;
    }

    /**
     * No dialog is shown here. The download starts at once from info's path.
     */
    public void showUpdateDialog(UpdateResponse.UpdateData info) {
        // Call the method to start the download
        startDownload(info.getPath());
    }

    public void checkForUpdates() {
        String currentVersion = Helper.getVersion(context);
        Gson gson = new Gson();
        APIService service = retrofit.create(APIService.class);
        // The request body is the JSON form of an UpdateRequest holding the fixed client type
        // "cashier" and this build's version.
        String requestAsJson = gson.toJson(new UpdateRequest("cashier", currentVersion));
        service.update(RequestBody.create(MediaType.parse("application/json"), requestAsJson)).enqueue(
                new Callback<UpdateResponse>() {
                    @Override
                    public void onResponse(Call<UpdateResponse> call, Response<UpdateResponse> response) {
                        if (response.isSuccessful()) {
                            UpdateResponse resp = response.body();
                            // A status of 0 means the API call succeeded. Any other status only
                            // shows a toast, and neither callback fires.
                            if (resp.getStatus() == 0) {// success
                                if (resp.isOutdated()) { // app is outdated
                                    // This must be set before showUpdateDialog, because
                                    // startDownload uses the name for the destination file.
                                    updateApkName = resp.getData().getCodename() + ".apk";
                                    showUpdateDialog(resp.getData());
                                    // onOutdated fires as soon as the download is queued, not
                                    // after installation.
                                    Toast.makeText(context, "outdated", Toast.LENGTH_SHORT).show();
                                    if (callback != null) {
                                        callback.onOutdated();
                                    }
                                }
                                else {
                                    Toast.makeText(context, "Up-to-date", Toast.LENGTH_LONG).show();
                                    if (callback != null) {
                                        callback.onUpdated();
                                    }
                                }
                            }
                            else { // API reported an error status
                                Toast.makeText(context, "API returned status = " + resp.getStatus(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else{ // HTTP error response
                            // A non-2xx reply shows only its HTTP code, for example "404". Neither
                            // this path nor onFailure calls the callback.
                            Toast.makeText(context, String.valueOf(response.code()), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<UpdateResponse> call, Throwable t) {
                        Toast.makeText(context, t.getMessage(), Toast.LENGTH_LONG).show(); // request failed
                    }
                }
        );
    }

    public void startDownload(String url) {
        // Define the destination file path and name
        File destinationFile = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS),
                updateApkName);

        // An old file under the same name would make the download land under another name
        destinationFile.delete();

        // Create a DownloadManager instance
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // Create a DownloadManager.Request with the download URL
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        // Set the file path and name
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, updateApkName);

        // Enqueue the download request and get the download ID
        downloadId = downloadManager.enqueue(request);

        // Register a BroadcastReceiver to listen for download completion
        context.registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private void installUpdate() {
        // Path to the downloaded APK file
        File apkFile = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS),
                updateApkName);

        Uri apkUri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", apkFile);
        } else {
            apkUri = Uri.fromFile(apkFile);
        }

        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE)
                .setDataAndType(apkUri, "application/vnd.android.package-archive");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // This grants the installer read access to the content URI. setFlags replaces any
            // flags already on the intent.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        context.startActivity(intent);
    }

    /**
     * Implemented by the caller and set through setCallback. Exactly one of the two methods runs
     * after a successful API reply.
     */
    public interface UpdateResult {
        void onUpdated();
        void onOutdated();
    }
}
