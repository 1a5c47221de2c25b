/*
 * Checks input formats with regular expressions, and decides from the user's flags whether the
 * bind-phone and real-name prompts appear.
 */
package com.branefen.sdk.common.utils;

import com.branefen.sdk.common.manager.UserManager;

public class CheckUtil {
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    public static boolean isPhoneNumber(String phone) {
        // Exactly 11 digits with a leading 1; spaces or a country prefix fail.
        return phone != null && phone.matches("1[0-9]{10}");
    }

    public static boolean checkVerifyCode(String code) {
        return code != null && code.matches("[0-9]{4,6}");
    }

    /**
     * 18 位身份证号，最后一位按 GB 11643 校验
     */
    public static boolean is18ByteIdCard(String id) {
        if (id == null || !id.matches("[0-9]{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Weighted digit sum; the expected check character is the table entry at sum mod 11,
            // and x is accepted in either case.
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /**
     * 0 不需要，3 强制绑定，其他需要，除非用户一天内勾选了不再提醒
     */
    public static boolean isNeedShowBindPhone(int phoneFlag) {
        if (phoneFlag == 0) {
            return false;
        }
        // Other flags show the prompt once a full day has passed since the saved time; with
        // nothing saved (0), the difference always qualifies.
        return phoneFlag == 3
                || System.currentTimeMillis() - BindPhoneUtil.getTime(UserManager.getInstance().getUser()) >= ONE_DAY;
    }

    public static boolean isNeedShowIdentify(int idCardFlag) {
        return idCardFlag > 0;
    }
}
