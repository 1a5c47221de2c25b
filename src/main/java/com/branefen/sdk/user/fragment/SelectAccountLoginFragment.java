/*
 * Lists the accounts found under one phone number and logs in with the one the user taps. The
 * list, phone and code travel through the arguments bundle as strings, and initView reads them
 * back. Each row's click sends a login for that row's uid with the same phone and code. Success
 * and failure go through the base login handling and tracking.
 */
package com.branefen.sdk.user.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.branefen.sdk.callback.OnMultiClickListener;
import com.branefen.sdk.common.bean.XUser;
import com.branefen.sdk.common.sdk.GameSDKListener;
import com.branefen.sdk.common.utils.TrackEventUtil;
import com.branefen.sdk.user.network.UserNetwork;

import java.util.List;

/**
 * 手机号下有多个账号时选择一个登录
 */
public class SelectAccountLoginFragment extends BaseLoginFragment {
    private List<XUser> userList;
    private String mobile;
    private String code;

    public static SelectAccountLoginFragment getInstance(List<XUser> userList, String mobile, String code) {
        Bundle bundle = new Bundle();
        // Bundle holds no XUser list, so the list is stored as JSON text and parsed back in
        // initView.
        bundle.putString("users", JSON.toJSONString(userList));
        bundle.putString("mobile", mobile);
        bundle.putString("code", code);
        SelectAccountLoginFragment fragment = new SelectAccountLoginFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getLocalLayoutName() {
        return "x_fragment_select_account";
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        initBackTitleBar("xf_select_account");
        // Fields are filled from arguments, not from saved state, so they are rebuilt each time
        // the view is created.
        userList = JSON.parseArray(getArguments().getString("users"), XUser.class);
        mobile = getArguments().getString("mobile");
        code = getArguments().getString("code");
        LinearLayout lyAccounts = getViewByName("ly_accounts");
        // Rows appear in the list's order, one TextView per account, showing only the user name.
        for (final XUser user : userList) {
            TextView row = new TextView(_mActivity);
            row.setText(user.getUserName());
            row.setTextSize(18);
            row.setPadding(30, 30, 30, 30);
            row.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    // Each listener captures its own row's user, so a tap logs in with that row's
                    // uid.
                    login(user.getUid());
                }
            });
            lyAccounts.addView(row);
        }
    }

    private void login(long uid) {
        // The same value 6 is used for the start, success and failure tracking of this login.
        TrackEventUtil.trackStartLoginEvent(6);
        showLoading();
        // The phone and code from the earlier phone login are sent again together with the chosen
        // uid.
        UserNetwork.getInstance().selectAccountLogin(mobile, code, uid, new GameSDKListener() {
            @Override
            public void onSuc(JSONObject data, String msg) {
                dismissLoading();
                doAfterLoginSuc(6, msg);
            }

            @Override
            public void onFail(String msg, int code) {
                dismissLoading();
                TrackEventUtil.trackLoginFailResultEvent(6, msg);
                showToast(msg);
            }
        });
    }
}
