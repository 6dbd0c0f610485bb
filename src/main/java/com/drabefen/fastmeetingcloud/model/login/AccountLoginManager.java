/*
 * Process-wide entry point for account login that keeps one BaseLogin at a time, creating a
 * PrivateLogin whenever none exists or the last one is finalized. Servers given to setServers are
 * handed to the next login call and then cleared, so setServers must come before login for each
 * attempt. Cancelling and saving credentials go to the same current login object.
 */
package com.drabefen.fastmeetingcloud.model.login;

import com.drabefen.fastmeetingcloud.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号登录入口（私有服务器）
 */
public class AccountLoginManager {
    private static final String TAG = "AccountLoginManager";
    private static AccountLoginManager instance;

    private BaseLogin login;
    private List<ServerParam> servers = new ArrayList<>();

    public interface OnLoginCallback {
        void onLoginSuccess();

        void onLoginFailed(int err);
    }

    public interface OnLoginCanceledCallback {
        void onLoginCanceled();
    }

    private AccountLoginManager() {
    }

    public static synchronized AccountLoginManager getInstance() {
        if (instance == null) {
            instance = new AccountLoginManager();
        }
        return instance;
    }

    public void login(String user, String pwd, OnLoginCallback callback) {
        LogUtil.i(TAG, "login user=" + user + " servers=" + servers.size());
        BaseLogin baseLogin = getLogin();
        baseLogin.mLoginCallback = callback;
        // 服务器列表只用于这一次登录
        baseLogin.mServers = servers;
        // A fresh list replaces the field, so the running login keeps its own list and a later
        // setServers cannot change it mid-attempt.
        servers = new ArrayList<>();
        baseLogin.login(user, pwd);
    }

    /**
     * 设置下一次登录依次尝试的服务器
     */
    public void setServers(List<ServerParam> serverList) {
        // Copies the argument, so later changes to the caller's list do not reach the next login.
        servers = new ArrayList<>(serverList);
    }

    public void cancelLogin(OnLoginCanceledCallback callback) {
        getLogin().cancelLogin(callback);
    }

    public void saveUserNameAndPassword(String userName, String password) {
        getLogin().saveUserNameAndPassword(userName, password);
    }

    /**
     * 上一次登录失败或取消后其状态已清空，需要新建
     */
    private BaseLogin getLogin() {
        if (login == null || login.isFinalize()) {
            login = new PrivateLogin();
        }
        return login;
    }
}
