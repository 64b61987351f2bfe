package com.zennora.reader.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.PayResultActivity;
import com.zennora.reader.config.User;
import com.zennora.reader.config.WalletManager;
import com.zennora.reader.dialog.AccountSwitchDialog;
import com.zennora.reader.event.UserAccountSwitchEvent;
import com.zennora.reader.event.WifiPaySdkEvent;
import com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ChargeHelper;
import com.zennora.reader.util.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account and pay screens' parts that only a server answer or a payment opens.
 */
public class AccountJoinsTest extends AppTest {

    @Test
    public void anAccountSwitchIsToldOnTheAccountTab() throws Exception {
        ActivityController<MainActivity> controller = launch(null);
        controller.newIntent(new Intent(app, MainActivity.class).setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("wkwfreader://app/go/account")));
        AppHost.settle();
        assertEquals(MainActivity.TAB_ACCOUNT, controller.get().getCurrentTab());
        User.UserAccount old = UserManager.getUserAccount();

        EventBus.getDefault().post(new UserAccountSwitchEvent(UserAccountSwitchEvent.Operate.LOGIN_IN,
                new AccountInfoRespBean.DataBean(), old));
        AppHost.settle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AccountSwitchDialog);
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
        assertTrue(message, message.contains(old.id) && message.contains("余额"));
    }

    @Test
    public void theWalletsPayResultComesBackThroughThePayResultPage() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder recorder = new Recorder();
        EventBus.getDefault().register(recorder);
        try {
            new ChargeHelper().startPay(screen, new ChargeRespBean.DataBean());
            // No wallet user: the cashier waits for the app's login, which the user leaves.
            WalletManager.getInstance().cancelPayment();

            Intent started;
            Intent result = null;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                if (PayResultActivity.class.getName().equals(started.getComponent().getClassName())) {
                    result = started;
                }
            }
            assertNotNull(result);
            assertEquals(-3, result.getIntExtra("retcode", 0));
            PayResultActivity page = Robolectric.buildActivity(PayResultActivity.class, result).setup().get();

            assertEquals(1, recorder.tags.size());
            assertEquals("wifi_sdk_pay_cancel", recorder.tags.get(0));
            assertTrue(page.isFinishing());
        } finally {
            EventBus.getDefault().unregister(recorder);
        }
    }

    public static final class Recorder {
        final List<String> tags = new ArrayList<>();

        @Subscribe
        public void onPayResult(WifiPaySdkEvent event) {
            tags.add(event.getTag());
        }
    }
}
