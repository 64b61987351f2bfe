/*
 * Collects a phone number and consent to the agreements, then requests an SMS code through
 * OAuthApi. The result either goes onward as a WifiEvent or opens VerificationCodeActivity so the
 * user can type the code. The next button picks the path: once privacy is confirmed it calls
 * handleAuthRespBean(null) at once; otherwise it records consent, sets waitingAuth and starts
 * device auth, and the posted AuthRespBean resumes the same method. phoneNum and countryCode are
 * shared state, written by onClick and onActivityResult and read when the request is built. The
 * screen closes on a successful "wifi-login" AccountInfoRespBean or on any LoginSkipEvent, and
 * launch extras decide whether skip and back are offered.
 */
package com.zennora.reader.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lantern.auth.core.BLCallback;
import com.lantern.auth.openapi.LoginResult;
import com.lantern.auth.openapi.OAuthApi;
import com.lantern.auth.openapi.SMSInfo;
import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.activity.CountryRegionActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.LoginEntry;
import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.event.LoginSkipEvent;
import com.zennora.reader.event.WelcomeFinishEven;
import com.zennora.reader.event.WifiEvent;
import com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.AuthRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.report.LoginEventReporter;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.config.WalletManager;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ActivityLifecycleManager;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class LoginByPhoneActivity extends BaseActivity implements View.OnClickListener {

    private AppCompatCheckBox phoneServiceCheckBox;
    private EditText phoneNumInput;
    private View skipLoginView;
    private Toolbar toolbar;
    private LoginEntry.LoginParams loginParams;

    private boolean canSkip; //能否跳过登录
    private String phoneNum;
    private TextView phonePrefixView;
    /**
     * Created lazily so that statistics and the verification screen always get a params object,
     * even when the launch intent carried none.
     */
    private LoginEntry.LoginParams getLoginParams() {
        if (loginParams == null) {
            loginParams = new LoginEntry.LoginParams();
        }
        return loginParams;
    }
    private LoadingDialog loadingDialog = null;
    /**
     * Does nothing while the screen is finishing, so a closing window's dialog is left alone; a
     * dialog that was never created is ignored.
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
     * One dialog is created and reused for every request; an empty or null message shows the plain
     * spinner, which is what the next button asks for with "".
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


    /**
     * Page statistics carry the launch params' mPageCode under the key fomPageCode.
     */
    @Override
    protected JSONObject getStatParams() {
        StatParams statParams = null;
        if(getLoginParams() != null){
            statParams = StatParams.create();
            statParams.put("fomPageCode", getLoginParams().mPageCode);
        }
        return statParams;
    }

    @Override
    protected int getToolbarColor() {
        return R.color.transparent;
    }

    @Override
    protected boolean isTitleVisible() {
        return false;
    }

    @Override
    protected boolean isStatusBarDark() {
        return false;
    }


    @Override
    protected void initViews() {
        setContentView(R.layout.layout_phone_number_input);

        Intent intent = getIntent();
        if (intent != null) {
            // Params travel under the EXTRA_NIKENAME key; anything of another type there is
            // ignored, and getLoginParams later supplies empty ones.
            if (intent.getSerializableExtra("wkwfreader.intent.extra.EXTRA_NIKENAME") instanceof LoginEntry.LoginParams) {
                loginParams = (LoginEntry.LoginParams)intent.getSerializableExtra("wkwfreader.intent.extra.EXTRA_NIKENAME");
            }
            canSkip = intent.getBooleanExtra("wkwfreader.intent.extra.CAN_SKIP", false);
            canBack = intent.getBooleanExtra("wkwfreader.intent.extra.CAN_BACK", true);
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle("");
        phoneServiceCheckBox = findViewById(R.id.service_selected);
        phoneNumInput = findViewById(R.id.et_phone_num);
        phonePrefixView = findViewById(R.id.tv_phone_prefix);
        skipLoginView = findViewById(R.id.skip_login);
        // With skip allowed, both the skip link and the toolbar show. Without it the toolbar stays
        // as laid out unless back is disallowed, and then INVISIBLE hides it while keeping its
        // space.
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

        TextView tvInfo = findViewById(R.id.tv_info);
        TextView tvStatement = findViewById(R.id.tv_statement);
        TextView tvInputPhoneNumInfo3 = findViewById(R.id.input_phone_num_info_3);
        // Each of the three texts fills its format placeholder with the app name.
        tvInfo.setText(String.format(getResources().getString(R.string.input_phone_num_info_1), getResources().getString(com.qq.e.R.string.app_name)));
        tvStatement.setText(String.format(getResources().getString(R.string.input_phone_num_info_2), getResources().getString(com.qq.e.R.string.app_name)));
        tvInputPhoneNumInfo3.setText(String.format(getResources().getString(R.string.input_phone_num_info_3), getResources().getString(com.qq.e.R.string.app_name)));

        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.tv_pricacy_policy).setOnClickListener(this);
        findViewById(R.id.tv_service_agreement).setOnClickListener(this);
        findViewById(R.id.iv_clear_phone_num).setOnClickListener(this);
        findViewById(R.id.tv_login_desc).setOnClickListener(this);
        phonePrefixView.setOnClickListener(this);

        // Login style 0 always starts unchecked. Otherwise, with the privacy check enabled, the
        // box starts checked only when the agreement check mode is 1 or both agreements were
        // already accepted. With the check disabled it starts checked.
        if (ReaderConfig2.getInstance().getLoginStyle() == 0) {
            phoneServiceCheckBox.setChecked(false);
        } else {
            if (ReaderConfig.isPrivacyCheckEnabled()) {
                phoneServiceCheckBox.setChecked(WKRApplication.getInstance().getAgreementCheckMode() == 1 || (ReaderConfig.isPrivacyPolicyAgreed() && ReaderConfig.isUserAgreementAgreed()) ? true : false);
            } else {
                phoneServiceCheckBox.setChecked(true);
            }
        }

        // Every toggle is reported with its new state, including toggles made by tapping
        // tv_login_desc.
        phoneServiceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LoginEventReporter.getInstance().reportAgreementChecked(getExtSourceId(), isChecked);
            }
        });

        // The callback is built once, registered here and unregistered in onDestroy. While it is
        // registered, the app going to the background shows a reminder toast naming the app.
        if (activityLifecycleCallback == null) {
            activityLifecycleCallback = new ActivityLifecycleManager.ActivityLifecycleCallback() {
                @Override
                public void onBackground(Activity activity) {
                    String tips = String.format(LoginByPhoneActivity.this.getString(R.string.back_home_care_tips), LoginByPhoneActivity.this.getString(com.qq.e.R.string.app_name));
                    ToastUtil.show(tips);
                }

                @Override
                public void onForeground(Activity activity) {

                }
            };
        }
        ActivityLifecycleManager.getInstance(getApplication()).register(activityLifecycleCallback);
    }


    /**
     * Only responses tagged "wifi-login" concern this screen. Any such response clears the
     * spinner, but only code 0 closes the screen, so after a failure the user stays on the form.
     * Priority 2 lets EventBus deliver it here before lower-priority subscribers on the same
     * thread.
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleAccountInfo(AccountInfoRespBean respBean) {
        if(!"wifi-login".equals(respBean.getTag())) {
            return;
        }
        dismissLoadingDialog();
        if (respBean.getCode() == 0) {
            finish();
        }
    }

    private boolean waitingAuth = false;

    /**
     * Also called directly with null from the next button. A posted response is only acted on
     * while this screen waits for it, and a failed one ends the wait. The request uses phoneNum
     * and countryCode as they were last set by onClick.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAuthRespBean(AuthRespBean authRespBean) {
        if (authRespBean != null) {
            if (!waitingAuth) {
                return;
            }
            waitingAuth = false;
            if (authRespBean.getCode() != 0) {
                dismissLoadingDialog();
                ToastUtil.show("获取验证码失败");
                return;
            }
        }
        SMSInfo smsInfo = new SMSInfo();
        smsInfo.countryCode = countryCode;
        smsInfo.phoneNum = phoneNum;
        smsInfo.scope = "USERINFO";
        OAuthApi.setPermissions(3);
        // The callback treats code 1 with a result as success. An auth code longer than 10
        // characters is posted as a wifi_auth_success WifiEvent without opening the entry screen.
        // A shorter or empty one means the user must type the SMS code, so
        // VerificationCodeActivity opens with the same number, country code, params and skip flag.
        // Any other code shows a failure toast; the spinner is cleared in every case.
        OAuthApi.getSMSCode(smsInfo, new BLCallback() {
            @Override
            public void run(int code, String msg, Object result) {
                dismissLoadingDialog();
                if (code == 1 && result != null) {
                    LoginResult loginResult = (LoginResult) result;
                    if (loginResult != null && !StringUtils.isEmpty(loginResult.mAuthCode) && loginResult.mAuthCode.length() > 10) {
                        EventBus.getDefault().post(new WifiEvent("wifi_auth_success", loginResult.mAuthCode));
                    } else {
                        VerificationCodeActivity.launch(LoginByPhoneActivity.this, phoneNum, countryCode, getLoginParams(), canSkip);
                    }
                } else {
                    ToastUtil.show("获取验证码失败");
                }
            }
        });
    }

    /**
     * Skip events close this screen whether they come from its skip link, its back press or
     * another screen.
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleLoginSkip(LoginSkipEvent skipEvent) {
        finish();
    }

    private ActivityLifecycleManager.ActivityLifecycleCallback activityLifecycleCallback = null;
    @Override
    protected void onDestroy() {
        // Pairs with the register call in initViews so the background toast stops once this screen
        // is destroyed.
        super.onDestroy();
        ActivityLifecycleManager.getInstance(WKRApplication.getInstance()).unregister(activityLifecycleCallback);
    }

    private boolean canBack = true;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50001 is the request code onClick uses for CountryRegionActivity. Only RESULT_OK with a
        // non-empty code changes countryCode and the shown prefix; for example, "852" is shown as
        // "+852" and later sent as the SMS country code.
        if (50001 == requestCode && RESULT_OK == resultCode) {
            if (null != data) {
                String code = data.getStringExtra("country_region_code");

                if (!StringUtils.isEmpty(code)) {
                    countryCode = code;
                    phonePrefixView.setText("+" + code);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // defaults to mainland China
    private String countryCode = "86";

    @Override
    public void onBackPressed() {
        // A wallet payment waiting for this login ends cancelled.
        WalletManager.getInstance().cancelPayment();
        // With skip allowed, going back counts as skipping, which also reaches handleLoginSkip
        // here. Without skip, a WelcomeFinishEven is posted only when back is disallowed; the
        // normal back handling then runs in every case.
        if (canSkip) {
            EventBus.getDefault().post(new LoginSkipEvent());
        } else {
            if (!canBack) {
                EventBus.getDefault().post(new WelcomeFinishEven());
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_pricacy_policy) {
            IntentUtil.openUrl(this, "https://reader.example/static/privacy.html");
        } else if (v.getId() == R.id.tv_service_agreement) {
            IntentUtil.openUrl(this, "https://reader.example/static/user_agreement.html");
        } else if (v.getId() == R.id.btn_next) {
            // Consent is checked before the number is read or validated, so an unchecked box stops
            // even a valid number.
            if (!phoneServiceCheckBox.isChecked()) {
                ToastUtil.show("请勾选并同意《隐私政策》和《服务协议》");
                return;
            }
            phoneNum = phoneNumInput.getText().toString();
            // Mainland numbers are checked here: they must start with 1 and be exactly 11
            // characters long. For example, "13800000000" passes, while "2380000000" is dropped
            // silently with no toast. Other country codes are not checked locally.
            if("86".equals(countryCode)) {
                if (StringUtils.isEmpty(phoneNum) || !phoneNum.startsWith("1") || phoneNum.length() != 11) {
                    return;
                }
            }
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr13701", "wkr1370101",
                    -1, query(), System.currentTimeMillis(), -1, null);
            // If privacy was not yet confirmed, the click marks it as confirmed at login.
            // isPrivacyConfirmed is read again below to pick the path.
            if (!ReaderConfig.isPrivacyConfirmed()) {
                ReaderConfig.setPrivacyLoginConfirmed(true);
            }

            showLoadingDialog("");
            // Confirmed: request the SMS code now. Otherwise record both privacy settings and the
            // auth flag, then set waitingAuth before starting device auth, so the AuthRespBean it
            // posts is accepted and carries on into the same request.
            if(ReaderConfig.isPrivacyConfirmed()) {
                handleAuthRespBean(null);
            } else {
                ReaderConfig.setPrivacyAgreed(true);
                AccountManager.getInstance().setPrivacyConf();
                ReaderConfig.setAuthFlag(true);
                waitingAuth = true;
                AccountManager.getInstance().authDeviceAsync();
            }
        } else if (v.getId() == R.id.iv_clear_phone_num) {
            phoneNumInput.setText("");
        } else if (v.getId() == R.id.tv_login_desc) {
            // Tapping the description text toggles the box the same way, which also fires the
            // report listener.
            phoneServiceCheckBox.setChecked(!phoneServiceCheckBox.isChecked());
        } else if (v.getId() == R.id.skip_login) {
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr13701", "wkr1370102",
                    -1, query(), System.currentTimeMillis(), -1, null);
            EventBus.getDefault().post(new LoginSkipEvent());
        } else if (v.getId() == R.id.tv_phone_prefix) {
            // The chosen region comes back through onActivityResult under request code 50001.
            Intent intent = new Intent(LoginByPhoneActivity.this, CountryRegionActivity.class);
            startActivityForResult(intent, 50001);
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr13701", "wkr1370103",
                    -1, query(), System.currentTimeMillis(), -1, null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow runs the same back path, including the payment cancel and the
        // posted skip or finish event.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected boolean isStatPageEnabled() {
        return true;
    }

    @Override
    protected String getPageId() {
        return "wkr137";
    }
}
