/*
 * Offers one-tap login for a masked phone number passed in the launch intent. It falls back to
 * LoginByPhoneActivity when no number was passed, when the user switches, or when authentication
 * fails. Tapping the login area checks consent, then either calls handleAuthRespBean(null)
 * directly once privacy is confirmed, or records consent, sets waitingAuth and starts device auth
 * whose posted AuthRespBean resumes that method. The method asks OAuthApi for a login code and
 * posts it as a WifiEvent on success. canSkip and canBack from the intent control the skip link,
 * the toolbar and which event a back press posts.
 */
package com.zennora.reader.activity.login;

import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lantern.auth.core.BLCallback;
import com.lantern.auth.openapi.OAuthApi;
import com.zennora.reader.activity.BaseActivity;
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
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class LoginByWifiActivity extends BaseActivity implements View.OnClickListener {

    private View skipLoginView;
    private Toolbar toolbar;
    private TextView phoneText;
    private AppCompatCheckBox serviceCheckBox;
    private LoginEntry.LoginParams loginParams;

    private boolean canSkip; // 能否跳过登录
    private boolean canBack;
    private String nickname;
    private String loginMaskCode;
    /**
     * Created lazily so the statistics and every intent to the phone screen always carry a params
     * object.
     */
    private LoginEntry.LoginParams getLoginParams() {
        if (loginParams == null) {
            loginParams = new LoginEntry.LoginParams();
        }
        return loginParams;
    }
    private LoadingDialog loadingDialog = null;

    /**
     * Skipped while finishing; a dialog that was never created is ignored.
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
     * One dialog is reused for every request; an empty message shows the plain spinner.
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
    protected boolean isStatusBarDark() {
        return false;
    }

    @Override
    protected boolean isTitleVisible() {
        return false;
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_login_wifi);

        canSkip = getIntent().getBooleanExtra("wkwfreader.intent.extra.CAN_SKIP", false);
        canBack = getIntent().getBooleanExtra("wkwfreader.intent.extra.CAN_BACK", true);

        // Only a LoginParams object stored under this key is taken; otherwise getLoginParams
        // supplies empty params later.
        if (getIntent().getSerializableExtra("wkwfreader.intent.extra.EXTRA_NIKENAME") instanceof LoginEntry.LoginParams) {
            loginParams = (LoginEntry.LoginParams)getIntent().getSerializableExtra("wkwfreader.intent.extra.EXTRA_NIKENAME");
        }
        skipLoginView = findViewById(R.id.skip_login);
        toolbar = findViewById(R.id.toolbar);
        // Skip shows the link and the toolbar. Without skip, the toolbar is made INVISIBLE only
        // when back is also disallowed.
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

        loginMaskCode = getIntent().getStringExtra("wkwfreader.intent.extra.EXTRA_MASK_CODE");
        // Read from the same key as the params above. A String there gives a nickname, while a
        // LoginParams object leaves nickname null.
        nickname = getIntent().getStringExtra("wkwfreader.intent.extra.EXTRA_NIKENAME");
        setSupportActionBar(toolbar);
        setToolbarTitle("");
        // without a masked number there is nothing to confirm here, so fall back to phone login
        if (StringUtils.isEmpty(loginMaskCode)) {
            // Params and both flags are passed on so the phone screen keeps the same skip and back
            // behaviour. Returning right after finish() skips binding views this layout path no
            // longer needs.
            Intent intent = new Intent(LoginByWifiActivity.this, LoginByPhoneActivity.class);
            intent.putExtra("wkwfreader.intent.extra.EXTRA_NIKENAME", getLoginParams());
            intent.putExtra("wkwfreader.intent.extra.CAN_SKIP", canSkip);
            intent.putExtra("wkwfreader.intent.extra.CAN_BACK", canBack);
            startActivity(intent);
            finish();
            return;
        }
        phoneText =  findViewById(R.id.text_phone);
        serviceCheckBox = findViewById(R.id.service_selected);
        TextView switchPhoneView = findViewById(R.id.text_switch_phone);

        TextView bottomText = findViewById(R.id.wifi_login_bottom_desc);
        bottomText.setText(String.format(getResources().getString(R.string.wifi_login_bottom_desc), getResources().getString(com.qq.e.R.string.app_name)));

        // A nickname, when present, is shown instead of the masked number.
        if (!StringUtils.isEmpty(nickname)) {
            phoneText.setText(nickname);
        } else {
            phoneText.setText(loginMaskCode);
        }

        findViewById(R.id.lay_wifi_login).setOnClickListener(this);
        findViewById(R.id.tv_pricacy_policy).setOnClickListener(this);
        findViewById(R.id.tv_service_agreement).setOnClickListener(this);
        findViewById(R.id.tv_login_desc).setOnClickListener(this);
        switchPhoneView.setOnClickListener(this);

        // Style 0 starts unchecked. Otherwise the box starts checked when the privacy check is
        // disabled, the agreement check mode is 1, or both agreements were already accepted.
        if (ReaderConfig2.getInstance().getLoginStyle() == 0) {
            serviceCheckBox.setChecked(false);
        } else {
            serviceCheckBox.setChecked(!ReaderConfig.isPrivacyCheckEnabled() || WKRApplication.getInstance().getAgreementCheckMode() == 1 ||
                    (ReaderConfig.isPrivacyPolicyAgreed() && ReaderConfig.isUserAgreementAgreed()) ? true : false);
        }

        // Every toggle, including those from tapping tv_login_desc, is reported with its new
        // state.
        serviceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LoginEventReporter.getInstance().reportAgreementChecked(getExtSourceId(), isChecked);
            }
        });
    }

    /**
     * Reacts only to "wifi-login" responses. Any of them clears the spinner, and code 0 closes
     * this screen; priority 2 puts this subscriber ahead of lower-priority ones.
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
     * Called from an event and also directly with null. A posted response is only acted on while
     * this screen waits for it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAuthRespBean(AuthRespBean authRespBean) {
        if (authRespBean != null) {
            if (!waitingAuth) {
                return;
            }
            waitingAuth = false;
        }
        // wifi auth
        OAuthApi.setPermissions(3);
        // In the callback, code 1 with a message longer than 10 characters means the message is
        // the auth code. It is posted as wifi_auth_success and this screen closes. Anything else
        // shows a toast and opens phone login with the params and skip flag but not canBack, so
        // that screen uses its default of true; this screen stays underneath.
        OAuthApi.getLoginCode(5000L, "USERINFO", new BLCallback(){
            @Override
            public void run(int code, String msg, Object result) {
                dismissLoadingDialog();

                if (code == 1 && !StringUtils.isEmpty(msg) && msg.length() > 10) {
                    EventBus.getDefault().post(new WifiEvent("wifi_auth_success", msg));
                    finish();
                } else {
                    ToastUtil.show("验证失败，跳转短信登录");
                    Intent intent = new Intent(LoginByWifiActivity.this, LoginByPhoneActivity.class);
                    intent.putExtra("wkwfreader.intent.extra.EXTRA_NIKENAME", getLoginParams());
                    intent.putExtra("wkwfreader.intent.extra.CAN_SKIP", canSkip);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Closes on any skip event, including those from this screen's own link or back press.
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleLoginSkip(LoginSkipEvent skipEvent) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // When back is allowed, it posts a skip only if skipping is allowed. When back is
        // disallowed, it posts WelcomeFinishEven; the normal back handling follows either way.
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
        if (v.getId() == R.id.text_switch_phone) {
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr13601", "wkr1360102",
                    -1, query(), System.currentTimeMillis(), -1, null);
            // Opens phone login without finishing, so going back from there returns here. canBack
            // is not passed, so the phone screen defaults it to true.
            Intent intent = new Intent(LoginByWifiActivity.this, LoginByPhoneActivity.class);
            intent.putExtra("wkwfreader.intent.extra.EXTRA_NIKENAME", getLoginParams());
            intent.putExtra("wkwfreader.intent.extra.CAN_SKIP", canSkip);
            startActivity(intent);
        } else if (v.getId() == R.id.lay_wifi_login) {
            // Consent must be given before any statistics or network call.
            if (!serviceCheckBox.isChecked()) {
                ToastUtil.show("请勾选并同意《隐私政策》和《服务协议》");
                return;
            }
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr13601", "wkr1360101",
                    -1, query(), System.currentTimeMillis(), -1, null);

            // If privacy was not yet confirmed, the tap records it as confirmed at login; the
            // check below reads isPrivacyConfirmed again to choose the path.
            if (!ReaderConfig.isPrivacyConfirmed()) {
                ReaderConfig.setPrivacyLoginConfirmed(true);
            }

            showLoadingDialog("");

            // Confirmed: request the login code now. Otherwise record the privacy settings and set
            // waitingAuth before starting device auth, so its posted AuthRespBean is accepted and
            // continues into the same request.
            if(ReaderConfig.isPrivacyConfirmed()) {
                handleAuthRespBean(null);
            } else {
                ReaderConfig.setPrivacyAgreed(true);
                ReaderConfig.setAuthFlag(true);
                AccountManager.getInstance().setPrivacyConf();
                waitingAuth = true;
                AccountManager.getInstance().authDeviceAsync();
            }
        } else if (v.getId() == R.id.tv_pricacy_policy) {
            IntentUtil.openUrl(this, "https://reader.example/static/privacy.html");
        } else if (v.getId() == R.id.tv_service_agreement) {
            IntentUtil.openUrl(this, "https://reader.example/static/user_agreement.html");
        } else if (v.getId() == R.id.tv_login_desc) {
            // Tapping the description text toggles consent too, which fires the report listener.
            serviceCheckBox.setChecked(!serviceCheckBox.isChecked());
        } else if (v.getId() == R.id.skip_login) {
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr13601", "wkr1360103",
                    -1, query(), System.currentTimeMillis(), -1, null);
            // This event also reaches handleLoginSkip here, which closes the screen.
            EventBus.getDefault().post(new LoginSkipEvent());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow follows the same back path and its posted events.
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
        return "wkr136";
    }
}
