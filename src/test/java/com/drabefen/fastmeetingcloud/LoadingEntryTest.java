/*
 * Starts LoadingActivity directly, from meeting links, password and guest intents, and third-party
 * login intents. Each test then checks which screen opens, which error toast shows, or that the
 * activity finishes with nothing started. A CloudServer runs only in tests that call cloud().
 * tearDown stops it and clears the binding login response that qqWx stores in GlobalData, so no
 * test inherits either. Two tests stop PeerDriver from answering, so that the back-key and timeout
 * paths can be reached.
 */
package com.drabefen.fastmeetingcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.drabefen.fastmeetingcloud.activity.LoadingActivity;
import com.drabefen.fastmeetingcloud.activity.LoginSuccessActivity;
import com.drabefen.fastmeetingcloud.activity.MeetingActivity;
import com.drabefen.fastmeetingcloud.activity.RoomListActivity;
import com.drabefen.fastmeetingcloud.dialog.PublicUpdateDialog;
import com.drabefen.fastmeetingcloud.domain.GlobalData;
import com.drabefen.fastmeetingcloud.domain.LoginResponse;
import com.drabefen.manager.model.ConfigChannelModel;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;
import com.drabefen.nativeapi.interfaces.PeerDriver;
import com.drabefen.stubs.CloudServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** LoadingActivity's own actions: links, back key and timeout, QQ/WeChat. */
@RunWith(RobolectricTestRunner.class)
public class LoadingEntryTest extends EntryFlow {
    /**
     * Set by cloud(); it stays null in tests that never need the server.
     */
    private CloudServer cloud;

    private CloudServer cloud() throws Exception {
        cloud = new CloudServer();
        cloud.start(CloudServer.DEFAULT_PORT);
        return cloud;
    }

    @After
    public void tearDown() {
        GlobalData.setBindingLoginResponse(null);
        if (cloud != null) {
            cloud.stop();
        }
    }

    /**
     * Hides EntryFlow.link with LoadingActivity fixed as the target.
     */
    static Activity link(String query) {
        return link(LoadingActivity.class, query);
    }

    static Activity qqWx(String openId, LoginResponse.LoginType type) {
        // The login response is placed in GlobalData before the start because this intent carries
        // no extras; the token is built from the open id, so qq_tester gives token-qq_tester.
        GlobalData.setBindingLoginResponse(new LoginResponse(openId, "token-" + openId, type));
        return start(LoadingActivity.class, intent(LoadingActivity.class, "INTENT_QQ_WX_LOGIN"));
    }

    @Test
    public void linkTriesPrivateServersInTurn() throws Exception {
        String query = "servers=127.0.0.9:1089,127.0.0.1:1090&action=intent_nick_roomid&roomId=10001&userName=g1";
        // a browser's link resolves to LoadingActivity
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("meetinglink://join?" + query))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Checks the manifest side first: a browsable view of this link resolves to
        // LoadingActivity.
        assertEquals(LoadingActivity.class.getName(),
                app().getPackageManager().resolveActivity(browser, 0).activityInfo.name);
        assertOpened(MeetingActivity.class, link(query));
        assertEntered(10001, "g1");
        assertEquals(1090, ConfDataContainer.getInstance().getLoginNetworkParamFromCache().serverPort);
    }

    @Test
    public void publicLinkAsksRoomInfo() throws Exception {
        // latestVersion is set before the link entry, and the next assertion still expects the
        // entry to reach MeetingActivity.
        cloud().latestVersion = "1.0.0";
        assertOpened(MeetingActivity.class, link("action=intent_nick_roomid&roomId=10000&userName=g2"));
        assertEntered(10000, "g2");

        // With room 10001 gone from the server, the same kind of link finishes without starting
        // anything and toasts error_8450.
        cloud.rooms.remove(10001L);
        assertNull(next(link("action=intent_nick_roomid&roomId=10001&userName=g2")));
        assertEquals(app().getString(R.string.error_8450), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkAccountLoginBadPasswordOrOtherRoom() throws Exception {
        assertOpened(RoomListActivity.class,
                link("servers=127.0.0.1:1089&action=intent_account_password&userName=tester&userPwd=" + PWD));

        // A bad password finishes the loading screen with nothing started and toasts error_8449.
        assertNull(next(link("servers=127.0.0.1:1089&action=intent_account_password&userName=caller&userPwd=bad")));
        assertEquals(app().getString(R.string.error_8449), ShadowToast.getTextOfLatestToast());

        // The right password but room 10003 gives error_8451, a code different from the bad
        // password's.
        assertNull(next(link("servers=127.0.0.1:1089&action=intent_account_password_roomid&roomId=10003"
                + "&userName=caller&userPwd=" + PWD)));
        assertEquals(app().getString(R.string.error_8451), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyCancelsLoginAndEntry() throws Exception {
        // With no server answer, login and entry stay in progress, so back is pressed while each
        // is still pending.
        PeerDriver.setServerResponding(false);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        Activity login = start(LoadingActivity.class, intent(LoadingActivity.class, "INTENT_ACCOUNT_AND_PASSWORD_LOGING",
                "INTENT_EXTRA_ACCOUNT_LOGING_USERNAME", "caller", "INTENT_EXTRA_ACCOUNT_LOGING_PASSWORD", PWD));
        login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertNull(next(login));

        Activity entry = start(LoadingActivity.class, join("g3"));
        entry.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertNull(next(entry));
        // Thirty seconds of clock is what makes entryTimesOut toast error_2001, so no toast here
        // shows that back also cancelled that timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void entryTimesOut() throws Exception {
        PeerDriver.setServerResponding(false);
        Activity entry = start(LoadingActivity.class, join("g4"));
        // Moving the looper clock 30 s runs the entry timeout without any real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(next(entry));
        assertEquals(app().getString(R.string.error_2001), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqLoginUpdatePromptThenRoomList() throws Exception {
        // chat_enable is set to 0 on the server and read back from ConfigChannelModel below, to
        // show that the login fetched the server's config.
        cloud().netConfig.put("chat_enable", "0");
        Activity loading = qqWx("qq_tester", LoginResponse.LoginType.QQ);
        // The update dialog comes before the room list; pressing its later button lets the login
        // go on.
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof PublicUpdateDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_later).performClick();
        assertOpened(RoomListActivity.class, loading);
        // The open id qq_tester is expected to resolve to the account tester.
        assertEquals("tester", GlobalData.getCurrentUserInfo().getUserName());
        assertEquals("0", ConfigChannelModel.getInstance().getConfigMap().get("chat_enable"));

        // An open id with no bound account leads to LoginSuccessActivity, whose back button closes
        // it.
        Activity unbound = follow(qqWx("wx_nobody", LoginResponse.LoginType.WeChat), LoginSuccessActivity.class);
        unbound.findViewById(R.id.btn_back).performClick();
        assertTrue(unbound.isFinishing());
    }
}
