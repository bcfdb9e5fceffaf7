/*
 * Reports whether the app currently holds the external-storage write permission, using
 * Context.checkSelfPermission.
 */
package com.garbelix.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionsChecker {

    public static boolean isWriteExternalStoragePermissionGranted(Context context) {
        return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
