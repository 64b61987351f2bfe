package com.zennora.reader.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.event.LoginEvent;
import com.zennora.reader.event.WifiEvent;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.stat.StatReporter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the app's screens. onCreate styles the window, registers the screen on the event bus
 * and runs the content hook the screen overrides; while resumed the screen is reported as a page
 * under its page code. It also carries the status bar, toolbar title, permission, night mask and
 * touch-listener helpers the screens share.
 */
public class BaseActivity extends AppCompatActivity {

    /** Storage, asked for to read local books and history and to pick an avatar. */
    public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /** What a button of the no-network view does. */
    protected enum buttonAction {
        SET_NETWORK, TRY_REFRESH
    }

    public interface TouchEventListener {
        void onTouchEvent(MotionEvent event);
    }

    public interface OnDispatchTouchListener {
        void onDispatchTouchEvent(MotionEvent event);
    }

    public interface PermissionListener {
        void onPermissionGranted(int requestCode, String permission);

        void onPermissionDenied(int requestCode, String permission);
    }

    protected Context context;
    protected Context mContext;
    protected String tag = getClass().getSimpleName();
    protected String requestTag = getClass().getSimpleName() + "_" + System.identityHashCode(this);
    protected boolean isForeground;

    private final List<TouchEventListener> touchListeners = new CopyOnWriteArrayList<>();
    private final List<OnDispatchTouchListener> dispatchTouchListeners = new CopyOnWriteArrayList<>();
    private long pageStartTime;
    private boolean pageReported;
    private View nightMask;
    private View eyeProtectMask;
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isInitialStickyBroadcast()) {
                return;
            }
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                onNetworkConnected();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mContext = this;
        initStatusBar();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Registered before the content hooks, whose requests may be answered before they return.
        if (isEventBusEnabled() && isRegisterEventBus()) {
            registerEventBus();
        }
        // Each screen overrides one of these content hooks; the others do nothing.
        initActivity();
        initContent();
        initPage();
        onInitContent();
        setupContentView();
        setUpContent();
        setupContent();
        onSetupContent();
        initContentView();
        initViews();
        onContentReady();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        String pageCode = getPageCode();
        WKRApplication.getInstance().setCurrentPageCode(pageCode);
        if (shouldReportPage() && isStatPageEnabled() && pageCode != null && !pageCode.isEmpty()) {
            pageStartTime = System.currentTimeMillis();
            pageReported = true;
            StatReporter.getInstance().recordPageCodePath(pageCode);
            StatReporter.getInstance().reportBrowseOpenWithExt(getExtSourceId(), pageCode, getBookId(), query(),
                    pageStartTime, getStatParams());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        if (pageReported) {
            pageReported = false;
            long endTime = System.currentTimeMillis();
            StatReporter.getInstance().reportBrowseCloseWithExt(getExtSourceId(), getPageCode(), getBookId(), query(),
                    pageStartTime, endTime, endTime - pageStartTime, getStatParams());
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (OnDispatchTouchListener listener : dispatchTouchListeners) {
            listener.onDispatchTouchEvent(ev);
        }
        for (TouchEventListener listener : touchListeners) {
            listener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isBackEnabled() && isNavigationEnabled());
            actionBar.setDisplayShowTitleEnabled(isTitleVisible() && isTitleBarVisible() && shouldShowTitleBar());
        }
    }

    // ---- content hooks, run in this order by onCreate ----

    protected void initActivity() {
    }

    protected void initContent() {
    }

    protected void initPage() {
    }

    protected void onInitContent() {
    }

    protected void setupContentView() {
    }

    protected void setUpContent() {
    }

    protected void setupContent() {
    }

    protected void onSetupContent() {
    }

    protected void initContentView() {
    }

    protected void initViews() {
    }

    /** Runs after the content hooks; applies the night mask of the reading settings. */
    protected void onContentReady() {
        applyNightMode(ReaderConfig2.getInstance().isNightMode());
    }

    /** Called when the network comes back; reloads the screen's data. */
    protected void onNetworkConnected() {
        reloadData();
    }

    protected void reloadData() {
    }

    // ---- event bus ----

    protected boolean isEventBusEnabled() {
        return true;
    }

    protected boolean isRegisterEventBus() {
        return true;
    }

    protected void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(LoginEvent event) {
    }

    /**
     * A phone or Wi-Fi sign-in hands its auth code over as wifi_auth_success; the screen in front
     * logs the account in with it (answered as "wifi-login", with LoginEvent around it).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiEvent(WifiEvent event) {
        if ("wifi_auth_success".equals(event.getTag()) && isForeground) {
            AccountManager.getInstance().authLogin("wifi-login", WKRApplication.getInstance(), event.getData(), false, false, 0);
        }
    }

    // ---- window and status bar ----

    protected boolean isFullScreen() {
        return false;
    }

    protected boolean isStatusBarHidden() {
        return false;
    }

    protected boolean shouldShowStatusBar() {
        return true;
    }

    protected boolean isImmersiveEnabled() {
        return false;
    }

    protected boolean isImmersiveStatusBar() {
        return false;
    }

    protected boolean isTransparentStatus() {
        return false;
    }

    protected boolean isStatusBarTransparent() {
        return false;
    }

    protected boolean isStatusBarFullscreen() {
        return false;
    }

    /** Dark status bar icons, for a light status bar. */
    protected boolean isStatusBarLight() {
        return false;
    }

    /** Light status bar icons, the default. */
    protected boolean isStatusBarDark() {
        return !isStatusBarLight();
    }

    protected boolean isStatusBarTintEnabled() {
        return true;
    }

    protected boolean isUseStatusBarColor() {
        return true;
    }

    /** The status bar colour resource; 0 keeps the theme's. */
    protected int getStatusBarColor() {
        return 0;
    }

    protected int getStatusBarColorRes() {
        return 0;
    }

    protected int getBarColor() {
        return 0;
    }

    protected int getToolbarColor() {
        return 0;
    }

    protected int getTitleBarColor() {
        return 0;
    }

    protected int getTitleBarColorRes() {
        return 0;
    }

    protected int getBackgroundColorRes() {
        return 0;
    }

    /** Styles the window from the screen's hooks: full screen, see-through or coloured status bar. */
    protected void initStatusBar() {
        Window window = getWindow();
        if (isFullScreen() || isStatusBarHidden() || !shouldShowStatusBar()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            return;
        }
        int uiFlags = 0;
        if (isImmersive() || isImmersiveEnabled() || isImmersiveStatusBar() || isTransparentStatus()
                || isStatusBarTransparent() || isStatusBarFullscreen()) {
            uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        if (isStatusBarLight() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(uiFlags);
        int color = firstColor(getStatusBarColor(), getStatusBarColorRes(), getBarColor(), getToolbarColor(),
                getTitleBarColor(), getTitleBarColorRes(), getBackgroundColorRes());
        if (color != 0 && isStatusBarTintEnabled() && isUseStatusBarColor()) {
            setStatusBarColor(color);
        }
    }

    private static int firstColor(int... colors) {
        for (int color : colors) {
            if (color != 0) {
                return color;
            }
        }
        return 0;
    }

    /** Sets the status bar to a colour resource. */
    protected void setStatusBarColor(int colorRes) {
        applyStatusBarColor(colorRes);
    }

    protected void applyStatusBarColor(int colorRes) {
        setTitleBarColor(colorRes);
    }

    protected void setTitleBarColor(int colorRes) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, colorRes));
    }

    /** Sets the status bar colour and whether its icons are dark. */
    public void setStatusBarColor(int colorRes, boolean darkIcons) {
        setStatusBarColor(colorRes);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    // ---- toolbar ----

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isToolbarVisible() {
        return true;
    }

    protected boolean hasActionBar() {
        return true;
    }

    protected boolean isActionBarEnabled() {
        return true;
    }

    protected boolean isTitleVisible() {
        return true;
    }

    protected boolean isTitleBarVisible() {
        return true;
    }

    protected boolean shouldShowTitleBar() {
        return true;
    }

    protected boolean isBackEnabled() {
        return true;
    }

    protected boolean isNavigationEnabled() {
        return true;
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    protected boolean isSwipeEnabled() {
        return false;
    }

    protected boolean supportsSwipeBack() {
        return false;
    }

    protected boolean isAutoFinishEnabled() {
        return false;
    }

    protected boolean isLoginPage() {
        return false;
    }

    protected void setToolbarTitle(CharSequence title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else {
            setTitle(title);
        }
    }

    protected void setToolbarTitle(String title) {
        setToolbarTitle((CharSequence) title);
    }

    protected void setToolbarTitle(int titleRes) {
        setToolbarTitle(getString(titleRes));
    }

    // ---- no-network view buttons ----

    protected View.OnClickListener getButtonClickListener(final buttonAction action) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action == buttonAction.SET_NETWORK) {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                } else {
                    reloadData();
                }
            }
        };
    }

    // ---- page statistics ----

    /** The page code the screen is reported under; the screens override it or one of its aliases. */
    protected String getPageCode() {
        String[] names = {pageCode(), getPageId(), getStatPage(), getStatPageCode(), getStatPageId()};
        for (String name : names) {
            if (name != null) {
                return name;
            }
        }
        return null;
    }

    protected String pageCode() {
        return null;
    }

    protected String getPageId() {
        return null;
    }

    protected String getStatPage() {
        return null;
    }

    protected String getStatPageCode() {
        return null;
    }

    protected String getStatPageId() {
        return null;
    }

    protected String getPageTitle() {
        return null;
    }

    protected boolean shouldReportPage() {
        return true;
    }

    protected boolean isStatPageEnabled() {
        return true;
    }

    /** Extra fields of the page report. */
    protected JSONObject getStatParams() {
        JSONObject ext = getExtendParams();
        return ext != null ? ext : getExtraParams();
    }

    protected JSONObject getExtendParams() {
        return null;
    }

    protected JSONObject getExtraParams() {
        return null;
    }

    /** Where the user came from, as the link or the screen that opened this one passed it. */
    public String getExtSourceId() {
        Intent intent = getIntent();
        return intent == null ? null : intent.getStringExtra("extSourceId");
    }

    /** The query of the link that opened the screen, if one did. */
    protected String query() {
        Intent intent = getIntent();
        Uri data = intent == null ? null : intent.getData();
        return data == null ? null : data.getQuery();
    }

    protected String getReportKey() {
        return requestTag;
    }

    protected int getBookId() {
        return -1;
    }

    protected int getFromBookId() {
        return getBookId();
    }

    protected int currentBookId() {
        return getBookId();
    }

    // ---- permissions ----

    protected boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the permissions not yet granted; the callbacks below answer. */
    protected void requestRuntimePermissions(String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            int[] results = new int[permissions.length];
            onRequestPermissionsResult(requestCode, permissions, results);
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean allGranted = true;
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(requestCode, permissions[i]);
            } else {
                allGranted = false;
                onPermissionDenied(requestCode, permissions[i]);
            }
        }
        if (allGranted) {
            onAllPermissionsGranted();
        }
        onPermissionCheckFinished();
    }

    public void onPermissionGranted(int requestCode, String permission) {
    }

    public void onPermissionDenied(int requestCode, String permission) {
    }

    void onAllPermissionsGranted() {
    }

    void onPermissionCheckFinished() {
    }

    /** Opens the app's page of the system settings, where permissions are granted. */
    protected void openPermissionSettings(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, requestCode);
    }

    // ---- masks over the window ----

    protected boolean isNightMaskEnabled() {
        return true;
    }

    /** Dims the screen in night mode. */
    protected void applyNightMode(boolean night) {
        if (!isNightMaskEnabled()) {
            return;
        }
        nightMask = showMask(nightMask, night, 0x99000000);
    }

    protected void showEyeProtectMask() {
        eyeProtectMask = showMask(eyeProtectMask, true, 0x33FFA000);
    }

    protected void hideEyeProtectMask() {
        eyeProtectMask = showMask(eyeProtectMask, false, 0);
    }

    private View showMask(View mask, boolean show, int color) {
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        if (!show) {
            if (mask != null) {
                decor.removeView(mask);
            }
            return null;
        }
        if (mask == null) {
            mask = new View(this);
            mask.setBackgroundColor(color);
            decor.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return mask;
    }

    // ---- touch listeners of the fragments ----

    public void addTouchListener(TouchEventListener listener) {
        if (!touchListeners.contains(listener)) {
            touchListeners.add(listener);
        }
    }

    public void removeTouchListener(TouchEventListener listener) {
        touchListeners.remove(listener);
    }

    public void addDispatchTouchListener(OnDispatchTouchListener listener) {
        if (!dispatchTouchListeners.contains(listener)) {
            dispatchTouchListeners.add(listener);
        }
    }

    public void removeActivityListener(OnDispatchTouchListener listener) {
        dispatchTouchListeners.remove(listener);
    }
}
