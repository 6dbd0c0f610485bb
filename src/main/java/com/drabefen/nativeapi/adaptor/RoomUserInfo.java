/*
 * Snapshot of one participant's room state: rights, audio and video channels, presenter state, and
 * screen and media share states with their channel ids, kept as raw byte codes.
 */
package com.drabefen.nativeapi.adaptor;

/**
 * 会议室中的用户。userRight: 1 听众，2 出席，3 主席；dataState 2 = 主讲；
 * vncState 0 无，1 等待，2 完成；mediaShareState 0 无，2 完成，3 暂停
 */
public class RoomUserInfo {
    public long userID;
    public String strNickName;
    public byte userRight;
    /**
     * audioChannel and vclmgr start as new objects, so they are non-null until reassigned.
     */
    public AudioChannel audioChannel = new AudioChannel();
    public byte dataState;
    public byte vncState;
    public byte vncAudioId;
    public boolean virtualUser;
    public byte mediaShareState;
    public byte mediaShareAudioId;
    public byte mediaShareVideoId;
    public VideoChannelManager vclmgr = new VideoChannelManager();

    public static class AudioChannel {
        public byte id;
        public byte state;
    }
}
