/*
 * Process-wide singleton wrapper around a native delay detector: startEchoDetect stores the native
 * handle returned by startDelayDetect, and release destroys it once and resets it to 0, so later
 * releases do nothing.
 */
package com.drabefen.nativeapi.interfaces;

public class AudioDevice {

	private static AudioDevice mInstance = new AudioDevice();
	private int objId = 0;

    public static AudioDevice getInstance() {
        return mInstance;
    }

    public void release() {
        if (objId != 0) {
            destroy(objId);
            objId = 0;
        }
    }

    public void startEchoDetect(String filename, AudioDeviceNotify notify) {
        objId = startDelayDetect(filename, notify);
    }

    public native int startDelayDetect(String filename, AudioDeviceNotify notify);

    public native int addSource();

    public native void destroy(int objId);
}
