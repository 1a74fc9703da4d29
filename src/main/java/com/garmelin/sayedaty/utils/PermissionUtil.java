package com.garmelin.sayedaty.utils;

import android.content.pm.PackageManager;

/**
 * Reads the results of a permission request and tells whether every permission was granted.
 */
public abstract class PermissionUtil {

    public PermissionUtil(int[] grantResults) {
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            allGranted &= result == PackageManager.PERMISSION_GRANTED;
        }
        permission(allGranted);
    }

    public abstract void permission(boolean isAllGranted);
}
