/*
 * Phone-binding screen used both after login and as a standalone promotion, chosen by the "type"
 * argument, while "bind_state" decides whether the user may skip it. The user enters a phone
 * number, requests a code, and then submits the number with the code. Both network calls show
 * loading and report back through GameSDKListener callbacks. A successful send records the number,
 * and binding is accepted only for that same number. Skipping, a back press or a successful bind
 * continues the login flow to real-name checking or SDK success; in promotion mode it reports
 * promotion success or failure and closes the activity.
 */
package com.branefen.sdk.user.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.branefen.sdk.callback.BaseTextWatcher;
import com.branefen.sdk.callback.OnMultiClickListener;
import com.branefen.sdk.common.base.BaseSupportFragment;
import com.branefen.sdk.common.bean.XUser;
import com.branefen.sdk.common.callback.SDKCallBackUtil;
import com.branefen.sdk.common.manager.UserManager;
import com.branefen.sdk.common.network.NetWorkManager;
import com.branefen.sdk.common.sdk.GameSDKListener;
import com.branefen.sdk.common.utils.BindPhoneUtil;
import com.branefen.sdk.common.utils.CheckUtil;
import com.branefen.sdk.common.utils.JsonUtil;
import com.branefen.sdk.common.utils.ViewUtil;
import com.branefen.sdk.common.views.CommonTitleBar;
import com.branefen.sdk.common.views.CountDownTimerButton;
import com.branefen.sdk.user.network.UserNetwork;

public class BindPhoneTipFragment extends BaseSupportFragment {

    public static final int TYPE_LOGIN = 0;
    public static final int TYPE_PROMOTION = 1;
    private CheckBox checkBox;
    private EditText edtPhone;
    private EditText edtCode;
    private Button btnBind;
    private CountDownTimerButton btnSendCode;
    private CommonTitleBar titleBar;
    private int type;
    /**
     * Number the last code was sent to. Bind validation requires the entered phone to match it, so
     * editing the number after sending makes the bind fail with the no-code tip.
     */
    private String sendCodePhone = "#";
    private XUser xUser;

    /**
     * Skip restriction from the arguments. A value of 3 hides the close button and the checkbox,
     * and makes a back press do nothing.
     */
    private int bind_state = 0;

    /**
     * Promotion mode: the checkbox is hidden, and closing reports promotion failure.
     */
    public static BindPhoneTipFragment getPromotionInstance(int flag) {
        Bundle bundle = new Bundle();
        BindPhoneTipFragment fragment = new BindPhoneTipFragment();
        bundle.putInt("type", BindPhoneTipFragment.TYPE_PROMOTION);
        bundle.putInt("bind_state", flag);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Login mode: closing or binding continues to the real-name check or to login success.
     */
    public static BindPhoneTipFragment getLoginInstance(int flag) {
        Bundle bundle = new Bundle();
        BindPhoneTipFragment fragment = new BindPhoneTipFragment();
        bundle.putInt("type", BindPhoneTipFragment.TYPE_LOGIN);
        bundle.putInt("bind_state", flag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // Without arguments there is no mode to show, so the whole activity is closed.
        if (getArguments() == null) {
            finishActivity();
            return;
        }
        // User snapshot taken once; its id-card flag later drives the real-name decision.
        xUser = getUserInfo();
        type = getArguments().getInt("type");
        bind_state = getArguments().getInt("bind_state", 0);
        checkBox = getViewByName("checkbox");
        edtPhone = getViewByName("edt_phone");
        edtCode = getViewByName("edt_code");
        btnSendCode = getViewByName("btn_send_code");
        btnBind = getViewByName("btn_bind");
        titleBar = getViewByName("title_bar");
        titleBar.setTitle(getStringByName("bind_phone"));
        titleBar.setLeftButtonInVisible();// 绑定界面不显示返回按钮
        // The checkbox shows only in login mode, and the bind_state check just below hides it
        // again when the value is 3.
        checkBox.setVisibility(type == TYPE_PROMOTION ? View.GONE : View.VISIBLE);
        if (bind_state == 3) {
            titleBar.setRightButtonInvisible();
            checkBox.setVisibility(View.INVISIBLE);
        } else {
            titleBar.setRightOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    // The time is saved only when the visible checkbox is ticked, and it must
                    // happen first because closeOrBindSucc may finish the activity.
                    if (checkBox.getVisibility() == View.VISIBLE && checkBox.isChecked()) {
                        BindPhoneUtil.saveTime(xUser);// 保存时间,需要在close或bindsucc之前调用
                    }
                    closeOrBindSucc();
                }
            });
        }

        // The bind button's enabled state follows the contents of both fields.
        ViewUtil.bindButtonEnable(btnBind, new EditText[]{edtPhone, edtCode});

        btnSendCode.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // An invalid number gets a toast and sends no request.
                if (checkForSendCode()) {
                    getBindCode(edtPhone.getText().toString());
                }
            }
        });
        btnBind.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                if (checkForBindPhone()) {
                    bindPhone(edtPhone.getText().toString(), edtCode.getText().toString());
                }
            }
        });

        ViewUtil.bindFocusVisible(edtPhone, getViewByName("iv_delete_phone"));
        ViewUtil.bindFocusVisible(edtCode, getViewByName("iv_delete_code"));
        edtPhone.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the phone number also clears the code, since a code belongs to a
                // number.
                if (TextUtils.isEmpty(editable)) {
                    edtCode.setText("");
                }
            }
        });


        //让手机号输入框获取焦点并弹出软键盘
        edtPhone.clearFocus();
        edtPhone.setFocusable(true);
        edtPhone.setFocusableInTouchMode(true);
        edtPhone.requestFocus();
        // Keeps the keyboard shown so the focused phone field is ready for input.
        _mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    @Override
    public String getLocalLayoutName() {
        return "x_fragment_bindphone_tip";
    }

    private boolean checkForSendCode() {
        boolean isSendSuc = true;
        String phone = edtPhone.getText().toString();
        if (!CheckUtil.isPhoneNumber(phone)) {
            isSendSuc = false;
            showToast(getStringByName("xf_tip_input_valid_phone"));
        }
        return isSendSuc;
    }

    private void getBindCode(final String phone) {
        showLoading();
        // The request tag is set on NetWorkManager before the call is made.
        NetWorkManager.getInstance().setTag("send_code_bind");
        UserNetwork.getInstance().getPhoneCodeBind(phone, new GameSDKListener() {
            @Override
            public void onSuc(JSONObject json, String msg) {
                showToast(msg);
                dismissLoading();
                // The countdown and the stored number change only on success, so a failed send
                // keeps the previous number.
                btnSendCode.startTimer();
                sendCodePhone = phone;
            }

            @Override
            public void onFail(String msg, int code) {
                showToast(msg);
                dismissLoading();
            }
        });
    }

    private void closeOrBindSucc() {
        // Same routing as after a successful bind, but with no toast; unknown types do nothing.
        switch (type) {
            case TYPE_PROMOTION:
                SDKCallBackUtil.onPromotionFail(getStringByName("xf_cancel"));
                finishActivity();
                break;
            case TYPE_LOGIN:
                if (CheckUtil.isNeedShowIdentify(xUser.getIdCardFlag())) {
                    startWithPop(RealNameFragment.getInstance(xUser.getIdCardFlag()));
                } else {
                    SDKCallBackUtil.onLoginSuccess(JsonUtil.newJsonObject(UserManager.getInstance().getUser(), null));
                    finishActivity();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order: phone format, code format, then the phone matching sendCodePhone; only
     * the first failure shows a toast.
     */
    private boolean checkForBindPhone() {
        boolean isBindSuc = true;
        String phone = edtPhone.getText().toString();
        if (!CheckUtil.isPhoneNumber(phone)) {
            isBindSuc = false;
            showToast(getStringByName("xf_tip_input_valid_phone"));
        } else {
            String code = edtCode.getText().toString();
            if (!CheckUtil.checkVerifyCode(code)) {
                isBindSuc = false;
                showToast(getStringByName("xf_tip_input_right_code"));
            } else if (!sendCodePhone.equals(phone)) {
                isBindSuc = false;
                showToast(getStringByName("xf_tip_no_send_code"));
            }
        }

        return isBindSuc;
    }

    private void bindPhone(String phone, String code) {
        showLoading();
        NetWorkManager.getInstance().setTag("bind_phone");
        UserNetwork.getInstance().bindPhone(phone, code, new GameSDKListener() {
            @Override
            public void onSuc(JSONObject json, String msg) {
                dismissLoading();
                onBindSuccess(json, msg);
            }

            @Override
            public void onFail(String msg, int code) {
                dismissLoading();
                onBindFail(msg, code);
            }
        });
    }

    private void onBindSuccess(JSONObject data, String msg) {
        switch (type) {
            case TYPE_LOGIN:
                if (CheckUtil.isNeedShowIdentify(xUser.getIdCardFlag())) {
                    startWithPop(RealNameFragment.getInstance(xUser.getIdCardFlag()));
                    showToast(msg);
                } else {
                    SDKCallBackUtil.onLoginSuccess(JsonUtil.newJsonObject(UserManager.getInstance().getUser(), null));
                    showToastFinishActivity(msg);
                }
                break;
            case TYPE_PROMOTION:
                // Promotion success passes the server data serialized to a JSON string.
                SDKCallBackUtil.onPromotionSuccess(JsonUtil.newJsonObject(data.toJSONString(), null));
                showToastFinishActivity(msg);
                break;
            default:
                break;
        }
    }

    private void onBindFail(String msg, int code) {
        // In login mode a failure only shows the toast and leaves the screen open for another try.
        if (type == TYPE_PROMOTION) {
            SDKCallBackUtil.onPromotionFail(msg);
        }
        showToast(msg);
    }

    @Override
    public boolean onBackPressedSupport() {
        // 返回键始终被消费；强制绑定时不做任何处理
        if (bind_state != 3 && !super.onBackPressedSupport()) {
            closeOrBindSucc();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        if (btnSendCode != null) {
            // Stops the send-code countdown when the fragment is destroyed; the null check covers
            // the case where initView returned before finding the button.
            btnSendCode.stopTimer();
        }
        super.onDestroy();
    }

}
