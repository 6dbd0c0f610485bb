/*
 * Callback receiving a measured audio delay, in milliseconds, from delay detection.
 */
package com.drabefen.nativeapi.interfaces;

public interface AudioDeviceNotify {
    void onDelayDetectResult(int delayMs);
}
