/*
 * A login page that shows the saved account name and logs in with the stored token two seconds
 * after initView, through a main-thread Handler. Tapping switch cancels that pending login and
 * replaces this page with account or phone login, chosen by the last login type. A failed token
 * login shows the message and replaces the page with account login. Success goes to
 * doAfterLoginSuc with type 7. Destroying the fragment cancels a login that has not yet started.
 */
package com.branefen.sdk.user.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.branefen.sdk.callback.OnMultiClickListener;
import com.branefen.sdk.common.config.SDKConfig;
import com.branefen.sdk.common.sdk.GameSDKListener;
import com.branefen.sdk.common.utils.TrackEventUtil;
import com.branefen.sdk.user.network.UserNetwork;

/**
 * 自动登录：显示账号，稍后用保存的 token 登录，可切换账号
 */
public class LoginByAuto extends BaseLoginFragment {
    private static final long AUTO_LOGIN_DELAY = 2000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoLogin = new Runnable() {
        @Override
        public void run() {
            login();
        }
    };

    public static LoginByAuto getInstance() {
        return new LoginByAuto();
    }

    @Override
    public String getLocalLayoutName() {
        return "x_fragment_auto_login";
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        TextView tvAccount = getViewByName("tv_account");
        tvAccount.setText(getUserInfo().getUserName());
        setOnClickListener("btn_switch", new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                handler.removeCallbacks(autoLogin);
                // Type 0 (account login or quick register) goes to account login; 1 or -1 go to
                // phone login.
                startWithPop(SDKConfig.getLastLoginType() == 0 ? LoginByAccount.getInstance("") : LoginByPhone.getInstance());
            }
        });
        handler.postDelayed(autoLogin, AUTO_LOGIN_DELAY);
    }

    private void login() {
        TrackEventUtil.trackStartLoginEvent(7);
        showLoading();
        UserNetwork.getInstance().tokenLogin(new GameSDKListener() {
            @Override
            public void onSuc(JSONObject data, String msg) {
                dismissLoading();
                doAfterLoginSuc(7, msg);
            }

            @Override
            public void onFail(String msg, int code) {
                dismissLoading();
                TrackEventUtil.trackLoginFailResultEvent(7, msg);
                showToast(msg);
                startWithPop(LoginByAccount.getInstance(""));
            }
        });
    }

    @Override
    public void onDestroy() {
        // Removes only a queued run; a token request already sent is not cancelled.
        handler.removeCallbacks(autoLogin);
        super.onDestroy();
    }
}
