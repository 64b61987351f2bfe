/*
 * Decides which login screen to open, then closes itself without a layout of its own. On page init
 * it reads the caller's extras and reports the login start. It then hands off to the auto-login
 * screen, asks OAuthApi for a simple profile, or falls back to phone-number login. Profile results
 * and the phone fallback both pass through messageHandler, so navigation runs from its queue and
 * is dropped once onDestroy clears and nulls the handler. Each forward path passes the login
 * params and the skip/back flags on and finishes this activity; account-info, skip events and the
 * back key also close it.
 */
package com.zennora.reader.activity.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lantern.auth.core.BLCallback;
import com.lantern.auth.openapi.OAuthApi;
import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.bean.LoginEntry;
import com.zennora.reader.checker.AuthBlockChecker;
import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.event.GetMobileEvent;
import com.zennora.reader.event.LoginSkipEvent;
import com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.AuthRespBean;
import com.zennora.reader.mvp.report.LoginEventReporter;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * @Description: 用于选择登录方式：一键登录或输入手机号登录
 */
public class LoginLoadingActivity extends BaseActivity {

    /**
     * Read from the CAN_SKIP extra, false when absent, and forwarded unchanged to whichever login
     * screen is opened next.
     */
    private boolean canSkip;

    private LoginEntry.LoginParams loginParams;

    /**
     * Read from the CAN_BACK extra, true when absent, and forwarded like canSkip.
     */
    private boolean canBack;

    /**
     * Message 1 carries a GetMobileEvent from the profile lookup; message 2 has no payload and
     * means go to phone-number login. Any other message is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message == null) {
                return false;
            }
            int what = message.what;
            Object obj = message.obj;
            if (what == 1 && obj instanceof GetMobileEvent) { // event
                GetMobileEvent event = (GetMobileEvent) obj;
                LogUtil.d("LoginLoadingActivity", "wifi api login -> event.getCode():" + event.toString());
                // Only code 1 with a valid event opens the profile screen. Any other result is
                // reported as failed and re-posted as message 2, so a failed lookup still ends on
                // phone-number login.
                if (event.getCode() == 1 && event.hasValid()) {// wifi api login
                    LoginEventReporter.getInstance().reportWifiProfileResult(getLoginParams(),event, true);
                    Intent i = new Intent(mContext, LoginByWifiActivity.class);
                    i.putExtra("wkwfreader.intent.extra.EXTRA_MASK_CODE", event.getMobile());
                    i.putExtra("wkwfreader.intent.extra.EXTRA_NIKENAME", event.getNickname());
                    i.putExtra("wkwfreader.intent.extra.EXTRA_NIKENAME", getLoginParams());
                    i.putExtra("wkwfreader.intent.extra.CAN_SKIP", canSkip);
                    i.putExtra("wkwfreader.intent.extra.CAN_BACK", canBack);
                    startActivity(i);
                    // Finishing removes this blank screen, so pressing back on the next page does
                    // not return here.
                    finish();

                } else {
                    LogUtil.d("LoginLoadingActivity", "wifi api login error!");
                    LoginEventReporter.getInstance().reportWifiProfileResult(getLoginParams(),event, false);
                    postPhoneLoginFallback();
                }
            } else if (what == 2) {// phone number login
                LogUtil.d("LoginLoadingActivity", "phone number login");
                LoginEventReporter.getInstance().reportLoginType(getLoginParams(), 2);
                Intent i = new Intent(mContext, LoginByPhoneActivity.class);
                i.putExtra("wkwfreader.intent.extra.EXTRA_NIKENAME", getLoginParams());
                i.putExtra("wkwfreader.intent.extra.CAN_SKIP", canSkip);
                i.putExtra("wkwfreader.intent.extra.CAN_BACK", canBack);
                startActivity(i);
                finish();
            }
            return false;
        }
    });

    /**
     * The result is delivered 300 ms later through the handler. The null check drops callbacks
     * that arrive after onDestroy has nulled it.
     */
    private void postWifiLoginResult(GetMobileEvent event) {
        if (messageHandler == null) {
            return;
        }
        Message msg = messageHandler.obtainMessage(1, event);
        messageHandler.sendMessageDelayed(msg, 300);
    }

    /**
     * Sent without delay; the null check has the same after-destroy purpose as in
     * postWifiLoginResult.
     */
    private void postPhoneLoginFallback() {
        if (messageHandler == null) {
            return;
        }
        Message msg = messageHandler.obtainMessage(2, null);
        messageHandler.sendMessage(msg);
    }

    /**
     * Created lazily so reporters and intents never receive null, even when launch() passed no
     * params extra.
     */
    private LoginEntry.LoginParams getLoginParams() {
        if (loginParams == null) {
            loginParams = new LoginEntry.LoginParams();
        }
        return loginParams;
    }

    @Override
    protected int getBackgroundColorRes() {
        return R.color.transparent;
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    protected boolean shouldShowTitleBar() {
        return false;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected boolean isStatusBarLight() {
        return false;
    }

    /**
     * The params field is replaced only when the extra really is a LoginParams; otherwise it stays
     * null until getLoginParams creates an empty one.
     */
    private void readIntentExtras() {
        Intent i = getIntent();
        Object obj = i.getSerializableExtra("wkwfreader.intent.extra.EXTRA_NIKENAME");
        if (obj instanceof LoginEntry.LoginParams) {
            loginParams = (LoginEntry.LoginParams) obj;
        }
        canSkip = i.getBooleanExtra("wkwfreader.intent.extra.CAN_SKIP", false);
        canBack = i.getBooleanExtra("wkwfreader.intent.extra.CAN_BACK", true);
    }

    /**
     * 选择登录流程
     */
    private void chooseLoginPath() {
        LoginEventReporter.getInstance().reportLoginStart(getLoginParams());
        AuthRespBean.DataBean.MobileAutoConfig config = GlobalConfigManager.getInstance().getMobileAutoConfig();
        // Auto login needs all three: a server config, its shortcut flag equal to 1, and the local
        // auto-login switch. Otherwise the profile path is tried.
        if (config != null && config.getServer_shortcut() == 1 && ReaderConfig.isAutoLoginEnabled()) {
            tryAutoLogin();
        } else {
            startWifiApiLogin();
        }
    }


    /**
     * wifi api 登录
     */
    private void startWifiApiLogin() {
        if (!ReaderConfig.isWifiLoginEnabled()) { // 直接跳转到手机号登录页。
            postPhoneLoginFallback();
            return;
        }
        LogUtil.d("LoginLoadingActivity", "wifi api login");
        LoginEventReporter.getInstance().reportWifiApiLoginStart(getLoginParams());
        OAuthApi.getSimpleProfile(3000, new BLCallback() {
            @Override
            public void run(int code, String msg, Object data) {
                GetMobileEvent event = new GetMobileEvent();
                // Profile fields are copied only from a JSONObject; optString yields an empty
                // string for a missing key. Code and message are set in every case so the handler
                // can judge the result.
                if (data != null && data instanceof JSONObject) {
                    JSONObject obj = (JSONObject) data;
                    event.setMobile(obj.optString("mobile"));
                    event.setNickname(obj.optString("nickname"));
                    event.setAvatar(obj.optString("avatar"));
                }
                event.setCode(code);
                event.setMsg(msg);
                postWifiLoginResult(event);
            }
        });
    }

    public static void launch(Context context, boolean canSkip, boolean canBack) {
        Intent i = new Intent(context, LoginLoadingActivity.class);
        i.putExtra("wkwfreader.intent.extra.CAN_SKIP", canSkip);
        i.putExtra("wkwfreader.intent.extra.CAN_BACK", canBack);
        context.startActivity(i);
    }

    public static void launchWithParams(Context context, boolean canSkip, boolean canBack, LoginEntry.LoginParams params) {
        Intent i = new Intent(context, LoginLoadingActivity.class);
        i.putExtra("wkwfreader.intent.extra.EXTRA_NIKENAME", params);
        i.putExtra("wkwfreader.intent.extra.CAN_SKIP", canSkip);
        i.putExtra("wkwfreader.intent.extra.CAN_BACK", canBack);
        context.startActivity(i);
    }


    /**
     * 移动一键登录
     */
    private void tryAutoLogin() {
        // Type 2 means the profile path. A blocked state from AuthBlockChecker forces type 2, and
        // any other type is passed on to AutoLoginActivity as the TYPE_UPLINK extra.
        OAuthApi.setPermissions(3);
        int autoLoginType = OAuthApi.getAutoLoginType("cmccSwitch_Implicit");
        Log.e("LoginLoadingActivity", "autoLoginType = " + autoLoginType);
        if (AuthBlockChecker.isBlocked()) {
            autoLoginType = 2;
        }
        if (autoLoginType == 2) {
            startWifiApiLogin();
        } else {
            Intent intent = new Intent(mContext, AutoLoginActivity.class);
            intent.putExtra("wkwfreader.intent.extra.EXTRA_NIKENAME", getLoginParams());
            intent.putExtra("wkwfreader.intent.extra.TYPE_UPLINK", autoLoginType);
            intent.putExtra("wkwfreader.intent.extra.CAN_SKIP", canSkip);
            intent.putExtra("wkwfreader.intent.extra.CAN_BACK", canBack);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Extras must be read before the path is chosen, because every path forwards the flags and
     * params.
     */
    @Override
    protected void initPage() {
        readIntentExtras();
        chooseLoginPath();
        StatReporter.getInstance().reportStatus(0);
    }

    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleAccountInfo(AccountInfoRespBean resp) {
        // Only account responses tagged "wifi-login" matter here, and only code 0 closes the page.
        if (!"wifi-login".equals(resp.getTag())) {
            return;
        }
        if (resp.getCode() == 0) {
            finish();
        }
    }

    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleLoginSkip(LoginSkipEvent evt) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // The skip event reaches every subscribed login screen, including this one, before the
        // normal back handling runs.
        EventBus.getDefault().post(new LoginSkipEvent());
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (messageHandler != null) {
            // Passing null removes every pending message, including a delayed profile result.
            // Nulling the field then makes later posts return early.
            messageHandler.removeCallbacksAndMessages(null);
        }
        messageHandler = null;
        super.onDestroy();
    }


}
