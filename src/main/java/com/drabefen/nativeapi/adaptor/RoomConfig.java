/*
 * Plain holder of width and height limits, reached through ClientConfig.config.
 */
package com.drabefen.nativeapi.adaptor;

/**
 * 会议室允许的最大视频尺寸
 */
public class RoomConfig {
    public int videoWidth;
    public int videoHeight;
}
