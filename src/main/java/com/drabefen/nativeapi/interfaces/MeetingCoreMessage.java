/*
 * Relays calls onto a looper thread: sendMessageToMainThread wraps two ints in a message posted to
 * the shared instance, and handleMessage passes them to the native recvMessageFromMainThread on
 * the thread whose looper initMessageHandler captured.
 */
package com.drabefen.nativeapi.interfaces;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MeetingCoreMessage extends Handler {
	private static final int JNI_MSG_TO_MAINTHREAD = 0x400;
	private static MeetingCoreMessage instance;

	private MeetingCoreMessage() {

	}

	private MeetingCoreMessage(Looper looper) {
		super(looper);
	}

	public native void init();

	public static void initMessageHandler() {
		instance = new MeetingCoreMessage(Looper.myLooper());
	}

	public static MeetingCoreMessage getInstance() {
		return instance;
	}

	@Override
	public void handleMessage(Message msg) {

		super.handleMessage(msg);

		switch (msg.what) {
		case JNI_MSG_TO_MAINTHREAD:
			recvMessageFromMainThread(msg.arg1, msg.arg2);
			break;

		default:
			break;
		}

	}

	public void sendMessageToMainThread(int param1, int param2) {
		Message msg = new Message();
		msg.what = JNI_MSG_TO_MAINTHREAD;
		msg.arg1 = param1;
		msg.arg2 = param2;

		// Posts through the static instance rather than this, so initMessageHandler must have run
		// first.
		instance.sendMessage(msg);
	}

	public native void recvMessageFromMainThread(int param1, int param2);
}
