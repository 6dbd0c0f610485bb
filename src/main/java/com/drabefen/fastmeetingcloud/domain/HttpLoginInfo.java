/*
 * Holds the access token from the cloud login response; it has a getter and no setter.
 */
package com.drabefen.fastmeetingcloud.domain;

/**
 * 云端登录返回的 token 信息
 */
public class HttpLoginInfo {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
