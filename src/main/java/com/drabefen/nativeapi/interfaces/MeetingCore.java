/*
 * Starts the native meeting core: init loads the platform's shared libraries, then initialises
 * JNI, the message handler and the data container in that order.
 */
package com.drabefen.nativeapi.interfaces;

public class MeetingCore {
	public static MeetingCore instance = new MeetingCore();
	
	public static MeetingCore getInstance()
	{
		return instance;
	}
	
	public enum MeetingCorePlatform{
		App,
		A2,
	}
	
	public void init(String libPath, String configPath, String dataDir, MeetingCorePlatform platform)
	{
		// App loads absolute paths built as libPath plus the file name, so libPath must end with a
		// path separator. A2 loads by short name from the app's library path, and any other value
		// loads nothing before initJNI runs.
		if(platform == MeetingCorePlatform.App)
		{
			System.load(libPath + "libgnustl_shared.so");
			System.load(libPath + "libframecore32.so");
			System.load(libPath + "libnet32.so");
			System.load(libPath + "libavnet.so");
			System.load(libPath + "libh264dec.so");
			System.load(libPath + "libh264enc.so");
			System.load(libPath + "libavdevice.so");
			System.load(libPath + "libvp8codecplus.so");
			System.load(libPath + "libvncmp.so");
			System.load(libPath + "libfilemanager.so");
			System.load(libPath + "libfilemp.so");
			System.load(libPath + "libwmultiwhiteboard.so");
			System.load(libPath + "libfmclientcommon.so");
		}
		else if(platform == MeetingCorePlatform.A2)
		{
			System.loadLibrary("gnustl_shared");
			System.loadLibrary("framecore32");
			System.loadLibrary("net32");
			System.loadLibrary("avnet");
			System.loadLibrary("h264enc");
			System.loadLibrary("ffdec");
			System.loadLibrary("avdevice");
			System.loadLibrary("vp8codecplus");
			System.loadLibrary("vncmp");
			System.loadLibrary("filemanager");
			System.loadLibrary("filemp");
			System.loadLibrary("wmultiwhiteboard");
			System.loadLibrary("fmclientcommon");
		}
		
		initJNI();
		
		// The handler instance has to exist before its native init is called, and it binds to the
		// looper of the thread that runs init.
		MeetingCoreMessage.initMessageHandler();
		MeetingCoreMessage.getInstance().init();	
		
		// 数据容器
		ConfDataContainer.getInstance().init(libPath, configPath, dataDir, "");
	}
	
	public static native void initJNI();
	public static native void releaseJNIObject(Object o);

}
