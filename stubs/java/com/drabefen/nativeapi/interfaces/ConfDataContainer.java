// Stand-in for the native media engine's JNI class ConfDataContainer (in-memory parameter cache of
// the engine, and the room list / current room the meeting server gives).
package com.drabefen.nativeapi.interfaces;

import com.drabefen.nativeapi.adaptor.AudioParam;
import com.drabefen.nativeapi.adaptor.LoginParam;
import com.drabefen.nativeapi.adaptor.NetworkParam;
import com.drabefen.nativeapi.adaptor.RoomInfo;
import com.drabefen.nativeapi.adaptor.VideoParam;

public class ConfDataContainer {
    private static ConfDataContainer instance = new ConfDataContainer();

    private LoginParam loginParam = new LoginParam();
    private NetworkParam networkParam = new NetworkParam();
    private RoomInfo currentRoomInfo;
    private RoomInfo[] roomList = new RoomInfo[0];

    public static ConfDataContainer getInstance() {
        return instance;
    }

    /**
     * @param configPath config.xml 的路径
     * @param dataDir    保存登录参数的目录
     */
    public void init(String libPath, String configPath, String dataDir, String reserved) {
        MeetingServer.reset();
        ConfConfig.getInstance().load(configPath, dataDir);
        loginParam = ConfConfig.getInstance().readLoginParam();
        networkParam = ConfConfig.getInstance().readNetworkParam();
        currentRoomInfo = null;
        roomList = new RoomInfo[0];
    }

    public void applyAudioParam(AudioParam param) {
    }

    public void applyVideoParam(VideoParam param) {
        ConfConfig.getInstance().setVideoParam(param);
    }

    public LoginParam getLoginInfoFromCache() {
        return MeetingServer.copy(loginParam, LoginParam.class);
    }

    public void setLoginInfoToCache(LoginParam param) {
        if (param != null) {
            loginParam = MeetingServer.copy(param, LoginParam.class);
        }
    }

    public void saveLoginParamFromCache() {
        ConfConfig.getInstance().save(loginParam, networkParam);
    }

    public NetworkParam getLoginNetworkParamFromCache() {
        return MeetingServer.copy(networkParam, NetworkParam.class);
    }

    public void setLoginNetworkParamToCache(NetworkParam param) {
        if (param != null) {
            networkParam = MeetingServer.copy(param, NetworkParam.class);
        }
    }

    public boolean setCurrentRoomInfo(RoomInfo roomInfo) {
        currentRoomInfo = MeetingServer.copy(roomInfo, RoomInfo.class);
        return true;
    }

    public boolean setCurrentRoomInfoByRoomID(long roomId, String roomNodeId) {
        RoomInfo roomInfo = new RoomInfo();
        roomInfo.roomID = roomId;
        roomInfo.roomNodeId = roomNodeId;
        for (RoomInfo info : roomList) {
            if (info.roomID == roomId) {
                roomInfo.roomName = info.roomName;
            }
        }
        return setCurrentRoomInfo(roomInfo);
    }

    public RoomInfo getCurrentRoomInfo() {
        return MeetingServer.copy(currentRoomInfo, RoomInfo.class);
    }

    /** 账号登录成功后该账号的会议室列表 */
    public RoomInfo[] getRoomList() {
        RoomInfo[] list = new RoomInfo[roomList.length];
        for (int i = 0; i < list.length; i++) {
            list[i] = MeetingServer.copy(roomList[i], RoomInfo.class);
        }
        return list;
    }

    void setRoomList(RoomInfo[] list) {
        roomList = list;
    }
}
