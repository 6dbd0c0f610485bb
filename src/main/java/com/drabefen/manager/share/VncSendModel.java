/*
 * Lazily created singleton that keeps the local screen-send flag, forwards a user's VNC state to
 * the MeetingRoomConfState set through setMeetingRoomConfState, and signals observers through
 * notifyStartSendVnc.
 */
package com.drabefen.manager.share;

import com.drabefen.nativeapi.interfaces.MeetingRoomConfState;

import java.util.Observable;

public class VncSendModel extends Observable {
    private static VncSendModel instance;
    public static final int PERMISSION_CODE = 0x7b;

    public static final long SHARE_VNC_SEND = -11111;
    public static final long SHARE_VNC_RECEIVE = -11110;
    private boolean isVnc = false;
    MeetingRoomConfState meetingRoomConfState;

    public VncSendModel() {
    }

    public static VncSendModel getInstance() {
        if (instance == null) {
            instance = new VncSendModel();
        }
        return instance;
    }

    public void notifyStartSendVnc() {
        // Observable skips observers unless setChanged is called first; observers receive a null
        // argument.
        setChanged();
        notifyObservers(null);
    }

    public void setMeetingRoomConfState(MeetingRoomConfState meetingRoomConfState) {
        this.meetingRoomConfState = meetingRoomConfState;
    }

    public void setUserVNCState(long userId, byte vncState) {
        // setMeetingRoomConfState must be called first, or the null field throws here.
        meetingRoomConfState.userVNCState(userId, vncState);
    }

    public boolean isVnc() {
        return isVnc;
    }

    public void setVncState(boolean vnc) {
        isVnc = vnc;
    }


    public static void releaseObj() {
        if (instance != null) {
            // Removes observers so the next getInstance starts with none.
            instance.deleteObservers();
            instance = null;
        }
    }
}
