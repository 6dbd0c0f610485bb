// Stand-in for the native media engine's JNI class UserManager: the users of the room the local
// user is in, as the stand-in meeting server holds them.
package com.drabefen.nativeapi.interfaces;

import com.drabefen.nativeapi.adaptor.RoomUserInfo;
import com.drabefen.nativeapi.adaptor.VideoChannel;

public class UserManager {
    private static UserManager instance = new UserManager();

    public static UserManager getInstance() {
        return instance;
    }

    public RoomUserInfo getLocalUser() {
        MeetingServer.Room room = MeetingServer.localRoom;
        return room == null ? null : room.users.get(room.localUserId);
    }

    public RoomUserInfo getUser(long userId) {
        return MeetingServer.user(MeetingServer.localRoom, userId);
    }

    public RoomUserInfo[] getAllUsers() {
        MeetingServer.Room room = MeetingServer.localRoom;
        return room == null ? new RoomUserInfo[0] : room.users.values().toArray(new RoomUserInfo[0]);
    }

    /** 写入用户的视频通道，operation 3 删除该通道 */
    public void writeUserVideoInfo(long userId, VideoChannel videoChannel) {
        MeetingServer.writeVideoChannel(MeetingServer.localRoom, userId, videoChannel);
    }
}
