package com.zennora.reader.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.velvilor.wallet.cashier.core.result.PayResultDispatcher;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.activity.TimeoutGuidePayActivity;
import com.zennora.reader.dialog.PayFeedbackDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader's offers that only its own triggers open: the guide-pay page once the reading time
 * runs out (and the pay feedback after a charge made there).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GuidePayTest extends AppTest {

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
}
