/*
 * Builds the meeting room list for a private-server account from the rooms held by
 * ConfDataContainer, stores it in both RoomListManager and MyRoomListManager, then delivers it to
 * the caller on the main thread.
 */
package com.drabefen.fastmeetingcloud.model.roomlistload;

import android.os.Handler;
import android.os.Looper;

import com.drabefen.fastmeetingcloud.domain.MeetingRoomInfo;
import com.drabefen.fastmeetingcloud.domain.MyRoomListManager;
import com.drabefen.fastmeetingcloud.domain.RoomListManager;
import com.drabefen.fastmeetingcloud.util.LogUtil;
import com.drabefen.nativeapi.adaptor.RoomInfo;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * 私有服务器账号登录后加载该账号的会议室列表
 */
public class PrivateRoomListLoad {
    private static final String TAG = "PrivateRoomListLoad";

    public interface OnRoomListCallback {
        void onRoomList(List<MeetingRoomInfo> list);

        void onRoomListFail(int errCode);
    }

    public void requestRoomList(final OnRoomListCallback callback) {
        // The rooms are read on the calling thread; only the callback is moved to the main thread.
        RoomInfo[] rooms = ConfDataContainer.getInstance().getRoomList();
        final List<MeetingRoomInfo> list = new ArrayList<>();
        for (RoomInfo room : rooms) {
            list.add(new MeetingRoomInfo(room.roomID, room.roomName, room.roomNodeId));
        }
        LogUtil.i(TAG, "requestRoomList size=" + list.size());
        RoomListManager.setRoomList(list);
        MyRoomListManager.setRoomList(list);

        // Both managers are updated before the post, so they already hold the same list object the
        // callback receives.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRoomList(list);
            }
        });
    }
}
