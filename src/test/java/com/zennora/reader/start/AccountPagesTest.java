package com.zennora.reader.start;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.zennora.reader.activity.AboutActivity;
import com.zennora.reader.activity.AccountSettingActivity;
import com.zennora.reader.activity.AppReminderActivity;
import com.zennora.reader.activity.AutoBuyActivity;
import com.zennora.reader.activity.EditUserInfoActivity;
import com.zennora.reader.activity.EditUserInfoV2Activity;
import com.zennora.reader.activity.NotificationSettingActivity;
import com.zennora.reader.activity.PermissionCenterActivity;
import com.zennora.reader.activity.PersonalAdSettingActivity;
import com.zennora.reader.activity.ReadSettingActivity;
import com.zennora.reader.activity.RecommendSettingActivity;
import com.zennora.reader.activity.WebViewActivity;
import com.zennora.reader.activity.logout.ApplyLogoutActivity;
import com.zennora.reader.config.StoragePaths;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.UserManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
                {"更新提醒", AppReminderActivity.class}, {"关于我们", AboutActivity.class},
                {"服务协议", WebViewActivity.class}, {"隐私权政策简要版", WebViewActivity.class},
                {"权限中心", PermissionCenterActivity.class}, {"注销账号", ApplyLogoutActivity.class}};
        for (Object[] row : rows) {
            tap(scrollTo(settings, (String) row[0]));
            Activity screen = follow(settings);
            assertEquals(row[1], screen.getClass());
            shot(screen, "settings_" + ((Class<?>) row[1]).getSimpleName());
            if (screen instanceof AboutActivity) {
                tap(screen, "用户协议");
                assertEquals(WebViewActivity.class, follow(screen).getClass());
            } else if (screen instanceof PermissionCenterActivity) {
                tap(screen, "去设置");
                assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started().getAction());
                // A moment later, the page's explanation.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                tap(screen, "权限使用说明");
                assertEquals(WebViewActivity.class, follow(screen).getClass());
                // Each rule opens the page the config names for it.
                tap(screen, "查看《存储权限使用规则》");
                assertEquals("https://legal.example/static/read/i/storage_permission.html", follow(screen).getIntent().getStringExtra("url"));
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
    public void aRecommendationSwitchReopenedOffAsksNoRestart() throws Exception {
        Activity settings = openSettings();
        tap(settings, "推荐设置");
        Activity recommend = follow(settings);
        tap(recommend.findViewById(R.id.switch_setting));
        assertEquals("重启应用后生效", ShadowToast.getTextOfLatestToast());
        back(recommend);
        ShadowToast.reset();

        // Reopened, the page shows the server's switch without the user changing anything.
        tap(settings, "推荐设置");
        recommend = follow(settings);
        assertFalse(((SwitchCompat) recommend.findViewById(R.id.switch_setting)).isChecked());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void feedbackReachesTheServerWithItsTextAndContact() throws Exception {
        Activity main = launch(null).get();
        tap(main, "我的");
        swipeUp(main);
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

    @Test
    public void aNicknameChangedShowsOnTheAccountTab() throws Exception {
        Activity main = launch(null).get();
        tap(main, "我的");
        logIn(main, "13800138000");

        // A new account takes a suggested nickname.
        tap(main, "读者10001");
        Activity suggest = follow(main);
        assertTrue(suggest instanceof EditUserInfoV2Activity);
        TextView shown = suggest.findViewById(R.id.nick_name_tv);
        tap(suggest, "换一个");
        assertEquals("山城信使", shown.getText().toString());
        // 换回原名 brings back the name the user had; another try gives the next suggestion.
        tap(suggest, "换回原名");
        assertEquals("读者10001", shown.getText().toString());
        tap(suggest, "换一个");
        assertEquals("数桥的人", shown.getText().toString());
        // The suggestions used up, the next try starts them over.
        tap(suggest, "换一个");
        assertEquals("山城信使", shown.getText().toString());
        back(suggest);
        assertTrue(texts(main).contains("山城信使"));

        // Then writes one: an empty one is refused.
        tap(main, "山城信使");
        Activity info = follow(main);
        assertTrue(info instanceof EditUserInfoActivity);
        tap(info, "昵称");
        Intent asked = shadowOf(info).peekNextStartedActivityForResult().intent;
        Activity nickname = follow(info);
        EditText name = nickname.findViewById(R.id.et_input);
        type(name, " ");
        tap(nickname, "保存");
        assertEquals("请输入新昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(nickname.isFinishing());
        type(name, "山城旅人");
        tap(nickname, "保存");
        assertTrue(nickname.isFinishing());
        shadowOf(info).receiveResult(asked, shadowOf(nickname).getResultCode(), shadowOf(nickname).getResultIntent());
        AppHost.settle();

        // And picks a photo of the phone's as the avatar (the storage permission granted).
        File photo = new File(app.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(info, "头像");
        shadowOf(info).receiveResult(started(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppHost.settle();
        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
        shot(info, "profile");
        back(info);

        assertTrue(texts(main).contains("山城旅人"));
        assertTrue(UserManager.getUserAccount().avatar.startsWith(server.getBaseUrl()));
        shot(main, "profile_account_tab");
    }

    @Test
    public void aLoginFromTheSettingsShowsLoadingThereUntilTheAccountAnswers() throws Exception {
        Activity settings = openSettings();
        logIn(settings, "13800138000");
        Dialog loading = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoadingDialog && ((ContextWrapper) dialog.getContext()).getBaseContext() == settings) {
                loading = dialog;
            }
        }
        // Shown over the settings when the login started, closed when the account's answer came.
        assertNotNull(loading);
        assertFalse(loading.isShowing());
        assertTrue(texts(settings).toString(), texts(settings).contains("退出登录"));
    }

    /** Logs in from the screen's 点击登录 by the phone's SMS code through the login pages. */
    private void logIn(Activity from, String phone) throws Exception {
        tap(scrollTo(from, "点击登录"));
        Activity login = follow(follow(from));
        tap(login.findViewById(R.id.service_selected));
        type((EditText) login.findViewById(R.id.et_phone_num), phone);
        tap(login, "获取验证码");
        Activity code = follow(login);
        type((EditText) code.findViewById(R.id.et_verification_code), "123456");
        tap(code, "立即登录");
        assertTrue(UserManager.isLoggedIn());
    }
}
