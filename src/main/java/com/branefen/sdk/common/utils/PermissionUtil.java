/*
 * Reports whether the app holds the write-external-storage permission right now, using
 * Context.checkSelfPermission.
 */
package com.branefen.sdk.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtil {
    public static boolean isHaveStoragePermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
