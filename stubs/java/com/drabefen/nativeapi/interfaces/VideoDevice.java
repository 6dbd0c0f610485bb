// Stand-in for the native media engine's JNI class VideoDevice (camera sample sink): counts the
// bytes the app writes.
package com.drabefen.nativeapi.interfaces;

public class VideoDevice {
    private static VideoDevice instance = new VideoDevice();

    private long bytes;

    public static VideoDevice getInstance() {
        return instance;
    }

    public synchronized void writeVideoSample(long timestampSeconds, byte[] data, int length) {
        bytes += length;
    }

    synchronized long getBytes() {
        return bytes;
    }

    synchronized void clear() {
        bytes = 0;
    }
}
