/*
 * Drives the screens that follow a successful account login: the phone-binding tip and the
 * real-name form. Each test chooses the phoneFlag and idCardFlag that AccountServer gives new
 * accounts, logs in, and checks three things: which screen comes up, whether it can be closed or
 * left with back, and what user JSON reaches the game through lastResult. The last test opens the
 * binding screen from the game side with TYPE_BIND and checks the promotion result strings.
 */
package com.branefen.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.branefen.sdk.SdkTestBase;
import com.branefen.sdk.common.manager.UserManager;
import com.branefen.sdk.user.fragment.BindPhoneTipFragment;
import com.branefen.sdk.user.fragment.LoginByPhone;
import com.branefen.sdk.user.fragment.RealNameFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AfterLoginTest extends SdkTestBase {

    /**
     * AccountServer.create reads xf.phoneFlag and xf.idCardFlag when it makes an account, so both
     * must be set before serverAccount. They stay set in the JVM for later accounts until they are
     * changed again.
     */
    private void loginNewAccount(String account, String phoneFlag, String idCardFlag) {
        System.setProperty("xf.phoneFlag", phoneFlag);
        System.setProperty("xf.idCardFlag", idCardFlag);
        serverAccount(account, "secret1", null);
        login(account);
    }

    private void login(String account) {
        open(UserActivity.TYPE_LOGIN, true);
        // The first screen can be LoginByPhone (see OpenLoginTest), so iv_user is tapped to reach
        // the form that takes account and password.
        if (top() instanceof LoginByPhone) {
            click("iv_user");
        }
        type("edt_account", account);
        type("edt_pwd", "secret1");
        click("btn_enter_game");
    }

    /**
     * The tests treat child 2 of title_bar as the close button: tapping it dismisses the tip, and
     * it is expected to be hidden when binding is forced.
     */
    private View titleButton(int index) {
        return ((ViewGroup) view("title_bar")).getChildAt(index);
    }

    private void bind(String phone) {
        type("edt_phone", phone);
        click("btn_send_code");
        // codeOf returns the code AccountServer stored for this phone at send_code, so it only has
        // a value after the tap on btn_send_code.
        type("edt_code", server.codeOf(phone));
        click("btn_bind");
    }

    @Test
    public void bindPhoneTipCanBeClosedOrSkippedForADay() {
        loginNewAccount("bind0001", "1", "0");
        assertTrue(top() instanceof BindPhoneTipFragment);
        ((CheckBox) view("checkbox")).setChecked(true);
        click(titleButton(2));
        // Closing the tip still reports the login, with phoneFlag still 1 because nothing was
        // bound.
        assertTrue(lastResult(), lastResult().contains("\"phoneFlag\":1"));
        login("bind0001");
        // The test expects one result per login: the second login reports and finishes the
        // activity without the tip holding it open.
        assertEquals(2, results.size());
        assertTrue(activity.isFinishing());
        String log = "";
        // The tracker logs each event under the tag TrackCore as "event uid=... properties", so
        // the messages are joined and searched for both login events and the login_type value.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TrackCore")) {
            log += item.msg + "\n";
        }
        assertTrue(log, log.contains("login_start uid=") && log.contains("login_success uid=")
                && log.contains("\"login_type\":5"));
    }

    @Test
    public void bindingThePhoneClearsTheFlagThenRealName() {
        loginNewAccount("bind0002", "1", "1");
        type("edt_phone", "13900000011");
        type("edt_code", "1234");
        click("btn_bind");
        assertEquals("请先向该手机号发送验证码", ShadowToast.getTextOfLatestToast());
        type("edt_code", "12");
        click("btn_bind");
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        bind("13900000011");
        assertEquals(0, UserManager.getInstance().getUser().getPhoneFlag());
        assertTrue(top() instanceof RealNameFragment);
        type("edt_realname", "张");
        type("edt_idnumber", "11010519491231002X");
        click("btn_confirm");
        assertEquals("姓名为2到10个字", ShadowToast.getTextOfLatestToast());
        type("edt_realname", "张三");
        // AccountServer's real_name pattern (17 digits, then a digit or X) would accept this
        // number, so the invalid-ID toast shows the form refuses it itself.
        type("edt_idnumber", "110105194912310021");
        click("btn_confirm");
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        type("edt_idnumber", "11010519491231002X");
        click("btn_confirm");
        assertTrue(lastResult(), lastResult().contains("\"idCardFlag\":0") && lastResult().contains("\"phoneFlag\":0"));
    }

    @Test
    public void forcedBindAndForcedRealNameCannotBeLeft() {
        // With both flags at 3, the test expects a hidden close button and an ignored back on both
        // screens, and no result until both are done.
        loginNewAccount("bind0003", "3", "3");
        assertEquals(View.INVISIBLE, titleButton(2).getVisibility());
        back();
        assertTrue(top() instanceof BindPhoneTipFragment);
        bind("13900000012");
        assertTrue(top() instanceof RealNameFragment);
        assertEquals(View.INVISIBLE, titleButton(2).getVisibility());
        back();
        assertTrue(results.isEmpty());
        // Only real name is pending and its flag is 1, so back leaves the form and the login is
        // still reported.
        loginNewAccount("real0001", "0", "1");
        back();
        assertTrue(lastResult(), lastResult().contains("real0001"));
    }

    @Test
    public void gameOpensThePromotionBind() {
        loginNewAccount("promo001", "0", "0");
        open(UserActivity.TYPE_BIND, false);
        assertTrue(top() instanceof BindPhoneTipFragment);
        click(titleButton(2));
        assertEquals("promotionFail 取消", lastResult());
        open(UserActivity.TYPE_BIND, false);
        bind("13900000013");
        assertTrue(lastResult(), lastResult().startsWith("promotionSuccess") && lastResult().contains("13900000013"));
    }
}
