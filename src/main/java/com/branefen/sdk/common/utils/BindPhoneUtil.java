/*
 * Keeps, per user id in the xf_sdk preferences, when the bind-phone prompt was silenced; 0 means
 * never, so CheckUtil shows the prompt.
 */
package com.branefen.sdk.common.utils;

import com.branefen.sdk.common.bean.XUser;
import com.branefen.sdk.common.config.SDKConfig;

/**
 * 用户勾选"不再提醒"的时间
 */
public class BindPhoneUtil {
    public static void saveTime(XUser user) {
        SDKConfig.prefs().edit().putLong("bind_time_" + user.getUid(), System.currentTimeMillis()).apply();
    }

    public static long getTime(XUser user) {
        return SDKConfig.prefs().getLong("bind_time_" + user.getUid(), 0);
    }
}
