/*
 * Login session callbacks: session closed or failed, update check outcome with download URLs, and
 * the final login action result code.
 */
package com.drabefen.nativeapi.interfaces;

public interface LoginConfStateNotify {
    void onSessionClosed();

    void onSessionCreateFailed();

    void onNotNeedUpdate();

    void onNeedUpdate(boolean bMustUpdate, String strUpgradeVersion, String[] lsDownloadUrl);

    /**
     * @param actionResult 0 成功，4101 用户名或密码错误
     */
    void onActionResult(int actionResult);
}
