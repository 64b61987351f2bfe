/*
 * Builds the account settings screen: a column of setting rows that open other screens, a
 * login/logout button, a cache-size row with a clear action, and an agreement list the server
 * sends. initContentView binds the views, attaches click handling to this activity, sets row
 * visibility from stored preferences and remote config, and then calls initData. initData starts
 * the cache-size calculation on the application thread pool and asks AccountManager for the
 * compliance list. Replies arrive as EventBus events handled on the main thread, and the
 * background size task posts its result back through the main handler. Dialogs are created on
 * first use and then reused.
 */
package com.zennora.reader.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.data.open.WKDataExt;
import com.zennora.reader.activity.logout.ApplyLogoutActivity;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.LoginEntry;
import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.StoragePaths;
import com.zennora.reader.config.User;
import com.zennora.reader.config.WalletManager;
import com.zennora.reader.dao.BookDetailDao;
import com.zennora.reader.dialog.AskDialog;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.PrivacyPermissionDialog;
import com.zennora.reader.event.ConfIncSuccessEvent;
import com.zennora.reader.event.LoginEvent;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.ComplianceListRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.network.service.ServiceGenerator;
import com.zennora.reader.localdata.LocalDataManager;
import com.zennora.reader.stat.ClickStatManager;
import com.zennora.reader.stat.StatCode;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.CacheManager;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.FileUtil2;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.view.CommonItemView;

import java.io.File;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 账号设置
 */
public class AccountSettingActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar mToolbar;
    private CommonItemView civAboutUs;
    private CommonItemView mCivAutoBuy;// 自动购买
    private CommonItemView mCivBufferDestroy;//清除缓存
    private CommonItemView mCivSexChange; // 性别切换
    private CommonItemView mCivReadSetting; // 阅读设置
    private TextView mLogoutText;
    private CommonItemView mDownloadItem;
    private CommonItemView civCancelAccount;
    private CommonItemView mCivRecommendSetting; // 管理推荐
    private CommonItemView civPersonalAdSetting;
    private CommonItemView mFastPayItem;
    private CommonItemView civNotificationSetting; // 通知设置
    private CommonItemView civAppReminder;// 应用通知栏提醒设置
    private CommonItemView civApplyLogout;// 账号注销
    private LinearLayout mAgreementLayout; // 协议列表
    /**
     * Created once and rebound on every loadCacheSize call, so the same Runnable instance is
     * submitted again each time the size is refreshed.
     */
    private ClearCacheTask mClearCacheTask;
    /**
     * Holds the configured builder, so the title, message and confirm handler are built only once
     * and each later click just calls show again.
     */
    private AlertDialog.Builder mClearCacheDialog = null;
    /**
     * Created on first logout click; its callback is attached only at creation, so later shows
     * reuse the same ok and cancel behaviour.
     */
    private AskDialog mLogoutDialog = null;
    /**
     * Shared by the logout flow and the login flow, so either handleAccountInfo or
     * handleLoginEvent may dismiss a spinner that the other flow showed.
     */
    private LoadingDialog mLoadingDialog = null;
    /**
     * Last text shown in the cache row, written only by showCacheSize after the background task
     * posts its result.
     */
    private String mCacheSize = null;

    /**
     * 后台下发的协议列表
     */
    private void addAgreementItem(String title, String url) {
        // Rows are added only when the container exists and the title is non-empty. The click
        // opens a page chosen by exact match of the title against six fixed strings, so a title
        // that matches none of them gives a row that does nothing when tapped.
        if (mAgreementLayout == null) {
            return;
        }
        if (TextUtils.isEmpty(title)) {
            return;
        }
        // Each agreement row is built in code at full width with a bottom divider, and its icon is
        // hidden so the row shows only the title text.
        CommonItemView civItem = new CommonItemView(this);
        civItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        civItem.setBackgroundColor(getResources().getColor(R.color.white_main));
        civItem.setBottomLineShow(true);
        civItem.setMainText(title);
        if (civItem.getIvIcon() != null)
            civItem.getIvIcon().setVisibility(View.GONE);
        civItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("服务协议".equals(title)) {
                    IntentUtil.openUrl(AccountSettingActivity.this, "https://legal.example/static/read/i/user_agreement.html");
                } else if ("隐私权政策简要版".equals(title)) {
                    IntentUtil.openUrl(AccountSettingActivity.this, "https://legal.example/static/read/i/policy_brief.html");
                } else if ("个人信息收集清单".equals(title)) {
                    IntentUtil.openUrl(AccountSettingActivity.this, "https://legal.example/static/read/i/info_list.html");
                } else if ("应用权限说明".equals(title)) {
                    IntentUtil.openUrl(AccountSettingActivity.this, "https://legal.example/static/read/i/jurisdiction_list.html");
                } else if ("第三方共享个人信息清单".equals(title)) {
                    IntentUtil.openUrl(AccountSettingActivity.this, "https://legal.example/static/read/i/sdk.html");
                } else if ("算法公示说明".equals(title))  {
                    IntentUtil.openUrl(AccountSettingActivity.this, "https://legal.example/static/read/i/publicity.html");
                }

            }
        });
        // Rows are appended in call order, so the list on screen follows the order of the server's
        // data as handleComplianceList walks it.
        mAgreementLayout.addView(civItem);

    }

    /**
     * 清除缓存弹窗
     */
    private void showClearCacheDialog() {
        // The confirm handler deletes local book data and directories first, then clears the
        // in-memory caches, then refreshes the account, and finally recomputes the size so the row
        // reflects the now-empty directories.
        if (mClearCacheDialog == null) {
            mClearCacheDialog = new AlertDialog.Builder(this).setTitle("是否清除缓存")
                    .setMessage("\n清除缓存不会影响您已经购买的书籍").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //清除图书明细的本地数据
                            BookDetailDao.clearAll();
                            //删除图书目录
                            FileUtil2.deleteDir(StoragePaths.getBookDir(), false);
                            // The second deletion removes only the book subfolder of the download
                            // directory; both deleteDir calls pass false as their second argument.
                            FileUtil2.deleteDir(StoragePaths.getDownloadDir() + File.separator + "book", false);
                            // The config and local-data managers drop their in-memory copies after
                            // the files are gone, so they do not keep serving the deleted content.
                            GlobalConfigManager.getInstance().clearCache();
                            LocalDataManager.getInstance().clearCache();
                            //清空cache目录
                            ServiceGenerator.clearCache();
                            //刷新账户信息
                            AccountManager.getInstance().refreshAccountInfo(null);
                            ToastUtil.show(mContext, "清除完成");
                            // The size is recomputed asynchronously, so the toast appears first
                            // and the cache row updates once the background sum is posted back.
                            loadCacheSize();//重新加载缓存大小
                        }
                    }).setNegativeButton("取消", null);
        }
        // Shows a new dialog from the stored builder on every call.
        mClearCacheDialog.show();
    }

    /**
     * 是否未登录
     */
    private boolean isNotLoggedIn() {
        // Login state here is judged only by the union field of the stored account: null or empty
        // means logged out. handleAccountInfo uses DeviceUtils.isLoggedIn instead.
        return TextUtils.isEmpty(UserManager.getUserAccount().union);
    }

    /**
     * 加载缓存大小
     */
    private void loadCacheSize() {
        // Each call submits the task again, so several size calculations can be queued when the
        // calls come close together, for example from initData, onResume and a cache clear. Each
        // one posts its own result.
        if (mClearCacheTask == null) {
            mClearCacheTask = new ClearCacheTask(this);
        }
        // Points the weak reference at the current instance, so the result goes to this activity
        // and not to an instance that was created earlier.
        mClearCacheTask.bindActivity(this);
        WKRApplication.getInstance().getThreadPool().execute(mClearCacheTask);
    }

    /**
     * Sex value 1 shows 男生书籍 and 2 shows 女生书籍; any other value, such as 0, clears the subtitle.
     */
    private void updateSexText() {
        if (User.getInstance().getSex() == 1) {
            mCivSexChange.getTvSubText().setText("男生书籍");
        } else if (User.getInstance().getSex() == 2) {
            mCivSexChange.getTvSubText().setText("女生书籍");
        } else {
            mCivSexChange.getTvSubText().setText("");
        }
    }

    /**
     * When true, the button shows the red login prompt; when false, the gray logout text. Every
     * call also reports a show stat for the state it displays, so each account-info event reports
     * the button again.
     */
    private void updateLogoutButton(boolean isNotLoggedIn) {
        if (isNotLoggedIn) {
            mLogoutText.setText(getString(R.string.click_login));
            mLogoutText.setTextColor(getResources().getColor( R.color.red_main));
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr6501", "wkr650106", -1, null, System.currentTimeMillis(), -1, null);
        } else {
            mLogoutText.setText(getString(R.string.logout));
            mLogoutText.setTextColor(getResources().getColor( R.color.gray_33));
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr6501", "wkr650107", -1, null, System.currentTimeMillis(), -1, null);
        }
    }

    /**
     * Pressing OK starts the logout with a spinner. The outcome arrives later in handleAccountInfo
     * under the "logout" tag, which closes the spinner and shows the result toast.
     */
    private void showLogoutDialog() {
        if (mLogoutDialog == null) {
            mLogoutDialog = new AskDialog(this);
            mLogoutDialog.setMessage(getString(R.string.logout_tip));
            mLogoutDialog.setOkText(getString(R.string.confirm));
            mLogoutDialog.setCancelText(getString(R.string.cancel));
            mLogoutDialog.setCallback(new AskDialog.Callback() {
                @Override
                public void onOk() {
                    // Login type 1 logs out without checking the network. Any other type requires
                    // an available network; without one, only a toast is shown and no logout
                    // request is made.
                    if(UserManager.getLoginType() == 1){
                        showLoadingDialog(null);
                        // The "logout" tag is what handleAccountInfo matches to recognise this
                        // request's reply and close the spinner.
                        AccountManager.getInstance().logout("logout");
                        WalletManager.getInstance().openWallet();
                    }else {
                        if (NetworkUtils.isNetworkAvailable(AccountSettingActivity.this)) {
                            showLoadingDialog(null);
                            AccountManager.getInstance().logout("logout");
                            WalletManager.getInstance().openWallet();
                        } else {
                            ToastUtil.show(WKRApplication.getInstance().getApplicationContext(), R.string.network_exception_tips);
                        }
                    }

                }

                @Override
                public void onCancel() {
                }
            });
        }
        // Guards against showing the same dialog instance twice when the button is tapped again
        // while it is open.
        if (!mLogoutDialog.isShowing()) {
            mLogoutDialog.show();
        }
    }

    // 快速充值入口的显示与隐藏
    private void updateFastPayVisibility() {
        // The row is visible only when fast pay is enabled and not closed. The show stat is
        // reported only on a change from hidden to visible: a first call while the row is GONE
        // reports, and a repeat call while it is VISIBLE does not.
        if(ReaderConfigUtil.isFastPayEnabled() == true && ReaderConfigUtil.isFastPayClosed() == false) {
            if (mFastPayItem.getVisibility() != View.VISIBLE) {
                StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr6501", "wkr6501011", -1, query(), System.currentTimeMillis(), -1, null);
            }
            mFastPayItem.setVisibility(View.VISIBLE);
        } else {
            mFastPayItem.setVisibility(View.GONE);
        }
    }

    private void showCacheSize(String cacheSize) {
        // Reached from a Runnable posted to the main handler, which can run after the activity has
        // begun finishing.
        if (isFinishing() || isDestroyed()) {
            return;//防止activity已经finish或者destroy但是调用showCacheSize引发crash问题
        }
        this.mCacheSize = cacheSize;
        mCivBufferDestroy.getTvSubText().setText(mCacheSize);
    }

    /**
     * The report context is set before anything else, so the status report on the offline path,
     * and whatever the login flow reports, go to the login button's stat code.
     */
    private void doWifiLogin() {
        StatReporter.getInstance().setReportContext(getExtSourceId(), getPageCode(), "wkr6501", "wkr650106");
        // The cache manager is cleared before the network check, so even an attempt that fails
        // offline has already cleared it.
        CacheManager.getInstance().clear();
        // Only login type 0 needs a network here; it fails early with a toast and reports status
        // 1. Other types go straight on to wifiLogin.
        if (UserManager.getLoginType() == 0 && !NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.show(mContext, getString(R.string.load_failed_retry));
            StatReporter.getInstance().reportStatus(1);
            return;
        }
        // The login progress comes back as LoginEvent values, which handleLoginEvent turns into
        // showing or hiding the spinner.
        new LoginEntry.Builder().pageCode(getPageCode()).build().wifiLogin(this);
    }

    private void dismissLoadingDialog() {
        // Skips dialog work on a finishing activity, whose window may already be going away.
        if (isFinishing()) {
            return;
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    private void showLoadingDialog(String msg) {
        if (isFinishing()) {
            return;
        }
        // Created lazily, so the first show in either the login flow or the logout flow builds it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        // A null or empty message shows the plain spinner; any other text is shown beside it.
        if (TextUtils.isEmpty(msg)) {
            mLoadingDialog.showLoading();
        } else {
            mLoadingDialog.showLoadingWithMessage(msg);
        }
    }

    private void initData() {
        // Starts the asynchronous size calculation first, then sets the sex label and the login
        // button from the stored state, and last requests the compliance list, which is answered
        // by a ComplianceListRespBean event.
        loadCacheSize();
        updateSexText();
        updateLogoutButton(isNotLoggedIn());
        AccountManager.getInstance().loadComplianceList();

    }

    private void initView() {
        mToolbar = findViewById(R.id.toolbar);
        civAboutUs = findViewById(R.id.civ_about_us);
        mCivAutoBuy = findViewById(R.id.civ_auto_buy);
        mCivRecommendSetting = findViewById(R.id.civ_recommend_setting);
        civPersonalAdSetting = findViewById(R.id.personal_ad_setting);
        mCivBufferDestroy = findViewById(R.id.civ_buffer_destroy);
        mCivSexChange = findViewById(R.id.civ_sex_select);
        civCancelAccount = findViewById(R.id.civ_cancel_account);
        mCivReadSetting = findViewById(R.id.civ_read_setting);
        mLogoutText = findViewById(R.id.tv_account_setting_logout);
        mDownloadItem = findViewById(R.id.civ_download);
        mFastPayItem = findViewById(R.id.civ_fast_pay);
        civNotificationSetting = findViewById(R.id.civ_notification_setting);
        civAppReminder = findViewById(R.id.civ_app_reminder);
        // The apply-logout row uses the civ_cancel_account_1 id, separate from civ_cancel_account,
        // and onClick handles the two as different cases.
        civApplyLogout = findViewById(R.id.civ_cancel_account_1);
        mAgreementLayout = findViewById(R.id.agreement_layout);
    }

    @Override
    protected void initContentView() {
        // The layout must be set and initView must run before setSupportActionBar, because
        // mToolbar and every row field are filled in initView.
        setContentView(R.layout.activity_account_setting);
        initView();
        setSupportActionBar(mToolbar);
        setToolbarTitle(getString(R.string.read_setting_set));
        civAboutUs.setOnClickListener(this);
        mCivAutoBuy.setOnClickListener(this);
        mCivBufferDestroy.setOnClickListener(this);
        mCivSexChange.setOnClickListener(this);
        mCivReadSetting.setOnClickListener(this);
        // The apply-logout row is not given a listener here; it gets one only when that feature is
        // enabled, further down.
        mLogoutText.setOnClickListener(this);
        mDownloadItem.setOnClickListener(this);
        civCancelAccount.setOnClickListener(this);
        mCivRecommendSetting.setOnClickListener(this);
        civPersonalAdSetting.setOnClickListener(this);
        mFastPayItem.setOnClickListener(this);
        civNotificationSetting.setOnClickListener(this);
        civAppReminder.setOnClickListener(this);

        // The download row is hidden every time the screen is built, whatever its layout default
        // is.
        mDownloadItem.setVisibility(View.GONE);
        mCivReadSetting.setBottomLineShow(false);

        // Cancel mode 1 shows the row with its stored title and reports a show; any other mode
        // hides it. onClick reads the mode again when the row is tapped.
        if (PrefsHelper.getAccountCancelMode() == 1) {
            civCancelAccount.setVisibility(View.VISIBLE);
            civCancelAccount.getMainText().setText(PrefsHelper.getAccountCancelTitle());
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr6504", "wkr650401", -1, null, System.currentTimeMillis(), -1, null);
        } else {
            civCancelAccount.setVisibility(View.GONE);
        }

        // When apply-logout is disabled, the row is hidden and has no listener, so its click case
        // is reached only when enabled.
        if (ReaderConfigUtil.isApplyLogoutEnabled()) {
            civApplyLogout.setVisibility(View.VISIBLE);
            civApplyLogout.setOnClickListener(this);
            StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(), "wkr6505", "wkr650501", -1, query(), System.currentTimeMillis(), -1, null);
        } else {
            civApplyLogout.setVisibility(View.GONE);
        }

        // A switch value of 1 shows the reminder row with its localized title; any other value
        // hides it.
        if (PrefsHelper.getAppReminderSwitch() == 1) {
            // 显示应用提醒
            civAppReminder.setVisibility(View.VISIBLE);
            civAppReminder.getMainText().setText(getString(R.string.app_reminder));
        } else {
            civAppReminder.setVisibility(View.GONE);
        }

        updateFastPayVisibility();

        // Runs last, after every view is bound and every listener is attached, since the methods
        // it calls write to those views.
        initData();
    }


    /**
     * Priority 2 makes EventBus hand this event to this method before lower-priority subscribers
     * on the same thread mode. The button is refreshed for every account-info event, whatever its
     * tag.
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleAccountInfo(AccountInfoRespBean event) {
        updateLogoutButton(!DeviceUtils.isLoggedIn());
        /**
         * 登出标记
         */
        if ("logout".equals(event.getTag())) {
            dismissLoadingDialog();
            // Code 0 means the logout succeeded and the sign-off is recorded; -3 shows the network
            // error toast; any other code shows the retry toast.
            if (event.getCode() == 0) {
                ToastUtil.show(WKRApplication.getInstance(), R.string.logout_success);
                WKDataExt.onProfileSignOff();
            } else if (event.getCode() == -3) {
                ToastUtil.show(WKRApplication.getInstance(), R.string.network_exception_tips);
            } else {
                ToastUtil.show(WKRApplication.getInstance(), R.string.logout_failure_retry);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleComplianceList(ComplianceListRespBean event) {
        if (mAgreementLayout == null) {
            return;
        }
        // A null event, null data or an empty list clears any earlier rows and hides the whole
        // agreement section.
        if (event == null || event.getData() == null || event.getData().size() <= 0) {
            // 无数据，隐藏业务
            mAgreementLayout.removeAllViews();
            mAgreementLayout.setVisibility(View.GONE);
            return;
        }
        // 有数据
        mAgreementLayout.removeAllViews();
        mAgreementLayout.setVisibility(View.VISIBLE);
        for (ComplianceListRespBean.DataBean bean : event.getData()) {
            // Null or untitled entries are skipped. If every entry is skipped, the layout stays
            // visible but has no rows.
            if (bean == null || TextUtils.isEmpty(bean.getTitle())) {
                continue;
            }
            addAgreementItem(bean.getTitle(), bean.getUrl());
        }
    }

    /**
     * 配置变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConfigIncChanged(ConfIncSuccessEvent event) {
        // An incremental config update can change the two fast-pay flags, so the row's visibility
        // is checked again.
        updateFastPayVisibility();
    }

    @Override
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(LoginEvent loginEvent) {
        // Status 0 shows the spinner and 1 hides it; any other status leaves it as it is.
        if (loginEvent.getStatus() == 0) {
            showLoadingDialog(null);
        } else if (loginEvent.getStatus() == 1) {
            dismissLoadingDialog();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.civ_about_us:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.civ_auto_buy://自动购买
                ClickStatManager.getInstance().recordClick(StatCode.AUTO_BUY.code, -1);
                startActivity(new Intent(this, AutoBuyActivity.class));
                break;
            case R.id.civ_buffer_destroy:
                showClearCacheDialog();
                break;
            case R.id.civ_sex_select://性别转换
                // Reports the click with the sex value held before any change.
                StatParams params = new StatParams();
                params.put("sex", User.getInstance().getSex());
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(),
                        "wkr6501", "wkr650109", -1, query(), System.currentTimeMillis(), -1, params);

                int sex = User.getInstance().getSex();
                AskDialog dialog = new AskDialog(this);
                dialog.setOkText("女生");
                dialog.setCancelText("男生");
                dialog.setMessage("是否切换性别");
                // onOk stores 2, matching the OK label 女生, and onExtra stores 1, which
                // updateSexText shows as 男生书籍. onCancel changes nothing.
                dialog.setCallback(new AskDialog.Callback2() {
                    @Override
                    public void onOk() {
                        // The new value is written to the local User, sent through AccountManager,
                        // and marked with the sex-changed flag before the label is refreshed, so
                        // updateSexText reads the new value.
                        User.getInstance().setSex(2);
                        AccountManager.getInstance().setSex(2);
                        ReaderConfig2.getInstance().setSexChanged(true);
                        updateSexText();
                        StatParams params = new StatParams();
                        params.put("sex", User.getInstance().getSex());
                        StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                                "wkr6503", "wkr650302",
                                -1, query(), System.currentTimeMillis(), -1, params);
                    }

                    @Override
                    public void onExtra() {
                        User.getInstance().setSex(1);
                        AccountManager.getInstance().setSex(1);
                        ReaderConfig2.getInstance().setSexChanged(true);
                        updateSexText();
                        StatParams params = new StatParams();
                        params.put("sex", User.getInstance().getSex());
                        StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                                "wkr6503", "wkr650303",
                                -1, query(), System.currentTimeMillis(), -1, params);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show();
                // The dialog's show stat is reported after show returns, with no extra parameters.
                StatReporter.getInstance().reportShow(getExtSourceId(), getPageCode(),
                        "wkr6503", "wkr650301",
                        -1, query(), System.currentTimeMillis(), -1, null);

                break;
            case R.id.civ_read_setting:
                startActivity(new Intent(this, ReadSettingActivity.class));
                break;
            case R.id.tv_account_setting_logout:
                // The same view acts as login or logout depending on the login state at the moment
                // of the click, and reports the stat code that matches the action taken.
                if (isNotLoggedIn()) {
                    doWifiLogin();
                    StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(),
                            "wkr6501", "wkr650106", -1, null, System.currentTimeMillis(), -1, null);
                } else {
                    showLogoutDialog();
                    StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(),
                            "wkr6501", "wkr650107", -1, null, System.currentTimeMillis(), -1, null);
                }
                break;
            case R.id.civ_download:
                //start downloadManager activity
                startActivity(new Intent(this, DownloadManagerActivity.class));
                break;
            case R.id.civ_cancel_account:
                // 注销账户
                if (PrefsHelper.getAccountCancelMode() == 1) {
                    startActivity(new Intent(this, PermissionCenterActivity.class));
                    StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr6504", "wkr650401", -1, null, System.currentTimeMillis(), -1, null);
                } else {
                    // 打开h5
                    String cancelUrl = PrefsHelper.getUnRegisterAccountUrl();
                    if (StringUtils.isEmpty(cancelUrl)) {
                        return;
                    }
                    IntentUtil.openUrl(this, cancelUrl);
                }
                break;
            case R.id.civ_cancel_account_1:
                // Fast repeated taps are ignored, so the logout-application screen is not started
                // twice.
                if (!ClickUtils.isFastClick()) {
                    startActivity(new Intent(this, ApplyLogoutActivity.class));
                    StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr6505", "wkr650501", -1, query(), System.currentTimeMillis(), -1, null);
                }
                break;
            case R.id.civ_recommend_setting:
                // The consent gate applies only when both privacy checks are enabled. Then the
                // screen opens directly only if privacy and permissions were both agreed;
                // otherwise dialog type 2 is shown and the screen opens only on agree, while
                // dismissing does nothing.
                if (ReaderConfig.isPrivacyCheckEnabled() && ReaderConfig.isPrivacyDialogEnabled()) {
                    if (ReaderConfig.isPrivacyAgreed() && ReaderConfig.isPermissionAgreed()) {
                        // 已授权，直接进入
                        RecommendSettingActivity.startActivity(this);
                    } else {
                        PrivacyPermissionDialog.showDialog(this, 2, null,
                                new PrivacyPermissionDialog.PrivacyPermissionListener() {
                                    @Override
                                    public void onAgree() {
                                        RecommendSettingActivity.startActivity(AccountSettingActivity.this);
                                    }

                                    @Override
                                    public void onDismiss() {

                                    }
                                });
                    }
                } else {
                    RecommendSettingActivity.startActivity(this);
                }
                break;
            case R.id.personal_ad_setting: // 个性化设置
                // Uses the same consent gate as the recommendation row, but opens the
                // personalised-ad settings screen.
                if (ReaderConfig.isPrivacyCheckEnabled() && ReaderConfig.isPrivacyDialogEnabled()) {
                    if (ReaderConfig.isPrivacyAgreed() && ReaderConfig.isPermissionAgreed()) {
                        // 已授权，直接进入
                        PersonalAdSettingActivity.startActivity(this);
                    } else {
                        PrivacyPermissionDialog.showDialog(this, 2, null,
                                new PrivacyPermissionDialog.PrivacyPermissionListener() {
                                    @Override
                                    public void onAgree() {
                                        PersonalAdSettingActivity.startActivity(AccountSettingActivity.this);
                                    }

                                    @Override
                                    public void onDismiss() {

                                    }
                                });
                    }
                } else {
                    PersonalAdSettingActivity.startActivity(this);
                }
                break;
            case R.id.civ_notification_setting:
                NotificationSettingActivity.startActivity(this);
                break;
            case R.id.civ_fast_pay:
                startActivity(new Intent(this, FastPayListActivity.class));
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageCode(), "wkr6501", "wkr6501011", -1, query(), System.currentTimeMillis(), -1, null);
                break;
            case R.id.civ_app_reminder:
                startActivity(new Intent(this, AppReminderActivity.class));
                break;
            default:
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the cache size and the auto-buy row reflect
        // changes made in other screens.
        loadCacheSize();
        if (mCivAutoBuy != null) {
            // The auto-buy row is shown only while auto-buy is enabled for the user, and is hidden
            // otherwise.
            mCivAutoBuy.setVisibility(UserManager.isAutoBuyEnabled() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected String getPageCode() {
        // This page code goes into every stat report on this screen and into the login entry built
        // in doWifiLogin.
        return "wkr65";
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected boolean isImmersiveEnabled() {
        return true;
    }

    /**
     * 加载缓存大小的任务
     */
    private static class ClearCacheTask implements Runnable {

        /**
         * A weak reference, so the queued task never keeps a closed activity alive; it is replaced
         * by each bindActivity call.
         */
        private WeakReference<AccountSettingActivity> activityRef;

        public void bindActivity(AccountSettingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            // The network cache and five directory sizes are summed and formatted on the pool
            // thread, away from the main thread.
            final String cacheSize = FileUtil2.formatSize(ServiceGenerator.getCacheSize() + FileUtil2.getSize(new File(StoragePaths.getBookDir()))
                    + FileUtil2.getSize(new File(StoragePaths.getCacheDbDir() + File.separator + "book"))
                    + FileUtil2.getSize(new File(StoragePaths.getLiDir()))
                    + FileUtil2.getSize(new File(StoragePaths.getLiPreAdDir()))
                    + FileUtil2.getSize(new File(StoragePaths.getLiAdDir())));
            // The result is posted to the main handler because showCacheSize writes to a view,
            // which must happen on the UI thread.
            WKRApplication.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // 展示缓存
                    AccountSettingActivity accountSettingActivity = activityRef.get();
                    // The activity may already have been collected by the time the post runs; in
                    // that case the result is dropped.
                    if (accountSettingActivity != null) {
                        // Anything thrown while showing the size is swallowed, so a late update
                        // cannot crash the app.
                        try {
                            accountSettingActivity.showCacheSize(cacheSize);
                        } catch (Throwable e) {
                            //ignore
                        }
                    }
                }
            });
        }

        /**
         * The constructor binds the activity at once, so the reference is set before the task is
         * first submitted.
         */
        private ClearCacheTask(AccountSettingActivity activity) {
            bindActivity(activity);
        }
    }
}
