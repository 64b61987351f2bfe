package com.zennora.reader.start;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.activity.MyEarnInfoActivity;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.activity.SignInActivity;
import com.zennora.reader.tianman.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start: the earn tab's tasks and treasure box, the coins earned in the records;
 * the minutes read in the reader, which show on the shelf, grow the level and earn the reading rewards.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EarnTest extends AppTest {

    /** The button of the task row whose title reads the text. */
    private static View taskButton(Activity screen, String title) {
        return ((View) find(screen, title).getParent().getParent()).findViewById(R.id.tv_btn);
    }

    /** Waits (up to 5 s) for the task row whose title reads the text to offer the action. */
    private static void awaitTask(Activity screen, String title, String action) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!action.equals(((TextView) taskButton(screen, title)).getText().toString()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            AppHost.settle();
        }
        assertEquals(action, ((TextView) taskButton(screen, title)).getText().toString());
    }

    @Test
    public void aTasksRewardIsClaimedOnTheEarnPage() throws Exception {
        Activity main = launch(null).get();
        LoginTest.logIn(this, main);
        tap(main, "赚钱");
        CashOutTest.awaitText(main, "每日签到");
        // The sign-in task is done by the day's sign-in, on the sign-in page its 去完成 opens.
        assertEquals("去完成", ((TextView) taskButton(main, "每日签到")).getText().toString());
        tap(taskButton(main, "每日签到"));
        Activity signIn = follow(main);
        assertTrue(signIn instanceof SignInActivity);
        SignInTest.awaitDialogReading("50").onBackPressed();
        back(signIn);
        awaitTask(main, "每日签到", "领取");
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

    @Test
    public void pagesReadRaiseTheLevelAndTheReadingRewards() throws Exception {
        Activity main = launch(null).get();
        LoginTest.logIn(this, main);
        // A short sitting of three pages, then one of eleven, each page read for over a minute,
        // turning on and back: once the reader is left, the shelf shows all the minutes read today.
        String today = null;
        for (int turns : new int[]{2, 10}) {
            tap(main, "书城");
            tap(main, "灯火长路");
            Activity detail = follow(main);
            tap(detail, "开始阅读");
            ReadBookActivity read = (ReadBookActivity) follow(detail);
            awaitPage(read, 10101);
            for (int i = 0; i < turns; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
                tap(read, i % 2 == 0 ? 0.9f : 0.1f, 0.5f);
                AppHost.settle();
            }
            back(read);
            tap(read, "关闭");
            back(detail);
            tap(main, "书架");
            today = ((TextView) main.findViewById(R.id.tv_toolbar_read_duration)).getText().toString();
            assertTrue(today, Integer.parseInt(today.replace("分钟", "")) >= turns);
            shot(main, "earn-shelf-minutes-" + turns);
        }

        // The shelf's earn dialog shows the coins the minutes earned.
        tap(main, today);
        SignInTest.awaitDialogReading("今日已赚100金币").dismiss();

        // Level 1 is reached: 升级领福利 is claimed; the level page opens from the account tab's badge.
        tap(main, "赚钱");
        CashOutTest.awaitText(main, "阅读10分钟");
        tap(taskButton(main, "阅读10分钟"));
        assertEquals("获得100金币", ShadowToast.getTextOfLatestToast());
        tap(taskButton(main, "升级领福利"));
        assertEquals("获得10金币", ShadowToast.getTextOfLatestToast());
        tap(main, "我的");
        tap(main.findViewById(R.id.userlevel_logo));
        Activity level = follow(main);
        String minutes = texts(level).get(texts(level).indexOf("本周阅读") + 1);
        assertTrue(minutes, Integer.parseInt(minutes.replace("分钟", "")) >= 10);
        shot(level, "earn-level");
        back(level);

        // The read-time rewards of 1 and 10 minutes are claimed; the one of 30 is still to read.
        tap(main, "赚钱");
        tap(taskButton(main, "阅读时长奖励"));
        Activity rewards = follow(main);
        tap(rewards, "领取");
        CashOutTest.awaitText(rewards, "已领取2/3");
        assertFalse(find(rewards, "领取").isEnabled());
        shot(rewards, "earn-read-rewards");
        back(rewards);
        awaitTask(main, "阅读时长奖励", "领取");
    }
}
