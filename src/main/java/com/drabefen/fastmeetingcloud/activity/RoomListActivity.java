/*
 * Lists the meeting rooms held by MyRoomListManager as "name (id)" rows. On a tap, it starts
 * LoadingActivity with the room-list action, the room id and the room's node id.
 */
package com.drabefen.fastmeetingcloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.domain.MeetingRoomInfo;
import com.drabefen.fastmeetingcloud.domain.MyRoomListManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号登录后的会议室列表，选中一项后由LoadingActivity进入该会议室
 */
public class RoomListActivity extends AppCompatActivity {

    private List<MeetingRoomInfo> roomList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_list);

        // PrivateRoomListLoad已把当前账号的会议室存入缓存
        roomList = MyRoomListManager.getRoomList();
        List<String> roomNames = new ArrayList<>();
        for (MeetingRoomInfo info : roomList) {
            // Labels are built in the same order as roomList, so a row position is also an index
            // into roomList.
            roomNames.add(info.getRoomName() + " (" + info.getRoomId() + ")");
        }

        ListView roomListView = findViewById(R.id.lv_room_list);
        // With no rooms, the list stays empty and this view is shown instead.
        roomListView.setEmptyView(findViewById(R.id.tv_room_list_empty));
        roomListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, roomNames));
        roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                enterRoom(roomList.get(position));
            }
        });
    }

    private void enterRoom(MeetingRoomInfo info) {
        Intent intent = new Intent(this, LoadingActivity.class);
        intent.setAction("INTENT_ACTION_ROOM_LIST");
        intent.putExtra("roomId", info.getRoomId());
        intent.putExtra("roomNodeId", info.getRoomNodeId());
        // Started without asking for a result, so any error from LoadingActivity does not come
        // back to this screen.
        startActivity(intent);
        overridePendingTransition(R.anim.activity_translate6, R.anim.activity_translate5);
    }
}
