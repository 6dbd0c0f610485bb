/*
 * Outgoing-call screen: onCreate reads the room, callee and caller details from the intent, plays
 * the default ringtone and at once sends messageType "1" to the call-message endpoint. Other
 * classes reach the live screen through the static callingActivity to stop the ringtone, show a
 * busy toast or call getInRoom. getInRoom closes the screen and opens StartTheMiddleTierActivity
 * with the caller's credentials. Cancelling frees the room and, after a confirmed success, sends
 * messageType "5" and closes.
 */
package com.zenranex.hsttest;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drabefen.fastmeetingcloud.ui.StartTheMiddleTierActivity;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zenranex.hsttest.utils.HttpUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CallingActivity extends AppCompatActivity implements View.OnClickListener {

    private String callingId;
    private TextView calling_cancel;
    public static CallingActivity callingActivity;
    /**
     * Static so the ringtone can be stopped from outside; each onCreate replaces it with a new
     * player.
     */
    public static MediaPlayer mp;

    private TextView calling_name;

    private String calliingName;
    private String calledId;
    private String calledName;
    private String roomid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calling);
        Log.d("-------第一次进入会议室----",Contants.stats);
        callingActivity = this;
        mp = new MediaPlayer();
        calling_name = findViewById(R.id.calling_name);
        calling_cancel = findViewById(R.id.calling_cancel);
        calling_cancel.setOnClickListener(this);

        roomid = getIntent().getStringExtra("roomid");
        calledName = getIntent().getStringExtra("calledName");
        calledId = getIntent().getStringExtra("calledId");
        calliingName =getIntent().getStringExtra("calliingName");
        callingId = getIntent().getStringExtra("callingId");


        calling_name.setText(calledName);
        Log.d("-----主叫会议室---",roomid);

        initTinkle();
        // An empty shared status becomes "1" while the call is being placed; cancelling resets it
        // to empty.
        if (MainActivity.stuats.equals("")) {
            MainActivity.stuats = "1";
        }


        Log.d("---------主叫会议室忙", "进入会议室,主叫：" + MainActivity.stuats);
        // Sent last in onCreate, after the ringtone starts, so the callee is notified as soon as
        // this screen opens.
        getCallingMessage(calliingName, calledId, roomid, "1");
    }

    private void initTinkle() {
        try {
            // Ringtone failures are printed and ignored, so the call goes on without sound.
            mp.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALL));
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void initStop() {
        mp.stop();
    }

    public void initToast() {
        Toast.makeText(CallingActivity.this, "被叫正在通话中", Toast.LENGTH_SHORT).show();
    }

    /**
     * Stops the ringtone and finishes before starting the meeting activity; finish only schedules
     * teardown, so the intent below is still sent.
     */
    public void getInRoom() {

        mp.stop();
        finish();
        //这里直接进会议室
        Intent intent1 = new Intent(CallingActivity.this, StartTheMiddleTierActivity.class);
        intent1.setAction("intent_account_password_roomid");
        Bundle bundle = new Bundle();
        // Joins as callingUserName, whereas the callee side joins as calledUserName; password,
        // server address and port are shared.
        bundle.putString("userName", Contants.callingUserName);
        bundle.putString("userPwd", Contants.userPwd);
        bundle.putString("roomId", roomid);
        bundle.putString("svrAddress", Contants.Address);
        bundle.putString("svrPort", Contants.Port);
        intent1.putExtras(bundle);
        startActivity(intent1);

    }

    public void getCallingMessage(String callingName, String calledId, String meetingRoomURL, String messageType) {
        HttpUtils httpUtils = new HttpUtils();
        //创建对象，携带参数
        HashMap<String, String> params = new HashMap<>();
        // callingID comes from the field set in onCreate; the other values come from the
        // arguments.
        params.put("callingID", callingId);
        params.put("callingName", callingName);
        params.put("calledID", calledId);
        params.put("meetingRoomURL", meetingRoomURL);
        params.put("messageType", messageType);

        Log.d("-----通知被叫1---", Contants.CALLING_MESSAGE + "callingID=" + this.calledId + "&callingName=" + callingName + "&calledID=" + calledId + "&meetingRoomURL=" + meetingRoomURL + "&messageType=" + messageType);
        httpUtils.dopost(Contants.CALLING_MESSAGE, params, new HttpUtils.BaseCallBack() {

            @Override
            public void onSuccess(Response response, String result) throws JSONException {
                Log.d("-----通知被叫---", result);
                try {
                    // A malformed reply is caught below and only printed.
                    JSONObject jsonObject = new JSONObject(result);

                    String read = jsonObject.optString("service_flag");
                    //read  Y  N
                    if (read.equals("Y")) {
                        // Unlike the callee screen, this tests the messageType that was sent,
                        // captured from the argument, and only when service_flag is "Y". Only a
                        // request sent with "10" and answered with "Y" sets Contants.stats to "1"
                        // and closes the screen; an "N" or any other flag does nothing.
                        if (messageType.equals("10")) {
                            Contants.stats = "1";
                            Toast.makeText(CallingActivity.this, "被叫正在通话中1", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else if (read.equals("N")) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(Request request, IOException e) {

            }

            @Override
            public void onError(Response response, int code) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calling_cancel:
                mp.stop();
                // The shared status is cleared at once, before the room-free request returns.
                MainActivity.stuats = "";
                Log.d("------111111111", "被叫：[" + MainActivity.stuats + "]");
                freeRoom(roomid);

                break;
            default:
                break;
        }
    }

    private void freeRoom(String roomid) {
        HttpUtils httpUtils = new HttpUtils();
        //创建对象，携带参数
        HashMap<String, String> params = new HashMap<>();
        params.put("roomID", roomid);

        Log.d("------释放资源1----", Contants.FREE_ROOM + "roomID=" + roomid);
        httpUtils.dopost(Contants.FREE_ROOM, params, new HttpUtils.BaseCallBack() {

            @Override
            public void onSuccess(Response response, String result) throws JSONException {
                Log.d("------释放资源----", result);
                JSONObject jsonObject = new JSONObject(result);
                String message = jsonObject.optString("service_message");
                // Only this exact service_message text counts as success; other replies, network
                // failures and HTTP errors leave the screen open with the ringtone stopped.
                if (message.equals("数据请求成功")) {
                    Toast.makeText(CallingActivity.this, "释放成功，退出会议室", Toast.LENGTH_SHORT).show();
                    // Sends messageType "5", which this screen's own callback does not act on, and
                    // then closes.
                    getCallingMessage(calliingName, calledId, roomid, "5");

                    mp.stop();
                    finish();
                }

            }

            @Override
            public void onFail(Request request, IOException e) {

            }

            @Override
            public void onError(Response response, int code) {

            }
        });
    }


}
