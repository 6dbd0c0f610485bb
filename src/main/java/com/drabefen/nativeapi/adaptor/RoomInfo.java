package com.drabefen.nativeapi.adaptor;

/**
 * Identifies a room by numeric id, name and node id string.
 */
public class RoomInfo {
    public long roomID;
    public String roomName;
    public String roomNodeId;
}
