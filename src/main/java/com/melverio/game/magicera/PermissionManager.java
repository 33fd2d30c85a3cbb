/*
 * Asks for phone-state and external-storage permissions at startup on Android 6.0 and later,
 * requesting only those not yet granted. One shared instance, created lazily by the holder class,
 * keeps the activity passed to requestPermissions for later checks.
 */
package com.melverio.game.magicera;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

public class PermissionManager {

    /**
     * Request code attached to the permission dialog.
     */
    private static final int PERMISSION_START = 1001;

    private String[] _permissionsNeeded = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    private Activity _activity;

    private static class PermissionManagerHolder {
        public static final PermissionManager INSTANCE = new PermissionManager();
    }

    public static PermissionManager getInstance() {
        return PermissionManagerHolder.INSTANCE;
    }

    /**
     * Must run before permissionGranted on API 23 and later, since that uses the stored activity.
     * When every permission is already granted no dialog is shown.
     */
    public void requestPermissions(Activity activity) {
        _activity = activity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissionsNeeded = checkPermissionsNotGranted(_permissionsNeeded);
            if (permissionsNeeded.length > 0) {
                activity.requestPermissions(permissionsNeeded, PERMISSION_START);
            }
        }
    }

    private String[] checkPermissionsNotGranted(String[] permissions) {
        ArrayList<String> permissionNotGranted = new ArrayList<>();
        // Keeps the input order; returns an empty array when all are granted.
        for (int i = 0; i < permissions.length; ++i) {
            if (!permissionGranted(permissions[i])) {
                permissionNotGranted.add(permissions[i]);
            }
        }
        return permissionNotGranted.toArray(new String[permissionNotGranted.size()]);
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    }

    public boolean permissionGranted(String permission) {
        // Below API 23 permissions are granted at install time, so this is always true there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || _activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
