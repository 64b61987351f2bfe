package com.zennora.reader.start;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.MessageActivity;
import com.zennora.reader.dialog.PrivacyUpdateDialog;
import com.zennora.reader.dialog.RedPacketEarnDialog;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.MoneyUtils;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.view.WKBadgeView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What the device's auth brings to the main screen when the server says so: a red packet, the
 * updated privacy policy, unread messages.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AuthOnMainScreenTest extends AppTest {

    /** Serves the backend stand-in again with its data file's user (whom the auth answers) given the fields. */
    private void authAnswers(String fields) throws Exception {
        JsonObject data = backendData();
        JsonObject more = new JsonParser().parse(fields).getAsJsonObject();
        for (String key : more.keySet()) {
            data.getAsJsonObject("user").add(key, more.get(key));
        }
        serve(data);
    }

    @Test
    public void aRedPacketTheAuthOffersOpensOnTheMainScreen() throws Exception {
        authAnswers("{\"red_packet_info\":{\"amount\":88,\"entry_type\":1,\"request_id\":\"r1\"}}");
        Activity main = launch(null).get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RedPacketEarnDialog);
        assertTrue(dialog.isShowing());
        shot(main, "red_packet");
        assertTrue(texts(main).toString(), texts(main).contains(MoneyUtils.formatAmount(88)));
    }

    @Test
    public void anUpdatedPrivacyPolicyIsAskedOnTheNextLaunchUntilAgreed() throws Exception {
        authAnswers("{\"privancy_status\":1,\"privancy_switcher_status\":0}");
        launch(null);
        Activity main = launch(null).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyUpdateDialog);
        assertTrue(dialog.isShowing());
        shot(main, "privacy_update");

        tap(main, main.getString(R.string.agree));
        assertFalse(dialog.isShowing());
        assertTrue(PrefsHelper.getUpdateAgreementTime() > 0);

        launch(null);
        int shown = 0;
        for (Dialog each : ShadowDialog.getShownDialogs()) {
            shown += each instanceof PrivacyUpdateDialog ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    @Test
    public void unreadMessagesTheAuthCountsDotTheAccountTab() throws Exception {
        authAnswers("{\"msg_count\":2}");
        MainActivity main = launch(null).get();
        tap(main, "我的");
        shot(main, "messages_dot");
        ViewGroup tab = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(4);
        View badge = null;
        for (int i = 0; i < tab.getChildCount(); i++) {
            badge = tab.getChildAt(i) instanceof WKBadgeView ? tab.getChildAt(i) : badge;
        }
        assertTrue(badge != null && badge.isShown());
        // 消息 opens the messages, and the dot is gone.
        tap(main, "消息");
        Activity messages = follow(main);
        shot(messages, "messages_page");
        assertTrue(messages instanceof MessageActivity);
        assertFalse(badge.isShown());
    }
}
