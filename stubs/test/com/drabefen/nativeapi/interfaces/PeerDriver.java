// Test-side driver for the stand-in meeting server (stubs/java): plays remote participants in the
// room the local user is in, and shows what the room delivered to them.
package com.drabefen.nativeapi.interfaces;

import com.drabefen.nativeapi.adaptor.ChatMsgInfo;
import com.drabefen.nativeapi.adaptor.RoomInfo;
import com.drabefen.nativeapi.adaptor.RoomUserInfo;
import com.drabefen.nativeapi.adaptor.RoomWndState;

import java.util.ArrayList;
import java.util.List;

public final class PeerDriver {
    public static final byte LISTENER = 1;
    public static final byte ATTENDER = 2;
    public static final byte CHAIR = 3;

    private PeerDriver() {
    }

    /** 以出席者身份进入本地用户所在的会议室 */
    public static RoomUserInfo join(long userId, String nick) {
        return join(userId, nick, ATTENDER);
    }

    public static RoomUserInfo join(long userId, String nick, byte role) {
        return join(room().def.id, userId, nick, role);
    }

    /** 进入指定会议室（本地用户进入之前也可以） */
    public static RoomUserInfo join(long roomId, long userId, String nick, byte role) {
        MeetingServer.Room room = MeetingServer.room(roomId);
        if (room == null) {
            throw new IllegalArgumentException("no room " + roomId);
        }
        RoomUserInfo user = new RoomUserInfo();
        user.userID = userId;
        user.strNickName = nick;
        user.userRight = role;
        MeetingServer.enter(room, user);
        return user;
    }

    /** PC 端的虚拟屏幕共享用户：进入后即处于共享完成状态 */
    public static RoomUserInfo joinVirtual(long userId, String nick) {
        RoomUserInfo user = new RoomUserInfo();
        user.userID = userId;
        user.strNickName = nick;
        user.userRight = ATTENDER;
        user.virtualUser = true;
        user.vncState = 2;
        MeetingServer.enter(room(), user);
        return user;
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

    /** 语音状态 0 无，1 等待，2 完成；主席也可以改变本地用户的状态 */
    public static void audio(long userId, byte state) {
        MeetingServer.audioState(room(), userId, (byte) 0, state);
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

    public static void chatToAll(long fromUserId, String text) {
        MeetingServer.chat(room(), fromUserId, 0, text);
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
        return MeetingServer.localRoom != null && MultiAvmp.getInstance().isReceiving(userId, mediaType, mediaId);
    }

    public static long localVideoSamples() {
        return VideoDevice.getInstance().getSamples();
    }

    public static long localVideoBytes() {
        return VideoDevice.getInstance().getBytes();
    }

    /** 本地用户所在的会议室，否则是当前设置的会议室 */
    private static MeetingServer.Room room() {
        if (MeetingServer.localRoom != null) {
            return MeetingServer.localRoom;
        }
        RoomInfo current = ConfDataContainer.getInstance().getCurrentRoomInfo();
        MeetingServer.Room room = current == null ? null : MeetingServer.room(current.roomID);
        if (room == null) {
            throw new IllegalStateException("no current room");
        }
        return room;
    }
}
