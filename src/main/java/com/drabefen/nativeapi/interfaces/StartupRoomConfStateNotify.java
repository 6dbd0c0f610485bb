package com.drabefen.nativeapi.interfaces;

/**
 * Callbacks while entering a room: progress, user cancellation, session errors, forced or optional
 * update, the final result code, and a request for the room password.
 */
public interface StartupRoomConfStateNotify {
    void onUserCancel();

    /**
     * @param state 进入会议室的进度 0..10
     */
    void onState(int state);

    void onSessionCreateFailed();

    void onSessionClosed();

    void onNeedUpdate(boolean bForce, String strUpgradeVersion, String[] astrUpgradeUrls);

    /**
     * @param result 0 进入成功，8450 会议室不存在
     */
    void onActionResult(int result);

    void inputRoomPassword(String roomPasswordErrCode);
}
