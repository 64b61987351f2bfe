/*
 * Feedback screen: it shows the site and service details loaded by requestAbout, the user's
 * nickname, and an id built from the version code and user id. It also offers a text box whose
 * content goes to AccountManager.submitFeedback, and a login prompt while the user is not logged
 * in. Replies arrive over EventBus: the about data fills the views, account-info and login events
 * toggle the prompt and the loading dialog, and a BaseRespBean tagged "FeedBack" re-enables the
 * submit button. A lifecycle callback registered in initPage toasts when the app goes to the
 * background and is unregistered in onDestroy.
 */
package com.zennora.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.LoginEntry;
import com.zennora.reader.config.StoragePaths;
import com.zennora.reader.config.User;
import com.zennora.reader.crypto.Rsa;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.event.LoginEvent;
import com.zennora.reader.mvp.model.RespBean.AboutRespBean;
import com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ActivityLifecycleManager;
import com.zennora.reader.util.CacheManager;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.DeviceIdUtils;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.util.WeChatAuthHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextView websiteView;
    private TextView nicknameView;
    private TextView identifierView;
    private EditText contentView;
    private TextView serviceView;
    private TextView serviceInfoView;

    private EditText qqInput;
    private Button submitButton;
    private String serviceUrl;
    private String businessId;
    /**
     * Set in initPage to the same view as contentView; submission reads from this field.
     */
    private EditText contentInput;
    /**
     * Value of the "from" intent extra, sent with the page's stat parameters.
     */
    private String fromPage;
    private TextView loginView;
    private View feedbackLayout;
    private TextView loginTipsView;

    private LoadingDialog loadingDialog = null;
    private ActivityLifecycleManager.ActivityLifecycleCallback pageListener = null;

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected String getPageCode() {
        return "wkr18";
    }

    @Override
    public boolean isImmersive() {
        return true;
    }

    /**
     * An empty union value counts as missing; only then does the login link act.
     */
    private boolean isUnionIdMissing() {
        return TextUtils.isEmpty(UserManager.getUserAccount().union);
    }

    /**
     * When visible, it shows the login link and tips on a gray background and reports a show stat
     * on every call. Because it also runs on each account-info event, the stat can fire many
     * times. When hidden, it restores the white background.
     */
    private void updateLoginTips(boolean visible) {
        if (visible) {
            loginView.setVisibility(View.VISIBLE);
            loginTipsView.setVisibility(View.VISIBLE);
            feedbackLayout.setBackgroundColor(getResources().getColor(R.color.gray_f4));
            StatReporter.getInstance().reportShow(getExtSourceId(),
                    getPageCode(), "wkr1801", "wkr180101", -1, null,
                    System.currentTimeMillis(), -1, null);
        } else {
            loginView.setVisibility(View.GONE);
            loginTipsView.setVisibility(View.GONE);
            feedbackLayout.setBackgroundColor(getResources().getColor(R.color.white_main));
        }
    }

    /**
     * Sets the report context first so later login stats are tied to this link, then clears the
     * cache. In network mode 0 with no connection it toasts, reports status 1 and stops; otherwise
     * it starts the login with this page code.
     */
    private void startWifiLogin() {
        StatReporter.getInstance().setReportContext(getExtSourceId(), getPageCode(),
                "wkr1801", "wkr180101");
        CacheManager.getInstance().clear();
        if (UserManager.getNetworkMode() == 0 && !NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.show(context, getString(R.string.load_failed_retry));
            StatReporter.getInstance().reportStatus(1);
            return;
        }
        LoginEntry loginEntry = new LoginEntry.Builder().pageCode(getPageCode()).build();
        loginEntry.wifiLogin(this);
    }

    /**
     * Both dialog helpers are skipped while finishing; the dialog is created lazily and reused,
     * and empty tips show a plain spinner.
     */
    private void dismissLoading() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void showLoading(String tips) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (TextUtils.isEmpty(tips)) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoadingWithMessage(tips);
        }
    }

    private void initView() {
        this.feedbackLayout = findViewById(R.id.feedback);
        this.toolbar = findViewById(R.id.toolbar);
        websiteView = findViewById(R.id.txt_website);
        nicknameView = findViewById(R.id.txt_nickname);
        identifierView = findViewById(R.id.txt_identifier);
        this.serviceView = findViewById(R.id.txt_service);
        this.serviceInfoView = findViewById(R.id.txt_service_info);
        this.contentView = findViewById(com.wbl.ad.yzz.R.id.content);
        this.qqInput = findViewById(R.id.links_qq);
        this.submitButton = findViewById(R.id.submit);
        this.loginView = findViewById(R.id.txt_login);
        this.loginTipsView = findViewById(R.id.txt_login_tips);
    }

    /**
     * put can throw JSONException, in which case the parent's parameters are used.
     */
    @Override
    protected JSONObject getStatParams() {
        try {
            JSONObject object = new JSONObject();
            object.put("from", fromPage);
            return object;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return super.getStatParams();
    }

    @Override
    protected void initPage() {
        // The layout must be set before initView, or findViewById would return null.
        setContentView(R.layout.activity_feedback);
        this.initView();
        if (null != this.getIntent()) {
            this.fromPage = this.getIntent().getStringExtra("from");
        }
        this.setSupportActionBar(this.toolbar);
        this.setToolbarTitle(R.string.feedback);
        this.contentInput = this.contentView;
        this.contentView.setSingleLine(false);
        this.contentView.setHorizontallyScrolling(false);
        AccountManager.getInstance().requestAbout();
        User.UserAccount userAccount = UserManager.getUserAccount();
        String id = String.format("1.0.0.%s", UserManager.getVersionCode());
        if (null != userAccount) {
            nicknameView.setText(userAccount.nickname);
            id = String.format("%s.%s", id, userAccount.id);
        }
        identifierView.setText(id);

        SpannableString spanText = new SpannableString(getString(R.string.click_login));
        // Underlines the whole link text.
        spanText.setSpan(new UnderlineSpan(), 0, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        loginView.setText(spanText);

        updateLoginTips(!DeviceUtils.isLoggedIn());

        this.serviceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    WeChatAuthHelper.getInstance().openCustomerService(businessId, serviceUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The callback is created once per instance and removed again in onDestroy.
        if (pageListener == null) {
            pageListener = new ActivityLifecycleManager.ActivityLifecycleCallback() {
                @Override
                public void onBackground(Activity activity) {
                    ToastUtil.show(String.format(getString(R.string.back_home_care_tips),
                            getString(com.qq.e.R.string.app_name)));
                }

                @Override
                public void onForeground(Activity activity) {

                }
            };
        }
        ActivityLifecycleManager.getInstance(getApplication()).register(pageListener);
    }

    public void clickHandler(View v) {
        // Dispatches on the clicked view's id; unknown ids do nothing.
        switch (v.getId()) {
            case R.id.report_web_content:
                // Any failure to start the viewer, such as no app handling the intent, is
                // swallowed.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = android.net.Uri.parse("http://www.shdf.gov.cn/shdf/channels/740.html");
                    intent.setData(content_url);
                    startActivity(intent);
                } catch (Exception ex) {

                }
                break;
            case R.id.submit:
                final String content = this.contentInput.getText().toString().trim();
                // The text is trimmed, so whitespace-only input counts as empty.
                if (content.isEmpty()) {
                    ToastUtil.show(this.context, "请填写意见内容");
                } else {
                    if (UserManager.getNetworkMode() == 0 && !NetworkUtils.isNetworkAvailable(this)) {
                        ToastUtil.show(this.context, getString(R.string.network_exception_tips));
                        return;
                    }
                    // checkContent is an extra validation step; submit stays disabled until
                    // handleFeedBackAdd answers.
                    if (!content.isEmpty() && StringUtils.checkContent(this.context, content)) {
                        this.submitButton.setEnabled(false);
                        String identifier = this.getIdentifier(false);
                        // 输入特定内容时进入测试页
                        if ("0c63e99a24".equalsIgnoreCase(content)) {
                            this.startActivity(new Intent(this.context, TestActivity.class));
                        } else {
                            AccountManager.getInstance().submitFeedback(content, identifier, qqInput.getText().toString().trim());
                        }
                    }
                }
                break;
            case R.id.txt_login:
                // A click does nothing unless the union id is missing; otherwise it reports a
                // click stat and then starts login.
                if (isUnionIdMissing()) {
                    StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(),
                            "wkr1801", "wkr180101", -1,
                            null, System.currentTimeMillis(), -1, null);
                    startWifiLogin();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取用户的唯一标识符
     *
     * @param encryption 是否加密
     * @return String
     */
    public String getIdentifier(boolean encryption) {
        // Parts are the device id, the local id and, when present, the user id, joined with dots.
        // Null parts become "" so the positions stay fixed. When encryption is on, each part is
        // encrypted separately. For example, device "a", local null and user "9" give "a..9"
        // without encryption.
        List<String> arr = new ArrayList<>();
        arr.add(DeviceIdUtils.getDeviceIdV1(this.context));
        arr.add(DeviceIdUtils.getLocalId(this.getApplicationContext(), StoragePaths.getFilesWorkDir()));

        User.UserAccount userAccount = UserManager.getUserAccount();
        String userId = null;
        if (null != userAccount) {
            userId = userAccount.id;
        }
        if (null != userId) {
            arr.add(userId);
        }
        for (int i = 0; i < arr.size(); i++) {
            if (arr.get(i) == null) {
                arr.set(i, "");
            }
            if (encryption) {
                arr.set(i, Rsa.encryptNV2(arr.get(i)));
            }
        }
        return TextUtils.join(".", arr);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAbout(AboutRespBean event) {
        // Saves the service url and business id for the service click and shows the phone text.
        if (event.getCode() == 0 && event.hasData() && event.getData() != null) {
            AboutRespBean.DataBean data = event.getData();
            this.websiteView.setText(data.getWebsite());
            data.getService_tel();
            this.serviceUrl = data.getService_url();
            this.businessId = data.getBusiness_id();
            this.serviceInfoView.setText(data.getService_tel());
        }
    }

    /**
     * Priority 2 makes EventBus deliver before lower-priority subscribers on the same thread mode;
     * any account update re-checks the login state.
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleAccountInfo(AccountInfoRespBean event) {
        updateLoginTips(!DeviceUtils.isLoggedIn());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFeedBackAdd(BaseRespBean event) {
        // Every BaseRespBean reaches this handler, and only the "FeedBack" tag is acted on;
        // success clears the text, and both outcomes re-enable submit.
        if ("FeedBack".equals(event.getTag())) {
            if (event.getCode() == 0) {
                this.contentInput.setText("");
                this.submitButton.setEnabled(true);
                ToastUtil.show(this.getBaseContext(), "您的反馈已收到，谢谢！");
            } else {
                this.submitButton.setEnabled(true);
                ToastUtil.show(this.getBaseContext(), "保存失败，请稍后重试");
            }
        }
    }

    @Override
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(LoginEvent event) {
        // Status 0 shows loading and 1 dismisses it; other statuses are ignored.
        if (event.getStatus() == 0) {
            showLoading(null);
        } else if (event.getStatus() == 1) {
            dismissLoading();
        }
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the callback registered in initPage, so it stops toasting after this screen is
        // gone.
        ActivityLifecycleManager.getInstance(WKRApplication.getInstance()).unregister(pageListener);
    }
}
