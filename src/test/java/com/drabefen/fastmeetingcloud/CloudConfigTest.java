/*
 * Runs two Robolectric checks against one CloudServer, which is started on its default port before
 * the first test and stopped after the last. The first check is that an app start writes the
 * DeviceInfo file and posts exactly one matching upload, and that a later upload call adds none.
 * The second is that a password login fetches the server's feature list into ConfigChannel's local
 * store. Both tests poll through EntryFlow.runUntil because the upload and the config fetch finish
 * on other threads.
 */
package com.drabefen.fastmeetingcloud;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.drabefen.fastmeetingcloud.activity.LoadingActivity;
import com.drabefen.fastmeetingcloud.domain.DeviceInfo;
import com.drabefen.fastmeetingcloud.model.configCenter.ConfigModel;
import com.drabefen.fastmeetingcloud.util.UmsUtils;
import com.drabefen.manager.util.IoUtils;
import com.drabefen.nativeapi.interfaces.ConfigChannel;
import com.drabefen.stubs.CloudServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/** Device info uploaded by the app start, local feature config after a login. */
@RunWith(RobolectricTestRunner.class)
public class CloudConfigTest extends EntryFlow {
    /**
     * Static so that one server outlives each test instance; its recorded uploads and its feature
     * map are shared by both tests.
     */
    private static final CloudServer cloud = new CloudServer();

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud.start(CloudServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void appStartUploadsDeviceInfoOnceWhileUnchanged() throws Exception {
        // this screen size makes a device whose info was never uploaded; the app start uploads it
        Field field = UmsUtils.class.getDeclaredField("DEVICE_INFO_FILE");
        field.setAccessible(true);
        File saved = new File((String) field.get(null));
        runUntil(() -> new DeviceInfo().equals(IoUtils.readObject(saved)));
        // Counts only bodies reporting a screen height of 640, the height these qualifiers give
        // (640dp at mdpi), so uploads from other tests on the shared server are not counted.
        Supplier<Long> uploads = () -> cloud.deviceInfoUploads.stream().filter(b -> b.contains("\"screenHeight\":640")).count();
        assertEquals(1L, (long) uploads.get());

        // the next start finds it unchanged
        UmsUtils.uploadDeviceInfoIfNeed();
        // Any second upload would happen off the test thread, so this fixed half-second wait is
        // the only chance it gets to show up before the count is checked again.
        Thread.sleep(500);
        assertEquals(1L, (long) uploads.get());
    }

    @Test
    public void localFeatureConfigAfterLoginAnsweredByConfigChannel() throws Exception {
        Map<String, Object> fps = new HashMap<>();
        // The condition names the SDK level this run uses, so the value 15 applies here, and the
        // login below has something to fetch.
        fps.put("conditions", Collections.singletonMap("sdk_version", String.valueOf(Build.VERSION.SDK_INT)));
        fps.put("value", 15);
        cloud.features.put("share_fps", Collections.singletonList(fps));
        start(LoadingActivity.class, intent(LoadingActivity.class, "INTENT_ACCOUNT_AND_PASSWORD_LOGING",
                "INTENT_EXTRA_ACCOUNT_LOGING_USERNAME", "tester", "INTENT_EXTRA_ACCOUNT_LOGING_PASSWORD", PWD));
        // Waits for the login to have stored the fetched value locally; until then localGet
        // returns null.
        runUntil(() -> ConfigChannel.getInstance().localGet("share_fps") != null);

        assertEquals("15", ConfigChannel.getInstance().localGet("share_fps"));
        // video_hd_enable: 0 on SDK 19 only, otherwise 1
        assertEquals("1", ConfigChannel.getInstance().localGet("video_hd_enable"));
        assertEquals(1, ConfigModel.getInstance().getFeatureVersion());
    }
}
