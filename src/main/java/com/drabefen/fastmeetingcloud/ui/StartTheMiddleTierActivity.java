/*
 * Entry point for other apps: turns a VIEW link or an explicit intent with extras into server
 * settings plus login fields. It then forwards to LoadingActivity with an action that selects
 * account login, nickname-and-room login or account-and-room login, or else falls back to
 * GuideActivity. Both entry paths use the same action names and the same start methods. Every path
 * ends in finish(), so this screen never stays visible. Server address and port are applied before
 * forwarding, through ServerManager for links and through WriteLoginParamUtils for extras.
 */
package com.drabefen.fastmeetingcloud.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.activity.GuideActivity;
import com.drabefen.fastmeetingcloud.activity.LoadingActivity;
import com.drabefen.fastmeetingcloud.model.login.AccountLoginManager;
import com.drabefen.fastmeetingcloud.model.login.LoginHelper;
import com.drabefen.fastmeetingcloud.model.login.ServerManager;
import com.drabefen.fastmeetingcloud.model.login.ServerParam;
import com.drabefen.fastmeetingcloud.util.HstLinkParser;
import com.drabefen.fastmeetingcloud.util.NetUtil;
import com.drabefen.fastmeetingcloud.util.ToastUtils;
import com.drabefen.fastmeetingcloud.util.WriteLoginParamUtils;

import java.util.List;

/**
 * 此类为作为第三方调用客户端的中间类
 */
public class StartTheMiddleTierActivity extends Activity {
    /**
     * Set only by dealLinkMode, which also reads it.
     */
    private HstLinkParser linkParser;

    /**
     * Bundle keys used by calling apps for their extras. The link path fills the same keys, so the
     * start methods read either source the same way.
     */
    public interface ThirdLoginConstant {
        // 服务器地址
        String BUNDLE_SERVER_ADDRESS = "svrAddress";
        // 服务器端口
        String BUNDLE_SERVER_PORT = "svrPort";
        String BUNDLE_NICKNAME = "nickname";
        String BUNDLE_ROOMID = "roomId";
        String BUNDLE_USERNAME = "userName";
        String BUNDLE_PASSWORD = "userPwd";
        String BUNDLE_ROOM_PASSWORD = "roomPwd";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A VIEW intent carries a link URI. Any other action, including the login action names
        // themselves, is handled as an app call with extras.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            //如果URI满足规范，那么直接给LoadingActivity传输参数，由LoadingActivity去做登陆
            if (!dealLinkMode(getIntent())) {
                // Finishing here covers every failure of the link path; on success the chosen
                // start method finishes instead.
                finish();
            }
        } else {
            // 兼容调用app的方式
            loginByApp();
        }

    }

    // 处理联链的方式
    private boolean dealLinkMode(Intent intent) {
        if (null == intent) {
            return false;
        }

        // 处理URI
        Uri dataUri = intent.getData();

        linkParser = new HstLinkParser();
        // An unparseable URI stops here, before any server is changed.
        if (!linkParser.parserUri(dataUri)) {
            return false;
        }

        List<ServerParam> params = linkParser.getServers();
        // For a private server, the first listed server becomes current at once, even if the link
        // later turns out to have no action.
        if (linkParser.isPrivateServer()) {
            ServerManager.getInstance().setCurServer(
                    params.get(0).mServerAddress,
                    params.get(0).mServerPort);
        }

        // 获取链接中的action
        String action = linkParser.getAction();

        // 判断是否第三方登陆
        if (TextUtils.isEmpty(action)) {
            // A link without an action only switches the server and then closes.
            return false;
        }

        Bundle bd = new Bundle();

        // 获取到响应的参数信息
        String username = linkParser.getUserName();
        String password = linkParser.getUserPassword();
        // Concatenating with an empty string turns the room id into text, which the start methods
        // later parse back with Long.parseLong.
        String roomID = linkParser.getRoomId() + "";
        String roomPsw = linkParser.getRoomPassword();
        // Address and port always come from the first server, also for links where setCurServer
        // was skipped.
        String addr = params.get(0).mServerAddress;
        String port = params.get(0).mServerPort;

        // 进行参数的设置
        bd.putString(ThirdLoginConstant.BUNDLE_USERNAME, username);
        // The link has no separate nickname, so the user name also serves as the nickname for the
        // nickname-and-room path.
        bd.putString(ThirdLoginConstant.BUNDLE_NICKNAME, username);
        bd.putString(ThirdLoginConstant.BUNDLE_PASSWORD, password);
        bd.putString(ThirdLoginConstant.BUNDLE_ROOM_PASSWORD, roomPsw);
        bd.putString(ThirdLoginConstant.BUNDLE_ROOMID, roomID);
        bd.putString(ThirdLoginConstant.BUNDLE_SERVER_ADDRESS, addr);
        bd.putString(ThirdLoginConstant.BUNDLE_SERVER_PORT, port);

        // The action names match those in loginByApp. intent_roomid_password shares the
        // nickname-and-room path, which also carries the room password.
        if (action.equals("intent_account_password")) {
            // 通过账号和密码登陆
            startMeetingByAccountAndPassword(bd);

        } else if (action.equals("intent_nick_roomid")) {
            // 通过昵称和ROOMID登陆
            startMeetingByNickAndRoomId(bd);

        } else if (action.equals("intent_account_password_roomid")) {
            // 通过账号、密码和roomID登陆
            startMeetingByAccountAndPasswordAndRoomId(bd);
        } else if (action.equals("intent_roomid_password")) {
            // 通过roomID和密码进行登陆
            startMeetingByNickAndRoomId(bd);
        } else {
            //如果都不是，那么跳转到登陆页面
            startLoginActivity(null);
        }
        // Returns true even for an unknown action, because GuideActivity has already been started
        // and this activity finished.
        return true;
    }

    /**
     * 处理其他应用调用时的登陆
     */
    private void loginByApp() {

        Intent intent = getIntent();

        if (intent == null) {
            startLoginActivity(null);
            return;
        }

        Bundle bd = intent.getExtras();

        // Without extras there is nothing to log in with, so the user goes to GuideActivity.
        if (bd == null) {
            startLoginActivity(null);
            return;
        }

        // 获取到服务器的地址和端口
        String addr = bd.getString(ThirdLoginConstant.BUNDLE_SERVER_ADDRESS);
        String port = bd.getString(ThirdLoginConstant.BUNDLE_SERVER_PORT);


        // Address and port are written separately; an empty or missing value leaves the stored one
        // untouched.
        if (!TextUtils.isEmpty(addr)) {
            WriteLoginParamUtils.setServerAddress(addr); // 设置服务器地址
        }

        if (!TextUtils.isEmpty(port)) {
            // For example "8080" is stored as 8080L, while "80a" throws NumberFormatException and
            // ServerManager.DEFAULT_PORT is stored instead.
            try {
                WriteLoginParamUtils.setServerPort(Long.valueOf(port)); // 设置服务器端口
            } catch (Exception e) {
                // 端口不是数字时与新地址一起使用默认端口
                WriteLoginParamUtils.setServerPort(Long.valueOf(ServerManager.DEFAULT_PORT));
            }
        }

        // Unlike the link path, the mode comes from the intent's own action, so a caller picks a
        // login mode by setting one of the four action names.
        String action = intent.getAction();

        if ("intent_account_password".equals(action)) { // 通过账号和密码登陆
            startMeetingByAccountAndPassword(bd);

        } else if ("intent_nick_roomid".equals(action)) { // 通过昵称和ROOMID登陆
            startMeetingByNickAndRoomId(bd);

        } else if ("intent_account_password_roomid".equals(action)) {
            // 通过账号、密码和roomID登陆
            startMeetingByAccountAndPasswordAndRoomId(bd);
        } else if ("intent_roomid_password".equals(action)) {
            // 通过roomID和密码进行登陆
            startMeetingByNickAndRoomId(bd);
        } else {
            //如果都不是，那么跳转到登陆页面
            startLoginActivity(null);
        }
    }

    /**
     * 启动GuideActivity或者LoadingActivity
     */
    private void startLoginActivity(Bundle b) {
        Intent intent;
        // A bundle is forwarded to LoadingActivity as an account-and-password login; a null bundle
        // opens GuideActivity.
        if (b != null) {
            intent = new Intent(this, LoadingActivity.class);
            intent.setAction("intent_account_password");
            intent.putExtras(b);

        } else {
            intent = new Intent(this, GuideActivity.class);
        }
        startActivity(intent);
        // finish() runs right after startActivity, which takes this pass-through screen off the
        // back stack.
        finish();
    }

    /**
     * 根据用户名和密码进行登陆
     */
    private void startMeetingByAccountAndPassword(Bundle b) {

        // 获取到用户名和Password
        String userName = b.getString(ThirdLoginConstant.BUNDLE_USERNAME);
        String password = b.getString(ThirdLoginConstant.BUNDLE_PASSWORD);

        // Both fields are required; an empty or missing one sends the user to GuideActivity
        // instead of attempting a login.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            startLoginActivity(null);
            return;

        } else {
            // 启动LoadingActivity去进行登陆
            Intent intent = new Intent(this, LoadingActivity.class);
            intent.setAction("intent_account_password");
            // The whole bundle, server keys included, is forwarded unchanged under the same keys.
            intent.putExtras(b);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 根据昵称和RoomID进行登陆
     */
    private void startMeetingByNickAndRoomId(Bundle b) {
        // 获取到RoomID和Nickname
        String roomID = b.getString(ThirdLoginConstant.BUNDLE_ROOMID);
        String nickName = b.getString(ThirdLoginConstant.BUNDLE_NICKNAME);
        String roomPSW = b.getString(ThirdLoginConstant.BUNDLE_ROOM_PASSWORD);

        // Only the room id and the nickname are required; the room password may be empty or
        // missing.
        if (TextUtils.isEmpty(roomID) || TextUtils.isEmpty(nickName)) {
            startLoginActivity(null);
            return;
        }

        // 保存房间号和昵称
        LoginHelper.saveRoomNumAndNickname(roomID, nickName);

        // Room and nickname are already saved before this check, so they stay stored even when the
        // activity closes with the network-error toast.
        if (!NetUtil.isNetworkAvailable(this)) {
            ToastUtils.shortToast(R.string.netError);
            finish();
            return;
        }

        // 启动会议室
        Intent intent = new Intent(this, LoadingActivity.class);
        try {
            // The room id must be numeric: "1234" is passed as 1234L, while "12a" falls back to
            // GuideActivity after the room and nickname were already saved.
            intent.putExtra("roomId", Long.parseLong(roomID));
        } catch (NumberFormatException e) {
            startLoginActivity(null);
            return;
        }
        intent.putExtra("nickname", nickName);
        intent.putExtra("roomPwd", roomPSW);
        // LoadingActivity gets separate extras here, not the bundle, under the keys roomId,
        // nickname and roomPwd.
        intent.setAction("INTENT_ACTION_JOIN_MEETING");
        startActivity(intent);
        finish();
    }

    /**
     * 根据账号，密码，roomID启动登陆Room
     */
    private void startMeetingByAccountAndPasswordAndRoomId(Bundle b) {
        // Connectivity is checked before the fields, the reverse of the nickname path, so with no
        // network even an incomplete bundle ends with the toast.
        if (!NetUtil.isNetworkAvailable(this)) {
            ToastUtils.shortToast(getString(R.string.netError));
            finish();
            return;
        }
        // 账号登陆进入时检查RoomID,账号,密码是否为空
        String roomID = b.getString(ThirdLoginConstant.BUNDLE_ROOMID);
        String userName = b.getString(ThirdLoginConstant.BUNDLE_USERNAME);
        String password = b.getString(ThirdLoginConstant.BUNDLE_PASSWORD);

        // All three fields are required; any empty one sends the user to GuideActivity.
        if (TextUtils.isEmpty(roomID) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            startLoginActivity(null);
            return;
        }
        // 启动会议室
        Intent intent = new Intent(this, LoadingActivity.class);
        // The credentials go as separate extras under their own keys, together with a numeric
        // roomId.
        intent.setAction("INTENT_ACCOUNT_AND_PASSWORD_LOGING");
        intent.putExtra("INTENT_EXTRA_ACCOUNT_LOGING_USERNAME", userName);
        intent.putExtra("INTENT_EXTRA_ACCOUNT_LOGING_PASSWORD", password);
        try {
            intent.putExtra("roomId", Long.parseLong(roomID));
        } catch (NumberFormatException e) {
            startLoginActivity(null);
            return;
        }
        // The normal-exit flag is written only after the room id has parsed, so a rejected request
        // leaves it as it was.
        WriteLoginParamUtils.setNormalExitToCacheAndLocal(true);

        startActivity(intent);
        // The transition applies to this launch because it is set right after startActivity.
        overridePendingTransition(R.anim.activity_translate6, R.anim.activity_translate5);
        // 将用户名和密码存到缓存
        AccountLoginManager.getInstance().saveUserNameAndPassword(userName, password);
        finish();
    }
}
