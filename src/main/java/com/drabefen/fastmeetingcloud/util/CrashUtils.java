/*
 * Gathers device and session details as short strings for crash reports. These cover the time, the
 * OS build, the first CPU line, memory, the camera count, product values from the client config,
 * and the current login and meeting state. Each method reads live values on every call and caches
 * nothing. Only the memory and run-info methods use the Context passed to the constructor.
 */
package com.drabefen.fastmeetingcloud.util;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

import com.drabefen.fastmeetingcloud.domain.GlobalData;
import com.drabefen.nativeapi.adaptor.LoginParam;
import com.drabefen.nativeapi.adaptor.RoomUserInfo;
import com.drabefen.nativeapi.interfaces.ConfConfig;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 获取Crash Log的一些参数时候需要使用到的Util类
 * <p/>
 * 实际上就是简单的获取一些设备信息的工具类
 */
public class CrashUtils {
    /**
     * May be null. getMemoryInfo then returns null, while getRunInfoByState still passes it to
     * XmlUtil for account logins.
     */
    private Context context;

    public CrashUtils(Context context) {
        this.context = context;
    }

    /**
     * 获取当前时间
     */
    public String getCurrentTime() {
        // Hyphens replace colons in the time part, so 14:05:09 comes out as 14-05-09. The device's
        // default locale and time zone apply.
        String timeFormat = "yyyy-MM-dd HH-mm-ss";
        SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
        return dateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 获取系统版本信息
     */
    public String getOSVersion() {
        return "SDK_INT:" + Build.VERSION.SDK_INT +
                ";RELEASE:" + Build.VERSION.RELEASE +
                ";DISPLAY:" + Build.DISPLAY +
                ";MODEL" + Build.MODEL;
    }

    /**
     * 获取CPU的信息
     */
    public String getCPUInfo() {

        FileReader fileReader = null;
        BufferedReader bufferedReader = null;

        try {
            fileReader = new FileReader("/proc/cpuinfo");

            bufferedReader = new BufferedReader(fileReader);
            // Only the first line is read. The split at the first colon followed by whitespace
            // keeps the value, so "Processor\t: ARMv7" yields "ARMv7".
            String cpuInfos = bufferedReader.readLine();
            String[] cpus = cpuInfos.split(":\\s+", 2);
            return cpus[1];
        } catch (IOException e) {
            LogUtil.e("CrashUtil", "catch exception");
        } finally {
            try {
                if (fileReader != null) {
                    fileReader.close();
                }

                if (bufferedReader != null) {
                    bufferedReader.close();
                }

            } catch (IOException e) {
                LogUtil.e("CrashUtil", "catch exception");
            }
        }
        // Reached only after an IOException, so callers get null when /proc/cpuinfo cannot be
        // read.
        return null;
    }

    /**
     * 获取内存信息
     */
    public String getMemoryInfo() {
        if (context == null) {
            return null;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        // Both figures are byte counts, giving text such as "Total:2048000000;Avail:512000000".
        return "Total:" + info.totalMem + ";Avail:" + info.availMem;
    }

    /**
     * 获取ProductID
     */
    public String getProductId() {
        // Each of the three product getters reads the client config again instead of caching it.
        return ConfConfig.getInstance().readClientConfig().productID;
    }

    /**
     * 获取产品名字
     */
    public String getProductName() {
        return ConfConfig.getInstance().readClientConfig().productName;
    }

    /**
     * 获取应用版本
     */
    public String getAPPVersion() {
        return ConfConfig.getInstance().readClientConfig().clientVersion;
    }

    /**
     * 获取当前的运行信息
     */
    public String getRunInfoByState(RoomUserInfo userInfo) {
        // The result is a series of key:value pairs separated by semicolons. The capacity of 512
        // only presizes the builder, which grows if needed.
        StringBuilder sb = new StringBuilder(512);
        // 最后服务器地址
        LoginParam loginParam = ConfDataContainer.getInstance().getLoginInfoFromCache();

        sb.append("LoginSrvAddr:" + loginParam.lastServerAddr + ";");

        if (GlobalData.isAccountLogin()) {
            sb.append("UserName:" + XmlUtil.getUsername(context) + ";");
            sb.append("UserID:" + XmlUtil.getUserId(context) + ";");
            sb.append("Right:" + XmlUtil.getUserLevel(context) + ";");
        } else {
            // Without an account login the user fields stay empty and UserID is -1.
            sb.append("UserName:" + ";");
            sb.append("UserID:" + -1 + ";");
            sb.append("Right:" + ";");
        }

        // Room details need both an entered meeting and a user record; otherwise RoomID is 0 and
        // RoomName is the text null. RoomName comes last and has no trailing semicolon.
        if (GlobalData.isMeetingEnter() && userInfo != null) {
            sb.append("AudioState:" + userInfo.audioChannel.state + ";");
            sb.append("DataState:" + userInfo.dataState + ";");
            sb.append("RoomID:" + loginParam.loginRoomID + ";");
            sb.append("RoomName:" + loginParam.lastLoginRoomName);
        } else {
            sb.append("AudioState:" + ";");
            sb.append("DataState:" + ";");
            sb.append("RoomID:" + 0 + ";");
            sb.append("RoomName:" + "null");
        }

        return sb.toString();
    }

    /**
     * 获取摄像头信息
     */
    public String getCameraInfo() {
        // Reports only how many cameras there are, with no details about them.
        return "Number:" + Camera.getNumberOfCameras();
    }
}
