/*
 * Resets a forgotten password in two steps. First it sends a code to a valid phone number and
 * starts the button's countdown. Then it submits the phone, code and new password. The submit is
 * refused unless the phone still matches the one a code was sent to. The confirm button is enabled
 * only while all three fields have text.
 */
package com.branefen.sdk.user.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.branefen.sdk.callback.OnMultiClickListener;
import com.branefen.sdk.common.base.BaseSupportFragment;
import com.branefen.sdk.common.network.NetWorkManager;
import com.branefen.sdk.common.sdk.GameSDKListener;
import com.branefen.sdk.common.utils.CheckUtil;
import com.branefen.sdk.common.utils.ViewUtil;
import com.branefen.sdk.common.views.CountDownTimerButton;
import com.branefen.sdk.user.network.UserNetwork;

/**
 * 找回密码：手机号、验证码、新密码
 */
public class ForgetPasswordFragment extends BaseSupportFragment {
    private EditText edtPhone;
    private EditText edtCode;
    private EditText edtPwd;
    private CountDownTimerButton btnSendCode;
    /**
     * Holds the phone a code was last sent to. Its starting value "#" is not a phone number, so
     * resetPassword's match fails for any real number until a send succeeds.
     */
    private String sendCodePhone = "#";

    public static ForgetPasswordFragment getInstance() {
        return new ForgetPasswordFragment();
    }

    @Override
    public String getLocalLayoutName() {
        return "x_fragment_forget_pwd";
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        initBackTitleBar("xf_forget_password");
        edtPhone = getViewByName("edt_phone");
        edtCode = getViewByName("edt_code");
        edtPwd = getViewByName("edt_pwd");
        btnSendCode = getViewByName("btn_send_code");
        Button btnConfirm = getViewByName("btn_confirm");
        // Enabling depends only on the fields being non-empty. Format checks happen on click.
        ViewUtil.bindButtonEnable(btnConfirm, edtPhone, edtCode, edtPwd);
        btnSendCode.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                sendCode();
            }
        });
        btnConfirm.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                resetPassword();
            }
        });
    }

    private void sendCode() {
        final String phone = edtPhone.getText().toString();
        // An invalid number returns before any request or loading indicator.
        if (!CheckUtil.isPhoneNumber(phone)) {
            showToast(getStringByName("xf_tip_input_valid_phone"));
            return;
        }
        showLoading();
        // Sets NetWorkManager's one-shot tag, which goes with its next post.
        NetWorkManager.getInstance().setTag("send_code_reset");
        UserNetwork.getInstance().getPhoneCode(phone, new GameSDKListener() {
            @Override
            public void onSuc(JSONObject data, String msg) {
                showToast(msg);
                dismissLoading();
                btnSendCode.startTimer();
                // Recorded only on success, so a failed send does not unlock the reset.
                sendCodePhone = phone;
            }

            @Override
            public void onFail(String msg, int code) {
                showToast(msg);
                dismissLoading();
            }
        });
    }

    private void resetPassword() {
        String phone = edtPhone.getText().toString();
        String code = edtCode.getText().toString();
        String password = edtPwd.getText().toString();
        // Checks run in this order and only the first failure is shown. For example, if the phone
        // is edited after the code was sent, a valid code still gets the no-code-sent tip.
        if (!CheckUtil.checkVerifyCode(code)) {
            showToast(getStringByName("xf_tip_input_right_code"));
        } else if (!sendCodePhone.equals(phone)) {
            showToast(getStringByName("xf_tip_no_send_code"));
        } else if (password.length() < 6) {
            showToast(getStringByName("xf_password_rule"));
        } else {
            showLoading();
            UserNetwork.getInstance().resetPassword(phone, code, password, new GameSDKListener() {
                @Override
                public void onSuc(JSONObject data, String msg) {
                    dismissLoading();
                    showToast(msg);
                    // Leaves the screen only after the server accepts the reset. On failure the
                    // form stays filled for another try.
                    pop();
                }

                @Override
                public void onFail(String msg, int code) {
                    dismissLoading();
                    showToast(msg);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // btnSendCode is null if initView never ran. Stopping the timer cancels ticks that would
        // otherwise keep updating the button after the fragment is destroyed.
        if (btnSendCode != null) {
            btnSendCode.stopTimer();
        }
        super.onDestroy();
    }
}
