/*
 * Builds a fresh GuideActivity for each test and opens settings screens by clicking its rows, then
 * starting the intent each click records. One test checks the about and feedback screens. Another
 * walks the server setting screen through address and port checks, saving, the history list and
 * deleting an entry. The last checks that a second entrance config request replaces the first, so
 * only the second one's callback is heard within 4 s of looper clock.
 */
package com.drabefen.fastmeetingcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabefen.fastmeetingcloud.activity.AboutActivity;
import com.drabefen.fastmeetingcloud.activity.FeedbackActivity;
import com.drabefen.fastmeetingcloud.activity.GuideActivity;
import com.drabefen.fastmeetingcloud.activity.ServerSettingActivity;
import com.drabefen.manager.config.ServerConfig;
import com.drabefen.manager.model.EntranceConfigModel;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;
import com.drabefen.nativeapi.interfaces.EntranceConfigNotify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The settings outside a meeting and the server setting screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends EntryFlow {
    /**
     * Built in a field initializer, and JUnit makes a new instance for each test method, so every
     * test gets its own guide.
     */
    private final GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();

    private <T extends Activity> T open(int row, Class<T> type) {
        // The click only records an intent; start() is what opens its activity.
        guide.findViewById(row).performClick();
        return start(type, started());
    }

    @Test
    public void aboutAndFeedbackOpenFromSettings() {
        AboutActivity about = open(R.id.rl_about, AboutActivity.class);
        assertEquals("呼叫演示", ((TextView) about.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("版本 1.0.0", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
        // The about screen keeps its update row hidden.
        assertEquals(View.GONE, about.findViewById(R.id.rl_update).getVisibility());

        FeedbackActivity feedback = open(R.id.rl_feedback, FeedbackActivity.class);
        // With no feedback text typed, send stays disabled.
        assertFalse(feedback.findViewById(R.id.btn_send).isEnabled());
        feedback.findViewById(R.id.btn_back).performClick();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void serverIsCheckedSavedListedAndDeleted() {
        ServerSettingActivity setting = open(R.id.rl_set_server, ServerSettingActivity.class);
        EditText address = setting.findViewById(R.id.edtTxt_server_address);
        EditText port = setting.findViewById(R.id.edtTxt_server_port);
        // The isEnabled check after this relies on the switch having been clicked first.
        setting.findViewById(R.id.switch_server).performClick();
        assertTrue(address.isEnabled());
        // Each pair breaks one rule: an octet above 255, a name with an underscore, a port above
        // 65535, and port 0. Back must refuse to leave for every one of them.
        String[][] illegal = {{"256.0.0.1", "1090"}, {"a_b", "1090"}, {"127.0.0.1", "65536"}, {"127.0.0.1", "0"}};
        for (String[] server : illegal) {
            address.setText(server[0]);
            port.setText(server[1]);
            setting.findViewById(R.id.btn_back).performClick();
            assertEquals("服务器地址或端口不合法", ShadowToast.getTextOfLatestToast());
            assertFalse(setting.isFinishing());
        }
        address.setText("127.0.0.1");
        port.setText("1090");
        setting.findViewById(R.id.btn_back).performClick();
        assertTrue(setting.isFinishing());
        // The accepted address is checked in the login info cache.
        assertEquals("127.0.0.1", ConfDataContainer.getInstance().getLoginInfoFromCache().lastServerAddr);
        // the entrance config answers that 127.0.0.1:1090 is a public server: kept in the history
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("127.0.0.1", ServerConfig.getPublicCloudServers(guide).get(0));

        setting = open(R.id.rl_set_server, ServerSettingActivity.class);
        address = setting.findViewById(R.id.edtTxt_server_address);
        port = setting.findViewById(R.id.edtTxt_server_port);
        assertEquals("127.0.0.1", address.getText().toString());
        assertEquals("1090", port.getText().toString());
        setting.findViewById(R.id.btn_server_history).performClick();
        ListView list = setting.findViewById(R.id.lv_server_history);
        shadowOf(list).populateItems();
        // populateItems lays out the list's rows so that getChildAt returns them.
        assertEquals("127.0.0.1:1090", ((TextView) list.getChildAt(0).findViewById(R.id.tv_server_item)).getText().toString());
        list.getChildAt(0).findViewById(R.id.iv_server_delete).performClick();
        // Deleting the saved server clears the address, resets the port to 1089 and hides the
        // history list.
        assertEquals("", address.getText().toString());
        assertEquals("1089", port.getText().toString());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void replacedEntranceConfigRequestTimesOutNoMore() {
        List<String> heard = new ArrayList<>();
        EntranceConfigModel.getInstance().requestEntranceConfig(notify("first", heard));
        // The second request is made before the first one can answer.
        EntranceConfigModel.getInstance().requestEntranceConfig(notify("second", heard));
        // Four seconds of looper clock is the window in which the test expects a replaced
        // request's timeout to have fired; exactly one entry shows the first request was neither
        // failed nor answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, heard.size());
        // startsWith accepts either callback from the second request: its failure with a code, or
        // its answer with an address.
        assertTrue(heard.get(0).startsWith("second"));
    }

    private static EntranceConfigNotify notify(String name, List<String> heard) {
        // Each callback records the request's name first, so entries show which request they came
        // from.
        return new EntranceConfigNotify() {
            public void onEntranceConfigFailed(int errorCode) {
                heard.add(name + " failed " + errorCode);
            }

            public void onEntranceConfigRep(String confIp, String confPort) {
                heard.add(name + " " + confIp);
            }
        };
    }
}
