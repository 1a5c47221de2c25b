/*
 * Sends login lifecycle events (start, success, failure, cancel) to TrackCore, each with the
 * numeric login type and, for failures, a message.
 */
package com.branefen.sdk.common.utils;

import com.alibaba.fastjson.JSONObject;
import com.star.libtrack.core.TrackCore;

/**
 * 登录事件上报
 */
public class TrackEventUtil {
    public static void trackStartLoginEvent(int type) {
        track("login_start", type, null);
    }

    public static void trackLoginSuccessResultEvent(int type) {
        track("login_success", type, null);
    }

    public static void trackLoginFailResultEvent(int type, String msg) {
        track("login_fail", type, msg);
    }

    public static void trackCancelLogin(int type) {
        track("login_cancel", type, null);
    }

    private static void track(String event, int type, String msg) {
        JSONObject properties = new JSONObject();
        properties.put("login_type", type);
        // msg is put even when null; fastjson's toJSONString leaves out null values by default, so
        // in practice only failures carry it.
        properties.put("msg", msg);
        TrackCore.getInstance().track(event, properties.toJSONString());
    }
}
