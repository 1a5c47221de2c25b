/*
 * Keeps the current user and two newest-first histories, accounts and phone numbers, as fastjson
 * strings in the xf_user preferences. Every call reads or rewrites a whole value. saveUser writes
 * the current user and also moves it to the front of the account history; phone numbers enter only
 * through savePhoneHistory. Each add first drops every entry with the same user name, so repeated
 * saves do not duplicate names.
 */
package com.branefen.sdk.common.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.branefen.sdk.common.bean.XUser;
import com.branefen.sdk.common.network.NetWorkManager;

import java.util.Iterator;
import java.util.List;

/**
 * 当前用户、账号历史和手机号历史，保存在 SharedPreferences
 */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();
    private static final String KEY_USER = "user";

    public static UserManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return NetWorkManager.getInstance().getContext().getSharedPreferences("xf_user", Context.MODE_PRIVATE);
    }

    public XUser getUser() {
        // With no saved user the stored string is null; getLoginUser and other callers check for a
        // null result.
        return JSON.parseObject(prefs().getString(KEY_USER, null), XUser.class);
    }

    /**
     * 持有 token 的当前用户，可以自动登录
     */
    public XUser getLoginUser() {
        XUser user = getUser();
        return user != null && !TextUtils.isEmpty(user.getToken()) ? user : null;
    }

    public void saveUser(XUser user) {
        prefs().edit().putString(KEY_USER, JSON.toJSONString(user)).apply();
        addHistory(false, user);
    }

    /**
     * Only the current user is cleared; its entry in the account history stays.
     */
    public void deleteUser() {
        prefs().edit().remove(KEY_USER).apply();
    }

    public boolean hasUserHistory() {
        return !getHistory(false).isEmpty();
    }

    public void savePhoneHistory(String phone) {
        XUser user = new XUser();
        user.setUserName(phone);
        addHistory(true, user);
    }

    /**
     * 最新的在前
     */
    public List<XUser> getHistory(boolean phone) {
        // A missing key falls back to "[]", so a fresh install gives an empty list.
        return JSON.parseArray(prefs().getString(phone ? "phones" : "accounts", "[]"), XUser.class);
    }

    public void removeHistory(boolean phone, String userName) {
        putHistory(phone, without(getHistory(phone), userName));
    }

    private void addHistory(boolean phone, XUser user) {
        // Example: with history [a, b, c], saving b gives [b, a, c].
        List<XUser> users = without(getHistory(phone), user.getUserName());
        users.add(0, user);
        putHistory(phone, users);
    }

    private static List<XUser> without(List<XUser> users, String userName) {
        for (Iterator<XUser> it = users.iterator(); it.hasNext(); ) {
            // Matching is exact and case-sensitive.
            if (it.next().getUserName().equals(userName)) {
                it.remove();
            }
        }
        return users;
    }

    private void putHistory(boolean phone, List<XUser> users) {
        prefs().edit().putString(phone ? "phones" : "accounts", JSON.toJSONString(users)).apply();
    }
}
