package com.branefen.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.branefen.sdk.common.bean.XUser;
import com.branefen.sdk.common.network.NetWorkManager;

/**
 * 用户勾选"不再提醒"的时间
 */
public class BindPhoneUtil {
    private static SharedPreferences prefs() {
        return NetWorkManager.getInstance().getContext().getSharedPreferences("xf_sdk", Context.MODE_PRIVATE);
    }

    public static void saveTime(XUser user) {
        prefs().edit().putLong("bind_time_" + user.getUid(), System.currentTimeMillis()).apply();
    }

    public static long getTime(XUser user) {
        return prefs().getLong("bind_time_" + user.getUid(), 0);
    }
}
