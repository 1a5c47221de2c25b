/*
 * Covers the QQ and WeChat buttons: their visibility from SDKConfig's gameConfig, the QQ result
 * handed back as an activity result, and WeChat's code passed in through LoginFilter.wxcode.
 * Successful logins get names that AccountServer makes from a prefix and eight random digits.
 */
package com.branefen.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.branefen.sdk.SdkTestBase;
import com.branefen.sdk.common.config.SDKConfig;
import com.branefen.sdk.user.network.LoginFilter;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Properties;

public class ThirdPartyLoginTest extends SdkTestBase {

    private void qqResult(int resultCode, Intent data) {
        click("iv_qq");
        // Tapping iv_qq must start an activity for result with request code 11101. receiveResult
        // then delivers the given code and data as if that screen had returned.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11101, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        waitNetwork();
    }

    @Test
    public void buttonsFollowTheConfig() throws Exception {
        open(UserActivity.TYPE_LOGIN, false);
        assertEquals(View.VISIBLE, view("iv_qq").getVisibility());
        assertEquals(View.VISIBLE, view("iv_wechat").getVisibility());
        Field field = SDKConfig.class.getDeclaredField("gameConfig");
        field.setAccessible(true);
        // gameConfig is a private static Properties, so it is reached by reflection. The clone is
        // put back in finally so later tests see the original settings.
        Properties config = (Properties) field.get(null);
        Properties saved = (Properties) config.clone();
        // A qq_appid of "0" and a missing wx_appid are both expected to hide their buttons.
        config.setProperty("qq_appid", "0");
        config.remove("wx_appid");
        try {
            open(UserActivity.TYPE_LOGIN, false);
            assertEquals(View.GONE, view("iv_qq").getVisibility());
            assertEquals(View.GONE, view("iv_wechat").getVisibility());
        } finally {
            field.set(null, saved);
        }
    }

    @Test
    public void qqLogin() {
        open(UserActivity.TYPE_LOGIN, false);
        qqResult(Activity.RESULT_CANCELED, null);
        assertEquals("登录取消", ShadowToast.getTextOfLatestToast());
        qqResult(Activity.RESULT_OK, new Intent().putExtra("access_token", "t1"));
        assertEquals("登录失败,用户信息错误", ShadowToast.getTextOfLatestToast());
        qqResult(Activity.RESULT_OK, new Intent().putExtra("openid", "openid1").putExtra("access_token", "t1"));
        assertTrue(lastResult(), lastResult().contains("\"userName\":\"qq_"));
    }

    @Test
    public void wechatLogin() {
        open(UserActivity.TYPE_LOGIN, false);
        click("iv_user");
        click("iv_wechat");
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        LoginFilter.wxcode = "wxcode1";
        // With wxcode set, pausing and resuming is expected to make the screen pick up the code
        // and log in through wx_login.
        controller.pause().resume();
        waitNetwork();
        assertTrue(lastResult(), lastResult().contains("\"userName\":\"wx_"));
    }
}
