package com.drabefen.manager.config;

/**
 * 设备平台：手机或平板
 */
public class DevicePlatform {

    public enum Platform {
        PHONE,
        PAD
    }

    private static Platform platform = Platform.PHONE;

    public static void setPlatform(Platform devicePlatform) {
        platform = devicePlatform;
    }
}
