package com.drabefen.nativeapi.interfaces;

/**
 * Callback naming the user and render id of a video render event.
 */
public interface VideoRenderNotify {
    void onVideoRenderNotify(long userId, long renderId);
}
