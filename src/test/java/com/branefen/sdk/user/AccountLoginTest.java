/*
 * Drives the account-login screens from start to end against the account server. The tests cover
 * input rules and the saved history, the history dropdown, quick registration with its screenshot,
 * and cancelling with back.
 */
package com.branefen.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.view.ViewGroup;

import com.branefen.sdk.SdkTestBase;
import com.branefen.sdk.common.manager.UserManager;
import com.branefen.sdk.user.fragment.LoginByAccount;
import com.branefen.sdk.user.fragment.LoginByQuickRegister;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class AccountLoginTest extends SdkTestBase {

    private void openAccountScreen() {
        // Opens login without switching accounts, then taps iv_user to reach the account and
        // password screen.
        open(UserActivity.TYPE_LOGIN, false);
        click("iv_user");
    }

    @Test
    public void accountLoginChecksRulesAndSavesTheUser() {
        long uid = serverAccount("player01", "secret1", null);
        openAccountScreen();
        // A 3-character account fails the 6-character rule before any request is sent.
        type("edt_account", "abc");
        type("edt_pwd", "secret1");
        click("btn_enter_game");
        assertEquals("账号至少6位", ShadowToast.getTextOfLatestToast());
        // Typed with a capital P, yet the success callback below must still carry player01.
        type("edt_account", "Player01");
        type("edt_pwd", "12345");
        click("btn_enter_game");
        assertEquals("密码至少6位", ShadowToast.getTextOfLatestToast());
        type("edt_pwd", "wrong12");
        click("btn_enter_game");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        type("edt_pwd", "secret1");
        click("btn_enter_game");
        // The login callback's user JSON must hold the uid the server gave and the stored account
        // name.
        assertTrue(lastResult(), lastResult().contains("\"uid\":" + uid) && lastResult().contains("player01"));
        // A successful login closes the SDK screen and saves the account first in history.
        assertTrue(activity.isFinishing());
        assertEquals("player01", UserManager.getInstance().getHistory(false).get(0).getUserName());

        // 再次打开：账号和 8 位占位密码，用保存的加密密码登录
        open(UserActivity.TYPE_LOGIN, true);
        assertEquals("player01", text("edt_account"));
        assertEquals("00000000", text("edt_pwd"));
        // Clearing results makes lastResult show only this second login.
        results.clear();
        click("btn_enter_game");
        assertTrue(lastResult(), lastResult().startsWith("loginSuccess"));
    }

    @Test
    public void historyDropDownPicksAndDeletes() {
        serverAccount("picked01", "secret1", null);
        serverAccount("other001", "secret1", null);
        for (String account : new String[]{"picked01", "other001"}) {
            open(UserActivity.TYPE_LOGIN, true);
            // Later opens may already land on the account screen, so iv_user is tapped only when
            // they do not.
            if (!(top() instanceof LoginByAccount)) {
                click("iv_user");
            }
            type("edt_account", account);
            type("edt_pwd", "secret1");
            click("btn_enter_game");
        }
        // Removes the current user but keeps the history, so the screen prefills the last history
        // entry, other001.
        UserManager.getInstance().deleteUser();
        open(UserActivity.TYPE_LOGIN, false);
        assertEquals("other001", text("edt_account"));
        ViewGroup lyAccount = view("ly_account");
        // The last child of ly_account opens the history dropdown as a popup window.
        click(lyAccount.getChildAt(lyAccount.getChildCount() - 1));
        ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Two rows with the newest first: other001 at index 0 and picked01 at index 1. In each
        // row, child 0 picks the account and child 1 deletes it.
        assertEquals(2, rows.getChildCount());
        click(((ViewGroup) rows.getChildAt(1)).getChildAt(0));
        assertEquals("picked01", text("edt_account"));
        assertEquals("00000000", text("edt_pwd"));
        // Deleting picked01 leaves one history entry, and the field falls back to other001.
        click(((ViewGroup) rows.getChildAt(1)).getChildAt(1));
        assertEquals(1, UserManager.getInstance().getHistory(false).size());
        assertEquals("other001", text("edt_account"));
    }

    @Test
    public void quickRegisterLogsInAndSavesTheScreenshot() {
        openAccountScreen();
        click("tv_quick");
        assertTrue(top() instanceof LoginByQuickRegister);
        String account = text("edit_account");
        // The generated account starts with "xf", and the generated password is 8 characters.
        assertTrue(account, account.startsWith("xf") && text("edit_pwd").length() == 8);
        type("edit_account", "13812345678");
        click("id_login_button");
        // An 11-digit account is refused before any request is sent.
        assertEquals("账号不能是11位数字", ShadowToast.getTextOfLatestToast());
        type("edit_account", account);
        click("id_login_button");
        // Without storage permission, the screenshot is skipped with a toast, and the login still
        // succeeds.
        assertTrue(ShadowToast.showedToast("没有存储权限，截图未保存"));
        assertTrue(lastResult(), lastResult().contains(account));

        // With permission granted, the second quick registration saves one PNG. Exactly one file
        // is expected because the first run saved none.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(UserActivity.TYPE_LOGIN, true);
        click("tv_quick");
        String second = text("edit_account");
        click("id_login_button");
        assertTrue(lastResult(), lastResult().contains(second));
        File[] images = new File(Environment.getExternalStorageDirectory(), "BranefenSDK/images").listFiles();
        assertEquals(1, images.length);
        assertTrue(images[0].getName().endsWith(".png") && images[0].length() > 0);

        // 新账号在账号登录界面用保存的密码登录
        open(UserActivity.TYPE_LOGIN, true);
        // The newest account is prefilled, and its saved password logs in without typing.
        assertEquals(second, text("edt_account"));
        click("btn_enter_game");
        assertTrue(lastResult(), lastResult().contains(second));
    }

    @Test
    public void backOnALoginScreenCancels() {
        open(UserActivity.TYPE_LOGIN, false);
        // Back on the first login screen reports a cancelled login and closes the activity.
        back();
        assertEquals("loginFail 取消登录", lastResult());
        assertTrue(activity.isFinishing());
        openAccountScreen();
        click("tv_quick");
        // Back from quick registration returns to the account screen without a callback. The next
        // back cancels again, so there are 2 results in all.
        back();
        assertTrue(top() instanceof LoginByAccount);
        back();
        assertEquals(2, results.size());
        assertTrue(activity.isFinishing());
    }
}
