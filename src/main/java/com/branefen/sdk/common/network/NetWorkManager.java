/*
 * Sends form-encoded POST requests to the configured server URL plus a path, and hands the parsed
 * JSON answer to a GameSDKListener. init must run before post: it keeps the application context
 * and caches the configured SDK name. post builds the body on the caller's thread and does the
 * HTTP exchange on a new thread. It then posts exactly one of onSuc or onFail to the main looper.
 * A tag given to setTag is attached to the next post only, whichever caller makes it.
 */
package com.branefen.sdk.common.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.branefen.sdk.common.config.SDKConfig;
import com.branefen.sdk.common.sdk.GameSDKListener;
import com.branefen.sdk.common.utils.CacheUtils;
import com.branefen.sdk.common.utils.LogUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

/**
 * 向服务器 POST 表单，后台线程请求，主线程回调
 */
public class NetWorkManager {
    private static final NetWorkManager INSTANCE = new NetWorkManager();
    private Context context;
    private String tag;

    public static NetWorkManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Only the application context is kept, so the singleton holds no activity alive.
        this.context = context.getApplicationContext();
        CacheUtils.putCacheString("SDK_NAME", SDKConfig.getGameConfig("sdk_name"));
    }

    public Context getContext() {
        return context;
    }

    /**
     * 随下一个请求发送
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * The caller's params map is changed in place when a tag is pending, so it must be mutable.
     */
    public void post(String path, Map<String, String> params, final GameSDKListener listener) {
        if (tag != null) {
            params.put("tag", tag);
            // Clearing the tag right away makes it one-shot: a second post without a new setTag
            // sends no tag.
            tag = null;
        }
        // The path is joined to the configured base URL as it stands, with no slash added.
        final String url = SDKConfig.getGameConfig("server_url") + path;
        final StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Entries with null values are skipped rather than sent as empty. Keys are
                // appended unencoded, and only values pass through URLEncoder.
                if (e.getValue() != null) {
                    body.append(body.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
            }
        } catch (Exception ignored) {
            // UTF-8 总是支持
        }
        new Thread(() -> {
            Runnable callback;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
                JSONObject json;
                try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
                    // The "\A" delimiter makes the whole response one token. An empty body throws
                    // here and lands in the failure path.
                    json = JSON.parseObject(in.useDelimiter("\\A").next());
                } finally {
                    conn.disconnect();
                }
                // fastjson's getIntValue gives 0 for a missing code, so an answer without code is
                // handled as success.
                final int code = json.getIntValue("code");
                final String msg = json.getString("msg");
                // A missing data field becomes an empty object, so onSuc never receives null data
                // from this line.
                final JSONObject data = json.containsKey("data") ? json.getJSONObject("data") : new JSONObject();
                callback = () -> {
                    if (code == 0) {
                        listener.onSuc(data, msg);
                    } else {
                        listener.onFail(msg, code);
                    }
                };
            } catch (Exception e) {
                LogUtil.i(url + ": " + e);
                // Any exception falls here, including HTTP error statuses, which make
                // getInputStream throw, and JSON parse errors. All of them reach the listener as
                // code -1 with the same network message.
                callback = () -> listener.onFail("网络连接失败，请检查网络", -1);
            }
            // Posting to the main looper means both callbacks may touch views directly.
            new Handler(Looper.getMainLooper()).post(callback);
        }).start();
    }
}
