/*
 * Checks, under Robolectric, that starting the application leaves the engine and its caches ready
 * to use. It looks at the application object and its context, the unpacked native library, the
 * audio and message singletons, the cached login and network parameters, the crash handler and the
 * analytics base URL. Everything is read after the runtime has already built the application, so
 * no set-up calls are made here.
 */
package com.zenranex.hsttest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.drabefen.fastmeetingcloud.receiver.HstApplication;
import com.drabefen.fastmeetingcloud.util.UmsUtils;
import com.drabefen.nativeapi.interfaces.AudioDevice;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;
import com.drabefen.nativeapi.interfaces.MeetingCoreMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The host starts MyApplication, which starts the meeting SDK. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartLoadsEngineAndCachesLoginParameters() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        assertEquals(app, HstApplication.getContext());

        // armeabi.zip unzipped into the files dir and loaded: the natives answer
        assertTrue(new File(app.getFilesDir(), "libfmclientcommon.so").isFile());
        // addSource is called twice and the second result must be the first plus one, so the check
        // holds whatever the counter started at (for example 4, then 5).
        int first = AudioDevice.getInstance().addSource();
        assertEquals(first + 1, AudioDevice.getInstance().addSource());
        assertNotNull(MeetingCoreMessage.getInstance());
        // a message the engine posts reaches it again on the main thread
        MeetingCoreMessage.getInstance().sendMessageToMainThread(1, 2);
        // Idling the main looper runs the tasks queued on it, so the message posted just above is
        // dispatched inside the test and an exception thrown while handling it fails the test.
        shadowOf(Looper.getMainLooper()).idle();

        // login and network parameters cached from the stored ones, default server kept
        assertNotNull(ConfDataContainer.getInstance().getLoginInfoFromCache());
        assertNotNull(ConfDataContainer.getInstance().getLoginNetworkParamFromCache());

        // crash handler installed, analytics initialised from the manifest's meta-data
        assertNotNull(Thread.getDefaultUncaughtExceptionHandler());
        // The string must match exactly, including the trailing slash.
        assertEquals("http://127.0.0.1:18081/ums/", UmsUtils.getBaseUrl());
    }
}
