package com.zennora.reader.start;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.velvilor.wallet.home.homepage.ui.SPHomeActivity;
import com.zennora.reader.activity.login.LoginByPhoneActivity;
import com.zennora.reader.activity.login.VerificationCodeActivity;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.UserManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start: an SMS login from the account tab, the logout from the settings, which
 * opens the wallet, and a login again; the account tab tells each switch of account.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginTest extends AppTest {

    /** Logs in from the account tab by the phone 13800138000 and its SMS code, on the login pages. */
    static void logIn(AppTest test, Activity main) throws Exception {
        tap(main, "我的");
        tap(main, "点击登录");
        Activity phone = test.follow(test.follow(main));
        type((EditText) phone.findViewById(R.id.et_phone_num), "13800138000");
        tap(phone.findViewById(R.id.service_selected));
        tap(phone, "获取验证码");
        Activity code = test.follow(phone);
        type((EditText) code.findViewById(R.id.et_verification_code), "123456");
        tap(code, "立即登录");
        assertTrue(UserManager.isLoggedIn());
    }

    @Test
    public void smsLoginShowsTheUserOnTheAccountTabAndLogoutAsksAgain() throws Exception {
        Activity main = launch(null).get();
        tap(main, "我的");
        tap(main, "点击登录");
        // No carrier one-key login: the loading page falls back to the phone login.
        Activity phone = follow(follow(main));
        assertTrue(phone instanceof LoginByPhoneActivity);
        shot(phone, "login-phone");

        type((EditText) phone.findViewById(R.id.et_phone_num), "1380013");
        tap(phone, "获取验证码");
        assertNull(started());
        type((EditText) phone.findViewById(R.id.et_phone_num), "13800138000");
        tap(phone, "获取验证码");
        assertEquals("请勾选并同意《隐私政策》和《服务协议》", ShadowToast.getTextOfLatestToast());
        tap(phone.findViewById(R.id.service_selected));
        tap(phone, "获取验证码");
        Activity code = follow(phone);
        assertTrue(code instanceof VerificationCodeActivity);
        type((EditText) code.findViewById(R.id.et_verification_code), "123456");
        shot(code, "login-code");
        tap(code, "立即登录");

        assertTrue(code.isFinishing());
        assertTrue(phone.isFinishing());
        assertTrue(UserManager.isLoggedIn());
        assertTrue(texts(main).contains("读者10001"));
        assertFalse(texts(main).contains("点击登录"));
        shot(main, "login-account");

        swipeUp(main);
        tap(main, "设置");
        Activity settings = follow(main);
        swipeUp(settings);
        tap(settings, "退出登录");
        tap(settings, "确定");
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        Intent wallet = started();
        assertEquals(SPHomeActivity.class.getName(), wallet.getComponent().getClassName());
        // The device now has an account of its own: the tab says what became of the phone's one.
        assertTrue(texts(settings).contains("已切换到其他账号，原账号（ID 10001）的余额 0 点仍留在原账号中"));
        shot(settings, "logout-switch");
        tap(settings, "关闭");
        back(settings);

        assertFalse(UserManager.isLoggedIn());
        assertTrue(texts(main).contains("点击登录"));
        shot(main, "logout-account");
        // The same phone logs into its account again: the tab tells the switch from the device's own one.
        String guest = UserManager.getUserAccount().id;
        swipeDown(main);
        logIn(this, main);
        assertTrue(texts(main).contains("已切换到其他账号，原账号（ID " + guest + "）的余额 0 点仍留在原账号中"));
        shot(main, "login-again-switch");
        tap(main, "关闭");
        assertTrue(texts(main).contains("读者10001"));
    }
}
