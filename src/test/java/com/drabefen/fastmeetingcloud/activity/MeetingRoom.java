package com.drabefen.fastmeetingcloud.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
        Intent join = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class)
                .setAction("INTENT_ACTION_JOIN_MEETING")
                .putExtra("roomId", 10000L)
                .putExtra("nickname", nickname);
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class, join).setup();
        Intent next = null;
        for (int i = 0; next == null && i < 20; i++) {
            idle();
            next = shadowOf(loading.get()).getNextStartedActivity();
        }
        if (next == null || !next.getComponent().getClassName().equals(MeetingActivity.class.getName())) {
            throw new AssertionError("LoadingActivity did not start MeetingActivity: " + next);
        }
        meeting = Robolectric.buildActivity(MeetingActivity.class, next).setup();
        loading.pause().stop().destroy();
        idle();
        return meeting.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    protected void after() {
        if (meeting != null && !meeting.get().isDestroyed()) {
            meeting.pause().stop().destroy();
        }
    }
}
