/*
 * Drives call signalling from end to end against a CallServer that is started before each test and
 * stopped after it. A call goes out either by typing a name and clicking the call button on
 * MainActivity, or comes in as a push-style Intent whose extras are a five-field message. The
 * server's recorded messages are checked strictly in order. assertMessage runs the looper until
 * the wanted index exists, and opened waits for the next started screen and starts it.
 * assertInMeeting follows the screens into the meeting and then backs out. Room state on the
 * server is set up with getRoom and checked through rooms.
 */
package com.zenranex.hsttest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.widget.EditText;
import android.widget.TextView;

import com.drabefen.fastmeetingcloud.EntryFlow;
import com.drabefen.fastmeetingcloud.activity.LoadingActivity;
import com.drabefen.fastmeetingcloud.activity.MeetingActivity;
import com.drabefen.fastmeetingcloud.ui.StartTheMiddleTierActivity;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;
import com.drabefen.stubs.CallServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;

/** Place, cancel, receive and answer a call through MainActivity and the call server. */
@RunWith(RobolectricTestRunner.class)
public class CallTest extends EntryFlow {
    /**
     * JUnit creates a new test instance for every test method, so each test gets its own
     * CallServer object. It is started and stopped around the test by the Before and After
     * methods.
     */
    private final CallServer server;
    /**
     * Assigned by placeCall or by the incoming-call test, so that later pushes reach the same
     * running MainActivity through newIntent.
     */
    private ActivityController<MainActivity> main;

    public CallTest() throws Exception {
        server = new CallServer();
    }

    /**
     * MediaInfo takes a duration of 600000 ms (ten minutes) and a preparation delay of 0, so the
     * ringtone is prepared at once and is still playing when the rings are checked.
     */
    @Before
    public void startServer() throws Exception {
        // a ring long enough not to end by itself while the looper clock runs
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALL)), new ShadowMediaPlayer.MediaInfo(600_000, 0));
        // The server has to be listening before any test clicks call, because the click's message
        // is read back from server.messages.
        server.start(CallServer.DEFAULT_PORT);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Message fields run in this order: callingID, callingName, calledID, meetingRoomURL,
     * messageType. The call goes out as type 1, and the server records a type-10 reply from
     * tester. Pushing that reply shows the busy toast, and a type-2 push then stops the ring and
     * closes the calling screen.
     */
    @Test
    public void placeCallRingsCalleeTellsBusyAndDeclined() {
        server.getRoom("tester", "callee"); // tester is in a call
        CallingActivity calling = placeCall("tester");
        assertEquals("tester", ((TextView) calling.findViewById(R.id.calling_name)).getText().toString());
        assertTrue(CallingActivity.mp.isPlaying());
        assertMessage(0, "caller", "caller", "tester", "10001", "1");
        assertMessage(1, "tester", "tester", "caller", "10001", "10");
        // The server's own second message is replayed as a push, as if the notification had
        // arrived, and newIntent hands it to the MainActivity that is already running.
        main.newIntent(push(server.messages.get(1)));
        assertEquals("被叫正在通话中", ShadowToast.getTextOfLatestToast());
        main.newIntent(push(message("caller", "caller", "tester", "10001", "2")));
        assertFalse(CallingActivity.mp.isPlaying());
        assertTrue(calling.isFinishing());
    }

    /**
     * Clicking cancel must record a type-5 message and leave the server's rooms map empty.
     */
    @Test
    public void cancelFreesRoomAndTellsCallee() {
        CallingActivity calling = placeCall("callee");
        assertMessage(0, "caller", "caller", "callee", "10000", "1");
        calling.findViewById(R.id.calling_cancel).performClick();
        assertMessage(1, "caller", "caller", "callee", "10000", "5");
        assertTrue(server.rooms.isEmpty());
        assertTrue(calling.isFinishing());
    }

    /**
     * Runs three rounds on one MainActivity. In the first, a type-5 push closes the ringing
     * screen. In the second, clicking called sends type 2 and frees the room. In the third,
     * clicking calling sends type 100 and enters meeting 10000. Pushed messages are not recorded
     * by the server, so the two replies are indices 0 and 1.
     */
    @Test
    public void incomingCallCancelledRejectedAccepted() {
        server.getRoom("caller", "callee");
        Map<String, String> call = message("caller", "caller", "callee", "10000", "1");
        main = Robolectric.buildActivity(MainActivity.class, push(call)).setup();
        CalledActivity called = opened(CalledActivity.class);
        assertEquals("caller", ((TextView) called.findViewById(R.id.calling_name)).getText().toString());
        assertTrue(CalledActivity.mp.isPlaying());
        main.newIntent(push(message("caller", "callee", "callee", "10000", "5")));
        assertFalse(CalledActivity.mp.isPlaying());
        assertTrue(called.isFinishing());

        main.newIntent(push(call));
        called = opened(CalledActivity.class);
        called.findViewById(R.id.called).performClick();
        assertMessage(0, "caller", "caller", "callee", "10000", "2");
        assertTrue(server.rooms.isEmpty());
        assertTrue(called.isFinishing());

        // The room is created again because the rejection in the round above emptied rooms.
        server.getRoom("caller", "callee");
        main.newIntent(push(call));
        opened(CalledActivity.class).findViewById(R.id.calling).performClick();
        assertMessage(1, "caller", "caller", "callee", "10000", "100");
        assertInMeeting(10000, "callee");
    }

    @Test
    public void answerMessageTakesCallerIntoRoom() {
        // Placing the call records message 0; the type-100 push from the callee then moves the
        // caller into room 10000.
        placeCall("callee");
        main.newIntent(push(message("caller", "caller", "callee", "10000", "100")));
        assertInMeeting(10000, "caller");
    }

    private CallingActivity placeCall(String callee) {
        // A fresh MainActivity is built for every outgoing call and kept in main, so the tests'
        // later pushes go to it.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((EditText) main.get().findViewById(R.id.called_name)).setText(callee);
        main.get().findViewById(R.id.call).performClick();
        return opened(CallingActivity.class);
    }

    /**
     * roomId is a long so that it compares against roomID; the login name in the cache shows which
     * side of the call entered the meeting.
     */
    private void assertInMeeting(long roomId, String user) {
        MeetingActivity meeting = follow(follow(opened(StartTheMiddleTierActivity.class), LoadingActivity.class), MeetingActivity.class);
        assertEquals(roomId, ConfDataContainer.getInstance().getCurrentRoomInfo().roomID);
        assertEquals(user, ConfDataContainer.getInstance().getLoginInfoFromCache().lastUserName);
        // left again, so that the next test's meeting starts from a released room
        meeting.onBackPressed();
    }

    /** Runs until a screen is started, checks that it is type and starts it. */
    private static <T extends Activity> T opened(Class<T> type) {
        // peekNextStartedActivity does not remove the intent, so this wait leaves it queued for
        // the next step to take.
        runUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = started();
        // Comparing the component's class name makes a wrong screen fail here, before it is
        // started.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /**
     * Waits until at least index + 1 messages exist, so messages are checked in the order they
     * were sent. Map equality compares all five keys and values, whatever their order.
     */
    private void assertMessage(int index, String... fields) {
        runUntil(() -> server.messages.size() > index);
        assertEquals(message(fields), server.messages.get(index));
    }

    /**
     * Fields are taken by position. Fewer than five arguments throw
     * ArrayIndexOutOfBoundsException, extra ones are ignored, and a null field makes Map.of throw
     * NullPointerException.
     */
    private static Map<String, String> message(String... f) {
        return Map.of("callingID", f[0], "callingName", f[1], "calledID", f[2],
                "meetingRoomURL", f[3], "messageType", f[4]);
    }

    /** 推送通知打开 MainActivity 时带的 Intent */
    private static Intent push(Map<String, String> message) {
        Intent intent = new Intent(app(), MainActivity.class);
        // Each entry becomes a String extra under its own key, for example "messageType" with the
        // value "1".
        message.forEach(intent::putExtra);
        return intent;
    }
}
