/*
 * Carries one chat message: sender and receiver ids, raw message bytes and real-user details.
 */
package com.drabefen.nativeapi.adaptor;

/**
 * 聊天消息，dstUserId = 0 表示发给所有人
 */
public class ChatMsgInfo {
    public long srcUserId;
    public long dstUserId;
    public byte[] msg;
    public ChatProxyUser srcRealUser;
    public ChatProxyUser dstRealUser;
}
