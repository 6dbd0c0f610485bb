/*
 * Describes one video channel: id, receive flag, state, capture device, requested operation,
 * presence and name.
 */
package com.drabefen.nativeapi.adaptor;

/**
 * 视频通道，state 2 = 完成；operation 3 = 删除通道
 */
public class VideoChannel {
    public byte id;
    public byte recvVideo;
    public byte state;
    public int capDevIndex;
    public int operation;
    public boolean hasVideo;
    public String name;
}
