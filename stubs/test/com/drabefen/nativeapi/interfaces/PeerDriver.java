// Test-side driver for the stand-in meeting server (stubs/java): plays remote participants in the
// room the local user is in, and shows what the room delivered to them.
package com.drabefen.nativeapi.interfaces;

import com.drabefen.nativeapi.adaptor.ChatMsgInfo;
import com.drabefen.nativeapi.adaptor.RoomUserInfo;
import com.drabefen.nativeapi.adaptor.RoomWndState;

import java.util.ArrayList;
import java.util.List;

public final class PeerDriver {
    public static final byte LISTENER = 1;
    public static final byte CHAIR = 3;

    private PeerDriver() {
    }

    /** 以出席者身份进入本地用户所在的会议室 */
    public static void join(long userId, String nick) {
        RoomUserInfo user = new RoomUserInfo();
        user.userID = userId;
        user.strNickName = nick;
        user.userRight = 2;
        MeetingServer.enter(room(), user);
    }

    public static void leave(long userId) {
        MeetingServer.leave(room(), userId);
    }

    /** 打开视频通道（不存在时新建） */
    public static void videoOn(long userId, byte mediaId) {
        MeetingServer.videoState(room(), userId, mediaId, (byte) 2, true);
    }

    public static void videoOff(long userId, byte mediaId) {
        MeetingServer.videoState(room(), userId, mediaId, (byte) 0, false);
    }

    /** 设为主讲（原主讲人被取消）或取消主讲 */
    public static void setMainSpeaker(long userId, boolean mainSpeaker) {
        MeetingServer.dataState(room(), userId, (byte) (mainSpeaker ? 2 : 0));
    }

    public static void screenShareOn(long userId, byte audioId) {
        RoomUserInfo user = MeetingServer.user(room(), userId);
        if (user != null) {
            user.vncAudioId = audioId;
            MeetingServer.vncState(room(), userId, (byte) 2);
        }
    }

    public static void screenShareOff(long userId) {
        MeetingServer.vncState(room(), userId, (byte) 0);
    }

    public static void mediaShareStart(long userId, byte audioId, byte videoId) {
        MeetingServer.mediaShareState(room(), userId, audioId, videoId, (byte) 2);
    }

    public static void mediaSharePause(long userId) {
        RoomUserInfo user = MeetingServer.user(room(), userId);
        if (user != null) {
            MeetingServer.mediaShareState(room(), userId, user.mediaShareAudioId, user.mediaShareVideoId, (byte) 3);
        }
    }

    public static void mediaShareStop(long userId) {
        RoomUserInfo user = MeetingServer.user(room(), userId);
        if (user != null) {
            MeetingServer.mediaShareState(room(), userId, user.mediaShareAudioId, user.mediaShareVideoId, (byte) 0);
        }
    }

    public static void chatTo(long fromUserId, long toUserId, String text) {
        MeetingServer.chat(room(), fromUserId, toUserId, text);
    }

    /** 会议室转发给该远端用户的聊天消息 */
    public static List<ChatMsgInfo> chatsDeliveredTo(long userId) {
        List<ChatMsgInfo> list = room().chats.get(userId);
        return list == null ? new ArrayList<ChatMsgInfo>() : new ArrayList<>(list);
    }

    /** 远端主讲人发送窗口状态 */
    public static void sendWndState(long fromUserId, RoomWndState state) {
        MeetingServer.wndState(room(), fromUserId, state);
    }

    /** 会议室最后转发给该远端用户的窗口状态，没有时为 null */
    public static RoomWndState wndStateDeliveredTo(long userId) {
        return room().wnds.get(userId);
    }

    public static void setRoomChat(boolean enable) {
        MeetingServer.enableChat(room(), enable);
    }

    /** 本地用户与会议室的连接断开 */
    public static void dropConnection() {
        MeetingServer.dropLocal();
    }

    /** false 时服务器不再应答登录、进入会议室、入口配置和文档上传请求 */
    public static void setServerResponding(boolean responding) {
        MeetingServer.responding = responding;
    }

    /** 本地是否正在接收该用户的媒体（mediaType 1 音频，2 视频），暂停时为 false */
    public static boolean isReceiving(long userId, byte mediaType, byte mediaId) {
        return MultiAvmp.getInstance().isReceiving(userId, mediaType, mediaId);
    }

    public static long localVideoBytes() {
        return VideoDevice.getInstance().getBytes();
    }

    /** 本地用户所在的会议室 */
    private static MeetingServer.Room room() {
        return MeetingServer.localRoom;
    }
}
