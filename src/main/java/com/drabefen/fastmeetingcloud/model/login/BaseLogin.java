/*
 * Abstract login object driven by AccountLoginManager, which sets the callback and server list
 * before calling login and discards the instance once isFinalize reports true.
 */
package com.drabefen.fastmeetingcloud.model.login;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号登录的基类，由 AccountLoginManager 创建和调用
 */
public abstract class BaseLogin {
    /**
     * Assigned by AccountLoginManager.login just before login runs; subclasses report the result
     * through it.
     */
    protected AccountLoginManager.OnLoginCallback mLoginCallback;
    protected AccountLoginManager.OnLoginCanceledCallback mLoginCanceledCallback;
    /**
     * 依次尝试的服务器列表，为空时使用当前设置的服务器
     */
    protected List<ServerParam> mServers = new ArrayList<>();

    protected abstract void login(String lastUserName, String userPassword);

    protected abstract void loginByLastCache();

    protected abstract void saveUserNameAndPassword(String userName, String password);

    protected abstract String[] getLastUserNameAndPassword();

    protected abstract void cancelLogin(AccountLoginManager.OnLoginCanceledCallback loginCanceledCallback);

    public abstract boolean isLogin();

    /**
     * 登录已失败或已取消，此对象不能再用
     */
    abstract boolean isFinalize();
}
