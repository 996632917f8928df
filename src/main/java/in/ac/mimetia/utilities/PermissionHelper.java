/*
 * Checks the storage and phone-state permissions, and if any is missing asks for the whole set in
 * one system request. The Activity receives the answer in onRequestPermissionsResult with request
 * code 100, so that handler must check for the same code.
 */
package in.ac.mimetia.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for the permissions the app needs: storage for saved files, phone state for the device id.
 */
public class PermissionHelper {

    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * True when both are granted; otherwise asks for both with request code 100 and returns false.
     */
    public boolean checkAndRequestPermissions() {
        for (String permission : PERMISSIONS) {
            // The first missing permission ends the loop. Both are still requested together,
            // because the system dialog skips the ones already granted.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS, 100);
                return false;
            }
        }
        return true;
    }
}
