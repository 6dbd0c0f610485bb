/*
 * Holds the device platform in a static field; it starts as PHONE and is replaced by setPlatform.
 */
package com.drabefen.manager.config;

/**
 * 设备平台
 */
public class DevicePlatform {

    public enum Platform {
        PHONE
    }

    private static Platform platform = Platform.PHONE;

    public static void setPlatform(Platform devicePlatform) {
        platform = devicePlatform;
    }
}
