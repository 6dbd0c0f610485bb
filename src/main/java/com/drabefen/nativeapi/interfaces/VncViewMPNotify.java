package com.drabefen.nativeapi.interfaces;

/**
 * Callback reporting a frame count for a user's screen share view.
 */
public interface VncViewMPNotify {
    void onVncViewMPNotify(long userId, long frames);
}
