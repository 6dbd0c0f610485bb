/*
 * Callbacks fired while in a room: user join and leave, per-channel audio and video state,
 * presenter, screen share and media share state, window layout, chat and chat permissions, and
 * disconnection.
 */
package com.drabefen.nativeapi.interfaces;

import com.drabefen.nativeapi.adaptor.ChatMsgInfo;
import com.drabefen.nativeapi.adaptor.RoomUserInfo;
import com.drabefen.nativeapi.adaptor.RoomWndState;

/**
 * 会议室状态通知；回调前 UserManager 中的 RoomUserInfo 已经更新
 */
public interface MeetingRoomConfStateNotify {
    void onUserEnter(RoomUserInfo user);

    void onUserLeave(long userId);

    /**
     * mediaId picks which of the user's audio channels changed, and state is its new value.
     */
    void onUserAudioState(long userId, byte mediaId, byte state);

    void onUserVideoState(long userId, byte mediaId, byte state);

    /**
     * @param state 主讲状态，2 = 完成
     */
    void onUserDataState(long userId, byte state);

    /**
     * The user's RoomUserInfo already holds the new vncState when this runs.
     */
    void onUserVNCState(long userId, byte state);

    /**
     * @param state 0 无，2 完成，3 暂停
     */
    void onUserMediaShareState(long userId, byte audioId, byte videoId, byte state);

    /**
     * dataType in the delivered blocks matches DataType ordinals.
     */
    void onWndState(RoomWndState state);

    void onChatMsg(ChatMsgInfo msg);

    void onRoomEnableChat(boolean enable);

    void onRoomEnableP2PChat(boolean enable);

    void onRoomEnablePubChat(boolean enable);

    void onUserEnableChat(long userId, boolean enable);

    /**
     * 与会议室的连接断开
     */
    void onSessionClosed();
}
