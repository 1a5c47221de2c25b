/*
 * Entry activity for login and phone binding, started through actionActivity with a page type and
 * a switch-account flag as intent extras. onCreate reads the type and loads one root fragment. For
 * login it chooses by switch request, then by stored login user, then by account history, and
 * falls back to phone login. For binding it opens the bind screen in promotion mode with the
 * current user's phone flag. Activity results go to the top fragment, and fragment changes have no
 * animation.
 */
package com.branefen.sdk.user;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.doraemon.fragmentation.ISupportFragment;
import com.doraemon.fragmentation.anim.DefaultNoAnimator;
import com.doraemon.fragmentation.anim.FragmentAnimator;
import com.branefen.sdk.common.base.BaseSupportActivity;
import com.branefen.sdk.common.config.SDKConfig;
import com.branefen.sdk.common.manager.UserManager;
import com.branefen.sdk.common.network.NetWorkManager;
import com.branefen.sdk.common.utils.LogUtil;
import com.branefen.sdk.user.fragment.BindPhoneTipFragment;
import com.branefen.sdk.user.fragment.LoginByAccount;
import com.branefen.sdk.user.fragment.LoginByAuto;
import com.branefen.sdk.user.fragment.LoginByPhone;

public class UserActivity extends BaseSupportActivity {

    public static final String TYPE_BIND = "bindphone";
    public static final String TYPE_LOGIN = "login";
    private static final String KEY_PAGE_TYPE = "type";
    private static final String KEY_SWITCH_ACCOUNT = "switchAccount";
    /**
     * Read from the intent only for the login type; for any other type it stays false.
     */
    private boolean switchAccount = false;

    public static void actionActivity(Activity activity, String type, boolean switchAccount) {
        Intent intent = new Intent(activity, UserActivity.class);
        intent.putExtra(KEY_PAGE_TYPE, type);
        intent.putExtra(KEY_SWITCH_ACCOUNT, switchAccount);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The network manager gets the application context before any fragment sends a request.
        NetWorkManager.getInstance().init(getApplicationContext());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        String pageType = getIntent().getStringExtra(KEY_PAGE_TYPE);
        // A missing or unknown type loads no root fragment.
        if (TYPE_LOGIN.equals(pageType)) {
            switchAccount = getIntent().getBooleanExtra(KEY_SWITCH_ACCOUNT, false);
            // The order of checks sets priority: an explicit switch wins over auto-login with a
            // stored login user, which wins over account history.
            if (switchAccount) {
                switchAccount();
            } else if (UserManager.getInstance().getLoginUser() != null) {
                loadRootFragment(LoginByAuto.getInstance());
            } else if (UserManager.getInstance().hasUserHistory()) {
                loadRootFragment(LoginByAccount.getInstance("main")); // 有账号历史记录，进入账号登录
            } else {
                loadRootFragment(LoginByPhone.getInstance());
            }
        } else if (TYPE_BIND.equals(pageType)) {
            // Assumes a current user exists, because the result of getUser() is used without a
            // null check.
            loadRootFragment(BindPhoneTipFragment.getPromotionInstance(UserManager.getInstance().getUser().getPhoneFlag()));
        }
    }

    private void switchAccount() {
        // A stored last login type of 0 opens account login with an empty argument; any other
        // value opens phone login.
        int lastLoginType = SDKConfig.getLastLoginType();
        if (lastLoginType == 0) {
            loadRootFragment(LoginByAccount.getInstance(""));
        } else {
            // 手机快速登录
            loadRootFragment(LoginByPhone.getInstance());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 将结果转发给栈顶的 Fragment
        ISupportFragment topFragment = getTopFragment();
        // Forwarded before the activity's own handling, so the visible fragment receives results
        // of activities it started.
        if (topFragment != null && topFragment instanceof Fragment) {
            ((Fragment) topFragment).onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.d("onConfigurationChanged");
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        // Fragments switch with no transition animation.
        return new DefaultNoAnimator();
    }
}
