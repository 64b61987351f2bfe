package com.zennora.reader.start;

import android.app.Activity;
import android.content.Intent;

import com.zennora.reader.activity.BookRecommendEndActivity;
import com.zennora.reader.activity.ChargeActivity;
import com.zennora.reader.activity.ChargeHistoryActivity;
import com.zennora.reader.activity.NewChapterSubscribeActivity;
import com.zennora.reader.activity.PayResultActivity;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.activity.RewardAuthorActivity;
import com.zennora.reader.activity.RewardBookRankActivity;
import com.zennora.reader.activity.login.LoginByPhoneActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Paying from the start: a top-up through the wallet, which ends unpaid, and its record; a tip
 * for an author, refused with a zero balance, and the reward ranks.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChargeAndRewardTest extends AppTest {

    @Test
    public void aTopUpThroughTheWalletEndsUnpaidAndIsListedUnpaid() throws Exception {
        // The account tab shows the earn-online panel, which has no charge button: the app's link opens the page.
        Activity main = launch("wkwfreader://app/go/charge").get();
        Activity charge = follow(main);
        assertTrue(charge instanceof ChargeActivity);
        assertTrue(texts(charge).containsAll(Arrays.asList("600书币", "¥6", "3000书币", "¥30", "支付方式：钱包")));

        tap(charge, "3000书币");
        tap(charge, "立即充值");
        // No wallet user is signed in: the wallet asks for the app's login, which the user leaves.
        Activity login = follow(charge);
        assertTrue(login instanceof LoginByPhoneActivity);
        login.onBackPressed();
        AppHost.settle();
        Activity result = follow(login);
        assertTrue(result instanceof PayResultActivity);
        AppHost.settle();
        // The order is checked with the server and stays unpaid; no coins came.
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.getOrderCodes().size());
        assertTrue(texts(charge).contains("余额：0书币"));

        charge.finish();
        tap(main, "我的");
        tap(main, "充值记录");
        Activity history = follow(main);
        assertTrue(history instanceof ChargeHistoryActivity);
        shot(history, "charge_history");
        List<String> shown = texts(history);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("钱包", "未支付 30元")));
    }

    @Test
    public void aTipWithAZeroBalanceIsRefusedAndTheRanksOpen() throws Exception {
        Activity main = launch(null).get();
        tap(main, "灯火长路");
        Activity detail = follow(main);
        tap(detail, "开始阅读");
        ReadBookActivity reading = (ReadBookActivity) follow(detail);
        awaitPage(reading, 10101);
        // Past the last page of the book its end page opens.
        Intent end = null;
        for (int i = 0; i < 60 && end == null; i++) {
            tap(reading, 0.9f, 0.5f);
            AppHost.settle();
            for (Intent next = started(); next != null; next = started()) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(BookRecommendEndActivity.class.getName())) {
                    end = next;
                }
            }
        }
        Activity endPage = Robolectric.buildActivity(BookRecommendEndActivity.class, end).setup().get();
        AppHost.settle();
        tap(endPage, "打赏作者");
        Activity reward = follow(endPage);
        assertTrue(reward instanceof RewardAuthorActivity);
        shot(reward, "reward_gifts");
        assertTrue(texts(reward).containsAll(Arrays.asList("鲜花", "100书币", "咖啡", "500书币", "城堡", "使用余额支付0书币")));

        tap(reward, "咖啡");
        tap(reward, "打赏");
        // Nothing is given: the page asks for the 500 coins the balance lacks.
        Activity shortfall = follow(reward);
        assertTrue(shortfall instanceof NewChapterSubscribeActivity);
        assertTrue(texts(shortfall).contains("还差500书币"));
        shortfall.finish();

        tap(reward, "未上榜");
        Activity ranks = follow(reward);
        assertTrue(ranks instanceof RewardBookRankActivity);
        assertEquals(101, ranks.getIntent().getIntExtra("book_id", 0));
        assertTrue(texts(ranks).containsAll(Arrays.asList("未上榜", "读者10001", "打赏")));
        tap(ranks, "打赏");
        assertTrue(follow(ranks) instanceof RewardAuthorActivity);
    }
}
