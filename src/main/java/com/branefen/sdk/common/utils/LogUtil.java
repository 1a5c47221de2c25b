/*
 * Thin wrappers over android.util.Log at info and debug level, all under one tag.
 */
package com.branefen.sdk.common.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "BranefenSDK";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
