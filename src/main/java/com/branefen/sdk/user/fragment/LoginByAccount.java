/*
 * Account-and-password login screen that also links to phone login, quick registration, password
 * reset, the user agreement and, when their app ids are configured, QQ and WeChat login. The
 * password field's tag holds the real stored value, which may already be encrypted, while its
 * visible text may be a placeholder; login() reads the tag first and falls back to the typed text.
 * WeChat login only sends an auth request here; the returned code is read from the static
 * LoginFilter.wxcode when the fragment resumes and is routed through loginHandler to handWxLogin.
 * QQ login results arrive either directly or through onActivityResult, and both paths use the same
 * qqLoginListener.
 */
package com.branefen.sdk.user.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.branefen.sdk.callback.BaseTextWatcher;
import com.branefen.sdk.callback.OnMultiClickListener;
import com.branefen.sdk.common.bean.XUser;
import com.branefen.sdk.common.callback.OnAccountSelectListener;
import com.branefen.sdk.common.callback.SDKCallBackUtil;
import com.branefen.sdk.common.config.SDKConfig;
import com.branefen.sdk.common.manager.UserManager;
import com.branefen.sdk.common.network.NetWorkManager;
import com.branefen.sdk.common.sdk.GameSDKListener;
import com.branefen.sdk.common.utils.CheckUtil;
import com.branefen.sdk.common.utils.LogUtil;
import com.branefen.sdk.common.utils.RSAUtil;
import com.branefen.sdk.common.utils.ToastUtil;
import com.branefen.sdk.common.utils.TrackEventUtil;
import com.branefen.sdk.common.utils.ViewUtil;
import com.branefen.sdk.common.views.AccoutInputLayout;
import com.branefen.sdk.common.views.LogoTitleBar;
import com.branefen.sdk.user.network.LoginFilter;
import com.branefen.sdk.user.network.UserNetwork;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class LoginByAccount extends BaseLoginFragment {
    /**
     * Message code that loginHandler maps to handling a pending WeChat auth code.
     */
    private static final int CODE_WX_LOGIN = 1;
    private EditText edtAccount;
    private EditText edtPassword;
    private TextView tvAgreement;
    private TextView tvForget;
    private ImageView ivWeChat;
    private ImageView ivQQ;
    private Button btnLogin;
    private LogoTitleBar logoTitleBar;
    private AccoutInputLayout lyAccount;
    /**
     * True only while setPassword writes the field, so the password watcher keeps the tag during
     * that write and clears it on every other change.
     */
    private boolean inputing = false;
    /**
     * Saved user taken in initView; onAccountDelete compares deleted accounts against it to decide
     * whether to call UserManager.deleteUser().
     */
    private XUser userCache;
    private String account;
    private String password;
    /**
     * Set in login() before the request starts; both callbacks read this field rather than a local
     * copy.
     */
    int loginType;


    /**
     * The source string is stored under the "track_source" argument key.
     */
    public static LoginByAccount getInstance(String source) {
        Bundle bundle = new Bundle();
        bundle.putString("track_source", source);
        LoginByAccount fragment = new LoginByAccount();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getLocalLayoutName() {
        return "x_fragment_normal_login";
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        logoTitleBar = getViewByName("logo_titlebar");
        logoTitleBar.setTitle(getStringByName("xf_tip_account_login"));
        edtAccount = getViewByName("edt_account");
        edtPassword = getViewByName("edt_pwd");
        btnLogin = getViewByName("btn_enter_game");
        lyAccount = getViewByName("ly_account");
        tvAgreement = getViewByName("tv_xf_agreement");
        tvForget = getViewByName("tv_forget");
        ivWeChat = getViewByName("iv_wechat");
        ivQQ = getViewByName("iv_qq");

        String qqAppid = SDKConfig.getGameConfig("qq_appid");
        String wxAppid = SDKConfig.getGameConfig("wx_appid");
        // A missing app id or the value "0" counts as disabled; for example qq_appid "0" hides the
        // QQ icon.
        boolean noQQLogin = TextUtils.isEmpty(qqAppid) || qqAppid.equals("0");
        boolean noWxLogin = TextUtils.isEmpty(wxAppid) || wxAppid.equals("0");

        ivQQ.setVisibility(noQQLogin ? View.GONE : View.VISIBLE);
        ivWeChat.setVisibility(noWxLogin? View.GONE: View.VISIBLE);

        ViewUtil.bindButtonEnable(btnLogin, new EditText[]{edtAccount, edtPassword});

        // Read before updateUserInfo so onAccountDelete can later compare against the user that
        // was current at startup.
        userCache = UserManager.getInstance().getUser();

        updateUserInfo();
        setOnClickListener("iv_phone", new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                startWithPop(LoginByPhone.getInstance());
            }
        });
        setOnClickListener("tv_quick", new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                start(LoginByQuickRegister.getInstance());
            }
        });
        setOnClickListener("iv_qq", new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                qqLogin();
            }
        });
        setOnClickListener("iv_wechat", new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                wxLogin();
            }
        });
        tvAgreement.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                start(UserAgreementFragment.getInstance());
            }
        });

        tvForget.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                start(ForgetPasswordFragment.getInstance());
            }
        });
        btnLogin.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                login();
            }
        });
        lyAccount.setOnAccountSelectListener(new OnAccountSelectListener() {
            @Override
            public void OnAccountSelect(XUser xUser) {
                setAccountInfo(xUser);
            }

            @Override
            public void OnAccountDelete(XUser xUser, boolean isCurAccount) {
                onAccountDelete(xUser, isCurAccount);
            }

            @Override
            public void onAccountListShow() {
                // The permission result only decides whether a toast is shown; the account list is
                // displayed either way.
                int permission = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

                //检测是否有读写权限
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showToast(getActivity(), getStringByName("xf_tip_no_sdcard_permission"));
                }
            }


            @Override
            public void onAccountListInit() {
                // setAccountInfo ignores null, so an empty saved list leaves the fields untouched.
                setAccountInfo(lyAccount.getNewXuser());
            }
        });
        // Any user edit drops the stored value in the tag, so login() then sends the typed text
        // instead of the saved password.
        edtPassword.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!inputing) {
                    edtPassword.setTag(null);
                }
            }
        });
        // Emptying the account also clears the password; that write happens outside setPassword,
        // so the tag is cleared too.
        edtAccount.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    edtPassword.setText("");
                }
            }
        });
        ViewUtil.bindFocusVisible(edtPassword, getViewByName("iv_delete_pass"));
    }

    /**
     * Sends the WeChat auth code to the server; success passes 8 and the server tip to
     * doAfterLoginSuc, failure toasts, tracks type 8 and hides loading.
     */
    private void handWxLogin(String code) {
        showLoading();
        UserNetwork.getInstance().wechatLogin(code, new GameSDKListener() {
            @Override
            public void onSuc(com.alibaba.fastjson.JSONObject succMessage, String tip) {
                dismissLoading();
                doAfterLoginSuc(8, tip);
            }

            @Override
            public void onFail(String message, int code) {
                showToast(message);
                TrackEventUtil.trackLoginFailResultEvent(8, message);
                dismissLoading();
            }
        });
    }

    /**
     * Both openid and access_token must be present; if either is missing it toasts and returns
     * before any loading view is shown.
     */
    private void handQQLogin(JSONObject result) {
        String openid = result.optString("openid", "");
        String access_token = result.optString("access_token", "");

        if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(access_token)) {
            showToast("登录失败,用户信息错误");
            return;
        }
        showLoading();
        UserNetwork.getInstance().qqlogin(openid, access_token, new GameSDKListener() {
            @Override
            public void onSuc(com.alibaba.fastjson.JSONObject succMessage, String tip) {
                dismissLoading();
                doAfterLoginSuc(9, tip);
            }

            @Override
            public void onFail(String message, int code) {
                showToast(message);
                TrackEventUtil.trackLoginFailResultEvent(9, message);
                dismissLoading();
            }
        });
    }

    /**
     * Shared by qqLogin and onActivityResult, so both result paths end in handQQLogin or the same
     * error and cancel handling.
     */
    IUiListener qqLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            // Assumes the QQ SDK hands back an org.json JSONObject.
            JSONObject result = (JSONObject)o;
            handQQLogin(result);
        }

        @Override
        public void onError(UiError uiError) {
            LogUtil.d(uiError.errorDetail);
            TrackEventUtil.trackLoginFailResultEvent(9, uiError.errorDetail);
            ToastUtil.showToast(getActivity(), "登录失败");
        }

        @Override
        public void onCancel() {
            TrackEventUtil.trackCancelLogin(9);
            ToastUtil.showToast(getActivity(), "登录取消");
        }
    };


    /**
     * Only an empty app id is rejected here; the value "0" is handled earlier by hiding the icon
     * in initView.
     */
    private void qqLogin() {
        String mAppid = SDKConfig.getGameConfig("qq_appid");
        if (TextUtils.isEmpty(mAppid)) {
            ToastUtil.showToast(getActivity(), "登录失败");
            return;
        }
        // A new Tencent instance is created on each click using the application context.
        Tencent mTencent = Tencent.createInstance(mAppid, getActivity().getApplicationContext());
        mTencent.login(getActivity(), "all", qqLoginListener, true);
    }

    private void wxLogin() {
        String wx_appid = SDKConfig.getGameConfig("wx_appid");
        if (TextUtils.isEmpty(wx_appid)) {
            ToastUtil.showToast(getActivity(), "登录失败");
            return;
        }

        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), wx_appid, true);
        // Stops with a toast when the WeChat app is absent, since the auth request cannot be sent
        // without it.
        if(!api.isWXAppInstalled())
        {
            ToastUtil.showToast(getActivity(), "请先安装微信");
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "star_wx_login";
        api.sendReq(req);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Tencent login request code is forwarded to the QQ SDK; super is called for
        // every result.
        if (requestCode == Tencent.REQUEST_LOGIN) {
            Tencent.onActivityResultData(requestCode, resultCode, data,qqLoginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WeChat code is delivered outside this fragment through a static field, so each
        // resume checks for it and posts a message instead of calling handWxLogin directly.
        if(LoginFilter.wxcode!= null){
            loginHandler.sendEmptyMessage(CODE_WX_LOGIN);
        }

    }
    @SuppressLint("HandlerLeak")
    public Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CODE_WX_LOGIN:
                    String code = LoginFilter.wxcode;
                    // The static code is cleared before the request so a later resume does not
                    // send the same code again.
                    LoginFilter.wxcode = null;
                    handWxLogin(code);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Prefills saved credentials only when the last login type is 0; other types leave the fields
     * empty.
     */
    private void updateUserInfo() {
        int type = SDKConfig.getLastLoginType();
        if (type == 0) {
            XUser user = getUserInfo();
            if (user != null) {
                account = user.getUserName();
                password = user.getPassword();
                if (!TextUtils.isEmpty(account)) {
                    edtAccount.setText(account);
                }

                setPassword(password);
            }
        }
    }

    /**
     * Stores the real value in the tag and, for values of 32 or more characters, shows eight
     * placeholder characters instead. For example, a 40-character stored value shows "00000000"
     * while the tag keeps all 40 characters; a 10-character value is shown as is. The inputing
     * flag stops the password watcher from clearing the tag during this write.
     */
    private void setPassword(String password) {
        String showText = password;
        if (showText == null) {
            showText = "";
        }

        inputing = true;
        edtPassword.setTag(showText);
        if (showText.length() >= 32) { //32位及以上视为已加密的密码,用8位占位字符显示
            showText = "00000000";
        }

        edtPassword.setText(showText);
        inputing = false;
    }

    /**
     * Clears the fields only when the deleted account is the one shown; when isDelete is true it
     * also fills in lyAccount's replacement account, if there is one.
     */
    private void onAccountDelete(XUser xUser, boolean isDelete) {
        if (xUser.getUserName().equals(edtAccount.getText().toString())) {
            clearAccountInfo();
            if (isDelete) {
                //如果原来账号被删除，需要设置新的账号给输入框
                XUser newUser = lyAccount.getNewXuser();
                if (newUser != null) {
                    setAccountInfo(newUser);
                }
            }
        }
        // Deleting the account that was current at startup also removes it from UserManager.
        if (isDelete && userCache != null && xUser.getUserName().equals(userCache.getUserName())) {
            //登录的账号删除了也需要清除
            UserManager.getInstance().deleteUser();
        }
    }

    private void clearAccountInfo() {
        edtAccount.setText("");
        edtPassword.setText("");
    }

    private void setAccountInfo(XUser user) {
        if (user != null) {
            edtAccount.setText(user.getUserName());
            setPassword(user.getPassword());
        }
    }

    private void login() {
        String account = edtAccount.getText().toString();
        // The tag wins when it is non-empty, which lets a saved, already encrypted password be
        // sent without the user retyping it.
        String password = edtPassword.getTag() == null ? "" : edtPassword.getTag().toString();
        if (TextUtils.isEmpty(password)) {
            password = edtPassword.getText().toString();
        }

        // Both checks need at least 6 characters and run before encryption, so a 32-character
        // stored value always passes the password check.
        if (account.length() < 6) {
            showToast(getStringByName("xf_account_rule"));
        } else if (password.length() < 6) {
            showToast(getStringByName("xf_password_rule"));
        } else {
            showLoading();
            // Values shorter than 32 characters are treated as plain text and encrypted with
            // RSAUtil.publicEncrypt. Values of 32 or more are sent as they are, matching the rule
            // in setPassword.
            if (password.length() < 32) {
                password = RSAUtil.publicEncrypt(password);
            }
            NetWorkManager.getInstance().setTag("normal_login");
            // Lowercasing happens after the length checks and before the phone-number test and the
            // request.
            account = account.toLowerCase(); //小写

            // The login type is 4 for phone numbers and 5 for any other account, and the same type
            // is used for start, success and failure tracking.
            if(CheckUtil.isPhoneNumber(account)){
                loginType = 4;
            }else{
                loginType = 5;
            }
            TrackEventUtil.trackStartLoginEvent(loginType);

            UserNetwork.getInstance().normalLogin(account, password, new GameSDKListener() {
                @Override
                public void onSuc(com.alibaba.fastjson.JSONObject succMessage, String tip) {
                    dismissLoading();
                    doAfterLoginSuc(loginType, tip);
                }

                @Override
                public void onFail(String message, int code) {
                    dismissLoading();
                    TrackEventUtil.trackLoginFailResultEvent(loginType, message);
                    showToast(message);
                }
            });
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // If the base class does not handle Back, the host is told that login failed and the
        // activity is finished; the method always reports the event as consumed.
        if (!super.onBackPressedSupport()) {
            LogUtil.i("onBackPressedSupport");
            SDKCallBackUtil.onLoginFail(getStringByName("xf_cancel_login"));
            finishActivity();
        }

        return true;
    }
}
