package com.drabefen.fastmeetingcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabefen.fastmeetingcloud.activity.GuideActivity;
import com.drabefen.fastmeetingcloud.activity.LoadingActivity;
import com.drabefen.fastmeetingcloud.activity.MeetingActivity;
import com.drabefen.fastmeetingcloud.activity.RoomListActivity;
import com.drabefen.fastmeetingcloud.dialog.InputPasswordDialog;
import com.drabefen.fastmeetingcloud.ui.StartTheMiddleTierActivity;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Entries through StartTheMiddleTierActivity (other apps' and links' entry), and their errors. */
@RunWith(RobolectricTestRunner.class)
public class MiddleTierEntryTest extends EntryFlow {

    /**
     * Every extra is passed as a String, including svrPort and roomId.
     */
    static Activity middle(String action, String... extras) {
        return start(StartTheMiddleTierActivity.class, intent(StartTheMiddleTierActivity.class, action, extras));
    }

    /**
     * Hides EntryFlow.link with StartTheMiddleTierActivity fixed as the target.
     */
    static Activity link(String query) {
        return link(StartTheMiddleTierActivity.class, query);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void accountRoomEntryOpensMeeting() throws Exception {
        // Two hops: the middle screen starts LoadingActivity, which then starts MeetingActivity.
        Activity loading = follow(middle("intent_account_password_roomid", "svrAddress", "127.0.0.1",
                "svrPort", "1089", "userName", "caller", "userPwd", PWD, "roomId", "10001"), LoadingActivity.class);
        follow(loading, MeetingActivity.class);
        assertEntered(10001, "caller");
    }

    @Test
    public void guestEntryWithRoomPassword() throws Exception {
        // The right room password given up front enters room 10002 without a prompt, unlike
        // roomPasswordPromptedAndWrongOneRejected.
        assertOpened(MeetingActivity.class, follow(middle("intent_nick_roomid", "nickname", "guest",
                "roomId", "10002", "roomPwd", "246810"), LoadingActivity.class));
        assertEntered(10002, "guest");
    }

    @Test
    public void accountLoginListsRoomsAndEntersPicked() throws Exception {
        Activity loading = follow(middle("intent_account_password", "svrAddress", "127.0.0.1",
                "svrPort", "1089", "userName", "callee", "userPwd", PWD), LoadingActivity.class);
        // callee is expected to see exactly two rooms.
        ListView rooms = follow(loading, RoomListActivity.class).findViewById(R.id.lv_room_list);
        assertEquals(2, rooms.getCount());
        // Item 1 is the second row, which the assertEntered below shows is room 10002.
        shadowOf(rooms).performItemClick(1);
        Intent pick = started();
        // The picked room goes back to LoadingActivity under its own action rather than straight
        // to the meeting.
        assertEquals("INTENT_ACTION_ROOM_LIST", pick.getAction());
        assertOpened(MeetingActivity.class, start(LoadingActivity.class, pick));
        assertEntered(10002, "callee");
    }

    @Test
    public void linkGuestAndAccountEntries() throws Exception {
        // A link without a password still enters room 10000, using userName as the nickname.
        assertOpened(MeetingActivity.class, follow(link("servers=127.0.0.1:1089&action=intent_roomid_password"
                + "&roomId=10000&userName=linkguest"), LoadingActivity.class));
        assertEntered(10000, "linkguest");

        assertOpened(MeetingActivity.class, follow(link("servers=127.0.0.1:1089&action=intent_account_password_roomid"
                + "&roomId=10003&userName=tester&userPwd=" + PWD), LoadingActivity.class));
        assertEntered(10003, "tester");
    }

    @Test
    public void missingDataOpensGuideToJoinLogInOrTryOut() throws Exception {
        // With only userName given, the middle screen opens GuideActivity; the same guide is then
        // reused for all three of its buttons.
        GuideActivity guide = follow(middle("intent_account_password", "userName", "caller"), GuideActivity.class);
        guide.findViewById(R.id.btn_tryout).performClick();
        // Try out enters room 10003; started() takes the intent that the guide's click just
        // recorded.
        assertOpened(MeetingActivity.class, start(LoadingActivity.class, started()));
        assertEquals(10003, ConfDataContainer.getInstance().getCurrentRoomInfo().roomID);

        type(guide, R.id.edtTxt_room_number, "10001");
        type(guide, R.id.edtTxt_nickname, "visitor");
        guide.findViewById(R.id.btn_join).performClick();
        assertOpened(MeetingActivity.class, start(LoadingActivity.class, started()));
        assertEntered(10001, "visitor");

        type(guide, R.id.edtTxt_account, "tester");
        type(guide, R.id.edtTxt_password, PWD);
        guide.findViewById(R.id.btn_login).performClick();
        // Logging in as tester from the guide leads to the room list rather than a meeting.
        assertOpened(RoomListActivity.class, start(LoadingActivity.class, started()));
    }

    @Test
    public void unknownActionOrUnparsableLink() throws Exception {
        // An unknown action also falls back to the guide.
        assertOpened(GuideActivity.class, middle("other_action", "roomId", "10000"));
        String badLink = "servers=127.0.0.1:1089&action=intent_nick_roomid&roomId=abc&userName=g";
        // roomId=abc is not a number, so the middle screen starts nothing, and LoadingActivity
        // given the same link finishes with nothing started.
        link(badLink);
        assertNull(started());
        assertNull(next(link(LoadingActivity.class, badLink)));
        // LoadingActivity started with an unknown action also finishes without starting a screen.
        assertNull(next(start(LoadingActivity.class, intent(LoadingActivity.class, "other_action"))));
    }

    @Test
    public void badPasswordClosesLoadingWithItsCode() throws Exception {
        Activity loading = follow(middle("intent_account_password_roomid", "userName", "caller",
                "userPwd", "wrong", "roomId", "10001"), LoadingActivity.class);
        // The failed login ends the loading screen with result code 8449, the number the
        // error_8449 toast carries.
        assertNull(next(loading));
        assertEquals(8449, shadowOf(loading).getResultCode());

        // the start page's log in shows the code it gets back
        GuideActivity guide = start(GuideActivity.class, new Intent(app(), GuideActivity.class));
        type(guide, R.id.edtTxt_account, "caller");
        type(guide, R.id.edtTxt_password, "wrong");
        guide.findViewById(R.id.btn_login).performClick();
        Intent login = started();
        loading = start(LoadingActivity.class, login);
        assertNull(next(loading));
        // receiveResult delivers the loading screen's result code to the guide as an activity
        // result, and the guide turns it into the toast.
        shadowOf(guide).receiveResult(login, shadowOf(loading).getResultCode(), null);
        assertEquals(app().getString(R.string.error_8449), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingRoomShowsItsError() throws Exception {
        // Room 19999 does not exist, so the entry ends with error_8450, as a removed room does.
        assertNull(next(follow(middle("intent_nick_roomid", "nickname", "g", "roomId", "19999"), LoadingActivity.class)));
        assertEquals(app().getString(R.string.error_8450), ShadowToast.getTextOfLatestToast());
    }

    static void assertPasswordError(InputPasswordDialog dialog) {
        assertEquals(app().getString(R.string.passwordError),
                ((TextView) dialog.findViewById(R.id.tv_password_error)).getText().toString());
    }

    @Test
    public void wrongPasswordFromCallingAppTriedOnceThenPrompted() throws Exception {
        // 000000 is a wrong password for room 10002; the test expects one try and then a password
        // dialog that already shows the error.
        follow(middle("intent_roomid_password", "nickname", "g", "roomId", "10002", "roomPwd", "000000"),
                LoadingActivity.class);
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof InputPasswordDialog);
        assertPasswordError((InputPasswordDialog) ShadowDialog.getLatestDialog());
    }

    @Test
    public void roomPasswordPromptedAndWrongOneRejected() throws Exception {
        Activity loading = follow(middle("intent_nick_roomid", "nickname", "g", "roomId", "10002"), LoadingActivity.class);
        InputPasswordDialog dialog = (InputPasswordDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtTxt_room_password)).setText("123");
        dialog.findViewById(R.id.btn_ok).performClick();
        // The rejection dismisses this dialog and shows a new one, so waiting for a different
        // instance is how the rejection is detected.
        runUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        InputPasswordDialog again = (InputPasswordDialog) ShadowDialog.getLatestDialog();
        assertPasswordError(again);
        ((EditText) again.findViewById(R.id.edtTxt_room_password)).setText("246810");
        again.findViewById(R.id.btn_ok).performClick();
        assertOpened(MeetingActivity.class, loading);
        assertEntered(10002, "g");
    }

    @Test
    public void noServerSet() throws Exception {
        // With no server address at all, the entry ends with no screen and no toast.
        assertNull(next(follow(middle("intent_account_password", "userName", "caller", "userPwd", PWD),
                LoadingActivity.class)));
        assertNull(ShadowToast.getTextOfLatestToast());

        // An address the test expects to be unreachable ends with error_2001.
        assertNull(next(follow(middle("intent_nick_roomid", "svrAddress", "127.0.0.2", "svrPort", "1089",
                "nickname", "g", "roomId", "10000"), LoadingActivity.class)));
        assertEquals(app().getString(R.string.error_2001), ShadowToast.getTextOfLatestToast());

        // the port the calling app gives is the one the entry uses
        ShadowToast.reset();
        // The right address but port 1096 instead of 1089 fails the same way.
        assertNull(next(follow(middle("intent_nick_roomid", "svrAddress", "127.0.0.1", "svrPort", "1096",
                "nickname", "g", "roomId", "10000"), LoadingActivity.class)));
        assertEquals(app().getString(R.string.error_2001), ShadowToast.getTextOfLatestToast());
    }
}
