// Stand-in for the native media engine's JNI class MeetingRoomConfState (in-room control): applies
// what the app sends to the stand-in meeting server's room and echoes it to the room's members.
package com.drabefen.nativeapi.interfaces;

import com.drabefen.nativeapi.adaptor.RoomUserInfo;
import com.drabefen.nativeapi.adaptor.RoomWndState;

import java.util.ArrayList;

public class MeetingRoomConfState {
    private MeetingServer.Room room;

    /** 加入当前会议室，并推送已在会议室中的用户（本地用户在前） */
    public void initAction(MeetingRoomConfStateNotify notify) {
        room = MeetingServer.localRoom;
        room.notify = notify;
        RoomUserInfo local = room.users.get(room.localUserId);
        notify.onUserEnter(local);
        for (RoomUserInfo user : new ArrayList<>(room.users.values())) {
            if (user != local) {
                notify.onUserEnter(user);
            }
        }
    }

    public void userAudioState(long userId, byte mediaId, byte state) {
        if (mayChange(userId)) {
            MeetingServer.audioState(room, userId, mediaId, state);
        }
    }

    public void userVideoState(long userId, byte mediaId, byte state) {
        if (mayChange(userId)) {
            MeetingServer.videoState(room, userId, mediaId, state, false);
        }
    }

    public void userVNCState(long userId, byte vncState) {
        if (mayChange(userId)) {
            MeetingServer.vncState(room, userId, vncState);
        }
    }

    public void chatMsg(long srcUserId, long dstUserId, String msg) {
        if (inRoom() && srcUserId == room.localUserId) {
            MeetingServer.chat(room, srcUserId, dstUserId, msg);
        }
    }

    public void wndState(RoomWndState state, boolean b) {
        if (inRoom()) {
            MeetingServer.wndState(room, room.localUserId, state);
        }
    }

    /** 离开会议室 */
    public void release() {
        if (inRoom()) {
            MeetingServer.leave(room, room.localUserId);
        }
        room = null;
    }

    private boolean inRoom() {
        return room != null && room == MeetingServer.localRoom;
    }

    /** 本地用户可以改变自己的状态，主席或主讲人可以改变其他用户的状态 */
    private boolean mayChange(long userId) {
        if (!inRoom()) {
            return false;
        }
        RoomUserInfo local = room.users.get(room.localUserId);
        return userId == room.localUserId || local.userRight == 3 || local.dataState == 2;
    }
}
