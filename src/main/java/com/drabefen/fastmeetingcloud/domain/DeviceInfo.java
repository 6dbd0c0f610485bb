/*
 * Captures the device's brand, model, OS, core count, screen size and app version at construction
 * time. Equality and hashing both go through toString, so two snapshots are equal exactly when
 * every field renders the same text.
 */
package com.drabefen.fastmeetingcloud.domain;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.drabefen.fastmeetingcloud.receiver.HstApplication;
import com.drabefen.fastmeetingcloud.util.UmsUtils;

import java.io.Serializable;

/**
 * 当前设备的基础信息快照，上传成功后保存到文件，用于判断是否需要再次上传
 */
public class DeviceInfo implements Serializable {
    /**
     * A fixed serial version keeps saved snapshots readable as long as the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private String brand;
    private String model;
    private String manufacturer;
    private String osVersion;
    private int sdkInt;
    private int cpuCores;
    private int screenWidth;
    private int screenHeight;
    private String appVersion;

    public DeviceInfo() {
        Context context = HstApplication.getContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        brand = Build.BRAND;
        model = Build.MODEL;
        manufacturer = Build.MANUFACTURER;
        osVersion = Build.VERSION.RELEASE;
        sdkInt = Build.VERSION.SDK_INT;
        cpuCores = Runtime.getRuntime().availableProcessors();
        // Width takes the shorter side and height the longer one, so rotation doesn't change the
        // snapshot. A 1920x1080 landscape display and a 1080x1920 portrait one both record
        // 1080x1920.
        screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
        appVersion = UmsUtils.getVersionName();
    }

    /**
     * toString 包含全部字段
     */
    @Override
    public boolean equals(Object o) {
        // Null fields render as "null" in the text, so two snapshots with the same null field
        // still compare equal.
        return o instanceof DeviceInfo && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return "DeviceInfo{brand=" + brand + ", model=" + model + ", manufacturer=" + manufacturer
                + ", osVersion=" + osVersion + ", sdkInt=" + sdkInt + ", cpuCores=" + cpuCores
                + ", screen=" + screenWidth + "x" + screenHeight + ", appVersion=" + appVersion + "}";
    }
}
