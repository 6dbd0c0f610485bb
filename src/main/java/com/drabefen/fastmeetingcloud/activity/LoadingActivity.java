/*
 * Runs the loading screen that logs a user in and starts a meeting room. The launching intent's
 * action picks the path, while a spinner turns and a text line shows progress. Most network
 * callbacks post message codes to UIHandler, which chains the default-server steps on the main
 * thread: token login or room lookup, user info, update check, config-center fetch, then the room
 * list or room startup. Private-server account logins go through AccountLoginManager and the room
 * list loader, and skip the update check. Room startup is handed to StartupRoomConfState; its
 * notify callbacks report progress, ask for passwords and give the final result, under a 30-second
 * watchdog. Login state is written into ConfDataContainer's cached LoginParam and saved before
 * each step that reads it.
 */
package com.drabefen.fastmeetingcloud.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.dialog.InputPasswordDialog;
import com.drabefen.fastmeetingcloud.dialog.PublicUpdateDialog;
import com.drabefen.fastmeetingcloud.domain.CurrentUserInfo;
import com.drabefen.fastmeetingcloud.domain.GlobalData;
import com.drabefen.fastmeetingcloud.domain.HttpLoginInfo;
import com.drabefen.fastmeetingcloud.domain.LoginResponse;
import com.drabefen.fastmeetingcloud.domain.MeetingRoomInfo;
import com.drabefen.fastmeetingcloud.domain.MyRoomListManager;
import com.drabefen.fastmeetingcloud.domain.PreRoomInfo;
import com.drabefen.fastmeetingcloud.domain.PreRoomInfoResultDto;
import com.drabefen.fastmeetingcloud.domain.RoomListManager;
import com.drabefen.fastmeetingcloud.manager.HstActivityManager;
import com.drabefen.fastmeetingcloud.model.configCenter.ConfigModel;
import com.drabefen.fastmeetingcloud.model.configCenter.ConfigNetRequestDto;
import com.drabefen.fastmeetingcloud.model.configCenter.ConfigNetResultDto;
import com.drabefen.fastmeetingcloud.model.login.AccountLoginManager;
import com.drabefen.fastmeetingcloud.model.login.ServerManager;
import com.drabefen.fastmeetingcloud.model.login.ServerParam;
import com.drabefen.fastmeetingcloud.model.roomlistload.PrivateRoomListLoad;
import com.drabefen.fastmeetingcloud.model.update.CheckUpdateHelper;
import com.drabefen.fastmeetingcloud.model.updatecenter.UpdateCenterModel;
import com.drabefen.fastmeetingcloud.model.updatecenter.UpdateRequestDto;
import com.drabefen.fastmeetingcloud.model.updatecenter.UpdateResultDto;
import com.drabefen.fastmeetingcloud.okhttp.AnalysisRequest;
import com.drabefen.fastmeetingcloud.okhttp.HttpCallback;
import com.drabefen.fastmeetingcloud.okhttp.HttpRequest;
import com.drabefen.fastmeetingcloud.util.DeviceUtil;
import com.drabefen.fastmeetingcloud.util.HstLinkParser;
import com.drabefen.fastmeetingcloud.util.LogUtil;
import com.drabefen.fastmeetingcloud.util.NetworkXML;
import com.drabefen.fastmeetingcloud.util.ProtocolError;
import com.drabefen.fastmeetingcloud.util.ToastUtils;
import com.drabefen.fastmeetingcloud.util.UiHelper;
import com.drabefen.fastmeetingcloud.util.WriteLoginParamUtils;
import com.drabefen.fastmeetingcloud.util.XmlUtil;
import com.drabefen.manager.model.ConfigChannelModel;
import com.drabefen.nativeapi.adaptor.LoginParam;
import com.drabefen.nativeapi.adaptor.RoomInfo;
import com.drabefen.nativeapi.interfaces.ConfConfig;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;
import com.drabefen.nativeapi.interfaces.StartupRoomConfState;
import com.drabefen.nativeapi.interfaces.StartupRoomConfStateNotify;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Every login-attempt detail lives in instance fields, so one instance serves a single attempt and
 * finishes itself when it hands over to another screen or gives up.
 */
public class LoadingActivity extends AppCompatActivity {
    private static final String TAG = "Loading2Activity";

    /**
     * Message codes for UIHandler; each network or login callback turns its outcome into one of
     * these so the next step runs on the main thread.
     */
    private static final int HANDLER_MSG_LOGIN_SUCCESS = 1;
    private static final int HANDLER_MSG_LOGIN_FAIL = 2;
    private static final int HANDLER_MSG_CHECK_UPDATE = 3;
    private static final int HANDLER_MSG_ENTER_ROOM = 4;
    private static final int HANDLER_MSG_SHOW_UPDATE_DIALOG = 5;
    private static final int HANDLER_MSG_GET_ROOM_NOT_EXIT = 6;

    /**
     * Startup watchdog in milliseconds (30 × 1000 = 30000, so 30 s). It is posted with
     * timeoutRunnable when room startup begins and removed once startup reports state 3 or a retry
     * replaces it.
     */
    private static final int TO_TIME = 30 * 1000;

    /**
     * 登录成功后的目的地
     */
    private static final int LOGIN_TYPE_ACCOUNT = 0;
    /**
     * Set when a link carries account credentials. On login success onLoginSuccess enters the
     * link's room, or opens the room list when the link's room id is -1.
     */
    private static final int LOGIN_TYPE_LINK_ACCOUNT = 1;
    private static final int LOGIN_TYPE_APP_ACCOUNT = 2;
    private static final int LOGIN_TYPE_LINK_PRIVATE_ACCOUNT = 3;
    // 私有云启动会议
    private static final int LOGIN_TYPE_LINK_PRIVATE_ROOM_NUM = 4;

    /**
     * Room list, search and tryout entries share one rule: an enter failure of 8450 is reported as
     * 8469 instead (see handleEnterRoomActionFail).
     */
    private static final int LOGIN_TYPE_ROOM_LIST = 5;
    private static final int LOGIN_TYPE_ROOM_SEARCH = 6;
    private static final int LOGIN_TYPE_TRYOUT = 7;

    /**
     * Lower-case fragments matched against Build.BRAND by isNormalDevice. A match makes
     * startMeetingActivity delay the switch by 400 ms and keep the default transition.
     */
    private static final String[] SPECIAL_DEVICES = {
            "oppo",
    };

    /**
     * Built with the activity on the main thread, so its messages and posted runnables run there;
     * resetHandlerAndFinish clears everything pending on it.
     */
    private UIHandler handler = new UIHandler(this);

    private ImageView loadingImageView;
    private TextView progressTextView;

    private RotateAnimation rotateAnimation;

    /**
     * Chooses what onLoginSuccess and handleEnterRoomActionFail do. It stays LOGIN_TYPE_ACCOUNT
     * unless an intent branch or dealLinkMode assigns another value.
     */
    private int loginType = LOGIN_TYPE_ACCOUNT;

    /**
     * Room to enter after a plain account login. It is only set when the intent carries a roomId
     * other than -1 and stays 0 otherwise; the room list listener treats both 0 and -1 as no room
     * requested.
     */
    private long currentRoomId;

    /**
     * Created lazily by requestEnterMeeting. Non-null means room startup has begun, which
     * onKeyDown and timeoutRunnable rely on; releaseStartUpRoom and onDestroy null it.
     */
    private StartupRoomConfState startupRoomConfState;

    /**
     * Counts inputRoomPassword calls. The first call may reuse a stored password; later calls show
     * the dialog with an error line.
     */
    private int passwordErrorCount = 0;

    /**
     * Next index into privateServers to try, advanced by setPrivateRoomLinkLoginServer each time
     * it picks a server.
     */
    private int privateRoomLoginServerIndex = 0;

    private HstLinkParser linkParser;
    private List<ServerParam> privateServers;
    private String roomPwd;

    /**
     * Last startup state reported by onState. From 5 upward the back key is swallowed instead of
     * cancelling.
     */
    private int enterRoomState = 0;

    private PrivateRoomListLoad roomListLoad;
    private PrivateRoomListLoadListener listLoadListener;
    /**
     * False only while a private-server account login is running, so a back press cancels it
     * through AccountLoginManager. Both PrivateLoginCallback outcomes set it back to true.
     */
    private boolean isPrivateAccountLoginFinished = true;
    /**
     * Set once cancelling starts, so further back presses are swallowed and cancellation is not
     * started twice.
     */
    private boolean isLoginCanceling = false;
    /**
     * Static, so it outlives this instance. Entries that don't assign it (room list join, room
     * list, search) keep whatever an earlier launch left, and startMeetingActivity turns it into
     * roomLoginType 2 instead of 0.
     */
    private static boolean isThirdLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes through DeviceUtil.setSceernOrient rather than setContentView here, and
        // initView's findViewById calls need that content view to be in place.
        DeviceUtil.setSceernOrient(this, R.layout.activity_loding);
        HstActivityManager.getInstance().addActivity(this);

        LogUtil.i(TAG, "onCreate()");

        // initView must run before initData, which starts the animation on loadingImageView. Both
        // must run before getIntentAction, whose branches write to progressTextView.
        initView();
        initData();

        getIntentAction();
    }

    /**
     * Linear scan that returns the first entry whose room id equals roomID. It returns null when
     * none matches or the list is empty, and the caller then falls back to the room list screen.
     */
    private MeetingRoomInfo mathRoomId(long roomID, List<MeetingRoomInfo> list) {
        for (MeetingRoomInfo info :
                list) {
            if (info.getRoomId() == roomID) {
                return info;
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing startup here covers destruction while room startup is still pending.
        // cancelRoomLogin also calls cancelStartup before release, through releaseStartUpRoom.
        HstActivityManager.getInstance().finishActivity(this);
        LogUtil.i(TAG, "onDestroy()");
        rotateAnimation.cancel();
        if (startupRoomConfState != null) {
            startupRoomConfState.release();
            startupRoomConfState = null;
        }
    }

    private void initView() {
        loadingImageView = findViewById(R.id.iv_loading);
        progressTextView = findViewById(R.id.tv_loading);
    }

    private void initData() {
        // One full turn every 500 ms about the view's centre (0.5, 0.5 relative to itself),
        // repeated without end until onDestroy cancels it.
        rotateAnimation = new RotateAnimation(
                0, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        loadingImageView.startAnimation(rotateAnimation);

        // Created up front so requestRoomList normally reuses it; the single listener instance
        // serves every room list request.
        roomListLoad = new PrivateRoomListLoad();
        listLoadListener = new PrivateRoomListLoadListener();
    }

    /**
     * Dispatches on the intent action. Each branch either starts an asynchronous login or room
     * entry, or finishes the screen when its inputs are missing. Branches for links and app
     * entries set isThirdLogin and send the enter-meeting broadcast first.
     */
    private void getIntentAction() {
        Intent intent = getIntent();
        if (intent == null) {
            finishWithAnimation();
            return;
        }

        String action = intent.getAction();
        LogUtil.i(TAG, "getIntentAction() action=" + action);

        switch (action) {
            case "android.intent.action.VIEW": // 请求从链接方式登录(会议RoomNum+昵称登录)
                isThirdLogin = true;
                // The broadcast goes out before the link is parsed, so it is sent even when the
                // link is rejected and the screen closes.
                sendEnterMeetingBroadcast();
                if (!dealLinkMode(intent)) {
                    finishWithAnimation();
                }
                break;
            case "INTENT_ACTION_JOIN_MEETING": // 请求会议RoomNum+昵称登录
                isThirdLogin = false;
                roomNumberEnterMeeting(intent);
                break;

            case "INTENT_ACTION_ROOM_LIST_JOIN_MEETING": // 请求从会议列表启动会议
                roomNumberEnterMeeting(intent);
                break;

            case "intent_app_action": //请求从APP入口登录
                isThirdLogin = true;
                sendEnterMeetingBroadcast();
                // Both app-entry actions use dealAPPMode. loginType is left at LOGIN_TYPE_ACCOUNT,
                // so a successful login continues to the room list request.
                if (!dealAPPMode(intent.getExtras())) {
                    finishWithAnimation();
                }
                break;

            case "intent_account_password":  //请求从APP入口登录
                isThirdLogin = true;
                sendEnterMeetingBroadcast();
                if (!dealAPPMode(intent.getExtras())) {
                    finishWithAnimation();
                }
                break;

            case "INTENT_ACTION_ROOM_LIST"://请求从会议列表启动会议
                loginType = LOGIN_TYPE_ROOM_LIST;
                accountEnterMeeting(intent);
                break;

            case "INTENT_ACTION_SEARCH_ROOM"://请求从搜索会议启动会议
                loginType = LOGIN_TYPE_ROOM_SEARCH;
                accountEnterMeeting(intent);
                break;

            case "INTENT_ACTION_TRYOUT_MEETING": //请求从试用界面进入会议
                isThirdLogin = false;
                loginType = LOGIN_TYPE_TRYOUT;
                tryoutEnterMeeting();
                break;

            case "INTENT_ACCOUNT_AND_PASSWORD_LOGING": //账号密码登录
                isThirdLogin = false;
                loginByAccountPassword(intent);
                break;

            case "INTENT_QQ_WX_LOGIN": //QQ 微信 登录
                isThirdLogin = true;
                requestQqWeChatLogin(intent);
                break;

            default:
                finishWithAnimation();
        }
    }

    /**
     * The custom exit transition must come right after finish() so it replaces the default
     * animation for this close.
     */
    private void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.activity_translate8, R.anim.activity_translate7);
    }

    /**
     * Reads credentials and an optional roomId. A roomId of -1 leaves currentRoomId unchanged, so
     * login success ends on the room list rather than in a room.
     */
    private void loginByAccountPassword(Intent intent) {
        String username = intent.getStringExtra("INTENT_EXTRA_ACCOUNT_LOGING_USERNAME");
        String password = intent.getStringExtra("INTENT_EXTRA_ACCOUNT_LOGING_PASSWORD");
        long roomID = intent.getLongExtra("roomId", -1);

        if (TextUtils.isEmpty(username)|| TextUtils.isEmpty(password)) {
            finishWithAnimation();
        }

        if (roomID != -1) {
            currentRoomId = roomID;
        }

        progressTextView.setText(getString(R.string.loging));

        loginType = LOGIN_TYPE_ACCOUNT;
        requestAccountLogin(username, password);

    }

    /**
     * The result arrives at listLoadListener, which either enters currentRoomId or opens the room
     * list.
     */
    private void requestRoomList() {
        if (roomListLoad == null) {
            roomListLoad = new PrivateRoomListLoad();
        }

        roomListLoad.requestRoomList(listLoadListener);
    }

    /**
     * Takes the stored binding response, not intent extras; the intent is only checked for null. A
     * missing open id, token or type closes the screen.
     */
    private void requestQqWeChatLogin(Intent intent) {
        LoginResponse loginResponse = GlobalData.getBindingLoginResponse();
        if (intent == null || loginResponse == null) {
            finishWithAnimation();
            return;
        }

        String openId = loginResponse.getOpenId();
        String token = loginResponse.getToken();
        LoginResponse.LoginType type = loginResponse.getType();
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(token) || type == null) {
            finishWithAnimation();
            return;
        }

        // Maps the enum to the login type string passed to loginRequest; any other type leaves it
        // empty.
        String loginType = "";
        if (type == LoginResponse.LoginType.QQ) {
            loginType = "third_party_qq";
        } else if (type == LoginResponse.LoginType.WeChat) {
            loginType = "third_party_wx";
        }

        progressTextView.setText(getString(R.string.waiting));
        new HttpRequest(this).loginRequest(openId, token, loginType, qqWeChatCallback);
    }

    /**
     * Routes by the current server: the default server uses the HTTP token login, and any other
     * server uses AccountLoginManager. Empty input returns without starting anything.
     */
    private void requestAccountLogin(String username, String password) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            return;
        }

        if (ServerManager.getInstance().isCurFMServer()) {
            fmAccountLogin(username, password);
        } else {
            // Cleared before login starts so that a back press during it goes to
            // cancelPrivateAccountLogin.
            isPrivateAccountLoginFinished = false;
            AccountLoginManager.getInstance().login(username, password, new PrivateLoginCallback());
        }
    }

    /**
     * Credentials are written to the login cache before the request, so they are saved even if the
     * token request then fails.
     */
    private void fmAccountLogin(String username, String password) {
        setLoginInfoToCache(username, password);
        // 账号密码登录，获取 token
        new HttpRequest(this).loginRequest(username, password, "password", httpCallback);
    }

    /**
     * Overwrites the cached LoginParam for an account login: the password is not remembered,
     * userLoginType is 1 and loginWithUnRegister is false, the same pair accountEnterMeeting
     * writes. exitNormalOnMeetingRoom is copied from ConfConfig's stored parameters, then the
     * cache is both set and saved.
     */
    private void setLoginInfoToCache(String lastUserName, String userPassword) {
        if (TextUtils.isEmpty(lastUserName) || TextUtils.isEmpty(userPassword)) {
            return;
        }

        LoginParam loginCache = ConfDataContainer.getInstance().getLoginInfoFromCache();

        loginCache.lastUserName = lastUserName;
        loginCache.userPassword = userPassword;
        loginCache.saveUserPassword = false;
        loginCache.userLoginType = 1;
        loginCache.loginWithUnRegister = false;
        loginCache.exitNormalOnMeetingRoom = ConfConfig.getInstance().readLoginParam().exitNormalOnMeetingRoom;
        ConfDataContainer.getInstance().setLoginInfoToCache(loginCache);
        ConfDataContainer.getInstance().saveLoginParamFromCache();
    }

    /**
     * Token login reply. It stores the parsed login info, marks the update chain as an account
     * login, then asks for the current user. If the body can't be read or parsed it sends
     * LOGIN_FAIL through sendEmptyMessage, so arg1 is 0.
     */
    private HttpCallback httpCallback = new HttpCallback() {
        @Override
        public void success(Call call, Response response) {
            try {
                String body = response.body().string();
                HttpLoginInfo info = new Gson().fromJson(body, HttpLoginInfo.class);
                GlobalData.setHttpLoginInfo(info);
                // 保存用户类型
                updateCallback.setType(UpdateHttpCallback.ACCOUNT_LOGIN);

                // 获取用户信息
                new HttpRequest(LoadingActivity.this).getCurrentUserInfoRequest(getCurrentUserCallback);
            } catch (Exception e) {
                LogUtil.e(TAG, e);
                // 登录失败
                handler.sendEmptyMessage(HANDLER_MSG_LOGIN_FAIL);
            }
        }

        @Override
        public void fail(Call call, int errorcode) {
            sendAccountLoginFailMsg(errorcode);
        }
    };

    /**
     * One instance is shared by every flow. Its type, set before the update check, decides where
     * the chain resumes after the config-center request.
     */
    protected UpdateHttpCallback updateCallback = new UpdateHttpCallback();

    /**
     * Handles the update-check reply and then moves on to the config center. When a new version
     * exists, the update dialog decides instead, through PublicUpdateDialogDismissCallback.
     */
    class UpdateHttpCallback implements HttpCallback {

        public static final int ACCOUNT_LOGIN = 1;

        public static final int ROOM_NUMBER_LOGIN = 2;

        /**
         * Stays 0 until a flow calls setType. judgeType does nothing for 0, so a chain reached
         * without setType stops after the config fetch.
         */
        private int type = 0;

        @Override
        public void success(Call call, Response response) {
            UpdateResultDto resultDto = null;
            try {
                String body = response.body().string();
                // 解析 json
                Gson gson = new Gson();
                resultDto = gson.fromJson(body, UpdateResultDto.class);
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            }

            // A reply that can't be read or parsed is treated like a network failure and goes
            // straight to the config fetch.
            if (resultDto == null) {
                fail(call, 0);
                return;
            }
            if (resultDto.isHasNewVersion()) {
                Message msg = new Message();
                msg.what = HANDLER_MSG_SHOW_UPDATE_DIALOG;
                msg.obj = resultDto;
                handler.sendMessage(msg);
            } else {
                // 获取配置
                new AnalysisRequest().getNetConfigFromConfigCenter(configCenterCallback,
                        new ConfigNetRequestDto(GlobalData.getCompanyId()));
            }

            // Records whether an update exists on both branches, after the dialog message or
            // config request has been issued.
            CheckUpdateHelper.setUpdatable(resultDto.isHasNewVersion());
        }

        @Override
        public void fail(Call call, int errorcode) {
            // 获取配置
            new AnalysisRequest().getNetConfigFromConfigCenter(configCenterCallback,
                    new ConfigNetRequestDto(GlobalData.getCompanyId()));
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Resumes the flow after the config step: ACCOUNT_LOGIN posts LOGIN_SUCCESS and
         * ROOM_NUMBER_LOGIN posts ENTER_ROOM.
         */
        public void judgeType() {
            switch (type) {
                case ACCOUNT_LOGIN:
                    handler.sendEmptyMessage(HANDLER_MSG_LOGIN_SUCCESS);
                break;

                case ROOM_NUMBER_LOGIN:
                    handler.sendEmptyMessage(HANDLER_MSG_ENTER_ROOM);

                break;
            }
        }
    }

    /**
     * Replaces the ConfigChannelModel contents with the fetched map. clear() runs first so keys
     * missing from the new map don't survive. Success, parse error and failure all end in
     * judgeType, so this step never stops the login chain.
     */
    private HttpCallback configCenterCallback = new HttpCallback() {
        @Override
        public void success(Call call, Response response) {
            try {
                String body = response.body().string();
                // 解析 json
                Gson gson = new Gson();
                ConfigNetResultDto info =  gson.fromJson(body, ConfigNetResultDto.class);
                LogUtil.i("Config Set", gson.toJson(info.resultToMap()));
                ConfigChannelModel configModel = ConfigChannelModel.getInstance();
                configModel.clear();
                configModel.setConfigByMap(info.resultToMap());
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            }
            updateCallback.judgeType();
        }

        @Override
        public void fail(Call call, int errorcode) {
            updateCallback.judgeType();
        }
    };

    /**
     * Third-party login reply, handled like the token login; a body that can't be read or parsed
     * reports code 2001.
     */
    private HttpCallback qqWeChatCallback = new HttpCallback() {
        @Override
        public void success(Call call, Response response) {
            try {
                String body =response.body().string();
                HttpLoginInfo info = new Gson().fromJson(body, HttpLoginInfo.class);
                GlobalData.setHttpLoginInfo(info);
                updateCallback.setType(UpdateHttpCallback.ACCOUNT_LOGIN);
                new HttpRequest(LoadingActivity.this).getCurrentUserInfoRequest(getCurrentUserCallback);
            } catch (Exception e) {
                LogUtil.e(TAG, e);
                sendAccountLoginFailMsg(2001);
            }
        }

        @Override
        public void fail(Call call, int errorcode) {
            // A 400 reply starts LoginSuccessActivity and closes this screen instead of reporting
            // a failure. Other codes go through sendAccountLoginFailMsg.
            if (errorcode == 400) {
                // 进入绑定页面
                Intent intent = new Intent(LoadingActivity.this, LoginSuccessActivity.class);
                startActivity(intent);
                finishWithAnimation();
            } else {
                sendAccountLoginFailMsg(errorcode);
            }
        }
    };

    /**
     * Stores the inner user object of the parsed wrapper. Every outcome posts CHECK_UPDATE, so a
     * missing user profile does not block the login chain.
     */
    private HttpCallback getCurrentUserCallback = new HttpCallback() {
        @Override
        public void success(Call call, Response response) {
            try {
                String body = response.body().string();
                // 解析 json
                CurrentUserInfo userInfo = new Gson().fromJson(body, CurrentUserInfo.class);
                CurrentUserInfo info = userInfo.getUserInfo();

                GlobalData.setCurrentUserInfo(info);
                handler.sendEmptyMessage(HANDLER_MSG_CHECK_UPDATE);

                XmlUtil.saveUserName(LoadingActivity.this, info.getUserName());
                XmlUtil.saveUserId(LoadingActivity.this, info.getUserId());
                XmlUtil.saveUserLevel(LoadingActivity.this, info.getUserLevel());
            } catch (Exception e) {
                LogUtil.e(TAG, e);
                handler.sendEmptyMessage(HANDLER_MSG_CHECK_UPDATE);
            }
        }

        @Override
        public void fail(Call call, int errorcode) {
            handler.sendEmptyMessage(HANDLER_MSG_CHECK_UPDATE);
        }
    };

    /**
     * Carries the error code in arg1, where UIHandler reads it back for finishForLoginFailResult.
     */
    private void sendAccountLoginFailMsg(int code) {
        Message message = handler.obtainMessage();
        message.arg1 = code;
        message.what = HANDLER_MSG_LOGIN_FAIL;
        handler.sendMessage(message);
    }

    /**
     * Delayed 400 ms and skipped if the activity is no longer active by then, for example after a
     * back press finished it.
     */
    private void startRoomListActivity() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (UiHelper.isActivityActive(LoadingActivity.this)) {
                    turnToRoomListActivity();
                }
            }
        }, 400);
    }

    /**
     * Finishes this screen so the room list replaces it in the back stack.
     */
    private void turnToRoomListActivity() {
        Intent intent = new Intent(this, RoomListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_translate6, R.anim.activity_translate5);
        this.finish();
    }

    /**
     * Tryout entry: joins the room id stored by NetworkXML as a guest, with a generated nickname
     * and a fixed room password. It skips account login and the update chain.
     */
    private void tryoutEnterMeeting() {
        String tryoutRoomId = NetworkXML.getTryoutRoomId(this);
        tryoutRoomId = tryoutRoomId.trim();

        if (TextUtils.isEmpty(tryoutRoomId)) {
            finishWithAnimation();
            return;
        }

        // An id that can't be parsed is logged, and the join continues with room id 0.
        long roomId = 0;
        try {
            roomId = Long.parseLong(tryoutRoomId);
        } catch (NumberFormatException e) {
            LogUtil.e(TAG, "", e);
        }

        Random random = new Random();
        // nextInt(899) returns 0 to 898, so the suffix is 100 to 998. For example, 357 yields the
        // device model, then the fixed text, then 357.
        int randomNum = random.nextInt(899) + 100;
        String lastNickName = Build.MODEL + "用户" + randomNum;

        setLoginParamForRoomIdLogin(roomId, lastNickName);

        LoginParam loginParam = ConfDataContainer.getInstance().getLoginInfoFromCache();
        loginParam.roomPassword = "111111";
        setLoginParam(loginParam);
        // setLoginParamForRoomIdLogin already set this room; a false result here stops before
        // startup is requested.
        if (!setCurrentRoomInfo(roomId)) {
            return;
        }

        ConfDataContainer.getInstance().setLoginInfoToCache(loginParam);
        ConfDataContainer.getInstance().saveLoginParamFromCache();
        requestEnterMeeting();
    }

    /**
     * 清空并设置当前登录会议室的信息
     * @param roomID 登录房间的 ID
     * @return false 当前登录会议室信息设置失败
     *         true 设置成功
     */
    private boolean setCurrentRoomInfo(long roomID) {
        // Only the id is filled in; the rest of RoomInfo keeps its defaults, unlike
        // setCurrentRoomInfoByRoomID, which also takes a node id.
        RoomInfo roomInfo = new RoomInfo();
        roomInfo.roomID = roomID;

        return ConfDataContainer.getInstance().setCurrentRoomInfo(roomInfo);
    }

    /**
     * Called on timeout, session-create failure or session close. For a private-link guest join
     * with servers left, it switches to the next server and restarts startup with a fresh 30 s
     * timer. Otherwise it marks a normal exit and fails with 2001. Example with three link
     * servers: the first is used at start, failures move to the second and third, and the third
     * failure ends the attempt.
     */
    private void dealSessionFail() {
        if (loginType == LOGIN_TYPE_LINK_PRIVATE_ROOM_NUM && setPrivateRoomLinkLoginServer()) {
            LogUtil.i(TAG, "private link login room, so try other address");
            // Removed before reposting so only one timer is pending for the restarted startup.
            handler.removeCallbacks(timeoutRunnable);
            startupRoomConfState.startupMeetingRoom();
            handler.postDelayed(timeoutRunnable, TO_TIME);
        } else {
            LogUtil.i(TAG, "startup timeout  cancelLogin startup");
            WriteLoginParamUtils.setNormalExitToCacheAndLocal(true);
            finishForEnterRoomFailResult(2001);
        }
    }

    /**
     * Fires 30 s after startup unless state 3 or cancellation removed it. A null startup object
     * means startup was already released, so nothing is retried.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (startupRoomConfState == null) {
                return;
            }

            dealSessionFail();
        }
    };

    /**
     * On successful startup, this flags meeting entry globally and clears the room password from
     * the saved login parameters so it isn't reused. It then opens MeetingActivity.
     */
    private void startMeetingActivity() {
        GlobalData.setIsMeetingEnter(true);
        LoginParam loginParam = ConfDataContainer.getInstance().getLoginInfoFromCache();
        loginParam.roomPassword = null;
        setLoginParam(loginParam);

        // 0 for in-app entries, 2 when isThirdLogin is set.
        int roomLoginType = 0;
        if (isThirdLogin) {
            roomLoginType = 2;
        }

        final Intent intent = new Intent(this, MeetingActivity.class);
        intent.putExtra("roomLoginType", roomLoginType);

        if (isNormalDevice()) {
            turnToMeetingActivityAndFinish(intent);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (UiHelper.isActivityActive(LoadingActivity.this)) {
                        turnToMeetingActivityAndFinish(intent);
                    }
                }
            }, 400);
        }
    }

    /**
     * Devices matched by SPECIAL_DEVICES keep the default transition.
     */
    private void turnToMeetingActivityAndFinish(Intent intent) {
        startActivity(intent);
        if (isNormalDevice()) {
            overridePendingTransition(R.anim.activity_translate6, R.anim.activity_translate5);
        }

        this.finish();
    }

    /**
     * Prepares the cached LoginParam for a guest join by room id: userLoginType 2, unregistered,
     * the given nickname and no room password yet. An empty nickname leaves the cache untouched.
     * If setCurrentRoomInfo fails, it returns before anything is saved.
     */
    private void setLoginParamForRoomIdLogin(long roomId, String username) {
        if (TextUtils.isEmpty(username)) {
            return;
        }

        LoginParam loginParam = ConfDataContainer.getInstance().getLoginInfoFromCache();

        loginParam.userLoginType = 2;
        loginParam.loginWithUnRegister = true;
        loginParam.loginRoomID = roomId;
        loginParam.lastNickName = username;
        loginParam.roomPassword = null;

        if (!setCurrentRoomInfo(roomId)) {
            return;
        }

        ConfDataContainer.getInstance().setLoginInfoToCache(loginParam);
        ConfDataContainer.getInstance().saveLoginParamFromCache();
    }

    /**
     * Sets and persists in one step; callers usually mutate the cached object first and pass it
     * back here.
     */
    private void setLoginParam(LoginParam param) {
        if (param == null) {
            return;
        }

        ConfDataContainer.getInstance().setLoginInfoToCache(param);
        ConfDataContainer.getInstance().saveLoginParamFromCache();
    }

    /**
     * Reuses one StartupRoomConfState across retries so its callbacks stay attached. Before each
     * start, the local config file is pushed to the core through ConfigModel, and a failure there
     * is only logged. The 30 s timeout is posted after startup is requested.
     */
    private void requestEnterMeeting() {
        if (startupRoomConfState == null) {
            startupRoomConfState = new StartupRoomConfState();
            startupRoomConfState.initAction(startupRoomCallback);
        }
        try {
            // 发送公有配置项动作
            ConfigChannelModel model = ConfigChannelModel.getInstance();
            Gson gson = new Gson();
            LogUtil.i("Config Get", gson.toJson(model.getConfigMap()));
            ConfigModel.getInstance().setToFrameCore(ConfigModel.getInstance().getLocalConfigFromFile());
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }

        startupRoomConfState.startupMeetingRoom();
        handler.postDelayed(timeoutRunnable, TO_TIME);
    }

    /**
     * Guest join by room number from in-app screens. A non-empty roomPwd is kept for the first
     * password prompt. On the default server the room is looked up over HTTP first, and the flow
     * resumes through the update chain as ROOM_NUMBER_LOGIN; on other servers startup begins at
     * once.
     */
    private void roomNumberEnterMeeting(Intent intent) {
        if (intent == null) {
            finishWithAnimation();
            return;
        }
        String nickName = intent.getStringExtra("nickname");
        long roomID = intent.getLongExtra("roomId", -1);
        String roomPwd = intent.getStringExtra("roomPwd");

        if (TextUtils.isEmpty(nickName) || roomID == -1) {
            finishWithAnimation();
            return;
        }

        if (!TextUtils.isEmpty(roomPwd)) {
            this.roomPwd = roomPwd;
        }

        setLoginParamForRoomIdLogin(roomID, nickName);
        if (ServerManager.getInstance().isCurFMServer()) {
            updateCallback.setType(UpdateHttpCallback.ROOM_NUMBER_LOGIN);
            new HttpRequest(this).getRoomInfo(getRoomInfoCallback, ""+roomID);
        } else {
            requestEnterMeeting();
        }
    }

    /**
     * Used after a room list match. It sets up the same parameters as the intent version but takes
     * the room and node id from the list entry. A non-null node id selects the room through
     * setCurrentRoomInfoByRoomID. Failure to set the room finishes without the exit animation.
     */
    private void accountEnterMeeting(long roomId, String roomNodeId) {
        LoginParam loginParam = ConfDataContainer.getInstance().getLoginInfoFromCache();
        loginParam.userLoginType = 1;
        loginParam.loginWithUnRegister = false;
        loginParam.loginRoomID = roomId;
        if (roomNodeId == null) {
            if (!setCurrentRoomInfo(roomId)) {
                finish();
                return;
            }
        } else {
            if (!ConfDataContainer.getInstance().setCurrentRoomInfoByRoomID(
                    roomId, roomNodeId)) {
                finish();
                return;
            }
        }
        setLoginParam(loginParam);

        // 增强判断
        CurrentUserInfo userInfo = GlobalData.getCurrentUserInfo();
        // When both a current user profile and a binding response exist, the profile's name and
        // password overwrite the cached credentials and are saved again before startup.
        LoginResponse response = GlobalData.getBindingLoginResponse();
        if (userInfo != null && response != null) {
            loginParam.lastUserName = userInfo.getUserName();
            loginParam.userPassword = userInfo.getPassword();

            setLoginParam(loginParam);
        }
        requestEnterMeeting();
    }

    /**
     * Intent version: a missing intent or a roomId of -1 closes the screen. Otherwise it matches
     * the overload above, with roomNodeId read from the extras.
     */
    private void accountEnterMeeting(Intent intent) {
        if (intent == null) {
            finishWithAnimation();
            return;
        }
        long roomId = intent.getLongExtra("roomId", -1);
        if (roomId == -1) {
            finishWithAnimation();
            return;
        }

        LoginParam loginParam = ConfDataContainer.getInstance().getLoginInfoFromCache();
        loginParam.userLoginType = 1;
        loginParam.loginWithUnRegister = false;
        loginParam.loginRoomID = roomId;
        String roomNodeId = intent.getStringExtra("roomNodeId");
        if (roomNodeId == null) {
            if (!setCurrentRoomInfo(roomId)) {
                finish();
                return;
            }
        } else {
            if (!ConfDataContainer.getInstance().setCurrentRoomInfoByRoomID(
                    roomId, roomNodeId)) {
                finish();
                return;
            }
        }
        setLoginParam(loginParam);

        // 增强判断
        CurrentUserInfo userInfo = GlobalData.getCurrentUserInfo();
        LoginResponse response = GlobalData.getBindingLoginResponse();
        if (userInfo != null && response != null) {
            loginParam.lastUserName = userInfo.getUserName();
            loginParam.userPassword = userInfo.getPassword();

            setLoginParam(loginParam);
        }

        requestEnterMeeting();
    }

    /**
     * Below API 23 the dialog gets an explicit style. OK retries startup with the typed password;
     * Cancel marks a normal exit and cancels room login.
     */
    private InputPasswordDialog getInputPasswordDialog() {
        InputPasswordDialog dialog;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            dialog = new InputPasswordDialog(this, R.style.inputRoomPasswordDialog);
        } else {
            dialog = new InputPasswordDialog(this);
        }
        dialog.addButtonCallback(new InputPasswordDialog.ButtonCallback() {
            @Override
            public void okOnClick(String password) {
                startUpRoomWithPassword(password);
            }

            @Override
            public void cancelOnClick() {
                setNormalExitAndCancelRoomLogin();
            }
        });
        return dialog;
    }

    /**
     * Empty input is ignored. Otherwise the password is saved into the cached LoginParam before
     * startup is resumed.
     */
    private void startUpRoomWithPassword(String password) {
        if (!TextUtils.isEmpty(password)) {
            LoginParam param = ConfDataContainer.getInstance().getLoginInfoFromCache();
            param.roomPassword = password;
            setLoginParam(param);
            startupRoomConfState.startupMeetingRoomWhenInputRoomPassWord();
        }
    }

    /**
     * Handles an external link; a link that can't be parsed returns false so the caller closes the
     * screen. A private link points ServerManager at its first server, and any other link at the
     * default one. Account links log in and set the link's room for later. Guest links join at
     * once on private servers, or look the room up first on the default server. A link that is
     * neither returns false.
     */
    private boolean dealLinkMode(Intent intent) {
        if (intent == null) {
            return false;
        }
        Uri uri = intent.getData();
        linkParser = new HstLinkParser();

        if (!linkParser.parserUri(uri)) {
            return false;
        }

        List<ServerParam> serverParams = linkParser.getServers();
        if (linkParser.isPrivateServer()) {
            ServerManager.getInstance().setCurServer(serverParams.get(0).mServerAddress,
                    serverParams.get(0).mServerPort);
        } else {
            ServerManager.getInstance().setCurDefaultFmServer();
        }

        long roomID = linkParser.getRoomId();
        String lastUserName;

        lastUserName = linkParser.getUserName();

        // 账号密码登录
        if (linkParser.isAccountLogin()) {
            LogUtil.i(TAG, "accountLogin now");

            if (linkParser.isPrivateServer()) {
                AccountLoginManager.getInstance().setServers(serverParams);
            }

            loginType = LOGIN_TYPE_LINK_ACCOUNT;

            // Sets the room before login so onLoginSuccess can start it directly when the link's
            // room id isn't -1.
            if (!setCurrentRoomInfo(roomID)) {
                return false;
            }

            requestAccountLogin(lastUserName, linkParser.getUserPassword());
        } else if (linkParser.isGuestLogin()) {
            LogUtil.i(TAG, "GuestLogin now");

            if (linkParser.isPrivateServer()) {
                loginType = LOGIN_TYPE_LINK_PRIVATE_ROOM_NUM;
                // The list is kept so dealSessionFail can step through it. The call below takes
                // index 0, the server already set above, and advances the index to 1.
                privateServers = serverParams;
                setPrivateRoomLinkLoginServer();
                setLoginParamForRoomIdLogin(roomID, lastUserName);
                requestEnterMeeting();
            } else {
                setLoginParamForRoomIdLogin(roomID, lastUserName);
                // 公有云服务器
                updateCallback.setType(UpdateHttpCallback.ROOM_NUMBER_LOGIN);
                new HttpRequest(this).getRoomInfo(getRoomInfoCallback, ""+roomID);
            }
        } else {
            LogUtil.i(TAG, "loginType error");
            return false;
        }

        // Reached only after a login or room lookup has been started.
        progressTextView.setText(getString(R.string.loging));
        return true;
    }

    /**
     * Room lookup reply on the default server. resCode 20401 ends the attempt through
     * GET_ROOM_NOT_EXIT, which reports 8450, and a missing room object is stored as an empty
     * PreRoomInfo. Any other outcome, including parse errors and failures, continues to the update
     * check.
     */
    private HttpCallback getRoomInfoCallback = new HttpCallback() {
        @Override
        public void success(Call call, Response response) {
            try {
                String body = response.body().string();
                LogUtil.i(TAG, body);
                 // 解析 json
                PreRoomInfoResultDto info = new Gson()
                        .fromJson(body, PreRoomInfoResultDto.class);
                if (info.getResCode() == 20401) {
                    handler.sendEmptyMessage(HANDLER_MSG_GET_ROOM_NOT_EXIT);
                    return;
                }
                PreRoomInfo roomInfo = info.getRoomInfo();
                if (roomInfo == null) {
                    roomInfo = new PreRoomInfo();
                }
                GlobalData.setPreRoomInfo(roomInfo);
                handler.sendEmptyMessage(HANDLER_MSG_CHECK_UPDATE);
            } catch (Exception e) {
                LogUtil.e(TAG, e);
                handler.sendEmptyMessage(HANDLER_MSG_CHECK_UPDATE);
            }
        }

        @Override
        public void fail(Call call, int errorcode) {
            handler.sendEmptyMessage(HANDLER_MSG_CHECK_UPDATE);
        }
    };

    /**
     * Returns false once no servers are left. Example with 2 servers: indexes 0 and 1 are handed
     * out, and the third call returns false because the index equals the size.
     */
    private boolean setPrivateRoomLinkLoginServer() {
        if (privateServers.size() == 0
                || privateRoomLoginServerIndex >= privateServers.size()) {
            return false;
        }

        ServerParam param = privateServers.get(privateRoomLoginServerIndex);
        ServerManager.getInstance().setCurServer(param.mServerAddress, param.mServerPort);
        privateRoomLoginServerIndex++;

        return true;
    }

    /**
     * App entry requires all four extras; the port is passed to setCurServer as the string
     * received. Returning false makes the caller close the screen.
     */
    private boolean dealAPPMode(Bundle extras) {
        if (extras == null) {
            return false;
        }

        String username = extras.getString("userName", null);
        String userPwd = extras.getString("userPwd", null);
        String svrAddr = extras.getString("svrAddress", null);
        String strSvrPort = extras.getString("svrPort", null);

        if (TextUtils.isEmpty(username)
                || TextUtils.isEmpty(userPwd)
                || TextUtils.isEmpty(svrAddr)
                || TextUtils.isEmpty(strSvrPort)) {
            return false;
        }

        ServerManager.getInstance().setCurServer(svrAddr, strSvrPort);
        requestAccountLogin(username, userPwd);

        progressTextView.setText(getString(R.string.loging));

        return true;
    }

    /**
     * Shows the message for the code, then cancels and releases room startup before finishing.
     */
    private void finishForEnterRoomFailResult(int code) {
        String errorMsg = ProtocolError.switchResult(this, code);
        ToastUtils.shortToast(errorMsg);
        cancelRoomLogin();
    }

    /**
     * Link and app-action launches get a toast. Other callers receive the code as the activity
     * result instead, which they only see if they started this screen for a result.
     */
    private void finishForLoginFailResult(int code) {
        boolean isShowToast = showLinkedOrThirdLoginFailToast(code);
        if (!isShowToast) {
            setResult(code);
        }
        finishWithAnimation();
    }

    /**
     * For link and app-action launches, 400 is shown as 8449 and other codes are shown as
     * received. Returns whether a toast was shown.
     */
    private boolean showLinkedOrThirdLoginFailToast(int errorCode) {
        String action = getIntent().getAction();
        if ("android.intent.action.VIEW".equals(action) ||
                "intent_app_action".equals(action)) {
            switch (errorCode) {
                case 8449:
                case 400:
                    errorCode = 8449;
                    break;

                default:
                    break;

            }
            String errorMsg = ProtocolError.switchResult(this, errorCode);
            ToastUtils.shortToast(errorMsg);
            return true;
        } else {
            return false;
        }
    }

    private void sendEnterMeetingBroadcast() {
        Intent intent = new Intent("BROADCAST_INTENT_ENTER_MEETING");
        sendBroadcast(intent);
    }

    /**
     * States 0 to 10 each have their own string; any other state shows the literal "loading".
     */
    private String getEnterMeetingProgress(int state) {
        String progressTip = "loading";
        switch (state) {
            case 0:
                progressTip = getString(R.string.enterProgess0);
                break;
            case 1:
                progressTip = getString(R.string.enterProgess1);
                break;
            case 2:
                progressTip = getString(R.string.enterProgess2);
                break;
            case 3:
                progressTip = getString(R.string.enterProgess3);
                break;
            case 4:
                progressTip = getString(R.string.enterProgess4);
                break;
            case 5:
                progressTip = getString(R.string.enterProgess5);
                break;
            case 6:
                progressTip = getString(R.string.enterProgess6);
                break;
            case 7:
                progressTip = getString(R.string.enterProgess7);
                break;
            case 8:
                progressTip = getString(R.string.enterProgess8);
                break;
            case 9:
                progressTip = getString(R.string.enterProgess9);
                break;
            case 10:
                progressTip = getString(R.string.enterProgess10);
                break;
            default:
        }
        return progressTip;
    }

    /**
     * Startup callbacks from StartupRoomConfState. They update views and show dialogs directly,
     * which Android permits only on the main thread.
     */
    private StartupRoomConfStateNotify startupRoomCallback = new StartupRoomConfStateNotify() {
        @Override
        public void onUserCancel() {
            LogUtil.i(TAG, "OnUserCancel()");
        }

        @Override
        public void onState(int state)
        {
            LogUtil.i(TAG, "OnState() state=" + state);

            // Stored for onKeyDown. State 3 cancels the watchdog, so a slow startup past that
            // point is not cut off by the 30 s timer.
            enterRoomState = state;
            if (state == 3)
            {
                handler.removeCallbacks(timeoutRunnable);
            }

            String progressTip = getEnterMeetingProgress(state);
            progressTextView.setText(progressTip);
        }

        @Override
        public void onSessionCreateFailed()
        {
            LogUtil.i(TAG, "OnSessionCreateFailed()");
            dealSessionFail();
        }

        @Override
        public void onSessionClosed()
        {
            LogUtil.i(TAG, "OnSessionClosed()");
            dealSessionFail();
        }

        @Override
        public void onNeedUpdate(boolean bForce, String strUpgradeVersion, String[] astrUpgradeUrls)
        {
            LogUtil.i(TAG, "OnNeedUpdate() mustUpdate=" +bForce+ " strUpgradeVersion="+strUpgradeVersion);

            // Both forced and optional updates continue startup here; the version and URLs are
            // only logged.
            startupRoomConfState.startupMeetingRoomWhenUpdateLater();
        }

        @Override
        public void onActionResult(int result)
        {
            LogUtil.i(TAG, "OnActionResult() result=" + result);

            // 0 is the only success value; any other result goes to handleEnterRoomActionFail.
            if (result == 0)
            {
                startMeetingActivity();
            }
            else
            {
                handleEnterRoomActionFail(result);
            }
        }

        // Called whenever the room needs a password, including after a wrong one. Example: on the
        // first call the count becomes 1, and a link or intent password is sent without a dialog.
        // On the second call the count becomes 2, and the dialog appears with the error text.
        @Override
        public void inputRoomPassword(final String roomPasswordErrCode) {
            LogUtil.i(TAG, "InputRoomPassword() strPassword=" + roomPasswordErrCode);
            passwordErrorCount++;
            // The link's password takes priority over the intent's roomPwd.
            if (linkParser != null && linkParser.getRoomPassword() != null&&
                    passwordErrorCount <= 1) {
                startUpRoomWithPassword(linkParser.getRoomPassword());
            } else if (!TextUtils.isEmpty(roomPwd) && passwordErrorCount <= 1){
                startUpRoomWithPassword(roomPwd);
            } else {
                final InputPasswordDialog dialog = getInputPasswordDialog();
                dialog.show();

                if (passwordErrorCount > 1) {
                    dialog.setError(getString(R.string.passwordError));
                }
            }
        }

        // Marks a normal exit, then remaps 8450 to 8469 for room list, search and tryout entries.
        // For example, result 8450 from a search shows the message for 8469.
        private void handleEnterRoomActionFail(int result) {

            WriteLoginParamUtils.setNormalExitToCacheAndLocal(true);

            int finalResultCode = result;
            if ((loginType == LOGIN_TYPE_ROOM_LIST ||
                    loginType == LOGIN_TYPE_ROOM_SEARCH ||
                    loginType == LOGIN_TYPE_TRYOUT) &&
                    result == 8450) {
                finalResultCode = 8469;
            }

            finishForEnterRoomFailResult(finalResultCode);
        }
    };

    /**
     * Handles the back key by stage. It is ignored while cancelling, and it cancels a running
     * private account login. During room startup it cancels unless the state is 5 or more. With no
     * startup yet, it clears pending messages and closes. The key is consumed in every case, so
     * the default back behaviour never runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isLoginCanceling) {
                return true;
            }

            if (!isPrivateAccountLoginFinished) {
                cancelPrivateAccountLogin();
                return true;
            }

            if (startupRoomConfState != null) {
                if (enterRoomState >= 5) {
                    return true;
                }
                setNormalExitAndCancelRoomLogin();

            } else {
                resetHandlerAndFinish();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void setNormalExitAndCancelRoomLogin() {

        WriteLoginParamUtils.setNormalExitToCacheAndLocal(true);
        cancelRoomLogin();
    }

    /**
     * On the default server nothing needs cancelling and the screen closes at once. Otherwise it
     * waits for AccountLoginManager to confirm the cancel.
     */
    private void cancelPrivateAccountLogin() {
        setLoginCancelingAndCancelingText();

        if (ServerManager.getInstance().isCurFMServer()) {
            resetHandlerAndFinish();
        } else {
            AccountLoginManager.getInstance().cancelLogin(new AccountLoginManager.OnLoginCanceledCallback() {
                @Override
                public void onLoginCanceled() {
                    resetHandlerAndFinish();
                }
            });
        }
    }

    /**
     * The text changes first so the user sees cancelling is under way. Cancelling and releasing
     * startup then run on a new thread, and finishing is posted back to the main thread
     * afterwards.
     */
    private void cancelRoomLogin() {
        setLoginCancelingAndCancelingText();

        new Thread(new Runnable() {
            @Override
            public void run() {
                releaseStartUpRoom();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        resetHandlerAndFinish();
                    }
                });
            }
        }).start();
    }

    private void setLoginCancelingAndCancelingText() {
        isLoginCanceling = true;
        progressTextView.setText(R.string.cancel_login_tip);
    }

    /**
     * Drops every pending message and runnable, including timeoutRunnable and delayed screen
     * switches, so none of them runs while the screen closes.
     */
    private void resetHandlerAndFinish() {
        handler.removeCallbacksAndMessages(null);
        finishWithAnimation();
    }

    /**
     * cancelStartup comes before release. The field is nulled afterwards so timeoutRunnable and
     * onKeyDown see startup as gone.
     */
    private void releaseStartUpRoom() {
        if (startupRoomConfState != null) {
            startupRoomConfState.cancelStartup();
        }

        if (startupRoomConfState != null) {
            startupRoomConfState.release();
        }
        startupRoomConfState = null;
    }

    /**
     * Checks the lower-cased Build.BRAND against each SPECIAL_DEVICES entry as a substring.
     */
    private boolean isNormalDevice() {
        String brand = Build.BRAND;
        for (String device : SPECIAL_DEVICES) {
            if (brand.toLowerCase().contains(device)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Holds the activity weakly and drops messages once it is no longer active, so late network
     * replies do nothing after it has finished.
     */
    private class UIHandler extends Handler {
        private WeakReference<LoadingActivity> weakReference;

        public UIHandler(LoadingActivity activity) {
            weakReference = new WeakReference<LoadingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoadingActivity activity = weakReference.get();
            if(!UiHelper.isActivityActive(activity)) {
                return;
            }

            switch (msg.what) {
                case HANDLER_MSG_LOGIN_SUCCESS:
                    // 登录成功，获取会议信息
                    onLoginSuccess(activity);
                    break;

                case HANDLER_MSG_LOGIN_FAIL:
                    // 登录失败，弹出提示(toast)
                    activity.finishForLoginFailResult(msg.arg1);
                    break;

                case HANDLER_MSG_CHECK_UPDATE:
                    onCheckUpdate();
                    break;

                case HANDLER_MSG_ENTER_ROOM:
                    activity.requestEnterMeeting();
                    break;

                case HANDLER_MSG_SHOW_UPDATE_DIALOG:
                    onShowUpdateDialog(msg);
                    break;

                case HANDLER_MSG_GET_ROOM_NOT_EXIT:
                    activity.finishForEnterRoomFailResult(8450);
                    break;
            }
        }

        /**
         * Shows the update dialog for the parsed reply. Its dismiss callback resumes with the
         * config fetch or finishes.
         */
        private void onShowUpdateDialog(Message msg) {
            // 显示升级对话框
            UpdateResultDto result = (UpdateResultDto) msg.obj;
            PublicUpdateDialog updateDialog;
            updateDialog = new PublicUpdateDialog(
                    LoadingActivity.this, R.style.inputRoomPasswordDialog);
            updateDialog.setDismissCallback(new PublicUpdateDialogDismissCallback());
            updateDialog.setUpdateResponse(result);
            updateDialog.show();
        }

        /**
         * Builds the request from the company id; the reply goes to the shared updateCallback,
         * whose type was set earlier in the flow.
         */
        private void onCheckUpdate() {
            // 检查更新
            AnalysisRequest request = new AnalysisRequest();
            UpdateRequestDto dto = UpdateCenterModel.getInstance().getUpdateRequestDto(
                    GlobalData.getCompanyId());
            request.getUpdateRequest(LoadingActivity.this.updateCallback, dto);
        }

        /**
         * Clears both cached room lists and marks an account login, then branches on loginType.
         * ACCOUNT loads the room list. LINK_ACCOUNT opens the room list when the link's room id is
         * -1 and otherwise starts the room dealLinkMode set. APP_ACCOUNT opens the room list, and
         * any other type does nothing here.
         */
        private void onLoginSuccess(LoadingActivity activity) {
            RoomListManager.clearAll();
            MyRoomListManager.clearAll();
            GlobalData.setIsAccountLogin(true);
            ConfigModel.getInstance().obtainLocalConfig();
            if (activity.loginType == LOGIN_TYPE_ACCOUNT) {
                activity.requestRoomList();
            } else if (activity.loginType == LOGIN_TYPE_LINK_ACCOUNT) {
                if (activity.linkParser != null) {
                    if (activity.linkParser.getRoomId() == -1) {
                        activity.startRoomListActivity();
                    } else {
                        activity.requestEnterMeeting();
                    }
                }
            } else if (activity.loginType == LOGIN_TYPE_APP_ACCOUNT) {
                activity.startRoomListActivity();
            }
        }
    }

    /**
     * Outcome of a private-server login. Success skips the update and config chain and goes
     * straight to LOGIN_SUCCESS.
     */
    private class PrivateLoginCallback implements AccountLoginManager.OnLoginCallback {

        @Override
        public void onLoginSuccess() {
            LogUtil.i(TAG, "private loading is success");
            isPrivateAccountLoginFinished = true;
            GlobalData.setPrivateAccountLogin(true);
            handler.sendEmptyMessage(HANDLER_MSG_LOGIN_SUCCESS);
        }

        @Override
        public void onLoginFailed(int err) {
            LogUtil.i(TAG, "private loading is fail, code = " + err);
            isPrivateAccountLoginFinished = true;
            sendAccountLoginFailMsg(err);
        }
    }

    /**
     * Runs after an account login. With no room requested (0 or -1) it opens the room list.
     * Otherwise it enters the matching room with its node id, or opens the room list when the room
     * isn't in the list. A load failure is reported like a login failure.
     */
    private class PrivateRoomListLoadListener implements PrivateRoomListLoad.OnRoomListCallback {

        @Override
        public void onRoomList(List<MeetingRoomInfo> roomInfoList) {
            if (currentRoomId == -1 || currentRoomId == 0) {
                startRoomListActivity();
            } else {
                MeetingRoomInfo meetingRoomInfo = mathRoomId(currentRoomId, roomInfoList);
                if (meetingRoomInfo != null) {
                    long currentRoomID = meetingRoomInfo.getRoomId();
                    String roomNodeId = meetingRoomInfo.getRoomNodeId();
                    accountEnterMeeting(currentRoomID, roomNodeId);
                } else {
                    startRoomListActivity();
                }
            }
        }

        @Override
        public void onRoomListFail(int errCode) {
            sendAccountLoginFailMsg(errCode);
        }
    }

    /**
     * Resumes the chain after the update dialog. Continuing fetches the config, which then calls
     * judgeType; declining finishes the screen without the exit animation.
     */
    class PublicUpdateDialogDismissCallback implements PublicUpdateDialog.DismissCallback {

        @Override
        public void canContinueAfterDismiss(boolean canContinueLogin) {
            if (canContinueLogin) {
                // 继续流程
                new AnalysisRequest().getNetConfigFromConfigCenter(configCenterCallback,
                        new ConfigNetRequestDto(GlobalData.getCompanyId()));
            } else {
                // 取消登录
                finish();
            }
        }
    }

}
