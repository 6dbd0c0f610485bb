/*
 * Start screen that collects either a room number and nickname or an account and password, checks
 * them locally, and hands off to LoadingActivity. Each launch carries an action string naming the
 * path, plus that path's extras. The tryout button sends only an action. Every launch goes through
 * startLoadingActivity, which asks for a result, so LoadingActivity's error code comes back to
 * onActivityResult as a toast.
 */
package com.drabefen.fastmeetingcloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.util.ProtocolError;
import com.drabefen.fastmeetingcloud.util.ToastUtils;

/**
 * SDK的启动页：会议号加昵称入会、账号密码登录、试用，以及会议外的设置
 */
public class GuideActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText roomNumberEditText;
    private EditText nicknameEditText;
    private EditText accountEditText;
    private EditText passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        roomNumberEditText = findViewById(R.id.edtTxt_room_number);
        nicknameEditText = findViewById(R.id.edtTxt_nickname);
        accountEditText = findViewById(R.id.edtTxt_account);
        passwordEditText = findViewById(R.id.edtTxt_password);
        findViewById(R.id.btn_join).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_tryout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_join) {
            joinMeeting();
        } else if (id == R.id.btn_login) {
            login();
        } else if (id == R.id.btn_tryout) {
            startLoadingActivity(new Intent(this, LoadingActivity.class)
                    .setAction("INTENT_ACTION_TRYOUT_MEETING"));
        }
    }

    private void joinMeeting() {
        String roomNumber = roomNumberEditText.getText().toString().trim();
        String nickname = nicknameEditText.getText().toString().trim();
        long roomId;
        try {
            // Non-numeric input such as "12a" throws and becomes -1, so it fails the check below
            // just like "0" or a negative number; "123" with a nickname passes.
            roomId = Long.parseLong(roomNumber);
        } catch (NumberFormatException e) {
            roomId = -1;
        }
        if (roomId <= 0 || TextUtils.isEmpty(nickname)) {
            ToastUtils.shortToast(R.string.guide_input_room_and_nickname);
            return;
        }
        Intent intent = new Intent(this, LoadingActivity.class);
        intent.setAction("INTENT_ACTION_JOIN_MEETING");
        intent.putExtra("roomId", roomId);
        intent.putExtra("nickname", nickname);
        startLoadingActivity(intent);
    }

    private void login() {
        String userName = accountEditText.getText().toString().trim();
        // Unlike the account, the password is not trimmed, so surrounding spaces are passed
        // through as typed.
        String password = passwordEditText.getText().toString();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            ToastUtils.shortToast(R.string.guide_input_account_and_password);
            return;
        }
        Intent intent = new Intent(this, LoadingActivity.class);
        intent.setAction("INTENT_ACCOUNT_AND_PASSWORD_LOGING");
        intent.putExtra("INTENT_EXTRA_ACCOUNT_LOGING_USERNAME", userName);
        intent.putExtra("INTENT_EXTRA_ACCOUNT_LOGING_PASSWORD", password);
        startLoadingActivity(intent);
    }

    private void startLoadingActivity(Intent intent) {
        // Request code 0 is shared by all three paths; onActivityResult looks only at the result
        // code.
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.activity_translate6, R.anim.activity_translate5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // LoadingActivity gives its login error code as the result
        if (resultCode > 0) {
            ToastUtils.shortToast(ProtocolError.switchResult(this, resultCode));
        }
    }
}
