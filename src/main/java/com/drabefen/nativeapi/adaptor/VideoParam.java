/*
 * Encoder settings for one video stream as public fields: size (width, heigth), frame rate,
 * bitrate, encoder, color space, rotation and key frame interval.
 */
package com.drabefen.nativeapi.adaptor;

/**
 * 视频参数；videoCsp 9 = NV21，2 = YV12，6 = RGB_565
 */
public class VideoParam {
    public int width;
    public int heigth;
    public int frameRate;
    public int bitrate;
    public int encoderID;
    public boolean denoise;
    public boolean showSysTime;
    public boolean vslip;
    public int encoderMode;
    public int rotationAngle;
    public int videoCsp;
    public int keyFrameInterval;
    public boolean autoAdjust;
}
