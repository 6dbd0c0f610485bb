/*
 * Static policy for whether incoming video is received, based on a process-wide mode (both
 * networks, Wi-Fi only, or none) and the current connection type. notifyReceiveVideoTypeChanged
 * changes the mode and also posts an EventBus event with the resulting on/off decision.
 * setReceiveVideoType changes it silently. A separate helper reports whether this process is in
 * the foreground.
 */
package com.drabefen.fastmeetingcloud.model;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drabefen.fastmeetingcloud.EventDto.BaseDto;
import com.drabefen.fastmeetingcloud.receiver.HstApplication;
import com.drabefen.fastmeetingcloud.util.LogUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 接收媒体数据的规则：视频接收方式由设置界面修改
 */
public class ReceiveDataRules {
    private static final String TAG = "ReceiveDataRules";

    /**
     * 视频接收方式：WiFi 和移动网络都接收
     */
    public static final int RECEIVE_VIDEO_WIFI_AND_MOBILE = 0;
    /**
     * 视频接收方式：仅 WiFi 接收
     */
    public static final int RECEIVE_VIDEO_WIFI = 1;
    /**
     * 视频接收方式：不接收
     */
    public static final int RECEIVE_VIDEO_NO = 2;

    /**
     * Starts in both-networks mode, with no locking. Any int is accepted, and values other than 1
     * and 2 behave like both-networks.
     */
    private static int receiveVideoType = RECEIVE_VIDEO_WIFI_AND_MOBILE;

    public static int getReceiveVideoType() {
        return receiveVideoType;
    }

    public static void setReceiveVideoType(int videoType) {
        receiveVideoType = videoType;
    }

    /**
     * For example, mode 1 returns false on mobile data and true on Wi-Fi, while mode 0 returns
     * true even with no connection.
     */
    public static boolean isReceiveVideoEnable() {
        if (receiveVideoType == RECEIVE_VIDEO_NO) {
            return false;
        }
        if (receiveVideoType == RECEIVE_VIDEO_WIFI) {
            return isWifiConnected();
        }
        return true;
    }

    /**
     * 修改视频接收方式，并发出 BaseDto(108, 是否接收视频)
     */
    public static void notifyReceiveVideoTypeChanged(int videoType) {
        LogUtil.i(TAG, "notifyReceiveVideoTypeChanged videoType=" + videoType);
        receiveVideoType = videoType;
        // The event carries the computed decision, not the mode: switching to Wi-Fi-only while on
        // mobile posts false.
        EventBus.getDefault().post(new BaseDto(108, isReceiveVideoEnable()));
    }

    /**
     * 本进程是否处于前台
     */
    public static boolean isAppForeground() {
        Context context = HstApplication.getContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // The system may return null, which is treated as background.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only this process's entry is checked; other processes are ignored.
            if (info.pid == android.os.Process.myPid()) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    private static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) HstApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False with no active or connected network, so Wi-Fi-only mode blocks video while
        // offline.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
