package com.zennora.reader.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennora.reader.activity.BookRecommendEndActivity;
import com.zennora.reader.activity.ChargeActivity;
import com.zennora.reader.activity.ChargeHistoryActivity;
import com.zennora.reader.activity.NewChapterSubscribeActivity;
import com.zennora.reader.activity.PayDiscountOrderActivity;
import com.zennora.reader.activity.PayResultActivity;
import com.zennora.reader.activity.PayWayActivity;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.activity.RewardAuthorActivity;
import com.zennora.reader.activity.login.LoginByPhoneActivity;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.dialog.RewardSuccessDialog;
import com.zennora.reader.network.service.AccountService;
import com.zennora.reader.tianman.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Paying from the start: a top-up through the wallet, which ends unpaid unless the test pays its
 * order, and its records; the discount offered for an unpaid order; a tip for an author, refused
 * with a zero balance and given with a paid one, which the book's ranks and the reward history then list.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChargeAndRewardTest extends AppTest {

    @Test
    public void aTopUpThroughTheWalletEndsUnpaidUnlessItsOrderIsPaidAndIsListed() throws Exception {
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
        back(login);
        assertTrue(follow(login) instanceof PayResultActivity);
        AppHost.settle();
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());

        // Signed in this time, the wallet goes on with the order in its cashier; the user leaves it unpaid.
        tap(charge, "立即充值");
        login = follow(charge);
        logIn(login);
        assertTrue(login.isFinishing());
        Activity cashier = follow(charge);
        shot(cashier, "cashier");
        assertEquals(Arrays.asList("收银台\n订单号 2"), texts(cashier));
        back(cashier);
        assertTrue(follow(cashier) instanceof PayResultActivity);
        AppHost.settle();
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.getOrderCodes().size());
        assertTrue(texts(charge).contains("余额：0书币"));

        // An order that the test pays itself, as a pay channel would, closes the page: the coins are on the account.
        tap(charge, "立即充值");
        cashier = follow(charge);
        server.markOrderPaid("order-3");
        back(cashier);
        follow(cashier);
        for (int i = 0; i < 100 && !charge.isFinishing(); i++) {
            Thread.sleep(50);
            AppHost.settle();
        }
        assertTrue(charge.isFinishing());
        tap(main, "我的");
        List<String> account = texts(main);
        assertEquals("3000", account.get(account.indexOf("书币") - 1));
        shot(main, "charge_paid_account");

        tap(main, "充值记录");
        Activity history = follow(main);
        assertTrue(history instanceof ChargeHistoryActivity);
        shot(history, "charge_history");
        List<String> shown = texts(history);
        assertEquals(shown.toString(), 2, Collections.frequency(shown, "未支付 30元"));
        assertTrue(shown.contains("已到账 30元"));
        assertTrue(shown.contains("钱包"));

        // A login left later has no payment to cancel: the purchases' empty page opens one, and no result follows.
        tap(history, "消费记录");
        watch(history);
        tap(history, "暂无内容");
        Activity laterLogin = follow(history);
        assertTrue(laterLogin instanceof LoginByPhoneActivity);
        back(laterLogin);
        assertNull(started());
    }

    /** Logs in on the login page that the wallet opened, by the phone 13800138000 and its SMS code. */
    private void logIn(Activity login) throws Exception {
        type((EditText) login.findViewById(R.id.et_phone_num), "13800138000");
        tap(login.findViewById(R.id.service_selected));
        tap(login, "获取验证码");
        Activity code = follow(login);
        type((EditText) code.findViewById(R.id.et_verification_code), "123456");
        tap(code, "立即登录");
    }

    @Test
    public void aChargeHistoryRefreshedWithoutTheServerEmptiesItsListToRetry() throws Exception {
        Activity main = launch("wkwfreader://app/go/charge").get();
        Activity charge = follow(main);
        tap(charge, "600书币");
        tap(charge, "立即充值");
        Activity login = follow(charge);
        logIn(login);
        Activity cashier = follow(charge);
        back(cashier);
        follow(cashier);
        AppHost.settle();
        back(charge);
        tap(main, "我的");
        tap(main, "充值记录");
        Activity history = follow(main);
        assertTrue(texts(history).toString(), texts(history).contains("未支付 6元"));

        // Pulled down with the server gone, the list is emptied for the retry state and still draws.
        server.stop();
        swipeDown(history);
        watch(history);
        assertFalse(texts(history).toString(), texts(history).contains("未支付 6元"));
    }

    @Test
    public void theDiscountOrderLinkOffersTheOrdersOwnAmountWhileItIsUnpaid() throws Exception {
        // No order of that id yet: no offer, the screen closes at once.
        Activity none = follow(launch("wkwfreader://app/go/discountorder?last_order_id=1").get());
        assertTrue(none instanceof PayDiscountOrderActivity);
        assertTrue(none.isFinishing());

        // Order 1, 30元 on the charge page, left unpaid at the wallet's login: the offer is for it, coins given on top.
        Activity charge = follow(launch("wkwfreader://app/go/charge").get());
        tap(charge, "3000书币");
        tap(charge, "立即充值");
        Activity login = follow(charge);
        back(login);
        follow(login);
        Activity discount = follow(launch("wkwfreader://app/go/discountorder?last_order_id=1").get());
        shot(discount, "discount_order");
        assertEquals(Arrays.asList("你有一笔订单未完成", "本次充值金额30元", "200书币额外赠送", "共可获得3000+200书币", "立即充值"), texts(discount));
    }

    @Test
    public void aTipIsRefusedWithAZeroBalanceAndGivenWithAPaidOneIntoTheRanksAndHistory() throws Exception {
        // A user who never opened the charge page: what an earlier test's charge page kept is gone with its process.
        ReflectionHelpers.setStaticField(ReaderConfig2.class, "instance", null);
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
        assertTrue(texts(reward).containsAll(Arrays.asList("林梅", "鲜花", "100书币", "咖啡", "500书币", "城堡", "余额：0书币")));

        tap(reward, "咖啡");
        tap(reward, "打赏");
        // Nothing is given: the page asks for the 500 coins the balance lacks.
        Activity shortfall = follow(reward);
        assertTrue(shortfall instanceof NewChapterSubscribeActivity);
        // The server's pay way for it is the wallet; its row opens the pay ways (request 207) to pick another.
        shot(shortfall, "tip_shortfall");
        assertTrue(texts(shortfall).containsAll(Arrays.asList("还差500书币", "支付方式：钱包")));
        tap(shortfall, "支付方式：钱包");
        assertEquals(207, shadowOf(shortfall).peekNextStartedActivityForResult().requestCode);
        Activity ways = follow(shortfall);
        assertTrue(ways instanceof PayWayActivity);
        assertTrue(texts(ways).contains("钱包"));
        back(ways);
        // The wallet asks for the app's login, which the user leaves: back on the panel the order is unpaid.
        tap(shortfall, "支付5元");
        Activity login = follow(shortfall);
        assertTrue(login instanceof LoginByPhoneActivity);
        back(login);
        assertTrue(follow(login) instanceof PayResultActivity);
        assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
        shortfall.finish();

        // The test pays an order as its payment channel would. The user goes back to the account
        // tab, which shows the balance, and tips again from the book's end page: the tip is given,
        // the book's count and rank show it, its fans' rank and the reward history list it.
        assertEquals(0, AccountService.getInstance().charge("10001", 6.0, false, 0, 6, "", "", 101, 0, 0, 0, "", 0, 0, 0, 0L).getCode());
        server.markOrderPaid("order-" + server.getOrderCodes().size());
        int lastChapter = kept(reading).chapter_id;
        back(reward);
        back(endPage);
        back(reading);
        tap(reading, "关闭");
        back(detail);
        tap(main, "我的");
        assertTrue(texts(main).toString(), texts(main).contains("600"));
        tap(main, "书城");
        tap(main, "灯火长路");
        reading = startReading(follow(main), lastChapter);
        endPage = null;
        for (int i = 0; i < 5 && endPage == null; i++) {
            tap(reading, 0.9f, 0.5f);
            AppHost.settle();
            Activity next = follow(reading);
            endPage = next instanceof BookRecommendEndActivity ? next : null;
        }
        tap(endPage, "打赏作者");
        reward = follow(endPage);
        tap(reward, "咖啡");
        tap(reward, "打赏");
        // The gift shows over the page for two seconds.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RewardSuccessDialog && ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shot(reward, "reward_given");
        assertTrue(texts(reward).containsAll(Arrays.asList("已打赏1次", "1", "余额：100书币")));
        // The balance's colour and size span the number and only it.
        Spanned balance = (Spanned) find(reward, "余额：100书币").getText();
        Object[] spans = balance.getSpans(3, balance.length(), Object.class);
        assertEquals(2, spans.length);
        for (Object span : spans) {
            assertEquals("100", balance.subSequence(balance.getSpanStart(span), balance.getSpanEnd(span)).toString());
        }
        // The month rank's number opens the books' rank, the book in it; its fans' tab lists the reader.
        tap(reward, "1");
        Activity ranks = follow(reward);
        assertTrue(texts(ranks).containsAll(Arrays.asList("灯火长路", "500点")));
        tap(ranks, "粉丝榜");
        assertTrue(texts(ranks).containsAll(Arrays.asList("1", "读者10001", "500点")));

        tap(main, "我的");
        tap(main, "充值记录");
        Activity history = follow(main);
        tap(history, "打赏记录");
        assertTrue(texts(history).containsAll(Arrays.asList("咖啡", "-500书币")));

        // Pulled down with the server gone, the fans' rank and the books' rank keep their rows.
        tap(reward, "1");
        Activity books = follow(reward);
        assertTrue(texts(books).contains("灯火长路"));
        server.stop();
        for (Activity shown : Arrays.asList(ranks, books)) {
            // Drawn down from the list's first row, under the books' week and month tabs.
            swipe(shown, 0.3f, 0.9f);
            shot(shown, shown == books ? "ranks_books_refresh_failed" : "ranks_fans_refresh_failed");
            assertTrue(texts(shown).toString(), !texts(shown).contains("暂无内容") && texts(shown).contains("500点"));
        }
    }

    @Test
    public void aGiftChosenOnAnotherPageStaysTheOneShownChosenWhenTheFirstPageIsBuiltAgain() throws Exception {
        // The server offers twenty gifts: three pages of up to eight.
        JsonObject data = backendData();
        for (int id = 5; id <= 20; id++) {
            data.getAsJsonArray("gifts").add(new JsonParser().parse("{\"id\":" + id + ",\"text\":\"礼物" + id + "\",\"price\":100,\"icon\":\"\",\"large_icon\":\"\"}"));
        }
        serve(data);

        // A user who never chose a gift: the first one is chosen.
        ReflectionHelpers.setStaticField(ReaderConfig2.class, "instance", null);
        Activity reward = follow(launch("wkwfreader://app/go/rewardauthor?book_id=101").get());
        int[] at = new int[2];
        find(reward, "鲜花").getLocationInWindow(at);
        assertTrue(find(reward, "鲜花").isSelected());
        swipeAcross(reward, at[1], 0.8f, 0.2f);
        tap(reward, "礼物10");
        assertTrue(find(reward, "礼物10").isSelected());
        // On the third page the first one is let go; back on it, the gift chosen is still the one shown chosen.
        swipeAcross(reward, at[1], 0.8f, 0.2f);
        swipeAcross(reward, at[1], 0.2f, 0.8f);
        swipeAcross(reward, at[1], 0.2f, 0.8f);
        shot(reward, "reward_first_page_again");
        assertFalse(find(reward, "鲜花").isSelected());
    }

    /** Draws a finger across the window a little below the height y, from one share of its width to another. */
    private static void swipeAcross(Activity screen, int y, float fromShare, float toShare) throws Exception {
        View root = screen.getWindow().getDecorView();
        float from = root.getWidth() * fromShare;
        float to = root.getWidth() * toShare;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y + 10, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y + 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, to, y + 10, 0));
        // The page comes to rest within a second, before the next touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppHost.settle();
    }
}
