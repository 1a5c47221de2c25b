/*
 * Drives the phone-number login screen, which is also the entry point for WeChat and QQ login and
 * for switching to account login or quick registration. A code must be requested for a number
 * before login is allowed, and sendCodePhone records which number that was. WeChat login finishes
 * outside this fragment: the code arrives through the static LoginFilter.wxcode, and onResume plus
 * loginHandler pick it up. QQ login results return through onActivityResult into qqLoginListener.
 * Every successful path ends in doAfterLoginSuc with a per-channel number, and that same number
 * goes to the failure tracking calls.
 */
package com.branefen.sdk.user.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.branefen.sdk.common.utils.ToastUtil;
import com.branefen.sdk.common.utils.TrackEventUtil;
import com.branefen.sdk.common.utils.ViewUtil;
import com.branefen.sdk.common.views.AccoutInputLayout;
import com.branefen.sdk.common.views.CountDownTimerButton;
import com.branefen.sdk.common.views.LogoTitleBar;
import com.branefen.sdk.user.bean.AccountListItem;
import com.branefen.sdk.user.network.LoginFilter;
import com.branefen.sdk.user.network.UserNetwork;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * 手机快速登陆
 */
public class LoginByPhone extends BaseLoginFragment {

    private LogoTitleBar titleBar;

    private ImageView ivWeChat;
    private ImageView ivQQ;
    private ImageView ivUser;

    private AccoutInputLayout ly_phone;
    private Button btnNext;
    private CountDownTimerButton btnSendCode;

    private EditText edtphone;
    private EditText edtCode;
    private TextView tvQuick;//快速注册
    /**
     * Starts as "#" and changes only after getRegisterCode succeeds, so phoneRegister rejects
     * login until a code has been sent for exactly the number now in the field.
     */
    private String sendCodePhone = "#";//发送验证码的电话
    private OnAccountSelectListener listener;
    private TextView tvAgreement;

    public static LoginByPhone getInstance() {
        Bundle _bundle = new Bundle();
        LoginByPhone f = new LoginByPhone();
        f.setArguments(_bundle);
        return f;
    }

    @Override
    public String getLocalLayoutName() {
        return "x_fragment_phone_login";
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        titleBar = getViewByName("logo_titlebar");
        ivWeChat = getViewByName("iv_wechat");
        ivQQ = getViewByName("iv_qq");
        ivUser = getViewByName("iv_user");
        tvQuick = getViewByName("tv_quick");
        ly_phone = getViewByName("ly_phone");
        btnNext = getViewByName("btn_next");
        btnSendCode = getViewByName("btn_send_code");
        edtphone = getViewByName("edt_account");
        edtCode = getViewByName("edt_code");
        tvAgreement = getViewByName("tv_xf_agreement");

        titleBar.setTitle(getStringByName("phone_regist"));
        titleBar.setTitleTip(getStringByName("xf_no_login"));
        titleBar.setTitleTipVisibility(View.VISIBLE);

        // Keeps the phone field in step with the saved-account dropdown in ly_phone.
        listener = new OnAccountSelectListener() {
            @Override
            public void OnAccountSelect(XUser user) {
                setPhoneInfo(user);
            }

            @Override
            public void OnAccountDelete(XUser user, boolean formList) {
                // A deleted entry clears the inputs only when it is the number currently typed, so
                // deleting some other account leaves the form alone.
                if (user.getUserName().equals(edtphone.getText().toString())) {
                    clearPhoneInfo();
                }
            }

            @Override
            public void onAccountListShow() {
                // Only shows a warning toast when write-external-storage is not granted; the list
                // still opens.
                int p = getContext().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", android.os.Process.myPid(), android.os.Process.myUid());
                if (p != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showToast(getActivity(), getStringByName("xf_tip_no_sdcard_permission"));
                }
            }

            @Override
            public void onAccountListInit() {
                // Pre-fills from the dropdown only when the user has not typed anything yet, so
                // text already entered is never overwritten.
                if (TextUtils.isEmpty(edtphone.getText())) {
                    setPhoneInfo(ly_phone.getNewXuser());
                }
            }
        };

        ly_phone.setOnAccountSelectListener(listener);

        btnNext.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                phoneRegister();
            }
        });

        btnSendCode.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                getRegisterCode();
            }
        });

        //切换到账号登录
        ivUser.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                startWithPop(LoginByAccount.getInstance(""));
            }
        });

        //快速注册
        tvQuick.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                start(LoginByQuickRegister.getInstance());
            }
        });

        //要不要显示qq登录或者微信登录
        final String qqAppid = SDKConfig.getGameConfig("qq_appid");
        final String wxAppid = SDKConfig.getGameConfig("wx_appid");
        final boolean isNoQQ = TextUtils.isEmpty(qqAppid) || qqAppid.equals("0");
        final boolean isNoWX = TextUtils.isEmpty(wxAppid) || wxAppid.equals("0");
        ivQQ.setVisibility(isNoQQ ? View.GONE : View.VISIBLE);
        ivWeChat.setVisibility(isNoWX ? View.GONE : View.VISIBLE);
        ivQQ.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                qqLogin();
            }
        });
        ivWeChat.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                wxLogin();
            }
        });

        // Clearing the phone number also clears the code, since that code belongs to the old
        // number.
        edtphone.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    edtCode.setText("");
                }
            }
        });

        tvAgreement.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                start(UserAgreementFragment.getInstance());
            }
        });

        ViewUtil.bindButtonEnable(btnNext, edtphone, edtCode);
        ViewUtil.bindFocusVisible(edtCode, getViewByName("iv_delete_code"));
    }

    private static final int CODE_WX_LOGIN = 0x01;
    @SuppressLint("HandlerLeak")
    public Handler loginHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case CODE_WX_LOGIN:
                    // Reads the shared code and nulls it before the network call. A later onResume
                    // then cannot post the same code a second time.
                    final String code = LoginFilter.wxcode;
                    LoginFilter.wxcode = null;
                    handWxLogin(code);
                    break;
            }
        }
    };

    /**
     * Exchanges the WeChat authorization code for an SDK login. The loading dialog is dismissed on
     * both outcomes, and the number 8 is used for both success and failure tracking.
     */
    private void handWxLogin(String code) {
        showLoading();
        UserNetwork.getInstance().wechatLogin(code, new GameSDKListener() {
            @Override
            public void onSuc(com.alibaba.fastjson.JSONObject succ, String message) {
                dismissLoading();
                doAfterLoginSuc(8, message);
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
     * Both openid and access_token must be non-empty before any request is sent; otherwise it
     * shows a toast and returns without showing loading.
     */
    private void handQQLogin(final JSONObject jsonObject) {
        String openid = jsonObject.optString("openid", "");
        String access_token = jsonObject.optString("access_token", "");
        if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(access_token)) {
            showToast("登录失败,用户信息错误");
            return;
        }
        showLoading();
        UserNetwork.getInstance().qqlogin(openid, access_token, new GameSDKListener() {
            @Override
            public void onSuc(com.alibaba.fastjson.JSONObject succ, String message) {
                dismissLoading();
                doAfterLoginSuc(9, message);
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
     * Receives QQ login results forwarded from onActivityResult. onComplete casts the result to
     * org.json.JSONObject and passes it to handQQLogin.
     */
    IUiListener qqLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            JSONObject result = (JSONObject) o;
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
            ToastUtil.showToast(getActivity(), "登录取消");
            TrackEventUtil.trackCancelLogin(9);
        }
    };

    //qq登录
    private void qqLogin() {
        String mAppid = SDKConfig.getGameConfig("qq_appid");
        if (TextUtils.isEmpty(mAppid)) {
            ToastUtil.showToast(getActivity(), "登录失败");
        } else {
            Tencent mTencent = Tencent.createInstance(mAppid, getActivity().getApplicationContext());
            // The result comes back through this fragment's onActivityResult, which must pass it
            // on to qqLoginListener.
            mTencent.login(getActivity(), "all", qqLoginListener, true);
        }
    }

    //微信登录
    private void wxLogin() {
        String wx_appid = SDKConfig.getGameConfig("wx_appid");
        if (TextUtils.isEmpty(wx_appid)) {
            ToastUtil.showToast(getActivity(), "登录失败");
        } else {
            IWXAPI wxapi = WXAPIFactory.createWXAPI(getContext(), wx_appid, true);
            // Checks that the WeChat app is installed before building the request, and shows a
            // toast instead when it is missing.
            if (!wxapi.isWXAppInstalled()) {
                ToastUtil.showToast(getActivity(), "请先安装微信");
            } else {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "star_wx_login";
                // Nothing is returned here. The code later shows up in LoginFilter.wxcode and is
                // picked up by onResume.
                wxapi.sendReq(req);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the WeChat app resumes this fragment, so this is where a pending code is
        // noticed.
        if (LoginFilter.wxcode != null) {
            loginHandler.sendEmptyMessage(CODE_WX_LOGIN);
        }
    }

    //手机号验证码登录
    private void phoneRegister() {
        final String phone = edtphone.getText().toString();
        final String code = edtCode.getText().toString();
        // Checks run in order: a valid phone, then a non-empty code, then that the code was sent
        // to this same number. For example, sending a code to number A and then editing the field
        // to number B shows the no-send-code toast.
        if (!CheckUtil.isPhoneNumber(phone)) {
            showToast(getStringByName("xf_tip_input_valid_phone"));
        } else if (TextUtils.isEmpty(code)) {
            showToast(getStringByName("xf_tip_input_phone_code"));
        } else if (!sendCodePhone.equals(phone)) {
            showToast(getStringByName("xf_tip_no_send_code"));
        } else {
            TrackEventUtil.trackStartLoginEvent(6);
            register(phone,code);
        }
    }

    private void savePhoneHistory(String userName) {
        UserManager.getInstance().savePhoneHistory(userName);
    }

    /**
     * 手机一键快速登录
     *
     * @param mobile
     * @param verification_code
     */
    private void register(final String mobile, final String verification_code) {
        showLoading();
        // On success the phone is saved to history before branching, so both branches record it.
        UserNetwork.getInstance().phoneFastLogin(mobile, verification_code, new GameSDKListener() {
            @Override
            public void onSuc(com.alibaba.fastjson.JSONObject jsonObject, String message) {//这里返回的不一样
                dismissLoading();
                showToast(message);
                savePhoneHistory(mobile);
                AccountListItem item = jsonObject.toJavaObject(AccountListItem.class);
                // A uid of 0 sends the response's user list, with the phone and code, to
                // SelectAccountLoginFragment so one account can be picked. Any other uid finishes
                // login here.
                if (item.getUid() == 0) {
                    start(SelectAccountLoginFragment.getInstance(item.getUserList(), mobile, verification_code));
                } else {
                    doAfterLoginSuc(6, message);
                }
            }

            @Override
            public void onFail(String message, int code) {
                dismissLoading();
                TrackEventUtil.trackLoginFailResultEvent(6, message);
                // Failure codes 1001 through 2000 inclusive open a confirm dialog, and others show
                // a toast. For example, 1500 opens the dialog and 2001 shows a toast.
                if (code >= 1001 && code <= 2000) {
                    start(DialogTipFragment.getInstance(message, getStringByName("text_confirm"), "xx"));
                } else {
                    showToast(message);
                }
            }
        });
    }

    private void setPhoneInfo(XUser user) {
        // A null user is ignored, so the fields stay as they are.
        if (user != null) {
            edtphone.setText(user.getUserName());
            edtCode.setText("");
        }
    }

    private void clearPhoneInfo() {
        edtphone.setText("");
        edtCode.setText("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only QQ login results are forwarded to the QQ SDK. All results still reach the
        // superclass afterward.
        if (requestCode == Tencent.REQUEST_LOGIN) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        if (btnSendCode != null) {
            // Stops the countdown so it does not keep ticking against a destroyed view.
            btnSendCode.stopTimer();
        }
        super.onDestroy();
    }

    @Override
    public boolean onBackPressedSupport() {
        // If no inner screen consumed the back press, it reports a cancelled login to the game and
        // closes the activity. It always returns true, so the press is never passed further.
        if (!super.onBackPressedSupport()) {
            SDKCallBackUtil.onLoginFail(getStringByName("xf_cancel_login"));
            finishActivity();
        }
        return true;
    }

    /**
     * 获取电话验证码
     */
    private void getRegisterCode() {
        final String phone = edtphone.getText().toString();
        if (!CheckUtil.isPhoneNumber(phone)) {
            showToast(getStringByName("xf_tip_input_valid_phone"));
        } else {
            showLoading();
            NetWorkManager.getInstance().setTag("send_code_reg");
            UserNetwork.getInstance().getPhoneCode(phone, new GameSDKListener() {
                @Override
                public void onSuc(com.alibaba.fastjson.JSONObject succ, String message) {
                    showToast(message);
                    dismissLoading();
                    // The countdown starts and the phone is recorded only on success. After a
                    // failed send, the previous sendCodePhone still applies.
                    btnSendCode.startTimer();
                    sendCodePhone = phone;
                }

                @Override
                public void onFail(String message, int code) {
                    showToast(message);
                    dismissLoading();
                }
            });
        }
    }

}
