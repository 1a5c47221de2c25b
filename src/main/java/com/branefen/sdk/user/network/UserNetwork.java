/*
 * Sends each account-server call as a POST through NetWorkManager, with form fields given as key,
 * value pairs. Login calls wrap the caller's listener in loginListener, which saves the returned
 * user and the last login type before passing the result on. Bind-phone and real-name calls wrap
 * it in clearFlagListener, which clears the matching flag on the saved user. Other calls hand the
 * listener straight to the network layer. Calls that send a token read it from UserManager's saved
 * user, so a user must already be saved.
 */
package com.branefen.sdk.user.network;

import com.alibaba.fastjson.JSONObject;
import com.branefen.sdk.common.bean.XUser;
import com.branefen.sdk.common.config.SDKConfig;
import com.branefen.sdk.common.manager.UserManager;
import com.branefen.sdk.common.network.NetWorkManager;
import com.branefen.sdk.common.sdk.GameSDKListener;
import com.branefen.sdk.common.utils.RSAUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号服务器的接口
 */
public class UserNetwork {
    private static final UserNetwork INSTANCE = new UserNetwork();

    public static UserNetwork getInstance() {
        return INSTANCE;
    }

    private static void post(String path, GameSDKListener listener, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        // Arguments alternate key then value, so ("phone", p, "code", c) gives {phone=p, code=c};
        // an odd count throws on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        NetWorkManager.getInstance().post(path, params, listener);
    }

    private static String token() {
        // Assumes a saved user; with none, getUser gives null and this call fails.
        return UserManager.getInstance().getUser().getToken();
    }

    /**
     * 登录成功：先保存用户(带发送的加密密码)和最后的登录方式(-1 不变)，再回调
     */
    private static GameSDKListener loginListener(final String password, final int lastLoginType, final GameSDKListener listener) {
        return new GameSDKListener() {
            @Override
            public void onSuc(JSONObject data, String msg) {
                // Only a positive uid counts as a user to save; otherwise the response still goes
                // on as a success, unchanged.
                if (data.getLongValue("uid") > 0) {
                    XUser user = data.toJavaObject(XUser.class);
                    // Any password in the response is replaced by the value sent: the encrypted
                    // one for quick registration, the given one for normal login, the saved one
                    // for token login, and null for phone, QQ and WeChat.
                    user.setPassword(password);
                    UserManager.getInstance().saveUser(user);
                    // -1 leaves the stored type alone, so a token login keeps the earlier method.
                    if (lastLoginType >= 0) {
                        SDKConfig.setLastLoginType(lastLoginType);
                    }
                }
                listener.onSuc(data, msg);
            }

            @Override
            public void onFail(String msg, int code) {
                listener.onFail(msg, code);
            }
        };
    }

    /**
     * 绑定手机或实名成功后清除保存用户的标记
     */
    private static GameSDKListener clearFlagListener(final boolean phoneFlag, final GameSDKListener listener) {
        return new GameSDKListener() {
            @Override
            public void onSuc(JSONObject data, String msg) {
                // Saving again also moves this user to the front of the account history.
                XUser user = UserManager.getInstance().getUser();
                if (phoneFlag) {
                    user.setPhoneFlag(0);
                } else {
                    user.setIdCardFlag(0);
                }
                UserManager.getInstance().saveUser(user);
                listener.onSuc(data, msg);
            }

            @Override
            public void onFail(String msg, int code) {
                listener.onFail(msg, code);
            }
        };
    }

    public void normalLogin(String account, String password, GameSDKListener listener) {
        post("login", loginListener(password, 0, listener), "account", account, "password", password);
    }

    public void tokenLogin(GameSDKListener listener) {
        XUser user = UserManager.getInstance().getUser();
        post("token_login", loginListener(user.getPassword(), -1, listener), "token", user.getToken());
    }

    public void getRandAccount(GameSDKListener listener) {
        post("rand_account", listener);
    }

    public void quickRegisterAndLogin(String account, String password, boolean isChange, GameSDKListener listener) {
        String encrypted = RSAUtil.publicEncrypt(password);
        // The encrypted password is both sent and saved with the user; isChange is sent as "true"
        // or "false".
        post("quick_register", loginListener(encrypted, 0, listener), "account", account, "password", encrypted,
                "is_change", String.valueOf(isChange));
    }

    public void getPhoneCode(String phone, GameSDKListener listener) {
        post("send_code", listener, "phone", phone);
    }

    public void phoneFastLogin(String phone, String code, GameSDKListener listener) {
        post("phone_login", loginListener(null, 1, listener), "phone", phone, "code", code);
    }

    public void selectAccountLogin(String phone, String code, long uid, GameSDKListener listener) {
        // The same request as phoneFastLogin, with an extra uid field.
        post("phone_login", loginListener(null, 1, listener), "phone", phone, "code", code, "uid", String.valueOf(uid));
    }

    public void qqlogin(String openid, String accessToken, GameSDKListener listener) {
        post("qq_login", loginListener(null, 1, listener), "openid", openid, "access_token", accessToken);
    }

    public void wechatLogin(String code, GameSDKListener listener) {
        post("wx_login", loginListener(null, 1, listener), "code", code);
    }

    public void getPhoneCodeBind(String phone, GameSDKListener listener) {
        // Same path and fields as getPhoneCode.
        post("send_code", listener, "phone", phone);
    }

    public void bindPhone(String phone, String code, GameSDKListener listener) {
        post("bind_phone", clearFlagListener(true, listener), "phone", phone, "code", code, "token", token());
    }

    public void realName(String identity, String realName, GameSDKListener listener) {
        post("real_name", clearFlagListener(false, listener), "id_card", identity, "name", realName, "token", token());
    }

    public void resetPassword(String phone, String code, String password, GameSDKListener listener) {
        // Encrypts the new password before sending; nothing is saved on success.
        post("reset_password", listener, "phone", phone, "code", code, "password", RSAUtil.publicEncrypt(password));
    }
}
