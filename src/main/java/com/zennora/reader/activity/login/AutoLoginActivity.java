/*
 * Runs a one-tap phone login screen. On creation it asks OAuthApi.preLogin for the current number
 * in masked form, shows it, and builds the agreement text, whose third link depends on the login
 * type returned. Tapping login needs the agreement box checked; it then confirms the one-tap
 * login, first waiting for device auth when that is not done. A good auth code goes to
 * AccountManager.authLogin tagged "wifi-login", and the AccountInfoRespBean carrying that tag
 * closes the screen. The switch link tries a profile lookup instead, then hands off to
 * LoginByWifiActivity or LoginByPhoneActivity. SDK callbacks that update views or open the next
 * screen post to a Handler made in initViews, which onDestroy clears.
 */
package com.zennora.reader.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lantern.auth.core.BLCallback;
import com.lantern.auth.onekey.prelogin.PreLoginResult;
import com.lantern.auth.openapi.LoginResult;
import com.lantern.auth.openapi.OAuthApi;
import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.activity.WebViewActivity;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.LoginEntry;
import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.event.GetMobileEvent;
import com.zennora.reader.event.LoginSkipEvent;
import com.zennora.reader.event.WelcomeFinishEven;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.mvp.report.LoginEventReporter;
import com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.AuthRespBean;
import com.zennora.reader.mvp.model.RespBean.SaveMobileRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.LoginSessionUtils;
import com.zennora.reader.view.LinkClickableSpan;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AutoLoginActivity extends BaseActivity implements View.OnClickListener {

    private View skipLoginView;

    private View loginButton;
    private TextView tvPhone;
    private TextView switchPhoneView;
    private AppCompatCheckBox serviceCheckBox;
    private View bottomLayout;

    private Toolbar toolbar;

    /**
     * Both are read from the intent and passed on to whichever login screen comes next. canSkip
     * shows the skip view and toolbar; when canBack is false, the back key posts
     * WelcomeFinishEven.
     */
    private boolean canSkip, canBack;
    /**
     * Masked number from a successful preLogin or a SaveMobileRespBean; while it is empty, tvPhone
     * keeps its placeholder text.
     */
    private String maskPhone;
    //登录类型，1移动；4联通。
    private int loginType;
    /**
     * Null until initHandler runs and again after onDestroy; every poster checks for null, so
     * callbacks that arrive later are dropped.
     */
    private Handler handler;
    /**
     * Kept from the last successful preLogin so handleAuthRespBean can confirm without a second
     * preLogin.
     */
    private PreLoginResult preLoginResult;
    private TextView agreementTextView;
    /**
     * Chosen by loginType in setAgreementText; keeps its old value when the config is null or the
     * type is neither 1 nor 4.
     */
    private AuthRespBean.DataBean.MobileAgreementModel mobileAgreementModel;
    private LoadingDialog loadingDialog = null;
    /**
     * Comes from the intent when it holds a LoginParams, otherwise getLoginParams creates an empty
     * one on first use.
     */
    private LoginEntry.LoginParams loginParams;

    /**
     * Does nothing once the activity is finishing or if the dialog was never created.
     */
    private void dismissLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Creates the dialog on first use; null or empty text shows the plain spinner, other text
     * shows it with the message.
     */
    private void showLoadingDialog(String loadingText) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (TextUtils.isEmpty(loadingText)) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoadingWithMessage(loadingText);
        }
    }

    /**
     * Hands the profile lookup result to the handler as message 2, 300 ms later; if the handler is
     * already null the result is dropped.
     */
    private void postMobileEvent(GetMobileEvent mobileEvent) {
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage(2, mobileEvent);
        handler.sendMessageDelayed(message, 300);
    }

    /**
     * Posts message 3 at once, so the phone login screen opens on the handler's thread and not
     * inside the caller.
     */
    private void jumpToPhoneLogin() {
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage(3);
        handler.sendMessage(message);
    }

    private LoginEntry.LoginParams getLoginParams() {
        if (loginParams == null) {
            loginParams = new LoginEntry.LoginParams();
        }
        return loginParams;
    }

    /**
     * Message 1 refreshes the number and agreement after preLogin, 2 carries a profile result, and
     * 3 opens phone login; every branch returns false.
     */
    private void initHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg == null) {
                    return false;
                }
                int what = msg.what;
                Object obj = msg.obj;
                if (what == 1) {
                    // The agreement is rebuilt here as well, because loginType has only now come
                    // from preLogin and picks the carrier protocol link.
                    if (!StringUtils.isEmpty(maskPhone)) {
                        tvPhone.setText(String.format(getResources().getString(R.string.login_phone_desc), maskPhone));
                    }
                    setAgreementText();
                } else if (what == 2 && obj instanceof GetMobileEvent) {
                    GetMobileEvent event = (GetMobileEvent) obj;
                    LogUtil.d(tag, "wifi api login -> event.getCode():" + event.toString());
                    // Only code 1 with a valid event opens LoginByWifiActivity; any other result
                    // is reported as failed and falls back to message 3, so a failed lookup always
                    // ends at phone login.
                    if (event.getCode() == 1 && event.hasValid()) {
                        LoginEventReporter.getInstance().reportWifiProfileResult(getLoginParams(), event, true);
                        Intent intent = new Intent(context, LoginByWifiActivity.class);
                        intent.putExtra("wkwfreader.intent.extra.EXTRA_MASK_CODE", event.getMobile());
                        intent.putExtra("wkwfreader.intent.extra.EXTRA_NIKENAME", event.getNickname());
                        intent.putExtra("wkwfreader.intent.extra.EXTRA_NIKENAME", getLoginParams());
                        intent.putExtra("wkwfreader.intent.extra.CAN_SKIP", canSkip);
                        intent.putExtra("wkwfreader.intent.extra.CAN_BACK", canBack);
                        startActivity(intent);
                        // Finishing removes this screen, so back from the next screen does not
                        // return here.
                        finish();
                    } else {
                        LogUtil.d(tag, "wifi api login error!");
                        LoginEventReporter.getInstance().reportWifiProfileResult(getLoginParams(), event, false);
                        jumpToPhoneLogin();
                    }
                } else if (what == 3) {
                    LogUtil.d(tag, "phone number login");
                    LoginEventReporter.getInstance().reportLoginType(getLoginParams(), 2);
                    Intent intent = new Intent(context, LoginByPhoneActivity.class);
                    intent.putExtra("wkwfreader.intent.extra.EXTRA_NIKENAME", getLoginParams());
                    intent.putExtra("wkwfreader.intent.extra.CAN_SKIP", canSkip);
                    intent.putExtra("wkwfreader.intent.extra.CAN_BACK", canBack);
                    startActivity(intent);
                    finish();
                }
                return false;
            }
        });
    }

    /**
     * 自动取号
     */
    private void preLogin(boolean conFirmLogin) {
        // Permission level 3 is set before every preLogin. Only code 1 is handled; other codes are
        // only reported and leave preLoginResult and maskPhone as they were. With conFirmLogin
        // false it just updates the screen. Example: code 1 with mMaskPhone set saves the number
        // through AccountManager, stores it, then sends message 1 so tvPhone shows it. With
        // conFirmLogin true the same result goes straight into confirmWifiLogin.
        LoginEventReporter.getInstance().reportPreLoginStart(getLoginParams());
        OAuthApi.setPermissions(3);
        OAuthApi.preLogin(new BLCallback() {
            @Override

            public void run(int code, String msg, Object arg) {
                LoginEventReporter.getInstance().reportPreLoginResult(getLoginParams(), code, msg, arg);
                if (code == 1) {
                    LogUtil.d(tag, "自动取号成功");
                    if (arg != null) {
                        preLoginResult = (PreLoginResult) arg;
                        if (preLoginResult != null) {
                            loginType = preLoginResult.mLoginType;
                            if (!StringUtils.isEmpty(preLoginResult.mMaskPhone)) {
                                AccountManager.getInstance().saveMobile(loginType, "", preLoginResult.mMaskPhone, 1, 2);
                                maskPhone = preLoginResult.mMaskPhone;
                            }

                            if (conFirmLogin) {
                                confirmWifiLogin(preLoginResult);
                            } else {
                                //设置手机号码
                                if (handler != null) {
                                    handler.sendEmptyMessage(1);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 设置声明隐私协议文本
     */
    private void setAgreementText() {
        // Builds login_desc, then the privacy link, "、", the user agreement link, and optionally
        // the word for "and" plus the carrier protocol link. It runs once in initViews with the
        // intent's type (default -1) and again from message 1 after preLogin.
        AuthRespBean.DataBean.MobileAutoConfig autoConfig = GlobalConfigManager.getInstance().getMobileAutoConfig();

        if (autoConfig != null) {
            // Per the field comment, type 1 and type 4 each pick their own carrier model from the
            // config.
            if (loginType == 1) {
                mobileAgreementModel = autoConfig.getChina_mobile();
            } else if (loginType == 4) {
                mobileAgreementModel = autoConfig.getChina_unicom();
            }
        }

        SpannableStringBuilder agreementBuilder = new SpannableStringBuilder();
        agreementBuilder.append(getString(R.string.login_desc));

        String privateSymbolStr = getString(R.string.about_us_copyright_symbol);
        final SpannableString privateSymbol = new SpannableString(privateSymbolStr);
        // Draws with the paint's link color and no underline; the ForegroundColorSpan added below
        // then sets the visible color to blue_2a.
        ClickableSpan clickableSpanP = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                IntentUtil.openUrl(AutoLoginActivity.this, "https://legal.example/static/privacy.html");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }

        };

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.blue_2a));

        // Both spans cover the whole symbol text, so any tap on it opens the page.
        privateSymbol.setSpan(clickableSpanP, 0, privateSymbol.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        privateSymbol.setSpan(colorSpan, 0, privateSymbol.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        agreementBuilder.append(privateSymbol);


        agreementBuilder.append("、");

        String userSymbolStr = getString(R.string.about_us_agreement_symbol);
        final SpannableString userSymbol = new SpannableString(userSymbolStr);
        ClickableSpan clickableSpanU = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                IntentUtil.openUrl(AutoLoginActivity.this, "https://legal.example/static/user_agreement.html");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };

        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.blue_2a));

        userSymbol.setSpan(clickableSpanU, 0, userSymbol.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        userSymbol.setSpan(colorSpan2, 0, userSymbol.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        agreementBuilder.append(userSymbol);

        // The carrier link is added only when the model has both a message and protocol text; its
        // URL is checked again at tap time, and an empty one does nothing.
        if (mobileAgreementModel != null && !StringUtils.isEmpty(mobileAgreementModel.getMessage()) && !StringUtils.isEmpty(mobileAgreementModel.getProtocol())) {
            String text = mobileAgreementModel.getProtocol();
            SpannableString spannableString1 = new SpannableString(text);
            LinkClickableSpan linkClickableSpan = new LinkClickableSpan(getResources().getColor(R.color.blue_2a),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mobileAgreementModel != null) {
                                if (!StringUtils.isEmpty(mobileAgreementModel.getUrl())) {
                                    Intent intent = new Intent(AutoLoginActivity.this, WebViewActivity.class);
                                    intent.putExtra("wkwfreader.intent.extra.WEBVIEW_URL", mobileAgreementModel.getUrl());
                                    startActivity(intent);
                                }
                            }
                        }
                    }
            );
            spannableString1.setSpan(linkClickableSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            agreementBuilder.append(getString(R.string.and));
            agreementBuilder.append(spannableString1);
        }

        // LinkMovementMethod is what lets the spans receive taps; the transparent highlight hides
        // the pressed-link background.
        agreementTextView.setHighlightColor(Color.TRANSPARENT);
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementTextView.setText(agreementBuilder);


    }

    private void startWifiApiLogin() {
        // When the config flag is off, phone login opens directly without a lookup.
        if (ReaderConfig.isWifiLoginEnabled()) {
            LogUtil.d(tag, "wifi api login");
            LoginEventReporter.getInstance().reportWifiProfileStart(getLoginParams());
            // Waits up to 3000 ms. Code and msg are always set, even when arg is not a JSONObject,
            // so the handler's validity check decides. optString gives an empty string for missing
            // keys.
            OAuthApi.getSimpleProfile(3000L, new BLCallback() {
                @Override
                public void run(int result, String msg, Object arg) {
                    GetMobileEvent mobileEvent = new GetMobileEvent();
                    if (arg != null && arg instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) arg;
                        mobileEvent.setMobile(jsonObject.optString("mobile"));
                        mobileEvent.setNickname(jsonObject.optString("nickname"));
                        mobileEvent.setAvatar(jsonObject.optString("avatar"));
                    }
                    mobileEvent.setCode(result);
                    mobileEvent.setMsg(msg);
                    postMobileEvent(mobileEvent);
                }
            });
        } else {
            jumpToPhoneLogin();
        }
    }

    /**
     * Reports step 2 type 1 with the net type, then asks for a "USERINFO" login. If building the
     * JSON throws, the confirm request is skipped too.
     */
    private void confirmWifiLogin(PreLoginResult preLoginResult) {
        if (preLoginResult != null) {
            try {
                int netType = preLoginResult.mLoginType;
                JSONObject object = new JSONObject();
                object.put("step", 2);
                object.put("type", 1);
                object.put("net_type", netType);

                StatReporter.getInstance().reportCustomEvent("", getPageCode(), null, "wkr27010162", 0, "", System.currentTimeMillis(), object);

                OAuthApi.confirmLogin("USERINFO", preLoginResult, new BLCallback() {

                    @Override
                    public void run(int code, String msg, Object arg) {

                        if (1 == code && null != arg) {
                            LoginResult result = (LoginResult) arg;

                            // Example: a 32-character code reports 1 and starts authLogin; a
                            // 6-character code reports -1 and stops; an empty code reports 0. The
                            // fifth authLogin argument is true only when the page code is "wkr26".
                            if (result != null && !StringUtils.isEmpty(result.mAuthCode) &&
                                    result.mAuthCode.length() > 10) {
                                reportLoginResult(1);
                                AccountManager.getInstance().authLogin("wifi-login", WKRApplication.getInstance(), result.mAuthCode, false, "wkr26".equals(loginParams.mPageCode), loginParams.fromType);
                            } else if (result != null && !StringUtils.isEmpty(result.mAuthCode)) {
                                reportLoginResult(-1);
                            } else {
                                reportLoginResult(0);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the step 2 type 2 result with the current loginType, then resets the login session. An
     * exception while building the JSON skips both.
     */
    private void reportLoginResult(int para) {
        try {
            JSONObject object = new JSONObject();
            object.put("step", 2);
            object.put("type", 2);
            object.put("result", para);
            object.put("net_type", loginType);
            StatReporter.getInstance().reportCustomEvent("", getPageCode(), null, "wkr27010158", 0, "", System.currentTimeMillis(), object);
            LoginSessionUtils.reset();
        } catch (Exception e) {
        }
    }

    @Override
    protected JSONObject getExtraParams() {
        // Adds net_type and the page code of the screen that opened login to this page's stats.
        StatParams jsonObject = StatParams.create();
        jsonObject.put("net_type", loginType);

        if (getLoginParams() != null) {
            jsonObject.put("fomPageCode", getLoginParams().mPageCode);
        }
        return jsonObject;
    }

    @Override
    protected int getBarColor() {
        return R.color.transparent;
    }

    @Override
    protected String getPageCode() {
        return "wkr96";
    }

    /**
     * Reads the intent and binds views first. The handler must exist before preLogin, because
     * preLogin's callback skips its message when the handler is null.
     */
    @Override
    protected void initViews() {
        initStatusBar();
        setContentView(R.layout.activity_auto_login);
        toolbar = findViewById(R.id.toolbar);
        bottomLayout = findViewById(R.id.lay_bottom);


        setSupportActionBar(toolbar);
        setToolbarTitle(getResources().getString(R.string.login_phone_title));

        // With no intent there are no flags or params to read, so the screen closes at once.
        if (getIntent() == null) {
            finish();
            return;
        }

        canSkip = getIntent().getBooleanExtra("wkwfreader.intent.extra.CAN_SKIP", false);
        canBack = getIntent().getBooleanExtra("wkwfreader.intent.extra.CAN_BACK", true);
        // LoginParams arrives under the nickname extra key; the instanceof check keeps any other
        // value from being cast.
        if (getIntent().getSerializableExtra("wkwfreader.intent.extra.EXTRA_NIKENAME") instanceof LoginEntry.LoginParams) {
            loginParams = (LoginEntry.LoginParams) getIntent().getSerializableExtra("wkwfreader.intent.extra.EXTRA_NIKENAME");
        }

        skipLoginView = findViewById(R.id.skip_login);

        // If canSkip, the skip view and toolbar are visible. If neither flag is set, the toolbar
        // is invisible but keeps its space. If only canBack is set, the toolbar stays as the
        // layout defines it.
        if (canSkip) {
            skipLoginView.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
        } else {
            skipLoginView.setVisibility(View.GONE);
            if (!canBack) {
                toolbar.setVisibility(View.INVISIBLE);
            }
        }
        skipLoginView.setOnClickListener(this);

        // Defaults to -1, which matches neither carrier until preLogin supplies the real type.
        loginType = getIntent().getIntExtra("wkwfreader.intent.extra.TYPE_UPLINK", -1);


        tvPhone = findViewById(R.id.tv_phone);
        switchPhoneView = findViewById(R.id.text_switch_phone);
        TextView agreeText = findViewById(R.id.agree_text);
        loginButton = findViewById(R.id.button_login);
        serviceCheckBox = findViewById(R.id.service_selected);
        agreementTextView = findViewById(R.id.tv_login_agreement);

        loginButton.setOnClickListener(this);
        switchPhoneView.setOnClickListener(this);
        tvPhone.setText(R.string.login_phone_desc2);
        serviceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LoginEventReporter.getInstance().reportAgreementChecked(getExtSourceId(), isChecked);
            }
        });
        // Mode 0 always starts unchecked. Otherwise, with the privacy check enabled, the box
        // starts checked only when privacy status is 1 or privacy is both agreed and confirmed;
        // with it disabled the box starts checked.
        if (ReaderConfig2.getInstance().getPrivacyCheckMode() == 0) {
            serviceCheckBox.setChecked(false);
        } else {
            serviceCheckBox.setChecked(ReaderConfig.isPrivacyCheckEnabled() ? WKRApplication.getInstance().getPrivacyStatus() == 1 || (ReaderConfig.isPrivacyAgreed() && ReaderConfig.isPrivacyConfirmed()) : true);
        }
        findViewById(R.id.tv_pricacy_policy).setOnClickListener(this);
        findViewById(R.id.tv_service_agreement).setOnClickListener(this);
        setAgreementText();
        initHandler();
        preLogin(false);
    }


    /**
     * wifi登录
     *
     * @param accountInfoRespBean
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 2)
    public void handleAccountInfo(AccountInfoRespBean accountInfoRespBean) {
        // Only responses tagged "wifi-login", the tag confirmWifiLogin passes to authLogin, are
        // handled. Code 0 closes the screen; any other code just hides the loading dialog so the
        // user can tap again.
        if ("wifi-login".equals(accountInfoRespBean.getTag())) {
            dismissLoadingDialog();
            if (accountInfoRespBean.getCode() == 0) {
                finish();
            }
        }
    }

    /**
     * Set only by a login tap that had to start device auth, so an AuthRespBean posted for any
     * other reason does not start a login.
     */
    private boolean waitingAuth = false;

    /**
     * A null argument means onClick is calling directly because auth is already done, which skips
     * the flag check. A posted event clears the flag, so only the first response after a tap goes
     * on. A cached preLogin result is confirmed at once; otherwise preLogin runs again with
     * confirmation on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAuthRespBean(AuthRespBean authRespBean) {
        // A posted response is only acted on while this screen waits for it.
        if (authRespBean != null) {
            if (!waitingAuth) {
                return;
            }
            waitingAuth = false;
        }
        if (preLoginResult != null) {
            confirmWifiLogin(preLoginResult);
        } else {
            preLogin(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 2)
    public void handleLoginSkip(LoginSkipEvent skipEvent) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSaveMobileRespBeanEvent(SaveMobileRespBean respBean) {
        // The dialog is hidden on every response. Code 0 with data replaces the shown number;
        // otherwise any server message is shown as a toast.
        dismissLoadingDialog();
        if (respBean != null && respBean.getCode() == 0 && respBean.hasData()) {
            maskPhone = respBean.getData().getMask_code();
            if (!StringUtils.isEmpty(maskPhone)) {
                tvPhone.setText(String.format(getResources().getString(R.string.login_phone_desc), maskPhone));
            }
        } else if (respBean != null && respBean.getMessage() != null) {
            ToastUtil.show(respBean.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // canBack with canSkip posts a skip event, canBack alone posts nothing, and no canBack
        // posts WelcomeFinishEven; the default back handling always runs afterwards.
        if (canBack) {
            if (canSkip) {
                EventBus.getDefault().post(new LoginSkipEvent());
            }
        } else {
            EventBus.getDefault().post(new WelcomeFinishEven());
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Each tap is reported with the current net type before work starts; a failed report is
        // only printed and does not block the action.
        if (v.getId() == R.id.text_switch_phone) {
            try {
                JSONObject object = new JSONObject();
                object.put("net_type", loginType);
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr9601", "wkr960102", -1, null, System.currentTimeMillis(), -1, object);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            startWifiApiLogin();
        } else if (v.getId() == R.id.button_login) {

            // Login is refused until the agreement box is checked; only a toast is shown and
            // nothing is reported.
            if (!serviceCheckBox.isChecked()) {
                ToastUtil.show("请勾选并同意《隐私政策》和《服务协议》");
                return;
            }

            try {
                JSONObject object = new JSONObject();
                object.put("net_type", loginType);
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr9601", "wkr960101", -1, null, System.currentTimeMillis(), -1, object);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // The clicked flag is set only when device auth is still pending, and is read from the
            // same config as the check below.
            if (!ReaderConfig.isAuthDone()) {
                ReaderConfig.setLoginClicked(true);
            }
            showLoadingDialog("");
            // Auth already done: confirm at once. Otherwise device auth and account info are
            // requested, and waitingAuth lets the next AuthRespBean finish the login with the
            // loading dialog still up.
            if (ReaderConfig.isAuthDone()) {
                handleAuthRespBean(null);
            } else {
                ReaderConfig.setAuthRequested(true);
                waitingAuth = true;
                AccountManager.getInstance().authDeviceAsync();
                ReaderConfig.setAccountInfoRequested(true);
                AccountManager.getInstance().refreshAccountInfo(null);
            }

        } else if (v.getId() == R.id.skip_login) {
            try {
                JSONObject object = new JSONObject();
                object.put("net_type", loginType);
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr9601", "wkr960103", -1, null, System.currentTimeMillis(), -1, object);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Posting the event reaches handleLoginSkip, which also closes this screen.
            EventBus.getDefault().post(new LoginSkipEvent());
        } else if (v.getId() == R.id.tv_pricacy_policy) {
            IntentUtil.openUrl(this, "https://legal.example/static/privacy.html");
        } else if (v.getId() == R.id.tv_service_agreement) {
            IntentUtil.openUrl(this, "https://legal.example/static/user_agreement.html");
        }
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isImmersive() {
        return false;
    }

    @Override
    protected boolean isNavigationEnabled() {
        return true;
    }

    @Override
    protected boolean isAutoFinishEnabled() {
        return true;
    }

    @Override
    public void onDestroy() {
        // Removes pending messages, including the profile result delayed by 300 ms, so no next
        // screen opens after destroy. Nulling the handler makes later SDK callbacks skip posting.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes through onBackPressed, so it posts the same events as the back key.
        if (item.getItemId() == android.R.id.home) { // Respond to the action bar's Up/Home button
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
