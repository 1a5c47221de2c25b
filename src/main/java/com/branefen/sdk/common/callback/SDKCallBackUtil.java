/*
 * Holds one static game callback and forwards login and promotion results to it, logging each
 * result first. Until setCallBack runs, or after it is given null, results are only logged and
 * dropped. A later setCallBack replaces the earlier one.
 */
package com.branefen.sdk.common.callback;

import com.branefen.sdk.common.utils.LogUtil;

import org.json.JSONObject;

/**
 * 把结果交给游戏设置的回调
 */
public class SDKCallBackUtil {
    /**
     * The game implements this; success methods receive org.json objects, failures only a message.
     */
    public interface UserCallBack {
        void onLoginSuccess(JSONObject user);

        void onLoginFail(String msg);

        void onPromotionSuccess(JSONObject data);

        void onPromotionFail(String msg);
    }

    private static UserCallBack callBack;

    public static void setCallBack(UserCallBack userCallBack) {
        callBack = userCallBack;
    }

    public static void onLoginSuccess(JSONObject user) {
        LogUtil.i("onLoginSuccess " + user);
        if (callBack != null) {
            callBack.onLoginSuccess(user);
        }
    }

    public static void onLoginFail(String msg) {
        LogUtil.i("onLoginFail " + msg);
        if (callBack != null) {
            callBack.onLoginFail(msg);
        }
    }

    public static void onPromotionSuccess(JSONObject data) {
        LogUtil.i("onPromotionSuccess " + data);
        if (callBack != null) {
            callBack.onPromotionSuccess(data);
        }
    }

    public static void onPromotionFail(String msg) {
        LogUtil.i("onPromotionFail " + msg);
        if (callBack != null) {
            callBack.onPromotionFail(msg);
        }
    }
}
