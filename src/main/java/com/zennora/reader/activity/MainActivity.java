package com.zennora.reader.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.LocalPushDataBean;
import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.User;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookHistoryModel;
import com.zennora.reader.dialog.AppUpdateDialog;
import com.zennora.reader.dialog.PreferenceDialog;
import com.zennora.reader.dialog.PrivacyDialog;
import com.zennora.reader.dialog.PrivacyPolicyDialog;
import com.zennora.reader.dialog.PrivacyUpdateDialog;
import com.zennora.reader.dialog.RedPacketEarnDialog;
import com.zennora.reader.dialog.SexSelectDialog;
import com.zennora.reader.dialog.SexSelectDialog2;
import com.zennora.reader.dialog.SexSelectDialog3;
import com.zennora.reader.dialog.SexSelectListener;
import com.zennora.reader.dialog.UpdateAgreementDialog;
import com.zennora.reader.core.callback.AdCallback;
import com.zennora.reader.downloadguideinstall.GuideInstallInfoBean;
import com.zennora.reader.downloadguideinstall.dialog.GuideInstallDialog;
import com.zennora.reader.downloadguideinstall.dialog.InstallSwitch;
import com.zennora.reader.event.AuthSuccessEvent;
import com.zennora.reader.event.BookShelfTabBadgeEvent;
import com.zennora.reader.event.ListScroolToTopEvent;
import com.zennora.reader.event.SwitchFragmentEvent;
import com.zennora.reader.event.SwitchFragmentStickyEvent;
import com.zennora.reader.event.UserMessageEvent;
import com.zennora.reader.fragment.BookshelfFragment;
import com.zennora.reader.fragment.EarnOnlineDetailFragment;
import com.zennora.reader.localpush.ExitRecommendDialog;
import com.zennora.reader.localpush.LocalPushDialog;
import com.zennora.reader.mvp.model.RespBean.AuthRespBean;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;
import com.zennora.reader.mvp.model.RespBean.NotificationPermissionInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.ReaderPerferenceResp;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.LoginStatus;
import com.zennora.reader.network.service.AccountService;
import com.zennora.reader.notification.NotificationPermissionDialog;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.WKBadgeView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: hosts the main tabs (bookshelf, bookstore, discovery, earn, account) over a bottom
 * tab bar, starts the device auth, and opens the app's links (wkwfreader://app/go/...): a tab's
 * name switches to that tab, any other path goes to the router.
 */
public class MainActivity extends BaseActivity {

    public static final String EXTRA_TAB = "tab";
    public static final String EXTRA_LOCAL_PUSH_PARAMS = "local_push_params";
    public static final String EXTRA_LOCAL_PUSH_EXT = "local_push_ext";

    public static final String TAB_BOOKSHELF = "bookshelf";
    public static final String TAB_BOOKSTORE = "bookstore";
    public static final String TAB_DISCOVERY = "discovery";
    public static final String TAB_EARN = "earnonline";
    public static final String TAB_ACCOUNT = "account";

    private static final String[] TAB_NAMES = {TAB_BOOKSHELF, TAB_BOOKSTORE, TAB_DISCOVERY, TAB_EARN, TAB_ACCOUNT};
    private static final int[] TAB_TITLES = {R.string.main_tab_bookshelf, R.string.main_tab_bookstore,
            R.string.main_tab_discovery, R.string.main_tab_earn, R.string.main_tab_account};
    /** The tabs' fragments by name; a tab shows once its fragment is part of the build. */
    private static final String[] TAB_FRAGMENTS = {
            "com.zennora.reader.fragment.BookshelfFragment",
            "com.zennora.reader.fragment.NewBookStoreFragment",
            "com.zennora.reader.fragment.ExploreFragment",
            "com.zennora.reader.fragment.EarnTabFragment",
            "com.zennora.reader.fragment.AccountFragment"};

    /** Lets the bookshelf leave its edit mode on back. */
    public interface EditCallback {
        void onExitEdit();
    }

    private LinearLayout tabBar;
    private final List<Integer> tabs = new ArrayList<>();
    private final List<TextView> tabViews = new ArrayList<>();
    private int currentTab = -1;
    private EditCallback editCallback;
    private LocalPushDataBean.DataBean localPushParams;
    private String localPushExt;
    private boolean updateOffered;

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_main);
        tabBar = findViewById(R.id.main_tab_bar);
        for (int i = 0; i < TAB_NAMES.length; i++) {
            if (isFragmentBuilt(TAB_FRAGMENTS[i])) {
                addTab(i);
            }
        }
        readLocalPush(getIntent());
        WKRApplication.getInstance().setShowSplashFlag(true);
        if (ReaderConfig.isPrivacyCheckEnabled() && !ReaderConfig.isPrivacyAgreed()) {
            showPrivacyDialog();
        } else {
            start();
        }
    }

    /** Opens the link the app was started with, or the default tab, and authorises the device. */
    private void start() {
        if (!openLink(getIntent())) {
            selectTab(tabs.isEmpty() ? -1 : tabs.contains(1) ? 1 : tabs.get(0));
        }
        AccountManager.getInstance().authDeviceAsync();
        showRedPacket(AccountManager.getInstance().getRedPacketInfo());
        showLocalPush();
        showPrivacyUpdate();
    }

    /**
     * An auth that found the privacy policy updated asks to show it on the next launch
     * (need_show_provancy_next), until the reader agrees after that auth. Declining is asked once
     * more; declining again leaves the app.
     */
    private void showPrivacyUpdate() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!prefs.getBoolean("need_show_provancy_next", false)
                || PrefsHelper.getUpdateAgreementTime() >= prefs.getLong("auth_auto_success_time_ab549", 0)) {
            return;
        }
        final PrivacyUpdateDialog dialog = new PrivacyUpdateDialog(this, new ArrayList<String>());
        dialog.setCallback(new PrivacyUpdateDialog.PrivacyCallback() {
            @Override
            public void onCancel(String cancelButton) {
                dialog.dismiss();
                new UpdateAgreementDialog(MainActivity.this).setMessage(getString(R.string.privacy_second_content_tips))
                        .setOkText(getString(R.string.agree)).setCancelText(getString(R.string.cancel))
                        .setListener(new UpdateAgreementDialog.AgreementListener() {
                            @Override
                            public void onOk() {
                                onPrivacyUpdateAgreed();
                            }

                            @Override
                            public void onCancel() {
                                finish();
                            }
                        }).show();
            }

            @Override
            public void onAgree(String agreeButton) {
                dialog.dismiss();
                onPrivacyUpdateAgreed();
            }
        });
        dialog.show();
    }

    private void onPrivacyUpdateAgreed() {
        PrefsHelper.setUpdateAgreementTime(System.currentTimeMillis());
        AccountManager.getInstance().setPrivacyConf();
    }

    /** An online-earning red packet the device's auth offered opens once, then is cleared. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showRedPacket(AuthRespBean.DataBean.EarnOnlineRedPacketInfo info) {
        if (info == null || isFinishing()) {
            return;
        }
        AccountManager.getInstance().clearRedPacketInfo();
        RedPacketEarnDialog dialog = new RedPacketEarnDialog(this);
        dialog.setRedPacketInfo(info.getEntry_type(), info.getRequest_id(), info.getAmount());
        dialog.setPageId(getPageCode());
        dialog.show();
    }

    /** A local push meant to show in the app (show_in_app 2) that names a book offers it to read. */
    private void showLocalPush() {
        if (localPushParams == null || localPushParams.getShow_in_app() != 2 || localPushParams.getBook_id() <= 0) {
            return;
        }
        LocalPushDataBean push = new LocalPushDataBean();
        push.setData(localPushParams);
        final LocalPushDialog dialog = new LocalPushDialog(this);
        dialog.setData(push, new ReportBaseModel(getExtSourceId(), getPageCode(), -1, null));
        dialog.setListener(new LocalPushDialog.DialogListener() {
            @Override
            public void onReadNow() {
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onCloseClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The app asks for the privacy agreement before it does anything else. Declining is asked once
     * more; declining again leaves the app.
     */
    private void showPrivacyDialog() {
        final PrivacyDialog dialog = new PrivacyDialog(this);
        dialog.setListener(new PrivacyDialog.PrivacyListener() {
            @Override
            public void onCancel(String extra) {
                dialog.dismiss();
                new PrivacyPolicyDialog(MainActivity.this).setListener(new PrivacyPolicyDialog.PrivacyPolicyListener() {
                    @Override
                    public void onAgree(DialogInterface policyDialog) {
                        onPrivacyAgreed();
                    }

                    @Override
                    public void onCancel(DialogInterface policyDialog) {
                        finish();
                    }
                }).show();
            }

            @Override
            public void onAgree(String extra) {
                dialog.dismiss();
                onPrivacyAgreed();
            }
        });
        dialog.show();
    }

    private void onPrivacyAgreed() {
        ReaderConfig.setPrivacyAgreed(true);
        WKRApplication.getInstance().onPrivacyAgreed(this);
        start();
    }

    private static boolean isFragmentBuilt(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private void addTab(final int index) {
        TextView tabView = new TextView(this);
        tabView.setText(TAB_TITLES[index]);
        tabView.setGravity(Gravity.CENTER);
        tabView.setTextSize(13);
        tabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the bookstore's tab while it shows takes its list back to the top.
                if (index == currentTab && TAB_BOOKSTORE.equals(TAB_NAMES[index])) {
                    EventBus.getDefault().post(new ListScroolToTopEvent());
                }
                selectTab(index);
            }
        });
        tabBar.addView(tabView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        tabs.add(index);
        tabViews.add(tabView);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readLocalPush(intent);
        openLink(intent);
    }

    private void readLocalPush(Intent intent) {
        if (intent.hasExtra(EXTRA_LOCAL_PUSH_PARAMS)) {
            localPushParams = (LocalPushDataBean.DataBean) intent.getSerializableExtra(EXTRA_LOCAL_PUSH_PARAMS);
            localPushExt = intent.getStringExtra(EXTRA_LOCAL_PUSH_EXT);
            WKRApplication.getInstance().setNotificationOpen(true);
        }
    }

    /**
     * Opens the link the intent carries, if any: a tab's name switches to it, another path opens
     * its screen through the router. Returns true when a tab was selected.
     */
    private boolean openLink(Intent intent) {
        String tab = intent.getStringExtra(EXTRA_TAB);
        Uri uri = intent.getData();
        if (uri != null && "wkwfreader".equals(uri.getScheme())) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                WKRApplication.getInstance().setPullOpen(true);
            }
            if (isTabLink(uri)) {
                tab = uri.getPathSegments().get(1);
            } else {
                // The auth mode reads where the link leads: a link to a book is a launch from a book.
                ReaderConfig2.setPageTag(uri.toString());
                ReaderConfig2.getInstance().setLaunchFromBook(uri.toString().contains("book"));
                ARouter.getInstance().build(uri).navigation(this);
            }
        }
        int index = indexOfTab(tab);
        if (index >= 0 && tabs.contains(index)) {
            selectTab(index);
            if (uri != null && uri.getQuery() != null) {
                EventBus.getDefault().post(new SwitchFragmentEvent(tab, uri.toString()));
                // The store's channels may not be loaded yet: the sticky request waits for them.
                if (TAB_BOOKSTORE.equals(tab)) {
                    EventBus.getDefault().postSticky(new SwitchFragmentStickyEvent(tab, uri.toString()));
                }
            }
            return true;
        }
        return false;
    }

    /** True for a link to one of the main tabs (wkwfreader://app/go/bookstore ...), which no route serves. */
    public static boolean isTabLink(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return "wkwfreader".equals(uri.getScheme()) && segments.size() == 2 && "go".equals(segments.get(0))
                && indexOfTab(segments.get(1)) >= 0;
    }

    private static int indexOfTab(String name) {
        for (int i = 0; i < TAB_NAMES.length; i++) {
            if (TAB_NAMES[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Shows the tab's fragment, creating it the first time, and hides the others. */
    private void selectTab(int index) {
        if (index < 0 || index == currentTab || isFinishing()) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int tab : tabs) {
            Fragment fragment = manager.findFragmentByTag(TAB_NAMES[tab]);
            if (tab == index) {
                if (fragment == null) {
                    // The earn tab in style 1 is the native online-earning page, else the web page.
                    fragment = Fragment.instantiate(this, TAB_NAMES[tab].equals(TAB_EARN) && ReaderConfigUtil.isEarnOnlineTabStyleOne()
                            ? EarnOnlineDetailFragment.class.getName() : TAB_FRAGMENTS[tab]);
                    transaction.add(R.id.main_container, fragment, TAB_NAMES[tab]);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        transaction.commitNowAllowingStateLoss();
        currentTab = index;
        refreshTabs();
    }

    /** Marks the current tab in the tab bar. */
    public void refreshTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            boolean selected = tabs.get(i) == currentTab;
            tabViews.get(i).setSelected(selected);
            tabViews.get(i).setTextColor(ContextCompat.getColor(this, selected ? R.color.red_main : R.color.gray_99));
        }
    }

    public String getCurrentTab() {
        return currentTab < 0 ? null : TAB_NAMES[currentTab];
    }

    /** Switches to the tab at index; the page and item codes name where the switch came from. */
    public void switchTab(String fromPageCode, String itemCode, int index) {
        selectTab(index);
    }

    /** Hides the tab bar while the bookshelf shows a purchase panel; showTabBar brings it back. */
    public void showBookStoreTab() {
        tabBar.setVisibility(View.GONE);
    }

    /** Switches to the bookstore, and to the channel the link names, if any. */
    public void goBookStore(String url) {
        selectTab(indexOfTab(TAB_BOOKSTORE));
        if (url != null) {
            EventBus.getDefault().post(new SwitchFragmentEvent(TAB_BOOKSTORE, url));
        }
    }

    public void goDiscovery(String url) {
        selectTab(indexOfTab(TAB_DISCOVERY));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSwitchFragmentEvent(SwitchFragmentEvent event) {
        selectTab(indexOfTab(event.getTag()));
    }

    /** The bookshelf asks for a badge on its tab: the count, a dot for none, nothing when hidden. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookShelfTabBadge(BookShelfTabBadgeEvent event) {
        WKBadgeView badge = getTabBadge(indexOfTab(TAB_BOOKSHELF));
        if (badge != null) {
            badge.setBadgeNumber(!event.isShowBadge() ? 0 : event.getCount() > 0 ? event.getCount() : -1);
        }
    }

    /**
     * Unread messages, or a sex choice not yet looked at, put a dot on the account tab; opening
     * them posts false, which clears it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserMessage(UserMessageEvent event) {
        WKBadgeView badge = getTabBadge(indexOfTab(TAB_ACCOUNT));
        if (badge != null) {
            boolean unread = User.getInstance().hasNewMessage() && User.getInstance().getMessageCount() > 0;
            badge.setBadgeNumber(event.isHasMessage() && (unread || LoginStatus.shouldShowSexRedDot()) ? -1 : 0);
        }
    }

    /** The badge over a tab's title, bound the first time; null while the tab is not shown. */
    private WKBadgeView getTabBadge(int index) {
        int position = tabs.indexOf(index);
        if (position < 0) {
            return null;
        }
        TextView tabView = tabViews.get(position);
        if (!(tabView.getTag() instanceof WKBadgeView)) {
            WKBadgeView badge = new WKBadgeView(this);
            badge.bindTarget(tabView);
            badge.setGravity(Gravity.END | Gravity.TOP);
            badge.setOffset(16, 6, true);
            badge.setHideWhenZero(true);
            tabView.setTag(badge);
        }
        return (WKBadgeView) tabView.getTag();
    }

    /**
     * Once the device is authorised, the app's configuration is fetched, and a reader who has
     * never picked a sex is asked once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAuthSuccessEvent(AuthSuccessEvent event) {
        GlobalConfigManager.getInstance().requestConfig(0);
        // The authorised device asks for its strong reminder and for a book to recommend after the
        // last one read.
        AccountManager.getInstance().checkPushStrongRemind();
        BookHistoryModel lastRead = BookShelfDao.getInstance().getLastBookHistory();
        AccountManager.getInstance().checkBookLockRec(lastRead == null ? 0 : lastRead.book_id);
        // The answer may still be being written into User: its account's sex counts as chosen too.
        AuthRespBean pending = UserManager.getAuthCache();
        int pendingSex = pending != null && pending.getData() != null && pending.getData().getUser() != null
                ? pending.getData().getUser().getSex() : 0;
        if (User.getInstance().getSex() == 0 && pendingSex == 0 && PrefsHelper.getSexSelectShowTime() == 0 && !isFinishing()) {
            showSexSelectDialog();
        }
    }

    private void showSexSelectDialog() {
        PrefsHelper.setSexSelectShowTime(System.currentTimeMillis());
        // The auth's new_sex_select_type picks the dialog: 2 and 5 (5 asks to confirm the pick) the
        // second one, 3 the bottom sheet, anything else the first.
        final int type = PrefsHelper.getSexSelectIsShowBookshelf();
        android.app.AlertDialog dialog;
        SexSelectListener listener = new SexSelectListener() {
            // Without a confirm button (the second dialog but type 5) a pick is the answer.
            @Override
            public void onMaleSelected() {
                if (type == 2) {
                    onSexConfirmed(1);
                }
            }

            @Override
            public void onFemaleSelected() {
                if (type == 2) {
                    onSexConfirmed(2);
                }
            }

            @Override
            public void onSexConfirmed(int sex) {
                if (sex != 0) {
                    User.getInstance().setSex(sex);
                    AccountManager.getInstance().setSexWithTag(sex, "MainActivity");
                }
                goBookStore(null);
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onDismiss() {
            }
        };
        if (type == 2 || type == 5) {
            SexSelectDialog2 dialog2 = new SexSelectDialog2(this, type);
            dialog2.setListener(listener);
            dialog = dialog2;
        } else if (type == 3) {
            SexSelectDialog3 dialog3 = new SexSelectDialog3(this);
            dialog3.setListener(listener);
            dialog = dialog3;
        } else {
            SexSelectDialog dialog1 = new SexSelectDialog(this);
            dialog1.setListener(listener);
            dialog = dialog1;
        }
        dialog.show();
    }

    /** A configuration asking for a newer version than this one offers the update once. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConfig(ConfigRespBean event) {
        if (updateOffered || isFinishing() || ReaderConfig.getVersionCode() >= ReaderConfigUtil.getMinVersion()) {
            return;
        }
        updateOffered = true;
        final AppUpdateDialog dialog = new AppUpdateDialog(this);
        dialog.setListener(new AppUpdateDialog.UpdateDialogListener() {
            @Override
            public void onCancelClick() {
                dialog.dismiss();
            }

            @Override
            public void onConfirmClick() {
                dialog.dismiss();
                IntentUtil.openUrl(MainActivity.this, "market://details?id=" + getPackageName());
            }

            @Override
            public void onCloseClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public boolean isBottomBarVisible() {
        return tabBar.getVisibility() == View.VISIBLE;
    }

    public int getBottomBarHeight() {
        return tabBar.getHeight();
    }

    public void showTabBar() {
        tabBar.setVisibility(View.VISIBLE);
    }

    /** The bookshelf's reading time opens the reading time rewards. */
    public void handleReadDurationClick() {
        ARouter.getInstance().build("/go/readtimereward").navigation(this);
    }

    public void setStatusBar(int colorRes, boolean darkIcons) {
        setStatusBarColor(colorRes, darkIcons);
    }

    public void setEditCallback(EditCallback callback) {
        editCallback = callback;
    }

    /** The main screen is the app's root: a tab's toolbar has no back arrow. */
    @Override
    protected boolean isBackEnabled() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (editCallback != null) {
            EditCallback callback = editCallback;
            editCallback = null;
            callback.onExitEdit();
            return;
        }
        Fragment shelf = getSupportFragmentManager().findFragmentByTag(TAB_BOOKSHELF);
        if (TAB_BOOKSHELF.equals(getCurrentTab()) && shelf instanceof BookshelfFragment && ((BookshelfFragment) shelf).handleBack()) {
            return;
        }
        quit();
    }

    /**
     * Leaving the app first offers, when switched on and due, to install a downloaded app still
     * waiting; then the apps a local push recommends; else it leaves.
     */
    private void quit() {
        final GuideInstallDialog guideInstall = new GuideInstallDialog(this);
        if (!InstallSwitch.isXtInstallEnabled() || !guideInstall.isTimeToShow()) {
            showExitRecommend();
            return;
        }
        guideInstall.checkPendingInstall(new AdCallback() {
            @Override
            public void run(final int code, String msg, final Object obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 1) {
                            guideInstall.showDialog((GuideInstallInfoBean) obj);
                        } else {
                            showExitRecommend();
                        }
                    }
                });
            }
        });
    }

    private void showExitRecommend() {
        if (isFinishing() || localPushParams == null || localPushParams.getApps() == null || localPushParams.getApps().isEmpty()) {
            super.onBackPressed();
            return;
        }
        PrefsHelper.updateExitRecommendAppDialogTime(System.currentTimeMillis());
        final ExitRecommendDialog dialog = new ExitRecommendDialog(this).setData(localPushParams);
        dialog.setListener(new ExitRecommendDialog.ExitRecommendListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onAppSelected(String pkgName, String downloadUrl, String deeplinkUrl, String title, String h5Url) {
                dialog.dismiss();
                if (StringUtils.isEmpty(deeplinkUrl) || !IntentUtil.openUrl(MainActivity.this, deeplinkUrl)) {
                    IntentUtil.openUrl(MainActivity.this, StringUtils.isEmpty(h5Url) ? downloadUrl : h5Url);
                }
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /** With notifications off, and the server asking, the app asks for them with the server's texts. */
    @Override
    protected void onResume() {
        super.onResume();
        if (ReaderConfigUtil.isNotificationConfigEnabled() && !NetworkUtils.isNotificationEnabled(this)) {
            BookRepository.getInstance().uploadNotificationPermission();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNotificationPermissionInfo(NotificationPermissionInfoRespBean response) {
        if (!isFinishing() && isForeground) {
            NotificationPermissionDialog.showDialog(this, response.getData(), null);
        }
    }

    public LocalPushDataBean.DataBean getLocalPushParams() {
        return localPushParams;
    }

    public String getLocalPushExt() {
        return localPushExt;
    }

    /** Asks the reading preferences of the scene, then shows them to pick from. */
    public void showAnswerQuestionDialog(final String pageCode, final String positionCode, final int scene) {
        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final ReaderPerferenceResp response = AccountService.getInstance().getReaderPerference(scene);
                if (response.getCode() != 0 || response.getData() == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        PreferenceDialog dialog = new PreferenceDialog(MainActivity.this);
                        dialog.setData(response.getData(), scene, new ReportBaseModel(getExtSourceId(), pageCode, -1, positionCode));
                        dialog.show();
                    }
                });
            }
        });
    }
}
