/*
 * Immutable result of a QQ or WeChat authorization: the open id, the token, and which provider
 * issued them, all fixed in the constructor.
 */
package com.drabefen.fastmeetingcloud.domain;

/**
 * 第三方（QQ/微信）授权登录的结果
 */
public class LoginResponse {
    public enum LoginType {
        QQ, WeChat
    }

    private String openId;
    private String token;
    private LoginType type;

    public LoginResponse(String openId, String token, LoginType type) {
        this.openId = openId;
        this.token = token;
        this.type = type;
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }

    public LoginType getType() {
        return type;
    }
}
