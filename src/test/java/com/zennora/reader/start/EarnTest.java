package com.zennora.reader.start;

import android.app.Activity;
import android.view.View;

import com.zennora.reader.activity.MyEarnInfoActivity;
import com.zennora.reader.tianman.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 24 from the start: the earn tab's tasks and treasure box, the coins earned in the records.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EarnTest extends AppTest {

    /** The button of the task row whose title reads the text. */
    private static View taskButton(Activity screen, String title) {
        return ((View) find(screen, title).getParent().getParent()).findViewById(R.id.tv_btn);
    }

    @Test
    public void aTasksRewardIsClaimedOnTheEarnPage() throws Exception {
        Activity main = launch(null).get();
        SignInTest.signedIn();
        tap(main, "赚钱");
        CashOutTest.awaitText(main, "每日签到");
        tap(taskButton(main, "每日签到"));
        CashOutTest.awaitText(main, "50");
        assertEquals("获得50金币", ShadowToast.getTextOfLatestToast());
        // Claimed once: the task now says so, and a second tap only tells it is done.
        tap(taskButton(main, "每日签到"));
        assertEquals("今日任务已完成", ShadowToast.getTextOfLatestToast());
        shot(main, "earn-claimed");

        tap(main, "开宝箱领金币");
        assertTrue(texts(main).toString(), texts(main).contains("恭喜获得20金币"));
        tap(top(main).findViewById(R.id.iv_close));
        CashOutTest.awaitText(main, "70");

        tap(main, "70");
        Activity records = follow(main);
        assertTrue(records instanceof MyEarnInfoActivity);
        CashOutTest.awaitText(records, "每日签到");
        assertTrue(texts(records).toString(), texts(records).contains("+20"));
        shot(records, "earn-records");
    }
}
