package com.zennora.reader.start;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.zennora.reader.activity.AboutActivity;
import com.zennora.reader.activity.AccountSettingActivity;
import com.zennora.reader.activity.AutoBuyActivity;
import com.zennora.reader.activity.NotificationSettingActivity;
import com.zennora.reader.activity.PersonalAdSettingActivity;
import com.zennora.reader.activity.ReadSettingActivity;
import com.zennora.reader.activity.RecommendSettingActivity;
import com.zennora.reader.activity.WebViewActivity;
import com.zennora.reader.activity.logout.ApplyLogoutActivity;
import com.zennora.reader.config.StoragePaths;
import com.zennora.reader.tianman.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The account tab's pages as a user goes through them from the start: settings, preferences,
 * feedback.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountPagesTest extends AppTest {

    private Activity openSettings() throws Exception {
        Activity main = launch(null).get();
        tap(main, "我的");
        tap(scrollTo(main, "设置"));
        Activity settings = follow(main);
        assertTrue(settings instanceof AccountSettingActivity);
        return settings;
    }

    /** Scrolls the screen until the row reading the text is in view, as a finger does. */
    private static TextView scrollTo(Activity screen, String text) throws Exception {
        TextView row = find(screen, text);
        row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
        AppHost.settle();
        return row;
    }

    @Test
    public void eachSettingsRowOpensItsScreenAndClearingEmptiesTheCache() throws Exception {
        // Something cached: a book's files, beside the answers the app keeps.
        File cached = new File(StoragePaths.getBookDir(), "101/1.txt");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        Activity settings = openSettings();
        shot(settings, "settings");
        assertEquals("设置", ((android.support.v7.widget.Toolbar) settings.findViewById(R.id.toolbar)).getTitle().toString());
        Object[][] rows = {{"阅读设置", ReadSettingActivity.class}, {"自动购买", AutoBuyActivity.class}, {"推荐设置", RecommendSettingActivity.class},
                {"个性化广告设置", PersonalAdSettingActivity.class}, {"通知设置", NotificationSettingActivity.class},
                {"关于我们", AboutActivity.class}, {"注销账号", ApplyLogoutActivity.class}};
        for (Object[] row : rows) {
            tap(scrollTo(settings, (String) row[0]));
            Activity screen = follow(settings);
            assertEquals(row[1], screen.getClass());
            shot(screen, "settings_" + ((Class<?>) row[1]).getSimpleName());
            if (screen instanceof AboutActivity) {
                tap(screen, "用户协议");
                assertEquals(WebViewActivity.class, follow(screen).getClass());
            } else if (screen instanceof ApplyLogoutActivity) {
                tap(screen, "申请注销");
                assertEquals("注销申请已提交", ShadowToast.getTextOfLatestToast());
                assertTrue(screen.isFinishing());
                continue;
            }
            back(screen);
        }

        tap(scrollTo(settings, "性别切换"));
        tap(settings, "女生");
        assertEquals("女生书籍", ((com.zennora.reader.view.CommonItemView) settings.findViewById(R.id.civ_sex_select)).getTvSubText().getText().toString());

        TextView size = ((com.zennora.reader.view.CommonItemView) settings.findViewById(R.id.civ_buffer_destroy)).getTvSubText();
        assertNotEquals("0B", size.getText().toString());
        tap(scrollTo(settings, "清理缓存"));
        tap(settings, "取消");
        assertTrue(cached.exists());
        tap(scrollTo(settings, "清理缓存"));
        shot(settings, "settings_clear_cache");
        tap(settings, "确认");
        assertFalse(cached.exists());
        assertEquals("0B", size.getText().toString());
        shot(settings, "settings_cleared");
    }

    @Test
    public void aRecommendationSwitchTurnedOffStaysOffOnReopening() throws Exception {
        Activity settings = openSettings();
        tap(settings, "推荐设置");
        Activity recommend = follow(settings);
        SwitchCompat recommendSwitch = recommend.findViewById(R.id.switch_setting);
        assertTrue(recommendSwitch.isChecked());
        tap(recommendSwitch);
        back(recommend);
        // The ad switch turned off by mistake and on again.
        tap(settings, "个性化广告设置");
        Activity ads = follow(settings);
        tap(ads.findViewById(R.id.switch_setting2));
        tap(ads.findViewById(R.id.switch_setting2));
        back(ads);

        tap(settings, "推荐设置");
        recommend = follow(settings);
        shot(recommend, "recommend_setting_off");
        assertFalse(((SwitchCompat) recommend.findViewById(R.id.switch_setting)).isChecked());
        back(recommend);
        tap(settings, "个性化广告设置");
        ads = follow(settings);
        assertTrue(((SwitchCompat) ads.findViewById(R.id.switch_setting2)).isChecked());
    }

    @Test
    public void feedbackReachesTheServerWithItsTextAndContact() throws Exception {
        Activity main = launch(null).get();
        tap(main, "我的");
        tap(main, "意见反馈");
        Activity feedback = follow(main);
        tap(feedback, "提交");
        assertEquals("请填写意见内容", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getFeedback().size());

        type((EditText) feedback.findViewById(R.id.content), "书架同步有点慢");
        type((EditText) feedback.findViewById(R.id.links_qq), "12345678");
        shot(feedback, "feedback");
        tap(feedback, "提交");
        assertEquals("您的反馈已收到，谢谢！", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) feedback.findViewById(R.id.content)).getText().toString());
        type((EditText) feedback.findViewById(R.id.content), "夜间模式的字太暗");
        tap(feedback, "提交");

        JsonArray sent = server.getFeedback();
        assertEquals(2, sent.size());
        assertEquals("书架同步有点慢", sent.get(0).getAsJsonObject().get("content").getAsString());
        assertEquals("12345678", sent.get(0).getAsJsonObject().get("contact").getAsString());
        assertEquals("夜间模式的字太暗", sent.get(1).getAsJsonObject().get("content").getAsString());
    }
}
