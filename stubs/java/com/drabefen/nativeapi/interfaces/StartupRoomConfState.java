// Stand-in for the native media engine's JNI class StartupRoomConfState (entering a room) and the
// meeting server behind it: progress 0..10 and the result are posted one by one to the main looper.
package com.drabefen.nativeapi.interfaces;

import com.drabefen.nativeapi.adaptor.LoginParam;
import com.drabefen.nativeapi.adaptor.RoomInfo;

public class StartupRoomConfState {
    private static final int STEP_SESSION = 3;
    private static final int STEP_CHECK_ROOM = 4;
    private static final int STEP_ENTER = 11;

    private volatile StartupRoomConfStateNotify notify;
    private volatile boolean canceled;
    private int step;

    public void initAction(StartupRoomConfStateNotify notify) {
        this.notify = notify;
    }

    public void startupMeetingRoom() {
        start(0);
    }

    public void startupMeetingRoomWhenInputRoomPassWord() {
        start(STEP_CHECK_ROOM);
    }

    public void startupMeetingRoomWhenUpdateLater() {
        start(0);
    }

    public void cancelStartup() {
        canceled = true;
        final StartupRoomConfStateNotify n = notify;
        if (n == null) {
            return;
        }
        MeetingServer.post(new Runnable() {
            @Override
            public void run() {
                n.onUserCancel();
            }
        });
    }

    public void release() {
        canceled = true;
        notify = null;
    }

    private void start(int firstStep) {
        canceled = false;
        step = firstStep;
        next();
    }

    private void next() {
        MeetingServer.answer(new Runnable() {
            @Override
            public void run() {
                StartupRoomConfStateNotify n = notify;
                if (canceled || n == null) {
                    return;
                }
                if (runStep(n)) {
                    step++;
                    next();
                }
            }
        });
    }

    /** @return true 继续下一步 */
    private boolean runStep(StartupRoomConfStateNotify n) {
        if (step >= STEP_SESSION && MeetingServer.currentServer() == null) {
            n.onSessionCreateFailed();
            return false;
        }
        LoginParam lp = ConfDataContainer.getInstance().getLoginInfoFromCache();
        long roomId = roomId(lp);
        if (step == STEP_CHECK_ROOM) {
            int result = MeetingServer.checkEntry(lp, roomId);
            if (result == MeetingServer.PASSWORD_NEEDED || result == MeetingServer.PASSWORD_WRONG) {
                n.inputRoomPassword(String.valueOf(result == MeetingServer.PASSWORD_NEEDED ? 0 : 1));
                return false;
            } else if (result != 0) {
                n.onActionResult(result);
                return false;
            }
        }
        if (step == STEP_ENTER) {
            MeetingServer.enterLocal(lp, roomId);
            ConfDataContainer.getInstance().setCurrentRoomInfo(MeetingServer.roomInfo(MeetingServer.roomDef(roomId)));
            n.onActionResult(0);
            return false;
        }
        n.onState(step);
        return true;
    }

    private static long roomId(LoginParam lp) {
        RoomInfo current = ConfDataContainer.getInstance().getCurrentRoomInfo();
        if (current != null && current.roomID > 0) {
            return current.roomID;
        }
        return lp.loginRoomID;
    }
}
