/*
 * Process-wide static holder for login state: account and meeting flags, the third-party binding
 * result, cloud token info, the current user and pre-meeting room info. Values last only as long
 * as the process, and no access is synchronized.
 */
package com.drabefen.fastmeetingcloud.domain;

/**
 * 进程内的全局登录状态
 */
public class GlobalData {
    /**
     * Both flags start false and change only through their setters.
     */
    private static boolean isAccountLogin = false;
    private static boolean isMeetingEnter = false;
    private static LoginResponse bindingLoginResponse;
    private static HttpLoginInfo httpLoginInfo;
    private static CurrentUserInfo currentUserInfo;
    private static boolean isPrivateAccountLogin = false;
    private static PreRoomInfo preRoomInfo;

    public static boolean isAccountLogin() {
        return isAccountLogin;
    }

    public static void setIsAccountLogin(boolean accountLogin) {
        isAccountLogin = accountLogin;
    }

    public static boolean isMeetingEnter() {
        return isMeetingEnter;
    }

    public static void setIsMeetingEnter(boolean meetingEnter) {
        isMeetingEnter = meetingEnter;
    }

    public static void setPrivateAccountLogin(boolean privateAccountLogin) {
        isPrivateAccountLogin = privateAccountLogin;
    }

    /**
     * QQ/微信登录的结果，由第三方登录界面在启动 INTENT_QQ_WX_LOGIN 前设置
     */
    public static LoginResponse getBindingLoginResponse() {
        return bindingLoginResponse;
    }

    public static void setBindingLoginResponse(LoginResponse response) {
        bindingLoginResponse = response;
    }

    public static HttpLoginInfo getHttpLoginInfo() {
        return httpLoginInfo;
    }

    /**
     * Stores the reference as given; passing null clears it.
     */
    public static void setHttpLoginInfo(HttpLoginInfo info) {
        httpLoginInfo = info;
    }

    public static CurrentUserInfo getCurrentUserInfo() {
        return currentUserInfo;
    }

    public static void setCurrentUserInfo(CurrentUserInfo info) {
        currentUserInfo = info;
    }

    public static void setPreRoomInfo(PreRoomInfo info) {
        preRoomInfo = info;
    }

    public static int getCompanyId() {
        return 0;
    }
}
