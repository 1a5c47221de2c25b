/*
 * Exercises login by SMS code: phone and code checks on LoginByPhone, the countdown on the send
 * button, and picking one of several accounts bound to a phone across an activity recreate. It
 * also covers the tip screen for a server error and the forgot-password flow. Codes come from
 * server.codeOf, which reads what AccountServer stored at send_code.
 */
package com.branefen.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.branefen.sdk.SdkTestBase;
import com.branefen.sdk.common.manager.UserManager;
import com.branefen.sdk.common.views.CountDownTimerButton;
import com.branefen.sdk.common.utils.RSAUtil;
import com.branefen.sdk.user.fragment.DialogTipFragment;
import com.branefen.sdk.user.fragment.ForgetPasswordFragment;
import com.branefen.sdk.user.fragment.LoginByAccount;
import com.branefen.sdk.user.fragment.LoginByPhone;
import com.branefen.sdk.user.fragment.SelectAccountLoginFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PhoneLoginTest extends SdkTestBase {

    private void sendCode(String phone) {
        // The phone screen takes the number in edt_account.
        type("edt_account", phone);
        click("btn_send_code");
    }

    @Test
    public void phoneCodeLogin() {
        open(UserActivity.TYPE_LOGIN, false);
        // Ten digits not starting with 1 is refused with the invalid-phone toast; AccountServer's
        // send_code likewise wants a 1 followed by ten digits.
        sendCode("2381234567");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        sendCode("13900000001");
        CountDownTimerButton button = view("btn_send_code");
        assertFalse(button.isEnabled());
        assertEquals("60s", button.getText().toString());
        click("btn_next");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // The code is valid for 13900000001 but the number was changed, so the send-the-code-first
        // toast is expected.
        type("edt_account", "13900000002");
        type("edt_code", server.codeOf("13900000001"));
        click("btn_next");
        assertEquals("请先向该手机号发送验证码", ShadowToast.getTextOfLatestToast());
        type("edt_account", "13900000001");
        type("edt_code", server.codeOf("13900000001"));
        click("btn_next");
        // With no account on that phone, AccountServer's phone_login makes one named after the
        // number.
        assertTrue(lastResult(), lastResult().contains("\"userName\":\"13900000001\""));
        assertEquals("13900000001", UserManager.getInstance().getHistory(true).get(0).getUserName());
        // Destroying the activity while the 60-second countdown runs is expected to enable the
        // button again.
        controller.destroy();
        assertTrue(button.isEnabled());
    }

    @Test
    public void severalAccountsOnAPhoneChooseOne() {
        serverAccount("multi001", "secret1", "13900000003");
        long second = serverAccount("multi002", "secret1", "13900000003");
        open(UserActivity.TYPE_LOGIN, false);
        sendCode("13900000003");
        type("edt_code", server.codeOf("13900000003"));
        // Two accounts share the phone and no uid is sent, so phone_login answers with uid 0 and a
        // userList, shown as two rows.
        click("btn_next");
        assertTrue(top() instanceof SelectAccountLoginFragment);
        ViewGroup rows = view("ly_accounts");
        assertEquals(2, rows.getChildCount());
        // rows belongs to the destroyed activity, so it is looked up again in the restored
        // fragment.
        activity = controller.recreate().get(); // as after the system kills and restores the screen
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof SelectAccountLoginFragment) {
                rows = ((SelectAccountLoginFragment) f).getViewByName("ly_accounts");
            }
        }
        // AccountServer builds userList from a HashMap, so the row order is not fixed and the row
        // is found by its text.
        for (int i = 0; i < 2; i++) {
            if ("multi002".equals(((android.widget.TextView) rows.getChildAt(i)).getText().toString())) {
                click(rows.getChildAt(i));
            }
        }
        // The chosen row sends its uid, and phone_login logs in the account whose uid matches.
        assertTrue(lastResult(), lastResult().contains("\"uid\":" + second));
    }

    @Test
    public void serverErrorShowsTheTipScreen() {
        open(UserActivity.TYPE_LOGIN, false);
        sendCode("13900000004");
        // The typed code is sure to differ from the real one, so the server answers 1002 with the
        // message shown in tv_message.
        type("edt_code", "000000".equals(server.codeOf("13900000004")) ? "111111" : "000000");
        click("btn_next");
        assertTrue(top() instanceof DialogTipFragment);
        assertEquals("验证码错误", text("tv_message"));
        click("text_confirm");
        assertTrue(top() instanceof LoginByPhone);
    }

    @Test
    public void forgotPasswordSetsANewPassword() {
        serverAccount("forget01", "oldpass1", "13900000005");
        open(UserActivity.TYPE_LOGIN, false);
        click("iv_user");
        click("tv_forget");
        assertTrue(top() instanceof ForgetPasswordFragment);
        type("edt_phone", "13900000005");
        click("btn_send_code");
        type("edt_code", server.codeOf("13900000005"));
        type("edt_pwd", "newpass1");
        click("btn_confirm");
        assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof LoginByAccount);
        // reset_password sets the new password on every account bound to the phone, so login with
        // the old one gets code 1.
        assertEquals(1, call("login", "account", "forget01", "password", RSAUtil.publicEncrypt("oldpass1")).getIntValue("code"));
        // An RSA ciphertext is as long as the modulus: 2048 bits / 8 = 256 bytes once the Base64
        // is decoded.
        assertEquals(256, java.util.Base64.getDecoder().decode(RSAUtil.publicEncrypt("newpass1")).length); // 2048-bit key
        type("edt_account", "forget01");
        type("edt_pwd", "newpass1");
        click("btn_enter_game");
        assertTrue(lastResult(), lastResult().contains("forget01"));
    }
}
