/*
 * Extends a share entry with the remote user and the audio and video channel ids being received,
 * flags for which streams are open, and the render id that stopping video needs.
 */
package com.drabefen.manager.share;

/**
 * 远端媒体文件共享
 */
public class MediaShareBean extends BaseShareBean {
    long userId;
    byte audioId;
    byte videoId;
    boolean openingAudio;
    boolean openingVideo;
    long renderId;

    public boolean isOpeningVideo() {
        return openingVideo;
    }

    public boolean isOpeningAudio() {
        return openingAudio;
    }

    public byte getVideoId() {
        return videoId;
    }

    public long getUserId() {
        return userId;
    }
}
