/*
 * Loads and saves two groups of settings in SharedPreferences, picking the group by the
 * preferences name. Both groups are read into and written from one static ConfigEntity, so every
 * caller shares the same object. The name equal to SERVER_CONFIG selects the server fields, and
 * any other name selects the video fields. Loading overwrites only the selected group's fields and
 * leaves the other group as it was. Saving writes that group from the shared object, so callers
 * change the fields first and then call saveConfig.
 */
package com.drabefen.manager.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读写设置，所有名称共用一个ConfigEntity实例：加载只覆盖该名称对应的字段
 */
public class ConfigService {
    private static final String SERVER_CONFIG = "android_server_config";

    /**
     * Process-wide shared object; it is never replaced, so references from getConfigEntityInstance
     * stay valid.
     */
    private static ConfigEntity configEntity = new ConfigEntity();

    public static ConfigEntity getConfigEntityInstance() {
        return configEntity;
    }

    /**
     * Missing keys fall back to the values of a freshly built ConfigEntity, so defaults live only
     * in ConfigEntity's field initialisers.
     */
    public static ConfigEntity loadConfig(String name, Context context) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        ConfigEntity def = new ConfigEntity();
        if (SERVER_CONFIG.equals(name)) {
            configEntity.isSaveDefaultServer = sp.getBoolean("isSaveDefaultServer", def.isSaveDefaultServer);
            configEntity.serverIp = sp.getString("serverIp", def.serverIp);
        } else {
            configEntity.videoFrameRate = sp.getInt("videoFrameRate", def.videoFrameRate);
            configEntity.videoBitrate = sp.getInt("videoBitrate", def.videoBitrate);
            configEntity.codec = sp.getInt("codec", def.codec);
            configEntity.videoSize = sp.getString("videoSize", def.videoSize);
            configEntity.denoise = sp.getBoolean("denoise", def.denoise);
            configEntity.showSysTime = sp.getBoolean("showSysTime", def.showSysTime);
            configEntity.upsideDown = sp.getBoolean("upsideDown", def.upsideDown);
            configEntity.encoderMode = sp.getInt("encoderMode", def.encoderMode);
            configEntity.isConfigValid = sp.getBoolean("isConfigValid", def.isConfigValid);
        }
        return configEntity;
    }

    /**
     * 保存该名称对应的字段；保存视频设置后配置即为有效
     */
    public static void saveConfig(String name, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        if (SERVER_CONFIG.equals(name)) {
            editor.putBoolean("isSaveDefaultServer", configEntity.isSaveDefaultServer);
            editor.putString("serverIp", configEntity.serverIp);
        } else {
            // isConfigValid is set on the shared object and written as true whatever it held
            // before, so after any video save the next load reads it as valid.
            configEntity.isConfigValid = true;
            editor.putInt("videoFrameRate", configEntity.videoFrameRate);
            editor.putInt("videoBitrate", configEntity.videoBitrate);
            editor.putInt("codec", configEntity.codec);
            editor.putString("videoSize", configEntity.videoSize);
            editor.putBoolean("denoise", configEntity.denoise);
            editor.putBoolean("showSysTime", configEntity.showSysTime);
            editor.putBoolean("upsideDown", configEntity.upsideDown);
            editor.putInt("encoderMode", configEntity.encoderMode);
            editor.putBoolean("isConfigValid", true);
        }
        // apply commits asynchronously; the in-memory object already holds the values, so later
        // reads in this process see them at once.
        editor.apply();
    }
}
