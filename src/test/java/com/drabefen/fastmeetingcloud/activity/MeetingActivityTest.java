/*
 * Drives MeetingActivity inside a fresh room from the MeetingRoom rule and plays the other users
 * with PeerDriver: joins and leaves, video on and off, chats, main-speaker changes and window
 * states. Each test reads the outcome from three places: the activity's views, the local user in
 * UserManager, and what PeerDriver records as received or delivered. The videos helper turns the
 * main and small video groups into a string of user ids, so a whole layout can be compared in one
 * assertion. ShareTest also uses tap and mainVideo, which is why they are package-visible.
 */
package com.drabefen.fastmeetingcloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.view.AboutDialog;
import com.drabefen.fastmeetingcloud.view.VideoScreenView;
import com.drabefen.manager.model.AudioModel;
import com.drabefen.manager.model.CameraDeviceController;
import com.drabefen.manager.model.ChatModel;
import com.drabefen.manager.model.UserModel;
import com.drabefen.manager.model.VideoModel;
import com.drabefen.nativeapi.adaptor.ChatMsgInfo;
import com.drabefen.nativeapi.adaptor.LoginParam;
import com.drabefen.nativeapi.adaptor.RoomUserInfo;
import com.drabefen.nativeapi.adaptor.RoomWndState;
import com.drabefen.nativeapi.interfaces.ConfConfig;
import com.drabefen.nativeapi.interfaces.PeerDriver;
import com.drabefen.nativeapi.interfaces.UserManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The meeting room entered through LoadingActivity, peers from PeerDriver. */
@RunWith(RobolectricTestRunner.class)
public class MeetingActivityTest {
    /**
     * The expected strings from videos are built from these ids. For example, "2001 2002" means
     * PEER is in the main view and PEER2 is in the small strip.
     */
    private static final long PEER = 2001;
    private static final long PEER2 = 2002;

    /**
     * Each test gets a new rule instance, and its after() destroys the MeetingActivity, so models
     * from one test do not carry into the next.
     */
    @Rule
    public MeetingRoom room = new MeetingRoom();

    /** The videos shown: the main one ("*" when full screen), then the small ones if visible. */
    private static String videos(MeetingActivity a) {
        List<String> ids = new ArrayList<>();
        ViewGroup small = a.findViewById(R.id.ll_small_video);
        // The array holds the main group and then either the small group or null. A hidden strip
        // therefore adds nothing, because the null is skipped by the group != null check in the
        // inner loop condition.
        for (ViewGroup group : new ViewGroup[]{a.findViewById(R.id.fl_main_video),
                a.findViewById(R.id.hsv_small_video).getVisibility() == View.VISIBLE ? small : null}) {
            for (int i = 0; group != null && i < group.getChildCount(); i++) {
                VideoScreenView view = (VideoScreenView) group.getChildAt(i);
                // Every child is cast to VideoScreenView, so any other kind of view in these
                // groups would throw here. For example, PEER full screen with the strip hidden
                // gives "2001*".
                ids.add(view.getVideoInfo().userId + (view.isFullVideoView() ? "*" : ""));
            }
        }
        // With no video at all the result is the empty string, which the camera test asserts after
        // turning the camera off.
        return String.join(" ", ids);
    }

    static View mainVideo(MeetingActivity a) {
        return ((ViewGroup) a.findViewById(R.id.fl_main_video)).getChildAt(0);
    }

    /** A tap; a second one within the double-tap time makes a double tap. */
    static void tap(View view, boolean twice) {
        // Both events of one tap share the down time t and land at point (5, 5), with the up 50 ms
        // after the down. The second tap starts 100 ms later, which is inside the double-tap
        // window.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < (twice ? 2 : 1); i++, t += 100) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        // Advancing the main looper a full second runs any delayed tap handling, so a single tap
        // has been acted on before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void peersWithVideo() {
        // PEER joins and turns on channel 0 before PEER2 does, which is why PEER takes the main
        // view and PEER2 the small strip.
        for (long id : new long[]{PEER, PEER2}) {
            PeerDriver.join(id, "peer" + id);
            PeerDriver.videoOn(id, (byte) 0);
        }
    }

    @Test
    public void peerVideoAppearsSwapsAndGoes() {
        MeetingActivity a = room.enter("guest");
        peersWithVideo();
        assertEquals("2001 2002", videos(a));
        assertTrue(PeerDriver.isReceiving(PEER2, (byte) 2, (byte) 0));

        // Tapping the first small video swaps it with the main one. A single tap on the new main
        // video then hides the toolbar.
        tap(((ViewGroup) a.findViewById(R.id.ll_small_video)).getChildAt(0), false);
        assertEquals("2002 2001", videos(a));
        tap(mainVideo(a), false);
        assertEquals(View.GONE, a.findViewById(R.id.hsv_meeting_toolbar).getVisibility());

        // When PEER2 leaves, its small view goes and receiving its stream stops.
        PeerDriver.leave(PEER2);
        assertEquals("2001", videos(a));
        assertFalse(PeerDriver.isReceiving(PEER2, (byte) 2, (byte) 0));
    }

    @Test
    public void localCameraAndMicrophoneChangeLocalUserInRoom() {
        // This registers camera 0 with the shadow so the camera button has a device to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        MeetingActivity a = room.enter("guest");
        RoomUserInfo local = UserManager.getInstance().getLocalUser();
        TextView camera = a.findViewById(R.id.btn_meeting_camera);
        TextView mic = a.findViewById(R.id.btn_meeting_mic);

        // Channel states are read as numbers from the local user's vclmgr. The first click sets
        // channel 0 to 2 and shows the local user's own video as the only one. The second click
        // sets it back to 0 and removes that video.
        camera.performClick();
        assertEquals(2, local.vclmgr.getChannelState(0));
        assertEquals(String.valueOf(local.userID), videos(a));
        assertEquals(a.getString(R.string.camera_close), camera.getText().toString());
        camera.performClick();
        assertEquals(0, local.vclmgr.getChannelState(0));
        assertEquals("", videos(a));

        // an attender asks to speak (wait), then stops
        mic.performClick();
        assertEquals(1, local.audioChannel.state);
        assertEquals(a.getString(R.string.mic_close), mic.getText().toString());
        mic.performClick();
        assertEquals(0, local.audioChannel.state);

        // The value starts at -2, so the assertion proves the callback ran and passed 0. The array
        // exists only because a lambda cannot assign a local variable.
        int[] delay = {-2};
        AudioModel.getInstance().startDetectAudioEcho(a, a.getFilesDir() + "/echo", "config.xml", d -> delay[0] = d);
        assertEquals(0, delay[0]);
    }

    @Test
    public void chatReachesMembersAndListener() {
        room.enter("guest");
        PeerDriver.join(PEER, "peer");
        PeerDriver.join(PEER2, "peer2");
        List<String> heard = new ArrayList<>();
        ChatModel chat = ChatModel.getInstance();
        chat.setOnChatMstListener(new ChatModel.OnChatMsgListener() {
            @Override
            public void onChatPermissionChanged() {
                heard.add("permission");
            }

            @Override
            public void onChatMessage(ChatMsgInfo msg) {
                heard.add(new String(msg.msg));
            }
        });
        // PEER receives only the message to all. PEER2 receives both, so its second delivered
        // message is the private one.
        chat.sendChatMessage(ChatModel.USER_ID_SEND_MSG_TO_ALL, "to all");
        chat.sendChatMessage(PEER2, "to two");
        assertEquals(1, PeerDriver.chatsDeliveredTo(PEER).size());
        assertEquals("to two", new String(PeerDriver.chatsDeliveredTo(PEER2).get(1).msg));

        // A peer's message and a room-wide chat toggle reach the listener in that order. The cache
        // then holds three messages: the two sent and the one received.
        PeerDriver.chatTo(PEER, UserManager.getInstance().getLocalUser().userID, "hi");
        PeerDriver.setRoomChat(false);
        assertEquals(Arrays.asList("hi", "permission"), heard);
        assertEquals(3, chat.getCacheChatMsg().size());
    }

    @Test
    public void permissionChangeFromAnotherThreadAfterListenerCleared() throws Exception {
        room.enter("guest");
        ChatModel chat = ChatModel.getInstance();
        chat.setOnChatMstListener(new ChatModel.OnChatMsgListener() {
            public void onChatPermissionChanged() {
            }

            public void onChatMessage(ChatMsgInfo msg) {
            }
        });
        // The permission change runs on a worker thread that is joined before the listener is
        // cleared. Its notice to the main thread is therefore still queued when the listener
        // becomes null.
        Thread thread = new Thread(() -> chat.onRoomEnableChat(false));
        thread.start();
        thread.join();
        // The test passes if the following idle throws nothing.
        chat.setOnChatMstListener(null);
        // the notice posted to the main thread finds no listener and does nothing
        MeetingRoom.idle();
    }

    @Test
    public void speakerWhoseChannelIdIsNotItsIndexComesFirst() {
        MeetingActivity a = room.enter("guest");
        PeerDriver.join(PEER, "peer");
        PeerDriver.videoOn(PEER, (byte) 0);
        PeerDriver.join(PEER2, "peer2");
        // PEER2 uses channel 1 while PEER uses channel 0, yet it still starts in the small strip.
        PeerDriver.videoOn(PEER2, (byte) 1);
        assertEquals("2001 2002", videos(a));
        // Marking PEER2 as the speaker and running the posted work moves it into the main view.
        VideoModel.getInstance().setAudioEnergy(PEER2);
        MeetingRoom.idle();
        assertEquals("2002 2001", videos(a));
    }

    @Test
    public void infoDialogShowsRoomAndLiveUserCount() {
        MeetingActivity a = room.enter("guest");
        PeerDriver.join(PEER, "peer");
        a.findViewById(R.id.btn_meeting_info).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("视频通话室", text(dialog, R.id.meeting_name_textview));
        assertEquals("10000", text(dialog, R.id.meeting_id_textview));
        // For a guest, the role shown is the string metting_roletype2.
        assertEquals(a.getString(R.string.metting_roletype2), text(dialog, R.id.my_role_textview));
        // The count follows joins and leaves while the dialog stays open. The local user plus PEER
        // gives 2, PEER2 joining makes 3, and PEER leaving brings it back to 2.
        assertEquals("2", text(dialog, R.id.online_user_num_textview));
        PeerDriver.join(PEER2, "peer2");
        assertEquals("3", text(dialog, R.id.online_user_num_textview));
        PeerDriver.leave(PEER);
        assertEquals("2", text(dialog, R.id.online_user_num_textview));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void guideSettingsChannelListAndNetworkLoss() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // no video chosen in the settings outside the meeting holds in it
        Robolectric.buildActivity(GuideActivity.class).setup().get().findViewById(R.id.rb_receive_video_no).performClick();
        MeetingActivity a = room.enter("guest");
        // A popup window is already showing right after entering.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PeerDriver.join(PEER, "peer");
        PeerDriver.videoOn(PEER, (byte) 0);
        // Because no-video was chosen in GuideActivity, PEER's video is not received even though
        // it is on.
        assertFalse(PeerDriver.isReceiving(PEER, (byte) 2, (byte) 0));

        // receive all, then no video: event 108 resumes and pauses the videos
        a.findViewById(R.id.btn_meeting_setting).performClick();
        // The settings panel opens with the no-video choice checked, carried over from
        // GuideActivity.
        assertTrue(((RadioButton) a.findViewById(R.id.rb_receive_video_no)).isChecked());
        a.findViewById(R.id.rb_receive_video_all).performClick();
        assertTrue(PeerDriver.isReceiving(PEER, (byte) 2, (byte) 0));
        a.findViewById(R.id.rb_receive_video_no).performClick();
        assertFalse(PeerDriver.isReceiving(PEER, (byte) 2, (byte) 0));
        a.findViewById(R.id.rb_receive_video_all).performClick();
        assertTrue(PeerDriver.isReceiving(PEER, (byte) 2, (byte) 0));
        // The about row opens an AboutDialog.
        a.findViewById(R.id.rl_about).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);

        // without a main video the list shows the local user's channels; a pick switches one
        PeerDriver.videoOff(PEER, (byte) 0);
        a.findViewById(R.id.btn_meeting_video_channel).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview_videoChannle);
        // populateItems makes the shadow ListView build its rows so that item 0 can be clicked.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        assertEquals(2, UserManager.getInstance().getLocalUser().vclmgr.getChannelState(0));

        // Losing the connection shows a dialog whose right button finishes the activity.
        PeerDriver.dropConnection();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_standard_right).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void leavingReleasesModelsAndSavesNormalExit() {
        MeetingActivity a = room.enter("guest");
        // Entering already saved the login parameters for room 10000, with the normal-exit flag
        // false. Only the leave button turns it true.
        LoginParam saved = ConfConfig.getInstance().readLoginParam();
        assertEquals(10000, saved.loginRoomID);
        assertFalse(saved.exitNormalOnMeetingRoom);
        PeerDriver.join(PEER, "peer");
        PeerDriver.videoOn(PEER, (byte) 0);
        VideoModel video = VideoModel.getInstance();
        AudioModel audio = AudioModel.getInstance();
        ChatModel chat = ChatModel.getInstance();
        UserModel users = UserModel.getInstance();

        // Leaving clears the local user, stops PEER's stream and sets the opened camera id to -1.
        // Each model singleton is replaced by a new instance on its next getInstance call.
        a.findViewById(R.id.btn_meeting_leave).performClick();
        assertTrue(a.isFinishing());
        assertNull(UserManager.getInstance().getLocalUser());
        assertFalse(PeerDriver.isReceiving(PEER, (byte) 2, (byte) 0));
        assertEquals(-1, CameraDeviceController.getInstance().getOpenedCameraId());
        assertNotSame(video, VideoModel.getInstance());
        assertNotSame(audio, AudioModel.getInstance());
        assertNotSame(chat, ChatModel.getInstance());
        assertNotSame(users, UserModel.getInstance());
        assertTrue(ConfConfig.getInstance().readLoginParam().exitNormalOnMeetingRoom);
    }

    @Test
    public void audioAndControlRightsByRole() {
        MeetingActivity a = room.enter("guest");
        RoomUserInfo local = UserManager.getInstance().getLocalUser();
        PeerDriver.join(PEER, "peer");
        RoomUserInfo peer = UserManager.getInstance().getUser(PEER);

        // an attender may not switch another user's audio; the main speaker may
        assertFalse(AudioModel.getInstance().broadcastAudio(UserModel.getInstance().getUserById(PEER)));
        PeerDriver.setMainSpeaker(local.userID, true);
        assertTrue(AudioModel.getInstance().broadcastAudio(UserModel.getInstance().getUserById(PEER)));
        // As main speaker, switching PEER's audio sets PEER's audio channel state to 2.
        assertEquals(2, peer.audioChannel.state);

        // a listener may not speak; a chair speaks at once
        local.userRight = PeerDriver.LISTENER;
        a.findViewById(R.id.btn_meeting_mic).performClick();
        assertEquals(0, local.audioChannel.state);
        // The refused click leaves the state at 0 and shows the no_audio_permission toast.
        assertEquals(a.getString(R.string.no_audio_permission), ShadowToast.getTextOfLatestToast());
        local.userRight = PeerDriver.CHAIR;
        // A chair goes straight to state 2, whereas the attender's click in the camera test gave
        // 1.
        a.findViewById(R.id.btn_meeting_mic).performClick();
        assertEquals(2, local.audioChannel.state);
    }

    @Test
    public void fullScreenOnAndOff() {
        MeetingActivity a = room.enter("guest");
        peersWithVideo();
        // A double tap by an attender makes the main video full screen and hides the strip, but
        // sends no window state to PEER2.
        tap(mainVideo(a), true);
        assertEquals("2001*", videos(a));
        assertNull(PeerDriver.wndStateDeliveredTo(PEER2));
        tap(mainVideo(a), true);
        assertEquals("2001 2002", videos(a));

        // the main speaker's full screen reaches the room
        PeerDriver.setMainSpeaker(UserManager.getInstance().getLocalUser().userID, true);
        tap(mainVideo(a), true);
        // The window state delivered to PEER2 names PEER in its full data block.
        assertEquals(PEER, PeerDriver.wndStateDeliveredTo(PEER2).fullDataBlock.dataID);

        // the full-screen video goes: full screen ends, another video can take it
        PeerDriver.leave(PEER);
        assertEquals("2002", videos(a));
        // The state sent when PEER leaves has data type 0 in its full block. A following double
        // tap can then make PEER2 full screen.
        assertEquals(0, PeerDriver.wndStateDeliveredTo(PEER2).fullDataBlock.dataType);
        tap(mainVideo(a), true);
        assertEquals("2002*", videos(a));
    }

    @Test
    public void windowStateAppliedWhenReceived() {
        MeetingActivity a = room.enter("guest");
        peersWithVideo();
        // PEER becomes main speaker before it sends any window state.
        PeerDriver.setMainSpeaker(PEER, true);
        RoomWndState state = new RoomWndState();
        // The blocks list PEER2 first, so once full screen ends, the main view follows this order.
        state.videoDataBlocks = new RoomWndState.DataBlock[]{block(PEER2), block(PEER)};
        state.fullDataBlock = block(PEER2);
        PeerDriver.sendWndState(PEER, state);
        // A full block naming PEER2 leaves only PEER2's video showing, full screen.
        assertEquals("2002*", videos(a));

        // An empty full block ends full screen, and the layout then follows videoDataBlocks: "2002
        // 2001".
        state.fullDataBlock = new RoomWndState.DataBlock();
        PeerDriver.sendWndState(PEER, state);
        assertEquals("2002 2001", videos(a));
    }

    private static RoomWndState.DataBlock block(long userId) {
        // dataType holds the ordinal of DATA_TYPE_VIDEO, as the activity reads window states.
        RoomWndState.DataBlock block = new RoomWndState.DataBlock();
        block.dataType = RoomWndState.DataType.DATA_TYPE_VIDEO.ordinal();
        block.dataID = userId;
        return block;
    }
}
