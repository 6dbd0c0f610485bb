/*
 * Holds a room id and name, with no accessors or constructor that set them.
 */
package com.drabefen.fastmeetingcloud.domain;

/**
 * 进入会议前从云端查到的会议室信息
 */
public class PreRoomInfo {
    private long roomId;
    private String roomName;
}
