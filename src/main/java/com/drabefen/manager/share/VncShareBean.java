/*
 * Adds the sharing user and audio channel, with an audio-open flag, to a share entry.
 */
package com.drabefen.manager.share;

/**
 * 远端屏幕共享
 */
public class VncShareBean extends BaseShareBean {
    public boolean isOpeningAudio = false;
    public byte audioId;
    public long userId;
}
