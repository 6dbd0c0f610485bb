/*
 * Builds LoadingActivity with EntryFlow's join intent and idles the main looper so that it starts
 * MeetingActivity. The intent it started then builds the MeetingActivity that is returned. The
 * order matters, because idling before the build is what lets LoadingActivity get to starting the
 * meeting.
 */
package com.drabefen.fastmeetingcloud.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drabefen.fastmeetingcloud.EntryFlow;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test rule: enters room 10000 of the stand-in as a guest through LoadingActivity
 * (INTENT_ACTION_JOIN_MEETING), then builds MeetingActivity with the intent LoadingActivity
 * started (LoadingActivity finishes and is destroyed as on a device); destroys MeetingActivity
 * after the test, so the models are released and the next test enters a fresh room.
 */
public class MeetingRoom extends ExternalResource {
    ActivityController<MeetingActivity> meeting;

    public MeetingActivity enter(String nickname) {
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class,
                EntryFlow.join(nickname)).setup();
        idle();
        meeting = Robolectric.buildActivity(MeetingActivity.class,
                EntryFlow.assertOpened(MeetingActivity.class, loading.get())).setup();
        // LoadingActivity is torn down only after the meeting is set up. The second idle runs work
        // the meeting posted before the test acts.
        loading.pause().stop().destroy();
        idle();
        return meeting.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    protected void after() {
        // Teardown is skipped when the activity is already destroyed, so its lifecycle is not
        // driven twice.
        if (meeting != null && !meeting.get().isDestroyed()) {
            meeting.pause().stop().destroy();
        }
    }
}
