// Stand-in for the native media engine's JNI class VideoDevice (camera sample sink): counts the
// samples and bytes the app writes.
package com.drabefen.nativeapi.interfaces;

public class VideoDevice {
    private static VideoDevice instance = new VideoDevice();

    private long samples;
    private long bytes;

    public static VideoDevice getInstance() {
        return instance;
    }

    public synchronized void writeVideoSample(long timestampSeconds, byte[] data, int length) {
        samples++;
        bytes += length;
    }

    synchronized long getSamples() {
        return samples;
    }

    synchronized long getBytes() {
        return bytes;
    }

    synchronized void clear() {
        samples = 0;
        bytes = 0;
    }
}
