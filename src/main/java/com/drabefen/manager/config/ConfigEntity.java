/*
 * Plain holder of the video and server settings, with the defaults that apply when nothing has
 * been stored.
 */
package com.drabefen.manager.config;

/**
 * 保存在SharedPreferences中的视频与服务器设置
 */
public class ConfigEntity {

    // 视频设置("android_video_config")
    public int videoFrameRate = 15;
    /**
     * 512 * 1024 = 524288, the default bit rate.
     */
    public int videoBitrate = 512 * 1024;
    public int codec = 3;
    /**
     * Width and height joined by '*'.
     */
    public String videoSize = "640*480";
    public boolean denoise = false;
    public boolean showSysTime = false;
    public boolean upsideDown = false;
    public int encoderMode = 0;
    public boolean isConfigValid = false;

    // 服务器设置("android_server_config")
    public boolean isSaveDefaultServer = true;
    public String serverIp = "";
}
