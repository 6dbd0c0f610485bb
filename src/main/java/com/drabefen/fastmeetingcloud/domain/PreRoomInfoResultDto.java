/*
 * Query result pairing a result code with room info; both fields have getters only.
 */
package com.drabefen.fastmeetingcloud.domain;

/**
 * 会议室信息查询结果，resCode 为 20401 时会议室不存在
 */
public class PreRoomInfoResultDto {
    private int resCode;
    private PreRoomInfo roomInfo;

    public int getResCode() {
        return resCode;
    }

    public PreRoomInfo getRoomInfo() {
        return roomInfo;
    }
}
