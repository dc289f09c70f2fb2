package com.dalrovex.messagebackup.activity;

import android.content.pm.PackageManager;

/**
 * Permission helpers for the screens.
 */
public class AppPermission {
    private AppPermission() {
    }

    /**
     * False for an empty array, which is what an interrupted request delivers.
     */
    public static boolean allGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
