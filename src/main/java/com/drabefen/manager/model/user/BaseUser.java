/*
 * Wraps one RoomUserInfo and answers permission and state questions by comparing its fields with
 * State values and the right constants. Every answer reads the current info, so after setUserInfo
 * all answers reflect the new state without a new object.
 */
package com.drabefen.manager.model.user;

import com.drabefen.nativeapi.adaptor.RoomUserInfo;
import com.drabefen.nativeapi.adaptor.State;
import com.drabefen.nativeapi.adaptor.VideoChannel;
import com.drabefen.nativeapi.adaptor.VideoChannelManager;
import com.drabefen.nativeapi.interfaces.UserManager;

import java.util.List;

/**
 * 会议室用户，读取底层 RoomUserInfo 的状态。同一用户在会议期间只有一个 BaseUser 实例
 */
public class BaseUser {
    /**
     * Values compared against userInfo.userRight.
     */
    private static final byte RIGHT_LISTENER = 1;
    private static final byte RIGHT_ATTENDER = 2;
    private static final byte RIGHT_CHAIR = 3;

    /**
     * Replaced only through setUserInfo; the getters assume it is non-null.
     */
    private RoomUserInfo userInfo;

    public BaseUser(RoomUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * 底层用户信息更新后替换
     */
    public void setUserInfo(RoomUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public long getUserID() {
        return userInfo.userID;
    }

    public String getNickName() {
        return userInfo.strNickName;
    }

    public boolean isLocalUser() {
        RoomUserInfo localUser = UserManager.getInstance().getLocalUser();
        // Compared by userID, so it still holds after either info object is replaced.
        return localUser != null && localUser.userID == userInfo.userID;
    }

    /**
     * 听众没有发言权限
     */
    public boolean checkAudioPermission() {
        // Any right other than RIGHT_LISTENER passes, including values outside the three
        // constants.
        return userInfo.userRight != RIGHT_LISTENER;
    }

    /**
     * 主席或主讲人可以控制其他用户
     */
    public boolean checkControlRemotePermission() {
        // True for the chair whatever the data state, and for anyone whose data state is done.
        return userInfo.userRight == RIGHT_CHAIR || isMainSpeakerDone();
    }

    public boolean isAttender() {
        return userInfo.userRight == RIGHT_ATTENDER;
    }

    public boolean isListener() {
        return userInfo.userRight == RIGHT_LISTENER;
    }

    public boolean isSpeechNone() {
        return userInfo.audioChannel.state == State.State_None.getValue();
    }

    public boolean isSpeechDone() {
        return userInfo.audioChannel.state == State.State_Done.getValue();
    }

    public boolean isMainSpeakerDone() {
        return userInfo.dataState == State.State_Done.getValue();
    }

    public VideoChannelManager getVideoManager() {
        return userInfo.vclmgr;
    }

    public List<VideoChannel> getVideoChannelList() {
        // The getters that use vclmgr assume it is set in the current info.
        return userInfo.vclmgr.getChannelList();
    }

    public boolean isVideoChannelDone(byte mediaId) {
        return userInfo.vclmgr.getChannelState(mediaId) == State.State_Done.getValue();
    }

    public boolean isMediaShareDone() {
        return userInfo.mediaShareState == 2;
    }

    public boolean isMediaSharePause() {
        return userInfo.mediaShareState == 3;
    }

    public boolean isVncDone() {
        return userInfo.vncState == State.State_Done.getValue();
    }

    public boolean isVncNone() {
        return userInfo.vncState == State.State_None.getValue();
    }

    public byte getVncAudioId() {
        return userInfo.vncAudioId;
    }

    public boolean isVirtualShareScreen() {
        // Virtual users are left out of getOnlineUserNumber.
        return userInfo.virtualUser;
    }
}
