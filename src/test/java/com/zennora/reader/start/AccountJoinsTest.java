package com.zennora.reader.start;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.config.User;
import com.zennora.reader.dialog.AccountSwitchDialog;
import com.zennora.reader.event.UserAccountSwitchEvent;
import com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The account screen's part that only a server answer opens.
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
}
