package com.zennora.reader.start;

import android.app.Activity;
import android.app.Dialog;

import com.zennora.reader.activity.BookDetailActivity;
import com.zennora.reader.activity.SignInActivity;
import com.zennora.reader.mvp.presenter.AccountManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * From the start: the daily sign-in and its lottery.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignInTest extends AppTest {

    /** The showing dialog that reads the text, once it shows (within 5 s). */
    static Dialog awaitDialogReading(String text) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            AppHost.settle();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && AppHost.texts(dialog.getWindow().getDecorView(), null, new ArrayList<>()).contains(text)) {
                    return dialog;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog reads " + text);
    }

    @Test
    public void signInOnceADayWithItsLottery() throws Exception {
        Activity main = launch(null).get();
        LoginTest.logIn(this, main);
        assertEquals(1, find(main, "连签0天 | 未签到").getLineCount());
        tap(main, "连签0天 | 未签到");
        Activity page = follow(main);
        assertTrue(page instanceof SignInActivity);
        // Opening the page signs today in; the lottery opens and draws the first card.
        Dialog lottery = awaitDialogReading("50");
        AppHost.screenshot(lottery.getWindow().getDecorView(), new java.io.File("target/screens/signin-lottery.png"));
        lottery.onBackPressed();
        AppHost.settle();
        assertFalse(lottery.isShowing());
        assertTrue(texts(page).contains("已签到"));
        assertEquals("1", texts(page).get(texts(page).indexOf("已连续签到(天)") + 1));
        shot(page, "signin-signed");
        // A book of the recommended grid under the calendar opens its detail.
        tap(page, "果园来信");
        Activity detail = follow(page);
        assertTrue(detail instanceof BookDetailActivity);
        assertTrue(texts(detail).contains("果园来信"));
        back(detail);

        back(page);
        tap(main, "我的");
        assertTrue(texts(main).toString(), texts(main).contains("连签1天 | 已签到"));
        tap(main, "连签1天 | 已签到");
        Activity again = follow(main);
        Thread.sleep(300);
        AppHost.settle();
        // The second visit the same day: signed already, one day in a row, nothing to draw.
        assertTrue(texts(again).contains("已签到"));
        assertFalse(again.findViewById(com.zennora.reader.tianman.R.id.sign_in_btn).isEnabled());
        assertEquals("1", texts(again).get(texts(again).indexOf("已连续签到(天)") + 1));
        shot(again, "signin-again");

        // Signing in again the same day (as the account's other device would) is refused, and
        // the page says why.
        AccountManager.getInstance().signIn(null);
        Thread.sleep(300);
        AppHost.settle();
        assertEquals("今天已经签过到了，明天再来吧", ShadowToast.getTextOfLatestToast());
    }
}
