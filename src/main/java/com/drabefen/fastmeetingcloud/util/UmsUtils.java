/*
 * Holds the base values the statistics code needs, and uploads device information only when it
 * differs from the copy saved on disk. initUMSData fills the static fields from a Bundle, and the
 * getters return them, so they read null until a call with a non-null Bundle and a non-empty
 * version name. uploadDeviceInfoIfNeed compares a fresh DeviceInfo with a serialized one in the
 * app's files directory and sends a request through AnalysisRequest. It rewrites that file only
 * when the server answers with flag 1. The rest of the class is a table of event-name string
 * constants.
 */
package com.drabefen.fastmeetingcloud.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.drabefen.fastmeetingcloud.domain.BaseResponse;
import com.drabefen.fastmeetingcloud.domain.DeviceInfo;
import com.drabefen.fastmeetingcloud.domain.DeviceInfoRequestDto;
import com.drabefen.fastmeetingcloud.okhttp.AnalysisRequest;
import com.drabefen.fastmeetingcloud.okhttp.HttpCallback;
import com.drabefen.fastmeetingcloud.receiver.HstApplication;
import com.drabefen.manager.util.IoUtils;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

public class UmsUtils {
    private static final String TAG = UmsUtils.class.getSimpleName();

    /**
     * 统计所需的基础信息
     */
    private static String appKey;
    private static String versionName;
    private static String channel;
    private static String appID;
    private static String baseUrl;

    /**
     * All five getters return whatever the last accepted initUMSData call stored, and nothing in
     * this class resets them.
     */
    public static String getAppKey() {
        return appKey;
    }
    public static String getVersionName() {
        return versionName;
    }
    public static String getChannel() {
        return channel;
    }
    public static String getAppID() {
        return appID;
    }
    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * 初始化统计所需要的基础信息
     *
     * @param applicationInfo 包含UMS_APPKEY、APP_ID、CHANNEL、BASE_URL的配置
     * @param versionName     版本名称
     */
    public static void initUMSData(Bundle applicationInfo, String versionName) {
        // A null Bundle or an empty version name returns early and keeps every field as it was, so
        // a bad call never clears values set by an earlier good one.
        if (applicationInfo == null || TextUtils.isEmpty(versionName)) {
            return;
        }

        // Bundle.getString returns null for an absent key, so a missing key leaves only its own
        // field null while the others are still set. The version name is the only value checked
        // for emptiness.
        appKey = applicationInfo.getString("UMS_APPKEY");
        appID = applicationInfo.getString("APP_ID");
        channel = applicationInfo.getString("CHANNEL");
        baseUrl =
                applicationInfo.getString("BASE_URL");
        // The class name qualifies the field because the parameter of the same name shadows it.
        UmsUtils.versionName = versionName;
        LogUtil.i("UmsXml", "initUMSData() appKey=" + appKey + " appID=" + appID
                + " channel=" + channel + " baseUrl=" + baseUrl + " vsersionName=" + versionName);
    }

    /**
     * This is built during class initialization, so the first use of UmsUtils for any purpose,
     * even a getter, calls HstApplication.getContext() and getFilesDir(). The application context
     * must already be available at that point.
     */
    private static final String DEVICE_INFO_FILE
            = HstApplication.getContext().getFilesDir().getAbsolutePath()
            + File.separator + "DeviceInfo.obj";

    /**
     * 获取设备基础信息后与本地已存储的信息比较，只有不一致时才会尝试上传，
     * 而上传成功时会再尝试保存新值以备下次比较，上传失败会在下次时重试
     */
    public static void uploadDeviceInfoIfNeed() {
        // The callback below captures this object, so the instance compared here is the one
        // written to disk on success.
        final DeviceInfo deviceInfo = new DeviceInfo();
        LogUtil.d(TAG, deviceInfo.toString());

        File savedFile = new File(DEVICE_INFO_FILE);
        // A null result, or an object of any type other than DeviceInfo, leaves savedDeviceInfo
        // null.
        Object object = IoUtils.readObject(savedFile);
        DeviceInfo savedDeviceInfo = null;
        if (object != null && object instanceof DeviceInfo) {
            savedDeviceInfo = (DeviceInfo) object;
        }

        // With savedDeviceInfo null, a first run or an unreadable file takes the upload path, as
        // long as DeviceInfo.equals follows the Object.equals contract for null.
        if (deviceInfo.equals(savedDeviceInfo)) {
            LogUtil.d(TAG, "old and new info equal, return");
            return;
        }

        String savedInfoText = "savedDeviceInfo is null";
        if (savedDeviceInfo != null) {
            savedInfoText = savedDeviceInfo.toString();
        }
        LogUtil.d(TAG, savedInfoText);

        AnalysisRequest analysisRequest = new AnalysisRequest();
        // The request body is a separate DeviceInfoRequestDto. Only deviceInfo is saved later, so
        // the next call compares against deviceInfo, not against what was sent.
        analysisRequest.uploadDeviceInfo(new DeviceInfoRequestDto(), new HttpCallback() {
            @Override
            public void success(Call call, Response response) {
                try {
                    Gson gson = new Gson();
                    // The body is read as a string once. A read or parse failure lands in the
                    // catch below, and nothing is saved.
                    String responseContent = response.body().string();
                    LogUtil.d(TAG, "responseContent = " + responseContent);
                    BaseResponse baseResponse = gson.fromJson(responseContent, BaseResponse.class);
                    // Gson returns null for an empty body, which counts like a failed upload: no
                    // file is written.
                    if (baseResponse == null) {
                        return;
                    }
                    // Any flag other than 1 also skips the write, so the old file stays, the next
                    // call sees a difference again, and it uploads again.
                    if (baseResponse.getFlag() == 1) {
                        LogUtil.i(TAG, "upload device info success");
                        // 上传成功时保存新值
                        File file = new File(DEVICE_INFO_FILE);
                        // This overwrites the previous snapshot and is the only place the file is
                        // written.
                        IoUtils.writeObject(deviceInfo, file);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, e);
                }
            }

            @Override
            public void fail(Call call, int errorCode) {
                // A transport failure only logs the code and leaves the saved file untouched, so
                // the upload is retried the next time this method runs.
                LogUtil.i(TAG, "upload is error = " + errorCode);
            }
        });
    }

    /**
     * Several values do not repeat their field names. EVENT_REGISTER is "sign_up", the
     * EVENT_SEETING_* values start with "setting_", and EVENT_SHARE_MENU_PHONE is
     * "share_menu_takephoto". Look a key up by its value, not by the field name.
     */
    public static final String EVENT_LOGIN_LOAD = "login_load"; // 登录页面打开
    public static final String EVENT_LOGIN_LOGIN = "login_login"; // 登录页面登录操作
    public static final String EVENT_LOGIN_SUCCESS = "login_ok"; // 登录页面登录成功
    public static final String EVENT_LOGIN_REGISTER = "login_register"; // 登录页面注册
    public static final String EVENT_LOGIN_FORGET = "login_forget"; // 登录页面忘记密码
    public static final String EVENT_LOGIN_WECHAT = "login_wechat"; // 登录页面微信登录
    public static final String EVENT_LOGIN_QQ = "login_qq"; // 登录页面QQ登录

    public static final String EVENT_REGISTER = "sign_up"; // 登录页面注册操作
    public static final String EVENT_REGISTER_OK_LOAD = "register_ok_load"; // 注册成功提示页面打开

    public static final String EVENT_FULL_SCREEN = "full_screen"; // 全屏显示视频操作

    public static final String EVENT_REGISTER_PHONE_LOAD = "phone_register_load"; // 手机注册页面打开
    public static final String EVENT_REGISTER_PHONE_AGREEMENT = "phone_register_agreement"; // 手机注册页面阅读会议优享使用服务协议
    public static final String EVENT_REGISTER_PHONE_GETPWD = "phone_register_getpwd"; // 手机注册页面获取验证码

    public static final String EVENT_REGISTER_OK_START = "register_ok_start"; // 注册成功提示页面立即体验
    public static final String EVENT_REGISTER_OK_LOGIN = "register_ok_login"; // 注册成功提示页面立即登录

    public static final String EVENT_BIND_LOAD = "bind_load"; // 绑定帐号页面打开
    public static final String EVENT_BIND_BIND = "bind_bind"; // 绑定帐号页面绑定操作
    public static final String EVENT_OK_BIND = "bind_ok_load"; // 绑定页面了解会议优享使用页面打开
    public static final String EVENT_BIND_FORGET = "bind_forget"; // 绑定帐号页面忘记密码

    public static final String EVENT_BIND_CHOOSE_LOAD = "bind_choose_load"; // 绑定帐号或注册帐号页面打开
    public static final String EVENT_BIND_CHOOSE_BIND = "bind_choose_bind"; // 绑定帐号或注册帐号页面绑定按钮点击
    public static final String EVENT_BIND_CHOOSE_REGISTER = "bind_choose_register"; // 绑定帐号或注册帐号页面注册帐号按钮点击

    public static final String EVENT_HOME_LOAD = "home_load"; // 主页面页面打开
    public static final String EVENT_HOME_DEMO = "home_demo"; // 主页面立即体验按钮点击
    public static final String EVENT_HOME_JOIN = "home_join"; // 主页面加入会议按钮点击
    public static final String EVENT_HOME_LOGIN = "home_login"; // 主页面登录按钮点击

    /**
     * The EVENT_MEETING_ROOM_LIST_* values drop the room-list part and begin with "meeting_".
     */
    public static final String EVENT_MEETING_ROOM_LIST_LOAD = "meeting_load"; // 会议列表页面打开
    public static final String EVENT_MEETING_ROOM_LIST_CREATE = "meeting_create"; // 会议列表页面创建按钮点击
    public static final String EVENT_MEETING_ROOM_LIST_JOIN = "meeting_join"; // 会议列表页面加入按钮点击
    public static final String EVENT_MEETING_ROOM_LIST_LAUNCH = "meeting_launch"; // 会议列表页面发起按钮点击
    public static final String EVENT_MEETING_ROOM_LIST_SEARCH = "meeting_search"; // 会议列表页面搜索按钮点击

    public static final String EVENT_MEETING_ROOM_LIST_CREATE_OK = "meeting_create_ok"; // 会议列表页面确定创建按钮点击
    public static final String EVENT_MEETING_ROOM_LIST_CREATE_CANCEL = "meeting_create_cancel"; // 会议列表页面取消创建按钮点击
    public static final String EVENT_MEETING_ROOM_LIST_JOIN_OK = "meeting_join_ok"; // 会议列表页面确定加入按钮点击
    public static final String EVENT_MEETING_ROOM_LIST_SEARCH_OK = "meeting_search_ok"; // 会议列表页面确定搜索按钮点击

    public static final String EVENT_SEETING_LOAD = "setting_load"; // 个人设置页面打开
    public static final String EVENT_SEETING_FEEDBACK = "setting_feedback"; // 个人设置页面反馈按钮点击
    public static final String EVENT_SEETING_ABOUT = "setting_about"; // 个人设置页面关于按钮点击
    public static final String EVENT_SEETING_ABOUT_PRIVACY = "setting_about_privacy"; // 个人设置页面隐私协议链接点击
    public static final String EVENT_SEETING_QUIT = "setting_quit"; // 个人设置页面退出登录按钮点击
    public static final String EVENT_SEETING_RECEIVE = "setting_receive"; // 个人设置页面消息提醒操作
    public static final String EVENT_SEETING_RECEIVE_NO = "setting_receive_no"; // 个人设置页面消息提醒选择不接受
    public static final String EVENT_SEETING_RECEIVE_WIFI = "setting_receive_wifi"; // 个人设置页面消息提醒选择仅wifi接受
    public static final String EVENT_SEETING_RECEIVE_WIFI_MOBILE = "setting_receive_wifiandmobile"; // 个人设置页面消息提醒选择wifi和移动网络接收
    public static final String EVENT_SEETING_RECEIVE_LOAD = "setting_receive_load"; // 个人设置页面消息提醒设置窗口打开

    public static final String EVENT_FEEDBACK_LOAD = "feedback_load"; // 反馈页面打开
    public static final String EVENT_FEEDBACK_SEND = "feedback_send"; // 反馈页面确定提交按钮点击

    public static final String EVENT_MORE_LOAD = "more_load"; // 更多页面打开
    /**
     * The per-role constants (visitor, attendee, host, presenter) come in parallel sets here and
     * in the roominfo, chat, share, cam, mic and attendees groups. The share, cam and mic groups
     * have no visitor entry.
     */
    public static final String EVENT_MORE_VISITOR = "more_visitor"; // 游客更多按钮点击
    public static final String EVENT_MORE_ATTENDEE = "more_attendee"; // 与会者更多按钮点击
    public static final String EVENT_MORE_HOST = "more_host"; // 主持人更多按钮点击
    public static final String EVENT_MORE_PRESENTER = "more_presenter"; // 演讲者更多按钮点击
    public static final String EVENT_MORE_PRESENTER_PRESENTER = "more_presenter_presenter"; // 演讲者身份选择演讲者成功
    public static final String EVENT_MORE_PRESENTER_ATTENDEE = "more_presenter_attendee"; // 演讲者身份选择与会者成功
    public static final String EVENT_MORE_PRESENTER_HOST = "more_presenter_host"; // 演讲者身份选择主持人成功

    public static final String EVENT_MORE_ROOMINFO_VISITOR = "more_roominfo_visitor"; // 游客会议信息按钮点击
    public static final String EVENT_MORE_ROOMINFO_PRESENTER = "more_roominfo_presenter"; // 演讲者会议信息按钮点击
    public static final String EVENT_MORE_ROOMINFO_ATTENDEE = "more_roominfo_attendee"; // 与会者会议信息按钮点击
    public static final String EVENT_MORE_ROOMINFO_HOST = "more_roominfo_host"; // 主持人会议信息按钮点击

    public static final String EVENT_QUIT_MEETING = "quit_meeting"; // 退出会议操作

    public static final String EVENT_CHAT_LOAD = "chat_load"; // 聊天页面打开
    public static final String EVENT_CHAT_VISITOR = "chat_visitor"; // 游客聊天按钮点击
    public static final String EVENT_CHAT_PRESENTER = "chat_presenter"; // 演讲者聊天按钮点击
    public static final String EVENT_CHAT_ATTENDEE = "chat_attendee"; // 与会者聊天按钮点击
    public static final String EVENT_CHAT_HOST = "chat_host"; // 主持人聊天按钮点击
    public static final String EVENT_CHAT_SEND = "chat_send"; // 聊天发送按钮点击

    public static final String EVENT_SHARE_PRESENTER = "share_presenter"; // 演讲者共享按钮点击
    public static final String EVENT_SHARE_ATTENDEE = "share_attendee"; // 与会者共享按钮点击
    public static final String EVENT_SHARE_HOST = "share_host"; // 主持人共享按钮点击

    public static final String EVENT_SHARE_MENU_LOAD = "share_menu_load"; // 共享类型选择菜单弹出
    public static final String EVENT_SHARE_MENU_CANCLE = "share_menu_cancle"; // 共享类型选择菜单点击取消按钮
    public static final String EVENT_SHARE_MENU_DOC = "share_menu_doc"; // 共享类型选择菜单点击文档共享
    public static final String EVENT_SHARE_MENU_PIC = "share_menu_pic"; // 共享类型选择菜单点击图片共享
    public static final String EVENT_SHARE_MENU_SCREEN = "share_menu_screen"; // 共享类型选择菜单点击屏幕共享
    public static final String EVENT_SHARE_MENU_WHITEBOARD = "share_menu_whiteboard"; // 共享类型选择菜单点击白板共享
    public static final String EVENT_SHARE_MENU_PHONE = "share_menu_takephoto"; // 共享类型选择菜单点击拍照传图
    public static final String EVENT_SHARE_MENU_SCREEN_SUCCESS = "share_menu_screen_success"; // 共享类型选择菜单中屏幕共享成功

    public static final String EVENT_SHARE_TOOL_PIC = "share_tool_pic"; // 图片共享工具栏图片按钮点击
    public static final String EVENT_SHARE_TOOL_DOC = "share_tool_doc"; // 文档共享工具栏文档按钮点击
    public static final String EVENT_SHARE_TOOL_SWITCH = "share_tool_switch"; // 文档共享工具栏切换文档按钮点击
    public static final String EVENT_SHARE_TOOL_MARK = "share_tool_mark"; // 文档共享工具栏标注按钮点击
    public static final String EVENT_SHARE_TOOL_WHITEBOARD = "share_tool_whiteboard"; // 白板共享工具栏白板按钮点击
    public static final String EVENT_SHARE_TOOL_SCREEN = "share_tool_screen"; // 屏幕共享工具栏屏幕共享按钮点击
    public static final String EVENT_SHARE_TOOL_TAKEPHOTO = "share_tool_takephoto"; // 拍照共享工具栏拍照按钮点击
    public static final String EVENT_SHARE_TOOL_SCREEN_SUCCESS = "share_tool_screen_success"; // 屏幕传图工具栏屏幕传图

    public static final String EVENT_CAM_MENU_LOAD = "cam_menu_load"; // 摄像弹出菜单弹出
    public static final String EVENT_CAM_MENU_BACK = "cam_menu_back"; // 摄像弹出菜单点击后置镜头按钮
    public static final String EVENT_CAM_MENU_FORE = "cam_menu_fore"; // 摄像弹出菜单点击前置镜头按钮
    public static final String EVENT_CAM_MENU_CLOSE = "cam_menu_close"; // 摄像弹出菜单点击关闭按钮

    public static final String EVENT_CAM_PRESENTER = "cam_presenter"; // 演讲者摄像按钮点击
    public static final String EVENT_CAM_ATTENDEE = "cam_attendee"; // 与会者摄像按钮点击
    public static final String EVENT_CAM_HOST = "cam_host"; // 主持人摄像按钮点击

    public static final String EVENT_MIC_PRESENTER = "mic_presenter"; // 演讲者麦克风按钮点击
    public static final String EVENT_MIC_ATTENDEE = "mic_attendee"; // 与会者麦克风按钮点击
    public static final String EVENT_MIC_HOST = "mic_host"; // 主持人麦克风按钮点击

    public static final String EVENT_ATTENDEES_PRESENTER = "attendees_presenter"; // 演讲者参会人按钮点击
    public static final String EVENT_ATTENDEES_ATTENDEE = "attendees_attendee"; // 与会者参会人按钮点击
    public static final String EVENT_ATTENDEES_HOST = "attendees_host"; // 主持人参会人按钮点击
    public static final String EVENT_ATTENDEES_VISITOR = "attendees_visitor"; // 游客参会人按钮点击

    public static final String EVENT_ATTENDEES_LIST_MIC = "attendees_list_mic"; // 参会人列表打开麦克风操作
    public static final String EVENT_ATTENDEES_LIST_CAM = "attendees_list_cam"; // 参会人列表打开摄像操作
    public static final String EVENT_ATTENDEES_LIST_ITEM = "attendees_list_item"; // 参会人列表点击项会操作
    public static final String EVENT_ATTENDEES_LIST_LOAD = "attendees_list_load"; // 参会人列表打开

    /**
     * The EVENT_VIDEO_MENU_* values share the "attendees_menu_" prefix, so no "video" prefix
     * separates them from attendee events.
     */
    public static final String EVENT_VIDEO_MENU_LAOD = "attendees_menu_load"; // 视频列表弹出菜单打开
    public static final String EVENT_VIDEO_MENU_AUDIO = "attendees_menu_audio"; // 视频列表弹出菜单打开麦克风操作
    public static final String EVENT_VIDEO_MENU_VIDEO = "attendees_menu_video"; // 视频列表弹出菜单打开摄像操作
    public static final String EVENT_VIDEO_MENU_AV = "attendees_menu_av"; // 视频列表弹出菜单打开麦克风和摄像操作
    public static final String EVENT_VIDEO_MENU_FULL = "attendees_menu_full"; // 视频列表弹出菜单全屏操作
    public static final String EVENT_VIDEO_MENU_SWITCH = "attendees_menu_switch"; // 视频列表弹出菜单点击切换摄像头
    public static final String EVENT_VIDEO_MENU_ALLOW_PRESENT = "attendees_menu_allowpresent"; // 视频列表弹出菜单允许发言操作

    /**
     * Nothing in the class checks that values are distinct, so a new key must be compared by hand
     * against the existing ones.
     */
    public static final String EVENT_APP_LAUNCH = "app_launch"; // 软件启动打开

}
