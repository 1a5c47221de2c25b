/*
 * Collects a real name and an ID number, checks them locally, and submits them through
 * UserNetwork. The identity state given to getInstance travels in the fragment arguments and is
 * read back in initView. State 3 hides the close button and ignores back presses, so the only way
 * out is a successful submission. Every exit path ends in closeOrRealNameSuc: confirming with a
 * success response, tapping close, or pressing back in any other state. That method reports the
 * current user as a login success and then finishes the activity.
 */
package com.branefen.sdk.user.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.branefen.sdk.callback.OnMultiClickListener;
import com.branefen.sdk.common.base.BaseSupportFragment;
import com.branefen.sdk.common.bean.XUser;
import com.branefen.sdk.common.callback.SDKCallBackUtil;
import com.branefen.sdk.common.manager.UserManager;
import com.branefen.sdk.common.network.NetWorkManager;
import com.branefen.sdk.common.sdk.GameSDKListener;
import com.branefen.sdk.common.utils.CheckUtil;
import com.branefen.sdk.common.utils.JsonUtil;
import com.branefen.sdk.common.utils.ViewUtil;
import com.branefen.sdk.common.views.CommonTitleBar;
import com.branefen.sdk.user.network.UserNetwork;

public class RealNameFragment extends BaseSupportFragment {

    private Button btnConfirm;

    /**
     * Stays 0 when no arguments were set; only the value 3 changes behaviour.
     */
    private int mIdentityState = 0;

    private EditText edtRealName;
    private EditText edtIdNum;

    private CommonTitleBar titleBar;

    @Override
    public String getLocalLayoutName() {
        return "x_fragment_realname";
    }

    /**
     * Storing the state in arguments rather than a field means the Android framework restores it
     * if the fragment is recreated.
     */
    public static RealNameFragment getInstance(int identity_state) {
        Bundle args = new Bundle();
        args.putInt("identity_state", identity_state);
        RealNameFragment fragment = new RealNameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        if (getArguments() != null) {
            mIdentityState = getArguments().getInt("identity_state");
        }
        edtRealName = getViewByName("edt_realname");//真实姓名
        edtIdNum = getViewByName("edt_idnumber");
        btnConfirm = getViewByName("btn_confirm");
        titleBar = getViewByName("title_bar");
        titleBar.setTitle(getStringByName("real_name"));
        titleBar.setOnlyRightOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Closing without verifying still reports login success, with an empty message.
                closeOrRealNameSuc("");
            }
        });
        // State 3: the close button is hidden
        if (mIdentityState == 3) {
            titleBar.setRightButtonInvisible();
        }

        getViewByName("rl_sfz").setEnabled(false);

        ViewUtil.bindButtonEnable(btnConfirm, new EditText[]{edtRealName, edtIdNum});
        ViewUtil.bindFocusVisible(edtRealName, getViewByName("iv_delete_name"));
        ViewUtil.bindFocusVisible(edtIdNum, getViewByName("iv_delete_id"));

        btnConfirm.setOnClickListener(new OnMultiClickListener() {
            public void onMultiClick(View v) {
                String strName = edtRealName.getText().toString();
                String strIdNumber = edtIdNum.getText().toString();
                // The name must be 2 to 10 characters inclusive, so a 1-character or 11-character
                // name stops here with a toast.
                if (strName.length() < 2 || strName.length() > 10) {
                    showToast(getStringByName("xf_tip_name_error"));
                    return;
                }
                // This check runs only after the name passes, so at most one error toast appears
                // per tap.
                if (!CheckUtil.is18ByteIdCard(strIdNumber)) {
                    showToast(getStringByName("xf_tip_idcard_error"));
                    return;
                }
                realName(1, strIdNumber, strName);
            }
        });
        handleFocus();
    }

    // Focus the name field and show the soft keyboard
    private void handleFocus() {
        edtRealName.clearFocus();
        edtRealName.setFocusable(true);
        edtRealName.setFocusableInTouchMode(true);
        edtRealName.requestFocus();
        // ALWAYS_VISIBLE opens the keyboard along with the focused name field.
        _mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void closeOrRealNameSuc(String strMsg) {
        XUser xUser = UserManager.getInstance().getUser();
        // The current user is serialized with fastjson and wrapped through JsonUtil before the
        // callback is made, and this happens before the activity finishes.
        SDKCallBackUtil.onLoginSuccess(JsonUtil.newJsonObject(JSONObject.toJSONString(xUser),null));
        showToastFinishActivity(strMsg);
    }

    private void realName(int type, String identity, String realname) {
        showLoading();
        NetWorkManager.getInstance().setTag("realname");
        UserNetwork.getInstance().realName(identity, realname, new GameSDKListener() {
            public void onSuc(JSONObject data, String msg) {
                // The loading indicator is dismissed on both outcomes before anything else
                // happens.
                dismissLoading();
                closeOrRealNameSuc(msg);
            }

            public void onFail(String msg, int code) {
                dismissLoading();
                // On failure the fragment stays open with its input intact, so the user can retry.
                showToast(msg);
            }
        });
    }

    @Override
    public boolean onBackPressedSupport() {
        if (mIdentityState != 3) {
            closeOrRealNameSuc("");
        }
        // Returning true always consumes the back press, so in state 3 it does nothing at all.
        return true;
    }

}
