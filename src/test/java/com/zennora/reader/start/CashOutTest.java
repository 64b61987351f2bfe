package com.zennora.reader.start;

import android.app.Activity;
import android.widget.EditText;

import com.zennora.reader.activity.BindFriendActivity;
import com.zennora.reader.activity.CashOutActivity;
import com.zennora.reader.activity.CashOutSuccessActivity;
import com.zennora.reader.tianman.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * From the start: cash out from the account tab, refused above the balance; a friend bound
 * for a reward, which is then cashed out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CashOutTest extends AppTest {

    /** Lets the page's requests come back (within 5 s) until it shows the text. */
    static void awaitText(Activity screen, String text) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!texts(screen).contains(text) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            AppHost.settle();
        }
        assertTrue(text + " not in " + texts(screen), texts(screen).contains(text));
    }

    @Test
    public void aCashOutAboveTheBalanceIsRefusedAndABoundFriendsRewardIsCashedOut() throws Exception {
        Activity main = launch(null).get();
        LoginTest.logIn(this, main);
        tap(main, "提现");
        Activity cashOut = follow(main);
        assertTrue(cashOut instanceof CashOutActivity);
        awaitText(cashOut, "10元");
        tap(cashOut, "10元");
        assertTrue(texts(cashOut).toString(), texts(cashOut).get(0).startsWith("余额不足"));
        tap(cashOut, "知道了");

        tap(cashOut, "邀请好友，再得现金");
        Activity bind = follow(cashOut);
        assertTrue(bind instanceof BindFriendActivity);
        type((EditText) bind.findViewById(R.id.et_code), "123456");
        tap(bind, "绑定");
        awaitText(bind, "绑定");
        assertEquals("没有这位好友", ShadowToast.getTextOfLatestToast());
        type((EditText) bind.findViewById(R.id.et_code), "200002");
        tap(bind, "绑定");
        awaitText(bind, "获得奖励2元");
        shot(bind, "cashout-friend-bound");

        tap(bind, "提现");
        Activity again = follow(bind);
        awaitText(again, "2");
        tap(again, "0.3元");
        Activity done = follow(again);
        assertTrue(done instanceof CashOutSuccessActivity);
        shot(done, "cashout-done");
    }
}
