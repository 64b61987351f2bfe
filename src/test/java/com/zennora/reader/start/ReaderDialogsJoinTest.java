package com.zennora.reader.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.activity.TimeoutGuidePayActivity;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.bean.GuidePayPageBean;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.dialog.ComingSoonDialog;
import com.zennora.reader.dialog.PayFeedbackDialog;
import com.zennora.reader.event.VipRemindEvent;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ConfigCacheUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        // Book 103's read config carries a pay feedback.
        ReadBookActivity activity = openBook(103, 10301);
        ConfigCacheUtil.save(new JSONObject("{\"0114guide_pay_page_config\":{\"items\":[{\"c_type\":1,"
                + "\"guide_page_title\":\"免广告时间用完了\",\"guide_page_content\":\"充值继续免广告阅读\","
                + "\"btns\":[{\"id\":1,\"title\":\"充30元\",\"amount\":30,\"option_type\":1}]}]}}"));
        PrefsHelper.setGuidePayTimeRemind(0);
        // Half an hour read (the default limit) less a moment: a page turn still opens nothing.
        PrefsHelper.setGuidePayTime(30 * 60 * 1000L - 60 * 1000L);
        tap(activity, 0.9f, 0.5f);
        AppHost.settle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started == null || !TimeoutGuidePayActivity.class.getName().equals(started.getComponent().getClassName()));

        PrefsHelper.setGuidePayTime(30 * 60 * 1000L);
        tap(activity, 0.9f, 0.5f);
        AppHost.settle();
        Intent guide = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TimeoutGuidePayActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("免广告时间用完了", ((GuidePayPageBean.GuidePageItem) guide.getSerializableExtra("guide_page_item")).guide_page_title);
        assertEquals(103, guide.getIntExtra("book_id", 0));

        // The page shown, a charge made there returns 1: the feedback offer follows.
        ActivityController<TimeoutGuidePayActivity> page = Robolectric.buildActivity(TimeoutGuidePayActivity.class, guide).setup();
        assertEquals("充30元", ((TextView) page.get().findViewById(R.id.tv_pay_btn_first)).getText().toString());
        page.pause().stop().destroy();
        shadowOf(activity).receiveResult(guide, Activity.RESULT_OK, new Intent().putExtra("wkwfreader.intent.extra.data", 1));
        AppHost.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PayFeedbackDialog && dialog.isShowing());
        assertEquals("再充一笔", ((TextView) dialog.findViewById(R.id.tv_step_one_title)).getText().toString());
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
