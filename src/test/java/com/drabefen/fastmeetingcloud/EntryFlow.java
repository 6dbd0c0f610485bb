/*
 * Gives the entry tests their shared steps: building an intent from name and value pairs, starting
 * an activity through Robolectric, and driving the main looper until a condition holds. The usual
 * chain is start, then next or assertOpened, and then follow. next and assertOpened wait for a
 * screen to finish and take the next intent the application recorded as started, and follow starts
 * that intent's activity in turn. All helpers use the one Robolectric application, so each started
 * intent can be taken only once within a test.
 */
package com.drabefen.fastmeetingcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.drabefen.fastmeetingcloud.activity.LoadingActivity;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;
import com.drabefen.nativeapi.interfaces.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Steps shared by the tests: start a screen, run the main looper, follow the started screen. */
public abstract class EntryFlow {
    protected static final String PWD = "YOUR_USER_PASSWORD";

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** An intent for c with the action and the String extras given as name, value pairs. */
    public static Intent intent(Class<?> c, String action, String... extras) {
        Intent intent = new Intent(app(), c).setAction(action);
        // The i + 1 bound drops a trailing name that has no value: name, value, stray adds only
        // the first pair.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /** LoadingActivity's guest entry into room 10000. */
    public static Intent join(String nickname) {
        // roomId is put as a long, unlike the String extras added by intent().
        return intent(LoadingActivity.class, "INTENT_ACTION_JOIN_MEETING", "nickname", nickname).putExtra("roomId", 10000L);
    }

    protected static <T extends Activity> T start(Class<T> c, Intent intent) {
        // setup() drives the activity through create, start, resume and visible, so its views are
        // laid out before the caller touches them.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** A meeting link (HstLinkParser's format) opened in c. */
    protected static <T extends Activity> T link(Class<T> c, String query) {
        return start(c, new Intent(Intent.ACTION_VIEW, Uri.parse("meetinglink://join?" + query)).setClass(app(), c));
    }

    protected static Intent started() {
        // Takes the oldest started intent not yet taken, so repeated calls move on; it returns
        // null once none is left.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Runs the main looper 50 ms of clock a step, letting other threads work, until done holds. */
    public static void runUntil(BooleanSupplier done) {
        // At most 400 steps: that is 20 s of looper clock and about 12 s of real sleep before the
        // final assert reports failure.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The real sleep lets background threads, which the looper clock does not move,
                // make progress between steps.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("condition not reached", done.getAsBoolean());
    }

    /** Runs until a has finished; the screen it started, or null. */
    protected static Intent next(Activity a) {
        // Waits only for finishing, so a screen that finishes without starting anything yields
        // null, which tests use to check a refused entry.
        runUntil(a::isFinishing);
        return started();
    }

    /** Runs until a has finished and checks that it started c. */
    public static Intent assertOpened(Class<?> c, Activity a) {
        Intent intent = next(a);
        assertNotNull("nothing started", intent);
        // Compares class names, since the started intent carries a component rather than a Class.
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs until a has finished, checks that it started c and starts that. */
    protected static <T extends Activity> T follow(Activity a, Class<T> c) {
        return start(c, assertOpened(c, a));
    }

    /** The stand-in meeting server has the local user, by that name, in that room. */
    protected static void assertEntered(long roomId, String name) {
        // Reads the room and the local user from the ConfDataContainer and UserManager singletons,
        // so it checks the latest entry of the test.
        assertEquals(roomId, ConfDataContainer.getInstance().getCurrentRoomInfo().roomID);
        assertEquals(name, UserManager.getInstance().getLocalUser().strNickName);
    }
}
