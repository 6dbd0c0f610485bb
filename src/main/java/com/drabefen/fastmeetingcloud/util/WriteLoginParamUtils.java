/*
 * Reads and updates LoginParam values in two places: the copy behind ConfConfig.readLoginParam and
 * writeLoginParam, and an in-memory cache in ConfDataContainer. The meeting methods read
 * ConfConfig's copy, change fields and write it back, while the server address and port setters
 * change only the cache. shouldLocalUserRequestMainSpeaker reads the two flags that the save
 * methods here set.
 */
package com.drabefen.fastmeetingcloud.util;

import android.support.annotation.NonNull;

import com.drabefen.manager.model.user.BaseUser;
import com.drabefen.nativeapi.adaptor.LoginParam;
import com.drabefen.nativeapi.adaptor.NetworkParam;
import com.drabefen.nativeapi.adaptor.RoomInfo;
import com.drabefen.nativeapi.adaptor.RoomUserInfo;
import com.drabefen.nativeapi.interfaces.ConfConfig;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;

/**
 * LoginParams读写工具类
 *
 */
public class WriteLoginParamUtils {

    private static final String TAG = "WriteLoginParamUtils";

    /**
     * 保存会议号
     *
     * @param userInfo    本地用户信息
     * @param roomInfo 所要加入的房间信息
     */
    public static void saveMeetingParam(RoomUserInfo userInfo, RoomInfo roomInfo) {
        // A null roomInfo or userInfo leaves those fields as they were read, but the param is
        // still written back. The main-speaker flag becomes true only when dataState is 2.
        LoginParam loginParam = ConfConfig.getInstance().readLoginParam();
        if (roomInfo != null) {
            loginParam.loginRoomID = roomInfo.roomID;
            loginParam.lastLoginRoomName = roomInfo.roomName;
        }
        if (userInfo != null) {
            loginParam.mainSpeakerWhenException = userInfo.dataState == 2;
        }

        writeParam(loginParam);
    }

    public static void saveMeetingAndLocalUserInfo(@NonNull BaseUser user,
                                                   long loginRoomID,
                                                   String lastLoginRoomName) {
        LoginParam loginParam = ConfConfig.getInstance().readLoginParam();
        loginParam.loginRoomID = loginRoomID;
        loginParam.lastLoginRoomName = lastLoginRoomName;
        loginParam.mainSpeakerWhenException = user.isMainSpeakerDone();
        writeParam(loginParam);

        // Only lastLoginRoomName is copied into the cache. The cached room ID and main-speaker
        // flag are left as they were.
        LoginParam cacheParam = ConfDataContainer.getInstance().getLoginInfoFromCache();
        cacheParam.lastLoginRoomName = lastLoginRoomName;
        ConfDataContainer.getInstance().setLoginInfoToCache(cacheParam);
    }

    public static boolean shouldLocalUserRequestMainSpeaker() {
        LoginParam loginParam = ConfConfig.getInstance().readLoginParam();
        // This reads ConfConfig's copy, not the ConfDataContainer cache.
        return loginParam.exitNormalOnMeetingRoom
                && loginParam.mainSpeakerWhenException;
    }

    /**
     * 设置是否正常退出会议，保存到内存和本地
     * 内存中没有时从本地读取
     *
     * @param isNormal 是否正常退出
     */
    public static void setNormalExitToCacheAndLocal(boolean isNormal) {
        LogUtil.i(TAG, "isNormalExit() isNormal=" + isNormal);
        LoginParam param = ConfDataContainer.getInstance().getLoginInfoFromCache();
        // The cache is preferred, and ConfConfig's copy is used only when the cache returns null.
        // If both are null, nothing is saved.
        if (param == null) {
            param = ConfConfig.getInstance().readLoginParam();
        }
        if (param != null) {
            param.exitNormalOnMeetingRoom = isNormal;
            // 先保存在cache中
            ConfDataContainer.getInstance().setLoginInfoToCache(param);
            // 保存在本地
            ConfDataContainer.getInstance().saveLoginParamFromCache();
        }
    }

    /**
     * 设置服务端端口
     *
     * @param portValue 端口号
     */
    public static void setServerPort(long portValue) {
        // Only the cached NetworkParam changes. Nothing here writes it through ConfConfig.
        NetworkParam networkParam = ConfDataContainer.getInstance().getLoginNetworkParamFromCache();
        networkParam.serverPort = portValue;
        networkParam.setServerPort = true;
        ConfDataContainer.getInstance().setLoginNetworkParamToCache(networkParam);
    }

    /**
     * 设置服务器地址到缓存
     *
     * @param serverAddress 配置的域名和IP
     */
    public static void setServerAddress(String serverAddress) {
        // serverAddress is stored as lastServerAddr, and setServerAddr marks that an address was
        // set. This updates the cache only.
        LoginParam cacheParam = ConfDataContainer.getInstance().getLoginInfoFromCache();
        cacheParam.setServerAddr = true;
        cacheParam.lastServerAddr = serverAddress;
        ConfDataContainer.getInstance().setLoginInfoToCache(cacheParam);
    }

    /**
     * The meeting-save methods write through here, while setNormalExitToCacheAndLocal saves
     * through the cache instead.
     */
    private static void writeParam(LoginParam loginParam) {
        ConfConfig.getInstance().writeLoginParam(loginParam);
    }

}
