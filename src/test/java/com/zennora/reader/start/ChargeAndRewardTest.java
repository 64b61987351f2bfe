package com.zennora.reader.start;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zennora.reader.activity.BookRecommendEndActivity;
import com.zennora.reader.activity.ChargeActivity;
import com.zennora.reader.activity.ChargeHistoryActivity;
import com.zennora.reader.activity.NewChapterSubscribeActivity;
import com.zennora.reader.activity.PayResultActivity;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.activity.RewardAuthorActivity;
import com.zennora.reader.activity.login.LoginByPhoneActivity;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.tianman.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Paying from the start: a top-up through the wallet, which ends unpaid unless the test pays its
 * order, and its records; a tip for an author, refused with a zero balance (the tip page's ranks
 * are LooseEndsJoinTest's).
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
        type((EditText) login.findViewById(R.id.et_phone_num), "13800138000");
        tap(login.findViewById(R.id.service_selected));
        tap(login, "获取验证码");
        Activity code = follow(login);
        type((EditText) code.findViewById(R.id.et_verification_code), "123456");
        tap(code, "立即登录");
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

    @Test
    public void aTipWithAZeroBalanceIsRefused() throws Exception {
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
        assertTrue(texts(reward).containsAll(Arrays.asList("鲜花", "100书币", "咖啡", "500书币", "城堡", "使用余额支付0书币")));

        tap(reward, "咖啡");
        tap(reward, "打赏");
        // Nothing is given: the page asks for the 500 coins the balance lacks.
        Activity shortfall = follow(reward);
        assertTrue(shortfall instanceof NewChapterSubscribeActivity);
        assertTrue(texts(shortfall).containsAll(Arrays.asList("还差500书币", "微信支付")));
        // The order of the app's built-in WeChat pay way takes WeChat's path, which can't start here: no wallet login.
        tap(shortfall, "支付5元");
        assertNull(started());
        assertEquals("支付暂不可用，请选择其他支付方式", ShadowToast.getTextOfLatestToast());
    }
}
