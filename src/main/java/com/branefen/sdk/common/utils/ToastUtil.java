/*
 * Shows short toasts and skips null or empty messages. It can also finish an activity right after
 * the toast is queued.
 */
package com.branefen.sdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {
    public static void showToast(Context context, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToastAndFinish(Activity activity, String msg) {
        // The activity finishes even when the message is empty and no toast is shown.
        showToast(activity, msg);
        activity.finish();
    }
}
