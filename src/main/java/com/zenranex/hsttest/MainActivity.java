/*
 * Demo call screen. On create it fills the Contants URLs from string resources. On button click it
 * posts the caller and callee ids to the room service and, when service_flag is Y, opens
 * CallingActivity with the room id. Push intents, at launch or later through onNewIntent, are
 * routed by messageType: they open CalledActivity or act on the CallingActivity or CalledActivity
 * already open.
 */
package com.zenranex.hsttest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zenranex.hsttest.utils.HttpUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 演示应用的主界面：输入被叫账号发起呼叫；推送的呼叫消息（CallingActivity/CalledActivity 发送的五个字段）
 * 以 Intent 的形式交给本界面处理
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * 通话状态："1"为通话中，""为空闲
     */
    public static String stuats = "";

    private EditText called_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // 服务器地址取自设置
        Contants.HOST = getString(R.string.calling_host);
        // URLs are built by appending to HOST, so the calling_host resource must end with a slash;
        // the ones ending in ? take query parameters next.
        Contants.CALLING_MESSAGE = Contants.HOST + "message/callingMessage?";
        Contants.GET_ROOM = Contants.HOST + "meetingroom/getRoom";
        Contants.FREE_ROOM = Contants.HOST + "meetingroom/freeRoom?";
        Contants.Address = getString(R.string.meeting_address);
        Contants.Port = getString(R.string.meeting_port);

        called_name = findViewById(R.id.called_name);
        findViewById(R.id.call).setOnClickListener(this);
        // Handles a push intent that launched the activity; later ones arrive through onNewIntent
        // when this instance is reused.
        getMessage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getMessage(intent);
    }

    @Override
    public void onClick(View v) {
        // The caller id comes from a string resource and the callee from the text field; an empty
        // callee is still posted.
        final String callingId = getString(R.string.user_name);
        final String calledId = called_name.getText().toString();
        HashMap<String, String> params = new HashMap<>();
        params.put("callingID", callingId);
        params.put("calledID", calledId);
        new HttpUtils().dopost(Contants.GET_ROOM, params, new HttpUtils.BaseCallBack() {

            @Override
            public void onSuccess(Response response, String result) throws JSONException {
                // Any service_flag other than Y, including a missing one for which optString
                // returns an empty string, leaves the screen unchanged; a malformed body throws
                // the declared JSONException.
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optString("service_flag").equals("Y")) {
                    // Stored statically for the call screens before CallingActivity starts.
                    Contants.callingUserName = callingId;
                    Intent intent = new Intent(MainActivity.this, CallingActivity.class);
                    intent.putExtra("roomid", jsonObject.optString("roomID"));
                    intent.putExtra("calledName", calledId);
                    intent.putExtra("calledId", calledId);
                    // The key calliingName is spelled this way and must match what CallingActivity
                    // reads; the name and id extras carry the same account ids.
                    intent.putExtra("calliingName", callingId);
                    intent.putExtra("callingId", callingId);
                    startActivity(intent);
                }
            }

            // Network failures and error responses have no handling, so nothing visible happens on
            // failure.
            @Override
            public void onFail(Request request, IOException e) {

            }

            @Override
            public void onError(Response response, int code) {

            }
        });
    }

    private void getMessage(Intent intent) {
        String messageType = intent.getStringExtra("messageType");
        // Launches without messageType, such as from the launcher, do nothing here.
        if (messageType == null) {
            return;
        }
        if (messageType.equals("1")) {
            // 来电
            Contants.calledUserName = intent.getStringExtra("calledID");
            Intent intent1 = new Intent(this, CalledActivity.class);
            // The push's meetingRoomURL is passed on as roomid, and callingName goes out under
            // both calliingName and callingName.
            intent1.putExtra("roomid", intent.getStringExtra("meetingRoomURL"));
            intent1.putExtra("calledId", intent.getStringExtra("calledID"));
            intent1.putExtra("calliingName", intent.getStringExtra("callingName"));
            intent1.putExtra("callingId", intent.getStringExtra("callingID"));
            intent1.putExtra("callingName", intent.getStringExtra("callingName"));
            startActivity(intent1);
        } else if (messageType.equals("100")) {
            // 被叫已接听
            CallingActivity.callingActivity.getInRoom();
        } else if (messageType.equals("10")) {
            // 被叫正在通话中
            CallingActivity.callingActivity.initToast();
        } else if (messageType.equals("2")) {
            // 被叫已拒绝
            CallingActivity.callingActivity.initStop();
            // These branches reach CallingActivity or CalledActivity through static fields, so the
            // matching screen must already exist; on rejection it is stopped and then finished.
            CallingActivity.callingActivity.finish();
        } else if (messageType.equals("5")) {
            // 主叫已取消
            CalledActivity.calledActivity.initStop();
            // On the callee side, a caller cancel likewise runs initStop before finish.
            CalledActivity.calledActivity.finish();
        }
    }
}
