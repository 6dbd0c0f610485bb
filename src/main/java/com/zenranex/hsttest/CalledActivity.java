/*
 * Incoming-call screen: onCreate reads the room and caller ids from the intent extras and plays
 * the default ringtone. Accepting stops the ringtone, closes the screen, sends messageType "100"
 * to the call-message endpoint and opens StartTheMiddleTierActivity for the room. Declining frees
 * the room over HTTP and, once the server reports success, sends messageType "2" and closes. The
 * static calledActivity and mp fields let other classes reach the current screen and stop its
 * ringtone through initStop.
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

public class CalledActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView calling;

    private TextView called;
    /**
     * Overwritten by each onCreate, so it refers to the most recently created instance.
     */
    public static CalledActivity calledActivity;
    public static MediaPlayer mp;

    private TextView calling_name;

    /**
     * Read from the "calliingName" extra, while the displayed caller name comes from the separate
     * "callingName" extra.
     */
    private String calliingName;
    private String callingId;
    private String calledName;
    private String calledId;
    private String roomid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_called);
        calledActivity = this;
        mp = new MediaPlayer();
        calling_name = findViewById(R.id.calling_name);
        calling = findViewById(R.id.calling);
        called = findViewById(R.id.called);

        calling.setOnClickListener(this);
        called.setOnClickListener(this);

        roomid = getIntent().getStringExtra("roomid");
        calledId = getIntent().getStringExtra("calledId");
        calliingName =getIntent().getStringExtra("calliingName");
        callingId = getIntent().getStringExtra("callingId");

        calling_name.setText(getIntent().getStringExtra("callingName"));
        Log.d("------被叫会议室----",roomid);

        initTinkle();
        // An empty shared status becomes "1" while this screen is up; declining sets it back to
        // empty.
        if (MainActivity.stuats.equals("")) {
            MainActivity.stuats = "1";
        }


    }

    private void initTinkle() {
        try {
            // Any failure while loading or starting the ringtone is only printed, so the screen
            // still works without sound.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calling:

                // The screen is finished before the request is sent and the meeting activity is
                // launched; finish only schedules teardown, so the rest of this case still runs.
                mp.stop();
                finish();
                getCallingMessage(calliingName, calledId, roomid, "100");
                //进入会议室
                Intent intent1 = new Intent(CalledActivity.this, StartTheMiddleTierActivity.class);
                intent1.setAction("intent_account_password_roomid");
                Bundle bundle = new Bundle();
                // Credentials and the server address come from the static Contants fields; roomid
                // is the only value taken from the intent.
                bundle.putString("userName", Contants.calledUserName);
                bundle.putString("userPwd", Contants.userPwd);
                bundle.putString("roomId", roomid);
                bundle.putString("svrAddress", Contants.Address);
                bundle.putString("svrPort", Contants.Port);
                intent1.putExtras(bundle);
                startActivity(intent1);
                // roomid is parsed as a long only for this log line; a non-numeric id throws here,
                // after the meeting activity has already been started.
                Log.d("-----进会议室---", Contants.Address + "::::" + Contants.Port + ":::::" + Long.parseLong(roomid));

                break;
            case R.id.called:
                mp.stop();
                // The shared status is cleared at once, before the room-free request returns.
                MainActivity.stuats = "";
                Log.d("------222", "被叫：[" + MainActivity.stuats + "]");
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
                // A malformed reply throws JSONException out of onSuccess to the HttpUtils caller.
                JSONObject jsonObject = new JSONObject(result);
                String message = jsonObject.optString("service_message");
                // Success is recognised only by this exact service_message text. Any other reply,
                // a network failure or an HTTP error leaves the screen open with the ringtone
                // already stopped.
                if (message.equals("数据请求成功")) {
                    Toast.makeText(CalledActivity.this, "释放成功，退出会议室", Toast.LENGTH_SHORT).show();
                    getCallingMessage(calliingName, calledId, roomid, "2");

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

    private void getCallingMessage(String callingName, String calledId, String meetingRoomURL, String messageType) {
        HttpUtils httpUtils = new HttpUtils();
        //创建对象，携带参数
        HashMap<String, String> params = new HashMap<>();
        // callingID is taken from the field, not from a parameter, while the other four values
        // come from the arguments.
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
                    JSONObject jsonObject = new JSONObject(result);

                    String callingID = jsonObject.optString("callingID");
                    String calledID = jsonObject.optString("calledID");
                    String meetingRoomURL = jsonObject.optString("meetingRoomURL");
                    String callingName = jsonObject.optString("callingName");
                    String messageType = jsonObject.optString("messageType");
                    // The branch uses the messageType echoed in the reply, not the one sent: "1"
                    // shows a toast, "2" does nothing, "5" closes this screen, "10" sets
                    // Contants.stats to "1", and other values are ignored.
                    if (messageType.equals("1")) {

                        Toast.makeText(CalledActivity.this, "已接听您的来电", Toast.LENGTH_SHORT).show();
                    } else if (!messageType.equals("2")) {
                        if (messageType.equals("5")) {
                            finish();
                        } else if (messageType.equals("10")) {
                            Contants.stats = "1";
                        }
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


}
