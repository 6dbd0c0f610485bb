// Stand-in for the meeting server behind the native media engine: its servers, rooms and accounts
// come from the classpath resource /meeting-server.json; the rooms' live state is kept in memory.
package com.drabefen.nativeapi.interfaces;

import android.os.Handler;
import android.os.Looper;

import com.drabefen.nativeapi.adaptor.ChatMsgInfo;
import com.drabefen.nativeapi.adaptor.ChatProxyUser;
import com.drabefen.nativeapi.adaptor.LoginParam;
import com.drabefen.nativeapi.adaptor.NetworkParam;
import com.drabefen.nativeapi.adaptor.RoomInfo;
import com.drabefen.nativeapi.adaptor.RoomUserInfo;
import com.drabefen.nativeapi.adaptor.RoomWndState;
import com.drabefen.nativeapi.adaptor.VideoChannel;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MeetingServer {
    static final int ERR_SESSION = 2001;
    static final int ERR_BAD_ACCOUNT = 4101;
    static final int ERR_NO_ROOM = 8450;
    static final int ERR_NOT_ROOM_MEMBER = 8451;
    static final int PASSWORD_NEEDED = -1;
    static final int PASSWORD_WRONG = -2;

    static final Gson GSON = new Gson();

    static class Data {
        List<Server> servers;
        List<RoomDef> rooms;
        List<Account> accounts;
    }

    static class Server {
        String address;
        String type;
    }

    static class RoomDef {
        long id;
        String name;
        String nodeId;
        String password;
    }

    static class Account {
        String name;
        String password;
        long userId;
        long[] rooms;
    }

    static class Room {
        Map<Long, RoomUserInfo> users = new LinkedHashMap<>();
        long localUserId;
        MeetingRoomConfStateNotify notify;
        boolean chatEnabled = true;
        Map<Long, List<ChatMsgInfo>> chats = new HashMap<>();
        Map<Long, RoomWndState> wnds = new HashMap<>();
    }

    private static Data data;
    private static Map<Long, Room> rooms = new HashMap<>();
    static Room localRoom;
    static boolean responding = true;
    private static long nextGuestId = 900001;

    private MeetingServer() {
    }

    static synchronized Data data() {
        if (data == null) {
            try (Reader reader = new InputStreamReader(
                    MeetingServer.class.getResourceAsStream("/meeting-server.json"), "UTF-8")) {
                data = GSON.fromJson(reader, Data.class);
            } catch (Exception e) {
                throw new IllegalStateException("meeting-server.json", e);
            }
        }
        return data;
    }

    /** 应用启动时清空会议室的运行状态 */
    static void reset() {
        rooms = new HashMap<>();
        localRoom = null;
        responding = true;
        nextGuestId = 900001;
        MultiAvmp.getInstance().clear();
        VideoRenderManager.getInstance().clear();
        VncViewMP.getInstance().stopVncViewMP();
        VideoDevice.getInstance().clear();
        RemoteFileConvert.clearDocs();
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** 服务器应答（不应答时什么也不发） */
    static void answer(Runnable runnable) {
        if (responding) {
            post(runnable);
        }
    }

    static <T> T copy(T o, Class<T> c) {
        return o == null ? null : GSON.fromJson(GSON.toJson(o), c);
    }

    /** 缓存中当前的服务器（地址:端口），未在数据文件中列出时为 null */
    static Server currentServer() {
        LoginParam lp = ConfDataContainer.getInstance().getLoginInfoFromCache();
        NetworkParam np = ConfDataContainer.getInstance().getLoginNetworkParamFromCache();
        ConfConfig config = ConfConfig.getInstance();
        String host = lp.setServerAddr ? lp.lastServerAddr : config.defaultServerAddr;
        long port = np.setServerPort ? np.serverPort : config.defaultServerPort;
        if (host == null || host.trim().isEmpty()) {
            return null;
        }
        String address = host.trim() + ":" + port;
        for (Server s : data().servers) {
            if (s.address.equals(address)) {
                return s;
            }
        }
        return null;
    }

    static Account account(String name, String password) {
        for (Account a : data().accounts) {
            if (a.name.equals(name) && a.password.equals(password)) {
                return a;
            }
        }
        return null;
    }

    static RoomDef roomDef(long roomId) {
        for (RoomDef r : data().rooms) {
            if (r.id == roomId) {
                return r;
            }
        }
        return null;
    }

    static RoomInfo roomInfo(RoomDef def) {
        RoomInfo info = new RoomInfo();
        info.roomID = def.id;
        info.roomName = def.name;
        info.roomNodeId = def.nodeId;
        return info;
    }

    static RoomInfo[] roomList(Account a) {
        List<RoomInfo> list = new ArrayList<>();
        for (long id : a.rooms) {
            RoomDef def = roomDef(id);
            if (def != null) {
                list.add(roomInfo(def));
            }
        }
        return list.toArray(new RoomInfo[0]);
    }

    static boolean isMember(Account a, long roomId) {
        for (long id : a.rooms) {
            if (id == roomId) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查登录参数能否进入会议室：账号用户只能进入自己的会议室，游客凭会议号（和密码）进入
     * @return 0 可以进入，否则为错误码或 PASSWORD_NEEDED / PASSWORD_WRONG
     */
    static int checkEntry(LoginParam lp, long roomId) {
        RoomDef def = roomDef(roomId);
        if (def == null) {
            return ERR_NO_ROOM;
        }
        if (lp.userLoginType == 1) {
            Account a = account(lp.lastUserName, lp.userPassword);
            if (a == null) {
                return ERR_BAD_ACCOUNT;
            }
            return isMember(a, roomId) ? 0 : ERR_NOT_ROOM_MEMBER;
        }
        if (def.password == null || def.password.isEmpty()) {
            return 0;
        }
        if (lp.roomPassword == null || lp.roomPassword.isEmpty()) {
            return PASSWORD_NEEDED;
        }
        return def.password.equals(lp.roomPassword) ? 0 : PASSWORD_WRONG;
    }

    static Room room(long roomId) {
        Room room = rooms.get(roomId);
        if (room == null) {
            room = new Room();
            rooms.put(roomId, room);
        }
        return room;
    }

    /** 本地用户进入会议室（StartupRoomConfState 成功时） */
    static RoomUserInfo enterLocal(LoginParam lp, long roomId) {
        if (localRoom != null) {
            leave(localRoom, localRoom.localUserId);
        }
        Room room = room(roomId);
        RoomUserInfo user = new RoomUserInfo();
        Account a = lp.userLoginType == 1 ? account(lp.lastUserName, lp.userPassword) : null;
        if (a != null) {
            user.userID = a.userId;
            user.strNickName = a.name;
            user.userRight = 3;
            user.dataState = (byte) (mainSpeaker(room) == null ? 2 : 0);
        } else {
            user.userID = nextGuestId++;
            user.strNickName = lp.lastNickName;
            user.userRight = 2;
        }
        VideoChannel channel = new VideoChannel();
        channel.id = 0;
        channel.name = "摄像头";
        channel.hasVideo = true;
        channel.recvVideo = 1;
        user.vclmgr.addChannel(channel);
        room.localUserId = user.userID;
        room.users.put(user.userID, user);
        localRoom = room;
        return user;
    }

    static RoomUserInfo mainSpeaker(Room room) {
        for (RoomUserInfo u : room.users.values()) {
            if (u.dataState == 2) {
                return u;
            }
        }
        return null;
    }

    static RoomUserInfo user(Room room, long userId) {
        return room == null ? null : room.users.get(userId);
    }

    static void enter(Room room, RoomUserInfo user) {
        room.users.put(user.userID, user);
        if (room.notify != null) {
            room.notify.onUserEnter(user);
        }
    }

    static void leave(Room room, long userId) {
        RoomUserInfo user = room.users.remove(userId);
        if (user == null) {
            return;
        }
        if (userId == room.localUserId) {
            room.localUserId = 0;
            room.notify = null;
            if (localRoom == room) {
                localRoom = null;
            }
            MultiAvmp.getInstance().clear();
        } else if (room.notify != null) {
            room.notify.onUserLeave(userId);
        }
    }

    /** 与本地用户的连接断开 */
    static void dropLocal() {
        Room room = localRoom;
        if (room == null) {
            return;
        }
        MeetingRoomConfStateNotify notify = room.notify;
        leave(room, room.localUserId);
        if (notify != null) {
            notify.onSessionClosed();
        }
    }

    static void audioState(Room room, long userId, byte mediaId, byte state) {
        RoomUserInfo user = user(room, userId);
        if (user == null) {
            return;
        }
        user.audioChannel.id = mediaId;
        user.audioChannel.state = state;
        if (room.notify != null) {
            room.notify.onUserAudioState(userId, mediaId, state);
        }
    }

    /** create: 通道不存在时新建（远端设备），否则忽略 */
    static void videoState(Room room, long userId, byte mediaId, byte state, boolean create) {
        RoomUserInfo user = user(room, userId);
        if (user == null) {
            return;
        }
        VideoChannel channel = user.vclmgr.getChannel(mediaId);
        if (channel == null) {
            if (!create) {
                return;
            }
            channel = new VideoChannel();
            channel.id = mediaId;
            channel.name = "视频" + mediaId;
            channel.hasVideo = true;
            channel.recvVideo = 1;
            user.vclmgr.addChannel(channel);
        }
        channel.state = state;
        if (room.notify != null) {
            room.notify.onUserVideoState(userId, mediaId, state);
        }
    }

    static void writeVideoChannel(Room room, long userId, VideoChannel vc) {
        RoomUserInfo user = user(room, userId);
        if (user == null) {
            return;
        }
        VideoChannel old = user.vclmgr.getChannel(vc.id);
        if (vc.operation == 3) {
            if (old == null) {
                return;
            }
            user.vclmgr.removeChannel(vc.id);
            if (old.state == 2 && room.notify != null) {
                room.notify.onUserVideoState(userId, vc.id, (byte) 0);
            }
        } else if (old == null) {
            user.vclmgr.addChannel(copy(vc, VideoChannel.class));
        } else {
            user.vclmgr.modifyChannel(vc.id, vc);
        }
    }

    static void dataState(Room room, long userId, byte state) {
        RoomUserInfo user = user(room, userId);
        if (user == null) {
            return;
        }
        if (state == 2) {
            RoomUserInfo old = mainSpeaker(room);
            if (old != null && old != user) {
                old.dataState = 0;
                if (room.notify != null) {
                    room.notify.onUserDataState(old.userID, (byte) 0);
                }
            }
        }
        user.dataState = state;
        if (room.notify != null) {
            room.notify.onUserDataState(userId, state);
        }
    }

    static void vncState(Room room, long userId, byte state) {
        RoomUserInfo user = user(room, userId);
        if (user == null) {
            return;
        }
        user.vncState = state;
        if (room.notify != null) {
            room.notify.onUserVNCState(userId, state);
        }
        VncViewMP.getInstance().sharerChanged(userId, state);
    }

    static void mediaShareState(Room room, long userId, byte audioId, byte videoId, byte state) {
        RoomUserInfo user = user(room, userId);
        if (user == null) {
            return;
        }
        user.mediaShareAudioId = audioId;
        user.mediaShareVideoId = videoId;
        user.mediaShareState = state;
        if (room.notify != null) {
            room.notify.onUserMediaShareState(userId, audioId, videoId, state);
        }
    }

    static void enableChat(Room room, boolean enable) {
        room.chatEnabled = enable;
        if (room.notify != null) {
            room.notify.onRoomEnableChat(enable);
        }
    }

    /** 聊天消息发给所有人（dstUserId = 0，发送者除外）或一个用户 */
    static void chat(Room room, long srcUserId, long dstUserId, String text) {
        RoomUserInfo src = user(room, srcUserId);
        RoomUserInfo dst = user(room, dstUserId);
        if (src == null || !room.chatEnabled || (dstUserId != 0 && dst == null)) {
            return;
        }
        for (RoomUserInfo to : new ArrayList<>(room.users.values())) {
            if (to.userID == srcUserId || (dstUserId != 0 && to.userID != dstUserId)) {
                continue;
            }
            ChatMsgInfo msg = new ChatMsgInfo();
            msg.srcUserId = srcUserId;
            msg.dstUserId = dstUserId;
            msg.msg = text.getBytes();
            msg.srcRealUser = new ChatProxyUser();
            msg.srcRealUser.userId = srcUserId;
            msg.srcRealUser.displayName = src.strNickName;
            msg.dstRealUser = new ChatProxyUser();
            msg.dstRealUser.userId = dstUserId;
            msg.dstRealUser.displayName = dst == null ? null : dst.strNickName;
            if (to.userID == room.localUserId) {
                if (room.notify != null) {
                    room.notify.onChatMsg(msg);
                }
            } else {
                List<ChatMsgInfo> list = room.chats.get(to.userID);
                if (list == null) {
                    list = new ArrayList<>();
                    room.chats.put(to.userID, list);
                }
                list.add(msg);
            }
        }
    }

    /** 窗口状态只接受主讲人发送，转发给其他成员 */
    static void wndState(Room room, long srcUserId, RoomWndState state) {
        RoomUserInfo src = user(room, srcUserId);
        if (src == null || src.dataState != 2) {
            return;
        }
        for (RoomUserInfo to : new ArrayList<>(room.users.values())) {
            if (to.userID == srcUserId) {
                continue;
            }
            if (to.userID == room.localUserId) {
                if (room.notify != null) {
                    room.notify.onWndState(copy(state, RoomWndState.class));
                }
            } else {
                room.wnds.put(to.userID, copy(state, RoomWndState.class));
            }
        }
    }
}
