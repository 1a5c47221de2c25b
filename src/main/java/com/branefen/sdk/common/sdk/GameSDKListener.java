/*
 * Receives one server answer: data and message on success, or message and code on failure.
 */
package com.branefen.sdk.common.sdk;

import com.alibaba.fastjson.JSONObject;

public interface GameSDKListener {
    void onSuc(JSONObject data, String msg);

    void onFail(String msg, int code);
}
