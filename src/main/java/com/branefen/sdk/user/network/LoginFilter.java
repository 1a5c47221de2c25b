package com.branefen.sdk.user.network;

public class LoginFilter {
    // 游戏的 WXEntryActivity 收到微信授权后放入 code
    public static String wxcode;
}
