package com.zennora.reader.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.velvilor.wallet.cashier.core.result.PayResultDispatcher;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.activity.TimeoutGuidePayActivity;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.dialog.ComingSoonDialog;
import com.zennora.reader.dialog.PayFeedbackDialog;
import com.zennora.reader.event.VipRemindEvent;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader's offers that only its own triggers open: the guide-pay page once the reading time
 * runs out (and the pay feedback after a charge made there), and the VIP reminder after a VIP
 * chapter was paid with coins, as often as the remind config allows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReaderDialogsJoinTest extends AppTest {

    /** Opens the book from its detail page and waits for its first chapter's page. */
    private ReadBookActivity openBook(int bookId, int chapterId) throws Exception {
        ReadBookActivity read = startReading(follow(launch("wkwfreader://app/go/bookdetail?bookid=" + bookId).get()), chapterId);
        // The account as the server sends it once the book is open: VIP offered, nothing charged.
        UserManager.saveAccountJson("{\"id\":\"10001\",\"is_open_vip\":1,\"total_charge\":0}");
        return read;
    }

    @Test
    public void readingTimeRunOutOpensTheGuidePayPageAndAChargeThereTheFeedback() throws Exception {
        // A user who looked at the charge page once (the app keeps its pay ways) logs in and
        // reads book 103, whose read config carries a pay feedback.
        Activity main = launch("wkwfreader://app/go/charge").get();
        back(follow(main));
        LoginTest.logIn(this, main);
        tap(main, "书城");
        tap(main, "钟表匠的不在场证明");
        ReadBookActivity read = startReading(follow(main), 10301);
        // Half an hour read (the default limit) less a minute: a page turn opens nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        tap(read, 0.9f, 0.5f);
        AppHost.settle();
        assertNull(started());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        tap(read, 0.1f, 0.5f);
        AppHost.settle();
        Intent asked = shadowOf(read).peekNextStartedActivityForResult().intent;
        Activity guide = follow(read);
        assertTrue(guide instanceof TimeoutGuidePayActivity);
        shot(guide, "guide-pay");
        assertTrue(texts(guide).toString(), texts(guide).containsAll(Arrays.asList("钟表匠的不在场证明", "免广告时间用完了", "充30元")));

        // A charge made there, which the test pays as its pay channel would: the page closes
        // with the charge, and back in the reader the pay feedback offer follows.
        tap(guide, "充30元");
        Activity cashier = follow(follow(guide));
        assertEquals(Arrays.asList("收银台\n订单号 1"), texts(cashier));
        server.markOrderPaid("order-1");
        PayResultDispatcher.dispatch(cashier, 0, "", null);
        follow(cashier);
        for (int i = 0; i < 100 && !guide.isFinishing(); i++) {
            AppHost.settle();
        }
        assertTrue(guide.isFinishing());
        shadowOf(read).receiveResult(asked, shadowOf(guide).getResultCode(), shadowOf(guide).getResultIntent());
        AppHost.settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayFeedbackDialog);
        shot(read, "guide-pay-feedback");
        assertTrue(texts(read).toString(), texts(read).containsAll(Arrays.asList("再充一笔", "去充值")));
    }

    @Test
    public void aVipChapterPaidWithCoinsRemindsOfVipOncePerPeriod() throws Exception {
        ReadBookActivity activity = openBook(101, 10101);
        GlobalConfigManager.getInstance().clearConfig();
        app.getSharedPreferences("wkr_global_config", Context.MODE_PRIVATE).edit().putString("config",
                "{\"vip_remind_info\":{\"show_frequency\":0,\"show_period\":86400,\"show_times_perperiod\":1,\"wait_period\":86400}}").commit();
        ReaderConfig2.getInstance().resetAutoBuyAndVipRemind();

        EventBus.getDefault().post(new VipRemindEvent(true, 101));
        AppHost.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ComingSoonDialog && dialog.isShowing());
        assertEquals(activity.getString(R.string.title_vip), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        AppHost.settle();
        assertNotNull(shadowOf(app).getNextStartedActivity());

        // The period's one show is spent: a second VIP chapter paid for shows nothing.
        EventBus.getDefault().post(new VipRemindEvent(true, 101));
        AppHost.settle();
        assertTrue(ShadowDialog.getLatestDialog() == dialog && !dialog.isShowing());
    }
}
