/*
 * Drives a login against a private server through the native LoginConfState. login or
 * loginByLastCache caches the credentials in the shared LoginParam, arms a 30-second timeout and
 * asks for an update check. Either update answer then starts the real server login, and
 * onActionResult reports success or failure. Session failures and timeouts move on to the next
 * entry in mServers before giving up. Every failure or cancel goes through
 * releaseAndInvokeCallBack, which runs at most once per instance: it releases the native state off
 * the main thread, then calls the callback and clears the fields back on the main thread.
 */
package com.drabefen.fastmeetingcloud.model.login;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.drabefen.fastmeetingcloud.receiver.HstApplication;
import com.drabefen.fastmeetingcloud.util.LogUtil;
import com.drabefen.manager.util.ShareUtil;
import com.drabefen.nativeapi.adaptor.LoginParam;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;
import com.drabefen.nativeapi.interfaces.LoginConfState;
import com.drabefen.nativeapi.interfaces.LoginConfStateNotify;

public class PrivateLogin extends BaseLogin implements LoginConfStateNotify {
    private static final String TAG = "PrivateLogin";
    private static final String XML_PRIVATE_USER_NAME = "private_user_name";
    private static final String XML_PRIVATE_PASSWORD = "private_password";
    private static final int TIMEOUT = 30000;
    /**
     * Static, so the logged-in flag is shared by all instances; only resetParams clears it.
     */
    private static boolean isLogined = false;
    /**
     * True while a timeout is armed. The timeout runnable acts only when this is still set.
     */
    private boolean isTimeout = false;
    private boolean isFinalize = false;
    /**
     * Index into mServers of the next fallback server. initServerFromServersIfNotEmpty selects
     * entry 0 and resets this to 0, so the first fallback selects entry 0 again. With two servers,
     * the attempts go 0, 0, 1, and then the login fails.
     */
    private int failIndex = 0;
    private LoginConfState loginConfState;
    /**
     * Read from the shared cache at construction, so loginByLastCache can check the last stored
     * credentials.
     */
    private LoginParam loginParam = ConfDataContainer.getInstance().getLoginInfoFromCache();

    PrivateLogin() {
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void login(String lastUserName, String userPassword) {
        // Empty or null credentials throw an exception here, while loginByLastCache reports the
        // same case through the callback instead.
        if (TextUtils.isEmpty(lastUserName) || TextUtils.isEmpty(userPassword)) {
            throw new NullPointerException("用户名/密码不能传空!");
        }
        // Server setup must come first. initParamsAndSaveLoginInfo rereads LoginParam from the
        // cache, and setCurServer has just written the new address into it.
        initServerFromServersIfNotEmpty();
        initParamsAndSaveLoginInfo(lastUserName, userPassword);
        loginConfState.cheakUpdate();
    }

    @Override
    protected void loginByLastCache() {
        // Checks the credentials read at construction. mServers is not applied here, so the
        // attempt uses whichever server the cache already holds.
        if (TextUtils.isEmpty(loginParam.lastUserName) || TextUtils.isEmpty(loginParam.userPassword)) {
            if (mLoginCallback != null) {
                // 用户名或密码错误
                mLoginCallback.onLoginFailed(8449);
            }
            return;
        }
        LogUtil.i(TAG, "NAEM = " + loginParam.lastUserName
                + "\naddress = " + loginParam.lastServerAddr + "\nbsetAddress = " + loginParam.setServerAddr);
        initParamsAndSaveLoginInfo(loginParam.lastUserName, loginParam.userPassword);
        loginConfState.cheakUpdate();
    }

    @Override
    protected void saveUserNameAndPassword(String userName, String password) {
        ShareUtil.setShare(HstApplication.getContext(), XML_PRIVATE_USER_NAME, userName);
        ShareUtil.setShare(HstApplication.getContext(), XML_PRIVATE_PASSWORD, password);
    }

    @Override
    protected String[] getLastUserNameAndPassword() {
        return new String[]{
            ShareUtil.getString(HstApplication.getContext(), XML_PRIVATE_USER_NAME, ""),
            ShareUtil.getString(HstApplication.getContext(), XML_PRIVATE_PASSWORD, "")
        };
    }

    @Override
    protected void cancelLogin(AccountLoginManager.OnLoginCanceledCallback loginCanceledCallback) {
        LogUtil.i(TAG, "cancelLogin is called!!");
        mLoginCanceledCallback = loginCanceledCallback;
        // Once the login is finalized, the cancel is answered at once. Otherwise
        // releaseAndInvokeCallBack answers it with -10004 after the native login is released, and
        // that path needs mLoginCanceledCallback to be stored first.
        if (isFinalize && mLoginCanceledCallback != null) {
            mLoginCanceledCallback.onLoginCanceled();
        } else {
            // 取消登录
            releaseAndInvokeCallBack(-10004);
        }
    }

    @Override
    public boolean isLogin() {
        return isLogined;
    }

    @Override
    boolean isFinalize() {
        return isFinalize;
    }

    @Override
    public void onSessionClosed() {
        LogUtil.i(TAG, "pte OnSessionClosed");
        // The next server is tried first; only when none is left does the login fail.
        if (!dealFailByNewServer()) {
            onLoginFail(2001);
        }
    }

    @Override
    public void onSessionCreateFailed() {
        LogUtil.i(TAG, "OnSessionCreateFailed");
        if (!dealFailByNewServer()) {
            onLoginFail(2001);
        }
    }

    @Override
    public void onNotNeedUpdate() {
        LogUtil.i(TAG, "OnNotNeedUpdate");
        resetTimeOutAndStartLogin();
    }

    @Override
    public void onNeedUpdate(boolean bMustUpdate, String strUpgradeVersion, String lsDownloadUrl[]) {
        LogUtil.i(TAG, "OnNeedUpdate " + "bMustUpdate:" + bMustUpdate + " strUpgradeVersion:" + strUpgradeVersion + " lsDownloadUrl:" + lsDownloadUrl[0]);
        // An available update, mandatory or not, does not stop the login; it goes on exactly as
        // when no update is needed.
        resetTimeOutAndStartLogin();
    }

    @Override
    public void onActionResult(int actionResult) {
        LogUtil.i(TAG, "OnActionResult, result = " + actionResult);
        if (actionResult == 0) {
            onLoginSuccess();
        } else {
            // 用户名或密码无效时转换为登录错误码
            if (actionResult == 4101) {
                actionResult = 8449;
            }
            onLoginFail(actionResult);
        }
    }

    private Runnable loginTimeout = new Runnable() {
        @Override
        public void run() {
            // Acts only while the timeout is still armed, and even then tries the next server
            // before failing.
            if (isTimeout && !dealFailByNewServer()) {
                onLoginFail(2001);
            }
        }
    };

    private void initServerFromServersIfNotEmpty() {
        if (mServers.size() == 0) {
            return;
        }
        ServerParam serverParam = mServers.get(0);
        ServerManager.getInstance().setCurServer(serverParam.mServerAddress, serverParam.mServerPort);
        failIndex = 0;
    }

    private void initParamsAndSaveLoginInfo(String lastUserName, String userPassword) {
        initLoginConfState();
        cacheLoginParam(lastUserName, userPassword);
        saveLoginInfoToGlobal(loginParam);
        // The timeout is armed last, after LoginParam is saved, and it also covers the update
        // check the caller starts next.
        setLoginTimeoutAndHandle();
    }

    private void setLoginTimeoutAndHandle() {
        isTimeout = true;
        handler.postDelayed(loginTimeout, TIMEOUT);
    }

    private void releaseAndInvokeCallBack(final int result) {
        // This guard means a result is reported at most once, so a timeout and a session failure
        // arriving together report only one result.
        if (isFinalize) {
            LogUtil.i(TAG, "login is finalized, so return");
            return;
        }
        isFinalize = true;
        resetTimeoutAndHandle();
        // cancelLogin and release on the native object run on a new thread, off the main thread.
        // The callback and resetParams are then posted to the main looper, so listeners run on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                cancelAndReleaseLogin();
                LogUtil.i(TAG, "cancel login finished");
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        invokeCallbackByResultType(result);
                        // resetParams runs after the callback, so the callback fields are still
                        // set when it is invoked.
                        resetParams();
                    }
                });
            }
        }).start();
    }

    private void invokeCallbackByResultType(int result) {
        // -10004 is the code cancelLogin passes in, and it goes to the cancel listener; every
        // other code is reported as a login failure.
        if (result == -10004) {
            if (mLoginCanceledCallback != null) {
                mLoginCanceledCallback.onLoginCanceled();
            }
        } else {
            if (mLoginCallback != null) {
                mLoginCallback.onLoginFailed(result);
            }
        }
    }

    private void cancelAndReleaseLogin() {
        if (loginConfState != null) {
            loginConfState.cancelLogin();
            loginConfState.release();
            loginConfState = null;
        }
    }

    private void resetParams() {
        // handler is nulled here. The isFinalize checks keep later native callbacks from reaching
        // it.
        handler = null;
        isLogined = false;
        loginParam = null;
        mLoginCallback = null;
        mLoginCanceledCallback = null;
    }

    private boolean dealFailByNewServer() {
        // Returns true when a retry on another server has been started. A false result means the
        // caller must fail the login.
        int index = failIndex;
        int size = mServers.size();
        // 登录已失败或已取消后到达的回调不再换服务器
        if (isFinalize || size == 0 || index >= size) {
            return false;
        }
        ServerParam serverParam = mServers.get(index);
        LogUtil.i(TAG, "reset ip and port, ip = " + serverParam.mServerAddress + ", port = " + serverParam.mServerPort);
        ServerManager.getInstance().setCurServer(serverParam.mServerAddress, serverParam.mServerPort);
        // LoginParam is reread because setCurServer has just written the new address into the
        // cache.
        loginParam = ConfDataContainer.getInstance().getLoginInfoFromCache();
        failIndex++;
        // The old timer is cancelled and a fresh 30-second one is armed, so each server gets its
        // own window. The update check then restarts the whole sequence on loginConfState.
        resetTimeoutAndHandle();
        setLoginTimeoutAndHandle();
        loginConfState.cheakUpdate();
        return true;
    }

    private void saveLoginInfoToGlobal(LoginParam loginParam) {
        ConfDataContainer.getInstance().setLoginInfoToCache(loginParam);

        ConfDataContainer.getInstance().saveLoginParamFromCache();
    }

    private void onLoginSuccess() {
        // A success that arrives after a failure or cancel has been reported is ignored.
        if (isFinalize) {
            return;
        }
        // Success neither finalizes nor releases the native state; it only stops the timer.
        isLogined = true;
        resetTimeoutAndHandle();
        if (mLoginCallback != null) {
            mLoginCallback.onLoginSuccess();
        }
    }

    private void onLoginFail(int result) {
        releaseAndInvokeCallBack(result);
    }

    private Handler handler;

    private void resetTimeoutAndHandle() {
        isTimeout = false;
        // Passing null removes every pending callback and message on this handler, not only
        // loginTimeout.
        handler.removeCallbacksAndMessages(null);
    }

    private void resetTimeOutAndStartLogin() {
        if (isFinalize) {
            return;
        }
        resetTimeoutAndHandle();
        setLoginTimeoutAndHandle();
        loginConfState.loginServer();
    }

    private void cacheLoginParam(String lastUserName, String userPassword) {
        // Starts from the cached LoginParam, so the server fields written by ServerManager are
        // kept. Only the credential and login-mode fields are overwritten.
        loginParam = ConfDataContainer.getInstance().getLoginInfoFromCache();
        loginParam.lastUserName = lastUserName;
        loginParam.userPassword = userPassword;
        loginParam.loginWithUnRegister = false;
        loginParam.saveUserPassword = true;
        loginParam.userLoginType = 1;
    }

    private void initLoginConfState() {
        // The native object is created once and reused. initAction registers this instance as its
        // listener on every login.
        if (loginConfState == null) {
            loginConfState = new LoginConfState();
        }
        loginConfState.initAction(this);
    }

}
