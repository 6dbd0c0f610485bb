package com.drabefen.manager.config;

public class DevicePlatform {

    public enum Platform {
        PHONE
    }

    public static void setPlatform(Platform devicePlatform) {
    }
}
