package com.zennora.reader.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import com.zennora.reader.dialog.AppUpdateDialog;
import com.zennora.reader.dialog.PreferenceDialog;
import com.zennora.reader.dialog.PrivacyDialog;
import com.zennora.reader.dialog.PrivacyPolicyDialog;
import com.zennora.reader.dialog.SexSelectDialog;
import com.zennora.reader.dialog.SexSelectListener;
import com.zennora.reader.event.AuthSuccessEvent;
import com.zennora.reader.event.SwitchFragmentEvent;
import com.zennora.reader.fragment.BookshelfFragment;
import com.zennora.reader.mvp.model.RespBean.AuthRespBean;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;
import com.zennora.reader.mvp.model.RespBean.ReaderPerferenceResp;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.network.service.AccountService;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.UserManager;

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
        WKRApplication.getInstance().onPrivacyAgreed();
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
                    fragment = Fragment.instantiate(this, TAB_FRAGMENTS[tab]);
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

    /**
     * Once the device is authorised, the app's configuration is fetched, and a reader who has
     * never picked a sex is asked once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAuthSuccessEvent(AuthSuccessEvent event) {
        GlobalConfigManager.getInstance().requestConfig(0);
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
        SexSelectDialog dialog = new SexSelectDialog(this);
        dialog.setListener(new SexSelectListener() {
            @Override
            public void onMaleSelected() {
            }

            @Override
            public void onFemaleSelected() {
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
        });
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
        super.onBackPressed();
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
