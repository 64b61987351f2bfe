package com.zennora.reader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.stat.StatReporter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.json.JSONObject;

/**
 * Base of the app's fragments. It registers the fragment on the event bus from its start until
 * its view goes, and runs the view hooks once the view exists. It tracks whether the user sees the fragment (a
 * pager's page or a shown tab), tells the visibility hooks, loads lazily on the first show and
 * reports the page while it is seen.
 */
public class BaseFragment extends Fragment {

    protected boolean mIsViewCreated;
    protected boolean viewInitialized;
    protected boolean mIsFragmentVisible;
    protected boolean visibleToUser;

    private boolean lazyLoaded;
    private boolean pageReported;
    private long pageStartTime;

    /**
     * Registered before the view is made, whose requests may be answered before it exists.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIsViewCreated = true;
        viewInitialized = true;
        initView(view);
        onInitView(view);
        onViewCreated(view);
        onViewReady(view);
        // A view made again after the last one went registers again.
        registerEventBus();
        if (getUserVisibleHint() && !isHidden()) {
            dispatchVisible(true);
        }
    }

    private void registerEventBus() {
        if (isRegisterEventBus() && !EventBus.getDefault().isRegistered(this)) {
            try {
                EventBus.getDefault().register(this);
            } catch (EventBusException e) {
                // A fragment without subscriber methods listens to nothing.
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mIsViewCreated) {
            dispatchVisible(isVisibleToUser && !isHidden());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mIsViewCreated) {
            dispatchVisible(!hidden && getUserVisibleHint());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsFragmentVisible) {
            markCurrentPage();
            reportPageStart();
        }
    }

    /** A page of its own (not a part of another fragment) is the page on screen while it is seen. */
    private void markCurrentPage() {
        String pageCode = getPageCode();
        if (getParentFragment() == null && pageCode != null && !pageCode.isEmpty()) {
            WKRApplication.getInstance().setCurrentPageCode(pageCode);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        reportPageEnd();
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
        mIsViewCreated = false;
        mIsFragmentVisible = false;
        visibleToUser = false;
    }

    private void dispatchVisible(boolean visible) {
        if (visible == mIsFragmentVisible) {
            return;
        }
        mIsFragmentVisible = visible;
        visibleToUser = visible;
        if (visible && isLazy() && !lazyLoaded) {
            lazyLoaded = true;
            onLazyLoad();
            onLazyInit();
        }
        onVisibleChanged(visible);
        onVisibilityChanged(visible);
        onUserVisibilityChanged(visible);
        onUserVisible(visible);
        onFragmentVisible(visible);
        onFragmentVisibleChange(visible);
        setUserVisible(visible);
        if (visible) {
            onFragmentVisible();
            if (isResumed()) {
                markCurrentPage();
                reportPageStart();
            }
        } else {
            onViewHidden();
            reportPageEnd();
        }
    }

    private boolean isLazy() {
        return isLazyLoad() || isLazyLoadEnabled() || needLazyLoad() || shouldLoadLazily();
    }

    // ---- view hooks, run in this order once the view exists ----

    protected void initView(View view) {
    }

    protected void onInitView(View view) {
    }

    protected void onViewCreated(View view) {
    }

    protected void onViewReady(View contentView) {
    }

    // ---- visibility hooks ----

    protected boolean isLazyLoad() {
        return false;
    }

    protected boolean isLazyLoadEnabled() {
        return false;
    }

    protected boolean needLazyLoad() {
        return false;
    }

    protected boolean shouldLoadLazily() {
        return false;
    }

    /** Runs once, the first time a lazily loading fragment is seen. */
    public void onLazyLoad() {
    }

    public void onLazyInit() {
    }

    protected void onVisibleChanged(boolean visible) {
    }

    protected void onVisibilityChanged(boolean visible) {
    }

    protected void onUserVisibilityChanged(boolean visible) {
    }

    protected void onUserVisible(boolean visible) {
    }

    protected void onFragmentVisible(boolean visible) {
    }

    protected void onFragmentVisibleChange(boolean visible) {
    }

    protected void setUserVisible(boolean visible) {
    }

    public void onFragmentVisible() {
    }

    public void onViewHidden() {
    }

    public boolean isVisibleToUser() {
        return mIsFragmentVisible;
    }

    public boolean isFragmentActive() {
        return isAdded() && !isDetached() && mIsFragmentVisible;
    }

    public boolean isActive() {
        return isFragmentActive();
    }

    public boolean isRefreshable() {
        return false;
    }

    public void refreshAll() {
    }

    public void reloadCurrentPage() {
    }

    public void reloadData() {
    }

    public boolean isPreloadEnabled() {
        return false;
    }

    public boolean isSwipeEnabled() {
        return false;
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    protected boolean isStatusBarEnabled() {
        return true;
    }

    protected boolean isImmersive() {
        return false;
    }

    // ---- event bus ----

    protected boolean isRegisterEventBus() {
        return true;
    }

    // ---- page statistics ----

    /** Whether the fragment is reported as a page while seen; true when any of the hooks says so. */
    private boolean isPageReported() {
        return isStatEnabled() || isPageStatEnabled() || isReportable() || isStatPage() || needReport()
                || needStatPage() || needStatistics() || needsStat() || needsStatistics() || hasStatistics()
                || shouldReportStat() || shouldTrackPage() || shouldReportPage() || isVisibleStatEnabled();
    }

    private void reportPageStart() {
        String pageCode = getPageCode();
        if (pageReported || !isPageReported() || pageCode == null || pageCode.isEmpty()) {
            return;
        }
        pageReported = true;
        pageStartTime = System.currentTimeMillis();
        StatReporter.getInstance().recordPageCodePath(pageCode);
        StatReporter.getInstance().reportBrowseOpenWithExt(getExtSourceId(), pageCode, getBookId(), query(),
                pageStartTime, getStatExtra());
    }

    private void reportPageEnd() {
        if (!pageReported) {
            return;
        }
        pageReported = false;
        long endTime = System.currentTimeMillis();
        StatReporter.getInstance().reportBrowseCloseWithExt(getExtSourceId(), getPageCode(), getBookId(), query(),
                pageStartTime, endTime, endTime - pageStartTime, getStatExtra());
    }

    protected boolean isStatEnabled() {
        return false;
    }

    protected boolean isPageStatEnabled() {
        return false;
    }

    protected boolean isReportable() {
        return false;
    }

    protected boolean isStatPage() {
        return false;
    }

    protected boolean needReport() {
        return false;
    }

    protected boolean needStatPage() {
        return false;
    }

    protected boolean needStatistics() {
        return false;
    }

    protected boolean needsStat() {
        return false;
    }

    protected boolean needsStatistics() {
        return false;
    }

    protected boolean hasStatistics() {
        return false;
    }

    protected boolean shouldReportStat() {
        return false;
    }

    protected boolean shouldTrackPage() {
        return false;
    }

    protected boolean shouldReportPage() {
        return false;
    }

    public boolean isVisibleStatEnabled() {
        return false;
    }

    /** The page code the fragment is reported under; fragments override it or one of its aliases. */
    protected String getPageCode() {
        String[] names = {getPageId(), getPagecode(), getPageName(), getStatPage(), getStatPageId(),
                getStatPageName(), getStatPageCode(), getStatCode(), getStatId(), getStatKey()};
        for (String name : names) {
            if (name != null) {
                return name;
            }
        }
        return null;
    }

    protected String getPageId() {
        return null;
    }

    protected String getPagecode() {
        return null;
    }

    protected String getPageName() {
        return null;
    }

    protected String getStatPage() {
        return null;
    }

    protected String getStatPageId() {
        return null;
    }

    protected String getStatPageName() {
        return null;
    }

    protected String getStatPageCode() {
        return null;
    }

    protected String getStatCode() {
        return null;
    }

    protected String getStatId() {
        return null;
    }

    protected String getStatKey() {
        return null;
    }

    protected String getStatModuleCode() {
        return null;
    }

    protected String getStatPrefix() {
        return getPageCode();
    }

    protected String getFragmentTitle() {
        return null;
    }

    protected String getPageTitle() {
        return getFragmentTitle();
    }

    protected String getTitle() {
        return getFragmentTitle();
    }

    protected String getFragmentTag() {
        return getClass().getSimpleName();
    }

    protected String getFragmentName() {
        return getFragmentTag();
    }

    protected String getTagName() {
        return getFragmentTag();
    }

    protected String getPageTag() {
        return getFragmentTag();
    }

    protected String getLogTag() {
        return getFragmentTag();
    }

    protected String getRefererName() {
        return getFragmentTag();
    }

    protected String getRequestTag() {
        return getFragmentTag() + "_" + System.identityHashCode(this);
    }

    /** Where the user came from: the host screen's source, else the fragment's argument. */
    protected String getExtSourceId() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).getExtSourceId();
        }
        Bundle arguments = getArguments();
        return arguments == null ? null : arguments.getString("extSourceId");
    }

    protected String getExtsourceid() {
        return getExtSourceId();
    }

    protected String getPageSource() {
        return getExtSourceId();
    }

    protected String getFromItemCode() {
        return StatReporter.getInstance().getFromItemCode();
    }

    protected String getExtraStatInfo() {
        return null;
    }

    /** The query of the link that opened the host screen, if one did. */
    protected String query() {
        Activity activity = getActivity();
        if (activity == null || activity.getIntent() == null || activity.getIntent().getData() == null) {
            return null;
        }
        return activity.getIntent().getData().getQuery();
    }

    protected JSONObject getStatExtra() {
        JSONObject params = buildStatParams();
        if (params == null) {
            params = buildPageParams();
        }
        return params != null ? params : getReportExtra();
    }

    protected JSONObject buildStatParams() {
        return null;
    }

    protected JSONObject buildPageParams() {
        return null;
    }

    protected JSONObject getReportExtra() {
        return null;
    }

    protected int getBookId() {
        return -1;
    }

    protected Activity getHostActivity() {
        return getActivity();
    }
}
