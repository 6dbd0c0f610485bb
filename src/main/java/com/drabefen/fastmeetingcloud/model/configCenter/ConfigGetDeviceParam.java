package com.drabefen.fastmeetingcloud.model.configCenter;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.drabefen.fastmeetingcloud.receiver.HstApplication;
import com.drabefen.nativeapi.interfaces.PropInquiryInterface;

/**
 * 回答本地配置条件中的设备属性：model、brand、manufacturer、sdk_version、cpu_cores、memory（总内存，MB）
 */
public class ConfigGetDeviceParam implements PropInquiryInterface {

    @Override
    public String getProperty(String propName) {
        switch (propName) {
            case "model":
                return Build.MODEL;
            case "brand":
                return Build.BRAND;
            case "manufacturer":
                return Build.MANUFACTURER;
            case "sdk_version":
                return String.valueOf(Build.VERSION.SDK_INT);
            case "cpu_cores":
                return String.valueOf(Runtime.getRuntime().availableProcessors());
            case "memory":
                return String.valueOf(getTotalMemoryMb());
            default:
                return null;
        }
    }

    private long getTotalMemoryMb() {
        ActivityManager am = (ActivityManager) HstApplication.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem / (1024 * 1024);
    }
}
