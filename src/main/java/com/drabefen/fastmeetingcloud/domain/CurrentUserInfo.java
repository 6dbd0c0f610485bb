/*
 * Self-nesting user record: the outer instance carries userInfo, and the inner one carries id,
 * name, password and level.
 */
package com.drabefen.fastmeetingcloud.domain;

/**
 * 当前用户信息，应答格式为 {"userInfo":{...}}，外层与内层共用此类
 */
public class CurrentUserInfo {
    /**
     * Callers read the user fields from getUserInfo(), because in the response's outer level only
     * this field is filled.
     */
    private CurrentUserInfo userInfo;
    private long userId;
    private String userName;
    private String password;
    private int userLevel;

    public CurrentUserInfo getUserInfo() {
        return userInfo;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public int getUserLevel() {
        return userLevel;
    }
}
