package com.zennora.reader.start;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zennora.reader.dialog.PrivacyUpdateDialog;
import com.zennora.reader.dialog.RedPacketEarnDialog;
import com.zennora.reader.mvp.model.RespBean.AuthRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.MoneyUtils;
import com.zennora.reader.util.PrefsHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartDialogsJoinTest extends AppTest {

    @Test
    public void redPacketTheAuthOffersOpensOnTheMainScreen() throws Exception {
        launch(null);
        AuthRespBean.DataBean.EarnOnlineRedPacketInfo info = new Gson().fromJson(
                "{\"amount\":88,\"entry_type\":1,\"request_id\":\"r1\"}", AuthRespBean.DataBean.EarnOnlineRedPacketInfo.class);

        EventBus.getDefault().post(info);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RedPacketEarnDialog);
        assertTrue(dialog.isShowing());
        assertEquals(MoneyUtils.formatAmount(88), ((TextView) dialog.findViewById(R.id.tv_amount)).getText().toString());
    }

    @Test
    public void updatedPrivacyPolicyIsAskedOnceAfterTheAuthThatAskedForIt() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("need_show_provancy_next", true)
                .putLong("auth_auto_success_time_ab549", System.currentTimeMillis() - 1000).commit();
        launch(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyUpdateDialog);
        assertTrue(dialog.isShowing());

        tap(dialog.findViewById(R.id.privacy_agree_new));
        assertFalse(dialog.isShowing());
        assertTrue(PrefsHelper.getUpdateAgreementTime() > 0);

        launch(null);
        int shown = 0;
        for (Dialog each : ShadowDialog.getShownDialogs()) {
            shown += each instanceof PrivacyUpdateDialog ? 1 : 0;
        }
        assertEquals(1, shown);
    }
}
