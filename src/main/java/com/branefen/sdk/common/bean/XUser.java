/*
 * Plain bean for one user, stored as JSON by UserManager and filled from login responses by
 * UserNetwork. phoneFlag and idCardFlag drive the bind-phone and real-name prompts in CheckUtil,
 * where zero means no prompt and UserNetwork resets a flag to zero after binding succeeds.
 */
package com.branefen.sdk.common.bean;

/**
 * 用户信息，password 保存 RSA 加密后的密码
 */
public class XUser {
    private long uid;
    private String userName;
    private String password;
    private String token;
    private int phoneFlag;
    private int idCardFlag;

    public long getUid() { return uid; }

    public void setUid(long uid) { this.uid = uid; }

    public String getUserName() { return userName; }

    public void setUserName(String userName) { this.userName = userName; }

    public String getPassword() { return password; }

    public void setPassword(String password) { this.password = password; }

    public String getToken() { return token; }

    public void setToken(String token) { this.token = token; }

    public int getPhoneFlag() { return phoneFlag; }

    public void setPhoneFlag(int phoneFlag) { this.phoneFlag = phoneFlag; }

    public int getIdCardFlag() { return idCardFlag; }

    public void setIdCardFlag(int idCardFlag) { this.idCardFlag = idCardFlag; }
}
