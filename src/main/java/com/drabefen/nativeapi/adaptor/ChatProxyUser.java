package com.drabefen.nativeapi.adaptor;

/**
 * Pairs a user id with a display name for ChatMsgInfo senders and receivers.
 */
public class ChatProxyUser {
    public long userId;
    public String displayName;
}
