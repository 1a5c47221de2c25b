/*
 * Checks which fragment open(TYPE_LOGIN, …) puts on top. With no saved user, both forms of the
 * call give LoginByPhone. After one user is saved, the false call gives LoginByAccount, while the
 * true call follows SDKConfig's last login type: 1 gives the phone screen and 0 the account
 * screen.
 */
package com.branefen.sdk.user;

import static org.junit.Assert.assertTrue;

import com.branefen.sdk.SdkTestBase;
import com.branefen.sdk.common.bean.XUser;
import com.branefen.sdk.common.config.SDKConfig;
import com.branefen.sdk.common.manager.UserManager;
import com.branefen.sdk.user.fragment.LoginByAccount;
import com.branefen.sdk.user.fragment.LoginByPhone;

import org.junit.Test;

public class OpenLoginTest extends SdkTestBase {

    @Test
    public void firstScreenFollowsHistoryAndLastLoginType() {
        assertTrue(open(UserActivity.TYPE_LOGIN, false).getTopFragment() instanceof LoginByPhone);
        assertTrue(open(UserActivity.TYPE_LOGIN, true).getTopFragment() instanceof LoginByPhone);

        XUser user = new XUser();
        user.setUserName("history01");
        UserManager.getInstance().saveUser(user);
        assertTrue(open(UserActivity.TYPE_LOGIN, false).getTopFragment() instanceof LoginByAccount);

        SDKConfig.setLastLoginType(1);
        assertTrue(open(UserActivity.TYPE_LOGIN, true).getTopFragment() instanceof LoginByPhone);
        SDKConfig.setLastLoginType(0);
        assertTrue(open(UserActivity.TYPE_LOGIN, true).getTopFragment() instanceof LoginByAccount);
    }
}
