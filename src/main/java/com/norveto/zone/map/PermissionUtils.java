package com.norveto.zone.map;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

/**
 * Runtime permission helpers for the map screen.
 */
public abstract class PermissionUtils {

    /**
     * Asks for permission; the answer arrives in the activity's onRequestPermissionsResult under
     * requestId. finishActivity tells whether the screen is of no use without it (the activity
     * decides on the answer).
     */
    public static void requestPermission(FragmentActivity activity, int requestId,
                                         String permission, boolean finishActivity) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestId);
    }

    /**
     * True if permission is among grantPermissions and was granted.
     */
    public static boolean isPermissionGranted(String[] grantPermissions, int[] grantResults,
                                              String permission) {
        for (int i = 0; i < grantPermissions.length; i++) {
            if (permission.equals(grantPermissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }
}
