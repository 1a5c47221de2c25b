/*
 * Checks the login that reuses a saved token. After one account login, reopening the login screen
 * shows LoginByAuto, which logs in after a delay unless the user switches account. When
 * AccountServer no longer knows the token, it falls back to the account form. The last test opens
 * the agreement from each login screen in turn.
 */
package com.branefen.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.branefen.sdk.SdkTestBase;
import com.branefen.sdk.common.bean.XUser;
import com.branefen.sdk.common.manager.UserManager;
import com.branefen.sdk.user.fragment.LoginByAccount;
import com.branefen.sdk.user.fragment.LoginByAuto;
import com.branefen.sdk.user.fragment.LoginByPhone;
import com.branefen.sdk.user.fragment.UserAgreementFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class AutoLoginTest extends SdkTestBase {

    private void loginOnce(String account) {
        serverAccount(account, "secret1", null);
        open(UserActivity.TYPE_LOGIN, false);
        click("iv_user");
        type("edt_account", account);
        type("edt_pwd", "secret1");
        click("btn_enter_game");
        // Clearing here leaves only what the automatic login reports for the tests to check.
        results.clear();
        open(UserActivity.TYPE_LOGIN, false);
    }

    private void waitDelay() {
        // idleFor runs main-looper tasks due within the next 3 seconds of Robolectric's clock, so
        // a delayed login posted by the screen can fire before the network wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitNetwork();
    }

    @Test
    public void autoLoginWithTheSavedToken() {
        loginOnce("auto0001");
        assertTrue(top() instanceof LoginByAuto);
        assertEquals("auto0001", text("tv_account"));
        waitDelay();
        assertTrue(lastResult(), lastResult().contains("auto0001"));
    }

    @Test
    public void switchAccountStopsTheAutoLogin() {
        loginOnce("auto0002");
        click("btn_switch");
        assertTrue(top() instanceof LoginByAccount);
        waitDelay();
        assertTrue(results.isEmpty());
    }

    @Test
    public void unknownTokenFallsBackToAccountLogin() {
        loginOnce("auto0003");
        XUser user = UserManager.getInstance().getUser();
        // AccountServer hands out random UUID tokens at login, so byToken finds no account for
        // this value and token_login fails with the expired-login message the toast shows.
        user.setToken("unknown");
        UserManager.getInstance().saveUser(user);
        open(UserActivity.TYPE_LOGIN, false);
        waitDelay();
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof LoginByAccount);
        ViewGroup lyAccount = view("ly_account");
        // The last child of ly_account opens a popup window. Tapping the second view of its first
        // row is expected to drop the saved account, since login then opens on LoginByPhone, as it
        // does with no history.
        click(lyAccount.getChildAt(lyAccount.getChildCount() - 1));
        ViewGroup rows = (ViewGroup) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        click(((ViewGroup) rows.getChildAt(0)).getChildAt(1));
        assertTrue(open(UserActivity.TYPE_LOGIN, false).getTopFragment() instanceof LoginByPhone);
    }

    @Test
    public void agreementOpensFromEachLoginScreen() {
        open(UserActivity.TYPE_LOGIN, false);
        // null ends the walk without another tap. assertEquals on the fragment objects checks that
        // back returns to the very same screen instance.
        for (String next : new String[]{"iv_user", "tv_quick", null}) {
            Object screen = top();
            click("tv_xf_agreement");
            assertTrue(top() instanceof UserAgreementFragment);
            back();
            assertEquals(screen, top());
            if (next != null) {
                click(next);
            }
        }
    }
}
