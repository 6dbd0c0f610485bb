/*
 * Tests sharing in a room entered through MeetingRoom. It covers a peer's screen share and media
 * share as shown and received, and the local user's own screen share through a bound
 * VncSendService and the capture-permission result. It also checks the camera bytes sent while
 * sharing, full-screen video during a share, and picture and document uploads through
 * UploadFileModel. The shown helper checks visibility, and listen records listener calls as
 * strings so whole sequences can be compared.
 */
package com.drabefen.fastmeetingcloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.view.ShareScreenView;
import com.drabefen.manager.model.CameraDeviceController;
import com.drabefen.manager.model.MeetingModel;
import com.drabefen.manager.model.UploadFileModel;
import com.drabefen.manager.share.DocManager;
import com.drabefen.manager.share.ShareBeanManager;
import com.drabefen.manager.share.VncSendService;
import com.drabefen.nativeapi.adaptor.RoomUserInfo;
import com.drabefen.nativeapi.adaptor.RoomWndState;
import com.drabefen.nativeapi.interfaces.PeerDriver;
import com.drabefen.nativeapi.interfaces.UserManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Screen share received and sent, media share, pictures and documents. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final long PEER = 2001;

    @Rule
    public MeetingRoom room = new MeetingRoom();

    private static boolean shown(Activity a, int id) {
        View view = a.findViewById(id);
        // The loop walks up from the view while each level is visible and returns true only on
        // reaching fl_share_container, which must itself be visible. A missing id, a hidden
        // ancestor, or a view outside the container gives false.
        for (; view != null && view.getVisibility() == View.VISIBLE; view = (View) view.getParent()) {
            if (view.getId() == R.id.fl_share_container) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void peerScreenShareShowsUntilPeerStopsOrLeaves() {
        MeetingActivity a = room.enter("guest");
        PeerDriver.join(PEER, "peer");
        PeerDriver.setMainSpeaker(PEER, true);
        PeerDriver.screenShareOn(PEER, (byte) 1);
        // Right after the share starts, the loading bar is visible. Idling lets the posted work
        // swap it for a ShareScreenView.
        assertEquals(View.VISIBLE, a.findViewById(R.id.pb_share_screen_loading).getVisibility());
        assertTrue(PeerDriver.isReceiving(PEER, (byte) 1, (byte) 1));
        MeetingRoom.idle();
        assertFalse(shown(a, R.id.pb_share_screen_loading));
        assertTrue(shown(a, R.id.fl_share_screen_container));
        assertTrue(((ViewGroup) a.findViewById(R.id.fl_share_screen_container)).getChildAt(0) instanceof ShareScreenView);

        // Stopping brings back the main video and ends receiving.
        PeerDriver.screenShareOff(PEER);
        MeetingRoom.idle();
        assertFalse(shown(a, R.id.fl_share_screen_container));
        assertEquals(View.VISIBLE, a.findViewById(R.id.fl_main_video).getVisibility());
        assertFalse(PeerDriver.isReceiving(PEER, (byte) 1, (byte) 1));

        PeerDriver.screenShareOn(PEER, (byte) 1);
        MeetingRoom.idle();
        assertTrue(shown(a, R.id.fl_share_screen_container));
        // PEER leaving ends the share the same way stopping does.
        PeerDriver.leave(PEER);
        MeetingRoom.idle();
        assertFalse(shown(a, R.id.fl_share_screen_container));
        assertFalse(PeerDriver.isReceiving(PEER, (byte) 1, (byte) 1));
    }

    @Test
    public void tapShareGrantStopSendsOwnScreen() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Application app = RuntimeEnvironment.getApplication();
        // A real service is created and its binder is registered with the shadow application. The
        // activity's bindService gets it, and the test can inspect its foreground notification.
        VncSendService service = Robolectric.buildService(VncSendService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VncSendService.class), service.onBind(null));
        MeetingActivity a = room.enter("guest");
        RoomUserInfo local = UserManager.getInstance().getLocalUser();
        PeerDriver.setMainSpeaker(local.userID, true);
        ShadowCamera camera = cameraOn(a);

        // A refused capture permission shows a toast ending in has_no_share_permission and leaves
        // vncState at 0.
        share(a, Activity.RESULT_CANCELED);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(a.getString(R.string.has_no_share_permission)));
        assertEquals(0, local.vncState);
        // Once granted, the service goes foreground, vncState becomes 2 and the stop button shows.
        // A one-byte preview frame then produces more than one byte at the sink.
        share(a, Activity.RESULT_OK);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(2, local.vncState);
        assertTrue(shown(a, R.id.vnc_stop_button));
        assertTrue(frameBytes(camera) > 1);

        a.findViewById(R.id.vnc_stop_button).performClick();
        assertEquals(0, local.vncState);
        assertTrue(shadowOf(service).isForegroundStopped());
        // After stopping, one preview byte yields exactly one byte.
        assertEquals(1, frameBytes(camera));

        // shared again, the app in the background: losing the main speaker stops it and brings the meeting back
        share(a, Activity.RESULT_OK);
        // Pausing and stopping puts the activity in the background before PEER takes over as main
        // speaker.
        room.meeting.pause().stop();
        PeerDriver.join(PEER, "peer");
        PeerDriver.setMainSpeaker(PEER, true);
        assertEquals(0, local.vncState);
        assertEquals(MeetingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Turns the local camera on in the main video and starts its preview; the camera. */
    private static ShadowCamera cameraOn(Activity a) throws Exception {
        a.findViewById(R.id.btn_meeting_camera).performClick();
        // The camera button adds a surface to the main video. Calling surfaceCreated on its
        // registered callbacks is what starts the preview here.
        SurfaceView surface = surface(a.findViewById(R.id.fl_main_video));
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // The opened Camera is read by reflection from CameraDeviceController's private field
        // camera, so renaming that field breaks this helper.
        Field field = CameraDeviceController.class.getDeclaredField("camera");
        field.setAccessible(true);
        return shadowOf((Camera) field.get(CameraDeviceController.getInstance()));
    }

    @Test
    public void disabledCameraPlaceholderFollowsPreviewSize() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        MeetingActivity a = room.enter("guest");
        PeerDriver.setMainSpeaker(UserManager.getInstance().getLocalUser().userID, true);
        ShadowCamera camera = cameraOn(a);
        // With the camera disabled by sharing, each preview frame is replaced by width × height ×
        // 3 / 2 bytes. That is 460800 for 640×480, and 115200 after adjusting to 320×240.
        CameraDeviceController.getInstance().disableCameraAffectedByVnc(true);
        assertEquals(640 * 480 * 3 / 2, frameBytes(camera));
        CameraDeviceController.getInstance().adjustCameraResolution(320, 240);
        assertEquals(320 * 240 * 3 / 2, frameBytes(camera));
    }

    /** Taps share and answers the screen-capture permission request (code 123). */
    private static void share(Activity a, int result) {
        // The first idle lets the click start the permission activity for result. The result is
        // then delivered with the given code and idled again so the activity acts on it.
        a.findViewById(R.id.btn_meeting_share_screen).performClick();
        MeetingRoom.idle();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, result, new Intent());
        MeetingRoom.idle();
    }

    private static SurfaceView surface(ViewGroup group) {
        // This is a depth-first search returning the first SurfaceView under the group, or null if
        // there is none.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            SurfaceView found = child instanceof SurfaceView ? (SurfaceView) child
                    : child instanceof ViewGroup ? surface((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Bytes the camera sink got for one 1-byte preview frame. */
    private static long frameBytes(ShadowCamera camera) {
        // Taking the difference of PeerDriver's byte count around one callback makes bytes counted
        // earlier irrelevant.
        long before = PeerDriver.localVideoBytes();
        camera.invokePreviewCallback(new byte[1]);
        return PeerDriver.localVideoBytes() - before;
    }

    @Test
    public void peerMediaShareAudioVideoAndPause() {
        MeetingActivity a = room.enter("guest");
        PeerDriver.join(PEER, "peer");
        // in the video layout only the audio is received, the normal layout adds the video
        PeerDriver.setMainSpeaker(PEER, true);
        RoomWndState state = new RoomWndState();
        // In this layout, the media share's first stream is received but its second is not.
        state.layoutMode = RoomWndState.LayoutMode.LAYOUT_MODE_VIDEO;
        PeerDriver.sendWndState(PEER, state);
        PeerDriver.mediaShareStart(PEER, (byte) 3, (byte) 4);
        assertTrue(PeerDriver.isReceiving(PEER, (byte) 1, (byte) 3));
        assertFalse(PeerDriver.isReceiving(PEER, (byte) 2, (byte) 4));
        // A pause while in video layout still receives no video. The default window state that
        // follows switches the layout, and the video is then received.
        PeerDriver.mediaSharePause(PEER);
        assertFalse(PeerDriver.isReceiving(PEER, (byte) 2, (byte) 4));
        PeerDriver.sendWndState(PEER, new RoomWndState());
        assertTrue(PeerDriver.isReceiving(PEER, (byte) 2, (byte) 4));
        assertEquals(View.VISIBLE, a.findViewById(R.id.pb_media_share_loading).getVisibility());
        MeetingRoom.idle();
        assertTrue(shown(a, R.id.media_share_surface_view));
        assertFalse(shown(a, R.id.pb_media_share_loading));

        // Pausing again now shows the pause label.
        PeerDriver.mediaSharePause(PEER);
        assertTrue(shown(a, R.id.tv_media_share_pause));
        PeerDriver.mediaShareStop(PEER);
        assertFalse(PeerDriver.isReceiving(PEER, (byte) 1, (byte) 3));
        assertFalse(PeerDriver.isReceiving(PEER, (byte) 2, (byte) 4));
        assertFalse(shown(a, R.id.media_share_surface_view));
        // stopped, the share's surface keeps no empty callback for its next creation
        room.meeting.pause().stop();
        // After stop, the surface holder's callback list must not contain null.
        assertFalse(shadowOf((SurfaceView) a.findViewById(R.id.media_share_surface_view))
                .getFakeSurfaceHolder().getCallbacks().contains(null));
    }

    /** A peer with video shares; the local user makes that video full screen, then turns receiving off and on. */
    private static MeetingActivity fullScreenWhileSharing(MeetingRoom room, Runnable share) {
        MeetingActivity a = room.enter("guest");
        PeerDriver.join(PEER, "peer");
        PeerDriver.videoOn(PEER, (byte) 0);
        PeerDriver.setMainSpeaker(PEER, true);
        // The share starts after PEER is main speaker, and the idle lets it settle before the
        // double tap makes PEER's video full screen.
        share.run();
        MeetingRoom.idle();
        MeetingActivityTest.tap(MeetingActivityTest.mainVideo(a), true);
        // Turning receiving off and then on again recomputes what is received while full screen is
        // on. The calling tests check the result.
        a.findViewById(R.id.rb_receive_video_no).performClick();
        a.findViewById(R.id.rb_receive_video_all).performClick();
        return a;
    }

    @Test
    public void fullScreenVideoHidesScreenShareLoading() {
        // The screen share is still received, but its loading bar stays hidden.
        MeetingActivity a = fullScreenWhileSharing(room, () -> PeerDriver.screenShareOn(PEER, (byte) 1));
        assertTrue(PeerDriver.isReceiving(PEER, (byte) 1, (byte) 1));
        assertEquals(View.GONE, a.findViewById(R.id.pb_share_screen_loading).getVisibility());
    }

    @Test
    public void fullScreenVideoKeepsMediaShareVideoOff() {
        fullScreenWhileSharing(room, () -> PeerDriver.mediaShareStart(PEER, (byte) 3, (byte) 4));
        assertTrue(PeerDriver.isReceiving(PEER, (byte) 1, (byte) 3));
        // The media share's first stream stays received while its video stream does not.
        assertFalse(PeerDriver.isReceiving(PEER, (byte) 2, (byte) 4));
    }

    /** Records the upload listener's calls. */
    private static List<String> listen() {
        List<String> calls = new ArrayList<>();
        UploadFileModel.getInstance().setUploadStateListener(new UploadFileModel.UploadStateListener() {
            public void updateUploadInfo(long total, long uploaded) {
                // Each callback appends one string, so the list keeps the call order.
                calls.add("upload " + uploaded + "/" + total);
            }

            public void updateQueueInfo(int count) {
                calls.add("queue");
            }

            public void updateConvertInfo(String fileName) {
                calls.add("convert " + fileName);
            }

            public void convertFail(boolean isOvertime) {
                calls.add("convertFail " + isOvertime);
            }

            public void uploadFail(boolean isOvertime, int errorCode) {
                calls.add("uploadFail " + isOvertime + " " + errorCode);
            }

            public void openFail(boolean isFull) {
                calls.add("openFail " + isFull);
            }
        });
        return calls;
    }

    private static File file(String name, int length) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // Writes length zero bytes into the files dir. Opening without append truncates an
        // existing file, which the retry test relies on when it rewrites slow.doc.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[length]);
        }
        return file;
    }

    @Test
    public void pictureOpensOnWhiteboardAndDocumentIsConvertedAndOpened() throws Exception {
        room.enter("guest");
        List<String> calls = listen();
        // A picture makes the whiteboard the active data and adds nothing to calls, as the later
        // full-list comparison shows.
        UploadFileModel.getInstance().start(file("photo.png", 10));
        assertEquals(MeetingModel.DataActive.DATA_WHITE_BOARD, MeetingModel.getInstance().getMeetingDataActive());
        assertEquals(RoomWndState.DataType.DATA_TYPE_WHITEBOARD, ShareBeanManager.getActiveType());

        UploadFileModel.getInstance().start(file("plan.doc", 8));
        MeetingRoom.idle();
        // The 8-byte document reports progress in 2-byte steps, then the queue and convert calls.
        assertEquals("[upload 2/8, upload 4/8, upload 6/8, upload 8/8, queue, convert plan.doc]", calls.toString());
        // The converted document is first in the root directory's list and becomes the active
        // shared type.
        assertEquals("plan.doc", DocManager.getCurDocList(DocManager.getRootDirGuid()).get(0).fileName);
        assertEquals(RoomWndState.DataType.DATA_TYPE_DOCUMENT, ShareBeanManager.getActiveType());
        assertFalse(UploadFileModel.getInstance().isStart());
    }

    @Test
    public void uploadFailuresRetryTooLongAndTimeout() throws Exception {
        room.enter("guest");
        List<String> calls = listen();
        UploadFileModel model = UploadFileModel.getInstance();
        // an empty file fails to convert: retried twice, then given up
        model.start(file("empty.doc", 0));
        MeetingRoom.idle();
        // Counting matches rather than comparing the whole list allows other calls to appear in
        // between.
        assertEquals(3, calls.stream().filter(c -> c.equals("convertFail true")).count());
        assertFalse(model.isStart());

        calls.clear();
        File big = file("big.doc", 0);
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            // The length is 21 × 1024 × 1024 = 22020096 bytes. Within 100 ms it is refused with
            // uploadFail false 5 and no progress call.
            raf.setLength(21L * 1024 * 1024);
        }
        model.start(big);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("[uploadFail false 5]", calls.toString());
        assertFalse(model.isStart());

        calls.clear();
        // With the server silent, 31 seconds of looper time gives one progress call with total -1,
        // then uploadFail false 0. Responding is restored before the assertions.
        PeerDriver.setServerResponding(false);
        model.start(file("late.doc", 8));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        PeerDriver.setServerResponding(true);
        assertEquals("[upload 0/-1, uploadFail false 0]", calls.toString());
        assertFalse(model.isStart());
    }

    @Test
    public void documentOpenedAfterRetriesLeavesTheNextItsRetries() throws Exception {
        room.enter("guest");
        List<String> calls = listen();
        UploadFileModel model = UploadFileModel.getInstance();
        // converting fails while the file is still empty, then succeeds once it has been written
        model.start(file("slow.doc", 0));
        // Running one main-looper task at a time until the first failed conversion guarantees the
        // file is still empty for that attempt and written before the next one.
        while (!calls.contains("convertFail true")) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Rewriting slow.doc with 8 bytes lets a retry succeed.
        file("slow.doc", 8);
        MeetingRoom.idle();
        assertEquals("slow.doc", DocManager.getCurDocList(DocManager.getRootDirGuid()).get(0).fileName);
        assertFalse(model.isStart());

        calls.clear();
        // A new empty document after that success still fails three times, so the retry count is
        // not carried over from slow.doc.
        model.start(file("empty.doc", 0));
        MeetingRoom.idle();
        assertEquals(3, calls.stream().filter(c -> c.equals("convertFail true")).count());
    }
}
