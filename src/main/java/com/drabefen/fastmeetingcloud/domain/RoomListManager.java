/*
 * Static cache of all rooms. setRoomList stores a copy under the class lock, and clearAll swaps in
 * a new empty list.
 */
package com.drabefen.fastmeetingcloud.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部会议室列表的缓存
 */
public class RoomListManager {
    private static List<MeetingRoomInfo> roomList = new ArrayList<>();

    public static synchronized void clearAll() {
        roomList = new ArrayList<>();
    }

    public static synchronized void setRoomList(List<MeetingRoomInfo> list) {
        roomList = new ArrayList<>(list);
    }
}
