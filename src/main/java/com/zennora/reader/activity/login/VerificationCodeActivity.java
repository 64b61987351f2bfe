/*
 * Screen where the user types the SMS code sent to a phone number passed in the extras. initPage
 * reads the extras and closes at once if the number is missing. Otherwise it binds the views,
 * watches the code field to toggle the Next and clear buttons, and starts a 60-second lock on the
 * resend link. Next sends country code, number and code to OAuthApi.loginBySMSCode, posting a
 * WifiEvent on success or toasting a message otherwise. Resend asks for a new code and, on
 * success, relaunches this activity with the same extras. A "wifi-login" account response with
 * code 0, or a skip event, closes the screen.
 */
package com.zennora.reader.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lantern.auth.core.BLCallback;
import com.lantern.auth.openapi.LoginInfo;
import com.lantern.auth.openapi.LoginResult;
import com.lantern.auth.openapi.OAuthApi;
import com.lantern.auth.openapi.SMSInfo;
import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.bean.LoginEntry;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.event.LoginSkipEvent;
import com.zennora.reader.event.WifiEvent;
import com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean;
import com.zennora.reader.mvp.report.LoginEventReporter;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * @Description: 输入验证码页面
 */
public class VerificationCodeActivity extends BaseActivity implements View.OnClickListener {

    private String phoneNum;
    /**
     * Overwritten by readIntent with the extra's value, which may be null when the caller did not
     * set it.
     */
    private String countryCode = "86";// default +86
    /**
     * Guards startCountDown so a second tap or relaunch never starts a parallel timer.
     */
    private boolean isCounting = false;
    private LoginEntry.LoginParams loginParams;


    private Toolbar toolbar;
    private TextView phoneNumberView;
    private TextView statementView;
    private View clearPhoneButton;
    private EditText codeInput;
    private TextView nextButton;
    private View skipLoginView;

    private CountDownTimer countDownTimer;

    private boolean canSkip;

    /**
     * Returns the resend link to its clickable state; the 60 is ignored because updateResendText
     * reads the number only while counting. The timer is cancelled and dropped so a fresh one can
     * be created.
     */
    private void resetCountDown() {
        isCounting = false;
        updateResendText(false, 60);
        if (countDownTimer == null) {
            return;
        }
        countDownTimer.cancel();
        countDownTimer = null;
    }


    /**
     * Selected is kept as the inverse of enabled for styling. The click listener is attached only
     * when enabled, so a disabled Next can never reach onClick. The state checks skip calls that
     * would change nothing.
     */
    private void setNextButtonEnabled(boolean enabled) {
        if (nextButton == null) {
            return;
        }
        if (enabled) {
            if (nextButton.isSelected()) {
                nextButton.setSelected(false);
            }
            if (!nextButton.isEnabled()) {
                nextButton.setEnabled(true);
            }
            nextButton.setOnClickListener(this);
        } else {
            if (!nextButton.isSelected()) {
                nextButton.setSelected(true);
            }
            if (nextButton.isEnabled()) {
                nextButton.setEnabled(false);
            }
            nextButton.setOnClickListener(null);
        }
    }

    /**
     * Shown only while the code field has text, and clickable only while shown.
     */
    private void setClearButtonVisible(boolean visible) {
        if (clearPhoneButton == null) {
            return;
        }
        clearPhoneButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        clearPhoneButton.setOnClickListener(visible ? this : null);
    }


    /**
     * While counting, the link is grey, unclickable and shows the seconds left through
     * count_down_info; otherwise it is blue and clickable, asking to resend.
     */
    private void updateResendText(boolean counting, int num) {
        if (statementView == null) {
            return;
        }
        if (counting) {
            statementView.setTextColor(getResources().getColor(R.color.gray_99));
            statementView.setOnClickListener(null);
            statementView.setText(String.format(
                    getResources().getString(R.string.count_down_info), num));
        } else {
            statementView.setTextColor(getResources().getColor(R.color.color_0383EE));
            statementView.setOnClickListener(this);
            statementView.setText("未收到短信?重新发送");
        }
    }

    /**
     * Only the fields are refreshed here; the shown number text and timer are not rebuilt.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntent(intent);
    }

    @Override
    protected int getBackgroundColorRes() {
        return R.color.transparent;
    }

    @Override
    protected String getPageCode() {
        return "wkr138";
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
        return true;
    }

    @Override
    protected boolean isLoginPage() {
        return true;
    }

    /**
     * Created lazily so reporting and relaunching never pass null.
     */
    private LoginEntry.LoginParams getLoginParams() {
        if (loginParams == null) {
            loginParams = new LoginEntry.LoginParams();
        }
        return loginParams;
    }

    private void readIntent(Intent intent) {
        // A null intent leaves every field as it was.
        if (intent == null) return;
        phoneNum = intent.getStringExtra("key_params_phone_num");
        countryCode = intent.getStringExtra("key_params_country_region_code");
        Object obj = intent.getSerializableExtra("wkwfreader.intent.extra.EXTRA_NIKENAME");
        if (obj instanceof LoginEntry.LoginParams) {
            loginParams = (LoginEntry.LoginParams) obj;
        }
        canSkip = getIntent().getBooleanExtra("wkwfreader.intent.extra.CAN_SKIP", false);
    }

    private LoadingDialog loadingDialog = null;

    /**
     * Skipped while finishing; also safe before any dialog exists.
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
     * Needs the views bound by initView. The number shows as "+" plus country code, a space and
     * the number, for example "+86 " followed by the digits.
     */
    private void setupInputListeners() {
        phoneNumberView.setText("+" + countryCode + " " + phoneNum);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.d("VerificationCodeActivity", "afterTextChanged() : s = " + s);
                int length = s == null ? 0 : s.length();
                setNextButtonEnabled(length > 0);
                setClearButtonVisible(length > 0);
            }
        });
        // Starting here locks the resend link for the first 60 seconds after the page opens.
        startCountDown();
        // The watcher fires only on later edits, so the buttons are synced once to the current
        // text here.
        Editable s = codeInput.getText();
        boolean isVisible = s != null && !StringUtils.isEmpty(s.toString());
        setNextButtonEnabled(isVisible);
        setClearButtonVisible(isVisible);
    }

    /**
     * Also used by the resend flow to relaunch this screen with the same number, country code,
     * params and skip flag.
     */
    public static void launch(Context context, String phoneNum, String countryCode, LoginEntry.LoginParams params, boolean canSkip) {
        Intent i = new Intent(context, VerificationCodeActivity.class);
        i.putExtra("key_params_phone_num", phoneNum);
        i.putExtra("key_params_country_region_code", countryCode);
        i.putExtra("wkwfreader.intent.extra.CAN_SKIP", canSkip);
        i.putExtra("wkwfreader.intent.extra.EXTRA_NIKENAME", params);
        context.startActivity(i);
    }

    private void startCountDown() {
        if (isCounting) {
            return;
        }
        isCounting = true;
        // Runs 60 s with 1 s ticks. Remaining time is shown by integer division; 59400 ms left
        // shows 59. When time runs out the link is reset to clickable.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateResendText(true, (int) (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                resetCountDown();
            }
        };
        countDownTimer.start();
    }

    /**
     * The dialog is created once and reused. An empty message shows the plain loading state.
     */
    private void showLoadingDialog(String msg) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (TextUtils.isEmpty(msg)) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoadingWithMessage(msg);
        }
    }

    private void initView() {
        phoneNumberView = findViewById(R.id.tv_phone_number);
        statementView = findViewById(R.id.tv_statement);
        clearPhoneButton = findViewById(R.id.iv_clear_phone_num);
        codeInput = findViewById(R.id.et_verification_code);
        nextButton = findViewById(R.id.btn_next);
        skipLoginView = findViewById(R.id.skip_login);
        TextView tvInfo3 = findViewById(R.id.input_phone_num_info_3);
        // The info text is filled in with the app's name string.
        tvInfo3.setText(String.format(getResources().getString(R.string.input_phone_num_info_3),
                getResources().getString(com.qq.e.R.string.app_name)));

        // The listener is set either way, but a GONE view cannot be clicked, so skipping is
        // possible only when canSkip is true.
        if (canSkip) {
            skipLoginView.setVisibility(View.VISIBLE);
        } else {
            skipLoginView.setVisibility(View.GONE);
        }
        skipLoginView.setOnClickListener(this);
    }

    @Override
    protected JSONObject getStatParams() {
        // Records the page code that opened login under the "fomPageCode" key.
        StatParams statParams = null;
        if (getLoginParams() != null) {
            statParams = StatParams.create();
            statParams.put("fomPageCode", getLoginParams().mPageCode);
        }
        return statParams;
    }

    @Override
    protected void initPage() {
        setContentView(R.layout.layout_phone_number_input_verification_code);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle("");

        readIntent(getIntent());

        // Without a number the page closes before initView, so the views stay null. That is why
        // the helpers and onDestroy's reset check for null views.
        if (StringUtils.isEmpty(phoneNum)) {
            finish();
            return;
        }
        initView();
        setupInputListeners();
    }

    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleAccountInfo(AccountInfoRespBean resp) {
        if (!"wifi-login".equals(resp.getTag())) {
            return;
        }
        dismissLoadingDialog();
        if (resp.getCode() == 0) {
            finish();
        }
    }

    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleLoginSkip(LoginSkipEvent evt) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                LoginInfo loginInfo = new LoginInfo();
                loginInfo.countryCode = countryCode;
                loginInfo.phoneNum = phoneNum;
                loginInfo.scope = "USERINFO";
                loginInfo.smsCode = codeInput.getText().toString();

                StatReporter.getInstance().reportNativeClick(
                        getExtSourceId(),
                        getPageCode(),
                        "wkr13801",
                        "wkr1380101", -1, query(),
                        System.currentTimeMillis(), -1, null);

                // The dialog stays up until the callback, which dismisses it first whatever the
                // outcome.
                showLoadingDialog("");
                OAuthApi.loginBySMSCode(loginInfo, new BLCallback() {
                    @Override
                    public void run(int code, String msg, Object object) {
                        dismissLoadingDialog();
                        LoginEventReporter.getInstance().reportSmsLoginResult(getLoginParams(), code);
                        // success
                        if (code == 1 && object != null) {
                            LoginResult result = (LoginResult) object;
                            if (result != null) {
                                String authCode = result.mAuthCode;
                                // An auth code counts only if it is non-empty and longer than 10
                                // characters. It is posted as a "wifi_auth_success" WifiEvent for
                                // another subscriber; the page closes later when the tagged
                                // account response arrives with code 0.
                                if (!StringUtils.isEmpty(authCode) && authCode.length() > 10) {
                                    EventBus.getDefault().post(new WifiEvent(
                                            "wifi_auth_success", authCode));
                                } else {
                                    if (!StringUtils.isEmpty(result.mMsg)) {
                                        ToastUtil.show(result.mMsg);
                                    }
                                }
                            }
                        } else if (code == 0 && object != null) {
                            LoginResult result = (LoginResult) object;
                            if (result != null) {
                                if (!StringUtils.isEmpty(result.mMsg)) {
                                    ToastUtil.show(result.mMsg);
                                }
                            }
                        } else {
                            if (!StringUtils.isEmpty(msg)) {
                                ToastUtil.show(msg);
                            }
                        }
                    }
                });
                break;
            case R.id.iv_clear_phone_num:
                // Clearing the text fires the watcher, which disables Next and hides this button.
                codeInput.setText("");
                break;
            case R.id.skip_login:
                StatReporter.getInstance().reportNativeClick(
                        getExtSourceId(),
                        getPageCode(),
                        "wkr13801",
                        "wkr1380103", -1, query(),
                        System.currentTimeMillis(), -1, null);
                // Every subscribed login screen, this one included, finishes when it gets this
                // event.
                EventBus.getDefault().post(new LoginSkipEvent());
                break;
            case R.id.tv_statement:
                StatReporter.getInstance().reportNativeClick(
                        getExtSourceId(),
                        getPageCode(),
                        "wkr13801",
                        "wkr1380102", -1, query(),
                        System.currentTimeMillis(), -1, null);
                SMSInfo smsInfo = new SMSInfo();
                smsInfo.countryCode = countryCode;
                smsInfo.phoneNum = phoneNum;
                smsInfo.scope = "USERINFO";
                showLoadingDialog("");
                // The countdown starts before the request so the link is locked at once; a failed
                // request unlocks it through resetCountDown.
                startCountDown();

                OAuthApi.setPermissions(3);
                OAuthApi.getSMSCode(smsInfo, new BLCallback() {
                    @Override
                    public void run(int code, String msg, Object data) {
                        dismissLoadingDialog();
                        if (code == 1) {
                            // On success the same number is relaunched. isCounting stays true, so
                            // the running countdown is not doubled.
                            launch(VerificationCodeActivity.this, phoneNum, countryCode, getLoginParams(), canSkip);
                        } else {
                            ToastUtil.show("获取验证码失败");
                            resetCountDown();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a running timer so no tick runs after the activity is destroyed.
        resetCountDown();
        super.onDestroy();
    }
}
