package com.drabefen.fastmeetingcloud.domain;

public class RoomListManager {

    public static void clearAll() {
    }
}
