/*
 * Checks the ID-number rule and the flags that decide whether the bind-phone and identity screens
 * show.
 */
package com.branefen.sdk.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branefen.sdk.SdkTestBase;
import com.branefen.sdk.common.bean.XUser;
import com.branefen.sdk.common.manager.UserManager;

import org.junit.Test;

public class CheckUtilTest extends SdkTestBase {

    @Test
    public void idCardNeedsItsCheckDigit() {
        // Accepts an 18-character number with an upper- or lower-case X check character. Rejects a
        // wrong last digit, 17 characters, and an X in a position that must be a digit.
        assertTrue(CheckUtil.is18ByteIdCard("11010519491231002X"));
        assertTrue(CheckUtil.is18ByteIdCard("11010519491231002x"));
        assertFalse(CheckUtil.is18ByteIdCard("110105194912310021"));
        assertFalse(CheckUtil.is18ByteIdCard("11010519491231002"));
        assertFalse(CheckUtil.is18ByteIdCard("1101051949123100XX"));
    }

    @Test
    public void bindPhoneAndIdentifyFlags() {
        XUser user = new XUser();
        user.setUid(42);
        user.setUserName("flags001");
        // Saves a current user before the checks, so saveTime below has a user to record.
        UserManager.getInstance().saveUser(user);
        // Flag 0 never shows the bind-phone screen. Flag 1 shows it until saveTime runs for this
        // user, and flag 3 still shows it after that.
        assertFalse(CheckUtil.isNeedShowBindPhone(0));
        assertTrue(CheckUtil.isNeedShowBindPhone(1));
        BindPhoneUtil.saveTime(user);
        assertFalse(CheckUtil.isNeedShowBindPhone(1));
        assertTrue(CheckUtil.isNeedShowBindPhone(3));
        // The identity screen shows for flags 1 and 3 but not for 0.
        assertFalse(CheckUtil.isNeedShowIdentify(0));
        assertTrue(CheckUtil.isNeedShowIdentify(1) && CheckUtil.isNeedShowIdentify(3));
    }
}
