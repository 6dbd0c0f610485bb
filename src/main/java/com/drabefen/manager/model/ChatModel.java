/*
 * Keeps the room's chat history, relays room chat callbacks to one registered listener and sends
 * the local user's messages through the conference state object. Incoming and outgoing messages
 * are appended to the same history, which getCacheChatMsg copies out. Every permission callback
 * ends in the same notification, which reaches the listener on the main thread, while incoming
 * messages reach it on the delivering thread. releaseObj clears the listener and the history and
 * drops the instance.
 */
package com.drabefen.manager.model;

import android.os.Handler;
import android.os.Looper;

import com.drabefen.manager.model.user.BaseUser;
import com.drabefen.manager.util.LogUtil;
import com.drabefen.manager.util.ScreenUtil;
import com.drabefen.nativeapi.adaptor.ChatMsgInfo;
import com.drabefen.nativeapi.adaptor.ChatProxyUser;
import com.drabefen.nativeapi.interfaces.MeetingRoomConfState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatModel {
    private static final String TAG = "ChatModel";

    /**
     * Created lazily by getInstance; releaseObj empties it and drops it.
     */
    private static ChatModel instance;

    /**
     * userid = 0 的情况，接收消息的对象为所有人
     */
    public static final Long USER_ID_SEND_MSG_TO_ALL = 0L;

    // Messages arrive on whatever thread delivers them, so the history is a synchronized list.
    private List<ChatMsgInfo> cacheChatMsg = Collections.synchronizedList(new ArrayList<ChatMsgInfo>());

    /**
     * Single listener; setting a new one replaces the old, and null stops all callbacks.
     */
    private OnChatMsgListener msgListener;

    /**
     * Must be set before sendChatMessage is called, since that method uses it without a null
     * check.
     */
    private MeetingRoomConfState meetingRoomConfState;

    private ChatModel() {}

    public static ChatModel getInstance() {
        if (null == instance) {
            instance = new ChatModel();
        }

        return instance;
    }

    public void setMeetingRoomConfState(MeetingRoomConfState meetingRoomConfState) {
        this.meetingRoomConfState = meetingRoomConfState;
    }

    /**
     * 是否是本地用户发的消息
     */
    public boolean isMsgFromLocalUser(ChatMsgInfo msgInfo) {
        BaseUser srcUser = UserModel.getInstance().getUserById(msgInfo.srcUserId);
        // Also false when the sender id is not known to UserModel.
        return null != srcUser && srcUser.isLocalUser();
    }

    /**
     * 该消息是否是发给所有人
     */
    public boolean isMsgToAllUsers(ChatMsgInfo msgInfo) {
        return msgInfo.dstUserId == USER_ID_SEND_MSG_TO_ALL;
    }

    // ###################################################
    // ------------------ RoomNotify Callback ------------
    // ###################################################

    public void onRoomEnableChat(boolean enableChat) {
        // The permission callbacks ignore their flag values and only signal that something
        // changed, so the listener must read the current permissions itself.
        LogUtil.i(TAG, "onRoomEnableChat called, enableChat = " + enableChat);
        notifyChatPermissionChanged();
    }

    public void onRoomEnableP2PChat(boolean enableP2PChat) {
        LogUtil.i(TAG, "onRoomEnableP2PChat called, enableP2PChat = " + enableP2PChat);
        notifyChatPermissionChanged();
    }

    public void onRoomEnablePubChat(boolean enablePubChat) {
        LogUtil.i(TAG, "onRoomEnablePubChat called, enablePubChat = " + enablePubChat);
        notifyChatPermissionChanged();
    }

    public void onUserEnableChat(long userId, boolean enableChat) {
        // The user id and flag are unused; a change for any user triggers the same notification.
        notifyChatPermissionChanged();
    }

    /**
     * The listener is always called on the main thread and is posted when the caller is on another
     * thread. The posted runnable reads msgListener when it runs, not when it is posted, and does
     * nothing when it has been cleared by then.
     */
    private void notifyChatPermissionChanged() {
        if (null != msgListener) {
            if (ScreenUtil.isMainThread()) {
                msgListener.onChatPermissionChanged();
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != msgListener) {
                            msgListener.onChatPermissionChanged();
                        }
                    }
                });
            }
        }
    }

    public void onChatMsg(ChatMsgInfo chatMsgInfo) {
        // Stored before the listener runs, so a listener that reads getCacheChatMsg already sees
        // this message.
        cacheChatMsg.add(chatMsgInfo);

        if (null != msgListener) {
            // Unlike permission changes, this is called on the thread that delivered the message
            // and is not posted to the main thread.
            msgListener.onChatMessage(chatMsgInfo);
        }
    }

    // ###################################################
    // ------------------ RoomNotify Callback -------------
    // ###################################################

    public ChatMsgInfo sendChatMessage(long dstUserId, String msg) {
        ChatMsgInfo chatMsgInfo = new ChatMsgInfo();
        // The sender is the local user. The text is stored as default-charset bytes of msg and
        // decoded back with the same charset when it is passed to the conference state.
        chatMsgInfo.srcUserId = UserModel.getInstance().getLocalUser().getUserID();
        chatMsgInfo.dstUserId = dstUserId;
        chatMsgInfo.msg = msg.getBytes();

        ChatProxyUser srcProxyUser = new ChatProxyUser();
        srcProxyUser.userId = UserModel.getInstance().getLocalUser().getUserID();
        srcProxyUser.displayName = UserModel.getInstance().getLocalUser().getNickName();

        ChatProxyUser dstProxyUser = new ChatProxyUser();
        dstProxyUser.userId = dstUserId;
        // A message to everyone carries no destination name; for a user id not found in UserModel,
        // the name is left unset.
        if (dstUserId == USER_ID_SEND_MSG_TO_ALL) {
            dstProxyUser.displayName = null;
        } else {
            BaseUser destUser = UserModel.getInstance().getUserById(dstUserId);
            if (null != destUser) {
                dstProxyUser.displayName = destUser.getNickName();
            }
        }

        chatMsgInfo.srcRealUser = srcProxyUser;
        chatMsgInfo.dstRealUser = dstProxyUser;

        // Outgoing messages are cached here, alongside received ones from onChatMsg, and the same
        // object is returned to the caller.
        cacheChatMsg.add(chatMsgInfo);

        // Precondition: setMeetingRoomConfState has been called, because meetingRoomConfState is
        // not null-checked here.
        meetingRoomConfState.chatMsg(chatMsgInfo.srcUserId, chatMsgInfo.dstUserId, new String(chatMsgInfo.msg));
        return chatMsgInfo;
    }

    /**
     * 获取缓存的历史聊天记录
     */
    public ArrayList<ChatMsgInfo> getCacheChatMsg() {
        // Returns a new list on every call, so callers can sort or change it without touching the
        // history, and later messages don't appear in it.
        ArrayList<ChatMsgInfo> chatMsgInfos = new ArrayList<>();
        chatMsgInfos.addAll(cacheChatMsg);

        return chatMsgInfos;
    }

    /**
     * 聊天消息及状态监听
     */
    public interface OnChatMsgListener {

        /**
         * 聊天权限发生变化
         */
        void onChatPermissionChanged();

        /**
         * 接收聊天消息
         */
        void onChatMessage(ChatMsgInfo chatMsgInfo);
    }

    /**
     * 设置聊天消息监听
     */
    public void setOnChatMstListener(OnChatMsgListener msgListener) {
        this.msgListener = msgListener;
    }

    static void releaseObj() {
        if (null != instance) {
            // Clears the old instance's listener and history, so code still holding that instance
            // gets no more callbacks. meetingRoomConfState is left as it is.
            instance.msgListener = null;
            instance.cacheChatMsg.clear();
            instance = null;
        }
    }
}
