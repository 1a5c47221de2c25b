// Stand-in for QQ's sign-in SDK (not served): starts QQ's authorisation for result 11101 and turns its
// returned Intent (openid, access_token) into the listener's calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Here login ignores the listener and the qrcode flag and always returns 0, whereas the QQ
     * SDK's login reports to the given listener and can offer QR-code sign-in.
     */
    public int login(Activity activity, String scope, IUiListener listener, boolean qrcode) {
        Intent intent = new Intent("com.tencent.tauth.LOGIN").putExtra("appid", appId).putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            try {
                JSONObject result = new JSONObject();
                result.put("openid", data.getStringExtra("openid"));
                result.put("access_token", data.getStringExtra("access_token"));
                listener.onComplete(result);
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "json", e.getMessage()));
            }
        } else {
            listener.onError(new UiError(resultCode, "auth failed", "result " + resultCode));
        }
        return true;
    }
}
