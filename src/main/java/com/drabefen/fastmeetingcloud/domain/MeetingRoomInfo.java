/*
 * Immutable room entry holding a numeric id, a display name and a node id string, all fixed at
 * construction.
 */
package com.drabefen.fastmeetingcloud.domain;

/**
 * 会议室列表中的一项
 */
public class MeetingRoomInfo {
    private long roomId;
    private String roomName;
    private String roomNodeId;

    public MeetingRoomInfo(long roomId, String roomName, String roomNodeId) {
        this.roomId = roomId;
        this.roomName = roomName;
        this.roomNodeId = roomNodeId;
    }

    public long getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getRoomNodeId() {
        return roomNodeId;
    }
}
