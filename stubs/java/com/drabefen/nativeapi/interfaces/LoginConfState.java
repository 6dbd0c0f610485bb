// Stand-in for the native media engine's JNI class LoginConfState (account login on a private
// server) and the meeting server behind it; answers on the main looper.
package com.drabefen.nativeapi.interfaces;

import com.drabefen.nativeapi.adaptor.LoginParam;

public class LoginConfState {
    private volatile LoginConfStateNotify notify;
    private volatile boolean canceled;

    public void initAction(LoginConfStateNotify notify) {
        this.notify = notify;
    }

    /** 建立会话并检查版本 */
    public void cheakUpdate() {
        canceled = false;
        MeetingServer.answer(new Runnable() {
            @Override
            public void run() {
                LoginConfStateNotify n = notify;
                if (canceled || n == null) {
                    return;
                }
                if (MeetingServer.currentServer() == null) {
                    n.onSessionCreateFailed();
                } else {
                    n.onNotNeedUpdate();
                }
            }
        });
    }

    /** 用缓存中的用户名和密码登录 */
    public void loginServer() {
        MeetingServer.answer(new Runnable() {
            @Override
            public void run() {
                LoginConfStateNotify n = notify;
                if (canceled || n == null) {
                    return;
                }
                LoginParam lp = ConfDataContainer.getInstance().getLoginInfoFromCache();
                MeetingServer.Account account = MeetingServer.account(lp.lastUserName, lp.userPassword);
                if (account == null) {
                    n.onActionResult(MeetingServer.ERR_BAD_ACCOUNT);
                } else {
                    ConfDataContainer.getInstance().setRoomList(MeetingServer.roomList(account));
                    n.onActionResult(0);
                }
            }
        });
    }

    public void cancelLogin() {
        canceled = true;
    }

    public void release() {
        canceled = true;
        notify = null;
    }
}
