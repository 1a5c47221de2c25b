package com.branefen.sdk.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branefen.sdk.SdkTestBase;
import com.branefen.sdk.common.bean.XUser;
import com.branefen.sdk.common.manager.UserManager;

import org.junit.Test;

public class CheckUtilTest extends SdkTestBase {

    @Test
    public void phoneAndCodeFormats() {
        assertTrue(CheckUtil.isPhoneNumber("13812345678"));
        assertFalse(CheckUtil.isPhoneNumber("23812345678"));
        assertFalse(CheckUtil.isPhoneNumber("1381234567"));
        assertTrue(CheckUtil.checkVerifyCode("1234") && CheckUtil.checkVerifyCode("123456"));
        assertFalse(CheckUtil.checkVerifyCode("123") || CheckUtil.checkVerifyCode("1234567") || CheckUtil.checkVerifyCode("12a4"));
    }

    @Test
    public void idCardNeedsItsCheckDigit() {
        assertTrue(CheckUtil.is18ByteIdCard("11010519491231002X"));
        assertTrue(CheckUtil.is18ByteIdCard("11010519491231002x"));
        assertTrue(CheckUtil.is18ByteIdCard("440524188001010014"));
        assertFalse(CheckUtil.is18ByteIdCard("110105194912310021"));
        assertFalse(CheckUtil.is18ByteIdCard("11010519491231002"));
        assertFalse(CheckUtil.is18ByteIdCard("1101051949123100XX"));
    }

    @Test
    public void bindPhoneAndIdentifyFlags() {
        XUser user = new XUser();
        user.setUid(42);
        user.setUserName("flags001");
        UserManager.getInstance().saveUser(user);
        assertFalse(CheckUtil.isNeedShowBindPhone(0));
        assertTrue(CheckUtil.isNeedShowBindPhone(1));
        BindPhoneUtil.saveTime(user);
        assertFalse(CheckUtil.isNeedShowBindPhone(1));
        assertTrue(CheckUtil.isNeedShowBindPhone(3));
        assertFalse(CheckUtil.isNeedShowIdentify(0));
        assertTrue(CheckUtil.isNeedShowIdentify(1) && CheckUtil.isNeedShowIdentify(3));
    }
}
