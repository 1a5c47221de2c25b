/*
 * Holds a phone-login result as a uid and a list of XUser accounts, with plain getters and
 * setters.
 */
package com.branefen.sdk.user.bean;

import com.branefen.sdk.common.bean.XUser;

import java.util.List;

/**
 * 手机登录的结果，uid 为 0 时手机号下有多个账号
 */
public class AccountListItem {
    private long uid;
    private List<XUser> userList;

    public long getUid() { return uid; }

    public void setUid(long uid) { this.uid = uid; }

    public List<XUser> getUserList() { return userList; }

    public void setUserList(List<XUser> userList) { this.userList = userList; }
}
