/*
 * Checks and requests runtime permissions for one activity and turns the results into granted or
 * denied callbacks. The activity must forward its own onRequestPermissionsResult here, and the
 * callback must be set before that happens; results that arrive with no callback set are dropped.
 */
package com.veldevel.royalbingo.royalcashier.utility;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionManager {
    private Activity activity;
    private PermissionCallback callback;

    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 1;

    public PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    public boolean checkPermission(String permission) {
        int permissionStatus = ContextCompat.checkSelfPermission(activity, permission);
        return permissionStatus == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(String permission, int requestCode) {
        // Returns at once; the answer arrives later through the activity's permission result
        // method.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * Only the first result is read, so with several permissions the callback reflects the first
     * one. An empty result array, as when the request is interrupted, gives no callback. The
     * request code is passed through, so one callback can tell requests apart.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (callback != null && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callback.onPermissionGranted(requestCode);
            } else {
                callback.onPermissionDenied(requestCode);
            }
        }
    }

    public interface PermissionCallback {
        //função responsável por executar ações após a permissão ser concedida
        void onPermissionGranted(int requestCode);
        //função responsável por executar ações após a permissão ser negada
        void onPermissionDenied(int requestCode);
    }

}
