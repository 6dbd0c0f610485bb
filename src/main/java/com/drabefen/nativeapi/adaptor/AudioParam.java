/*
 * Plain holder of audio engine, processing, device and volume settings, all public mutable fields
 * with no validation.
 */
package com.drabefen.nativeapi.adaptor;

/**
 * 音频参数，-1 在策略对象中表示使用调用者的值
 */
public class AudioParam {
    public int encoderID;
    public int agc;
    public int ans;
    public int aec;
    public int vad;
    public int fec;
    public int audioEngine;
    public int capDevIndex;
    public int playDevIndex;
    public int capVolume;
    public int playVolume;
    public boolean capVolumeAutoAdjust;
}
