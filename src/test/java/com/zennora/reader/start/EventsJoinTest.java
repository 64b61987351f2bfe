package com.zennora.reader.start;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.zennora.reader.activity.AccountSettingActivity;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.login.VerificationCodeActivity;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.tianman.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Events whose handlers waited for a poster: an SMS login's auth code logs the account in, which
 * tells the open screens it started and ended, and a link to a bookstore channel reaches the store
 * once its channels are loaded.
 */
public class EventsJoinTest extends AppTest {

    @Test
    public void smsLoginShowsLoadingOnTheScreenBeneathUntilTheAccountAnswers() throws Exception {
        launch(null);
        ActivityController<AccountSettingActivity> settings =
                Robolectric.buildActivity(AccountSettingActivity.class, new Intent(app, AccountSettingActivity.class)).setup();
        settings.pause();
        Intent intent = new Intent(app, VerificationCodeActivity.class)
                .putExtra("key_params_phone_num", "13800000000").putExtra("key_params_country_region_code", "86");
        VerificationCodeActivity verification = Robolectric.buildActivity(VerificationCodeActivity.class, intent).setup().get();

        ((EditText) verification.findViewById(R.id.et_verification_code)).setText("123456");
        verification.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoadingDialog && ((ContextWrapper) dialog.getContext()).getBaseContext() == settings.get()) {
                loading = dialog;
            }
        }
        // Shown when the login started (LoginEvent status 0) ...
        assertNotNull(loading);

        // ... and closed when the account's answer came (status 1).
        AppHost.settle();
        assertFalse(loading.isShowing());
        assertTrue(verification.isFinishing());
    }

    @Test
    public void linkToAStoreChannelOpensThatChannelOnceTheChannelsLoad() throws Exception {
        MainActivity activity = launch("wkwfreader://app/go/bookstore?channelkey=mystery").get();

        Fragment store = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_BOOKSTORE);
        ViewPager channels = store.getView().findViewById(R.id.viewPager);
        assertEquals(4, channels.getAdapter().getCount());
        assertEquals(2, channels.getCurrentItem());
    }
}
