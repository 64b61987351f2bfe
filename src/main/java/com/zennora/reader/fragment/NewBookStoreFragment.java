/*
 * Shows the book store screen: a header with channel tabs over a ViewPager with one page per
 * channel, plus a search or sign-in entry depending on config. onViewCreated inflates one of three
 * header stubs, wires the clicks, and then either shows the cached tab list at once or starts a
 * request while the StateView shows loading. Tab lists arrive through EventBus in
 * handleNewBookStoreTabListRespResult, which accepts only events tagged with logTag, stores
 * channelTabs and abId, and builds the pager in setupChannelTabs. Public methods pass refresh,
 * scroll and back-press queries on to the current channel page, found through the pager adapter.
 * Switch events choose a tab by the URL's "channelkey" parameter; a sticky one that arrives before
 * the tabs is kept and replayed once they are built.
 */
package com.zennora.reader.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.SignInActivity;
import com.zennora.reader.ad.bases.utils.CollectionUtils;
import com.zennora.reader.adapter.OnChannelTabClickListener;
import com.zennora.reader.adapter.ChannelPagerAdapter;
import com.zennora.reader.adapter.ChannelTabAdapter;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.event.SwitchFragmentEvent;
import com.zennora.reader.event.SwitchFragmentStickyEvent;
import com.zennora.reader.event.UserMessageEvent;
import com.zennora.reader.event.VipStatusChangedEvent;
import com.zennora.reader.mvp.presenter.LocalPushManager;
import com.zennora.reader.mvp.presenter.BookStoreDataManager;
import com.zennora.reader.mvp.presenter.ShowStatManager;
import com.zennora.reader.mvp.model.RespBean.BookStoreTabListRespBean;
import com.zennora.reader.mvp.model.RespBean.PopOpRespBean;
import com.zennora.reader.mvp.model.RespBean.SearchBoxRespBean;
import com.zennora.reader.mvp.model.RespBean.SignInChkdayRespBean;
import com.zennora.reader.op.OpDataUpdatedEvent;
import com.zennora.reader.op.OpDataHelper;
import com.zennora.reader.op.OpDataManager;
import com.zennora.reader.op.OpDataListener;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.AuthStatReporter;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.indicator.WKReaderIndicator;
import com.zennora.reader.view.indicator.IndicatorBinder;
import com.zennora.reader.view.indicator.commonnavigator.CommonNavigator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Description: 新的书城列表主页面
 */
public class NewBookStoreFragment extends BaseFragment
        implements OpDataListener {
    /**
     * Sent as the tag of every tab request and compared with the tag of each tab list event, so
     * this screen acts only on its own responses.
     */
    private static final String logTag =
            NewBookStoreFragment.class.getSimpleName();

    /**
     * Inflated once from whichever stub the config picks. The null checks before each inflate
     * matter because a ViewStub can be inflated only once; a second call throws once the stub has
     * left its parent.
     */
    private View headerView;
    private View rootView;
    private WKReaderIndicator indicator;
    private ViewPager viewPager;
    private ChannelPagerAdapter channelPagerAdapter;
    private StateView stateView;
    /**
     * Three alternative headers. initHeaderView inflates exactly one of them, so the other two
     * stay uninflated.
     */
    private ViewStub oldHeaderStub;
    private ViewStub newHeaderStub;
    private ViewStub searchBoxStub;

    /**
     * Present in every header style. initHeaderView assigns it again after inflation, so it is
     * non-null for the click wiring in onViewCreated.
     */
    private ImageView searchIcon;
    // sign in
    private View signInIcon;
    /**
     * Set only when the sign-in header is used. In every other style it stays null, and
     * handleSignInChkday then changes nothing.
     */
    private View signInDot;

    /**
     * Taken from the last successful tab response and passed on to the pager adapter when the
     * pages are built.
     */
    private String abId;
    /**
     * Read in onViewCreated before the first request, so both the request and the pager adapter
     * get the same value.
     */
    private String bookmallStyle;
    /**
     * Sent as a string with the tab request and as an int to the pager adapter.
     */
    private static final int SWITCH_CHANNEL_FLAG = 5;

    /**
     * A sticky switch event that came before any tabs existed. Only the latest one is kept, and
     * setupChannelTabs clears it after replaying it.
     */
    private SwitchFragmentStickyEvent pendingSwitchEvent;
    /**
     * Non-null only in search-box header mode. handleSearchBox and the search icon click check it
     * before use.
     */
    private ViewFlipper searchBoxFlipper;

    /**
     * 频道列表
     */
    List<BookStoreTabListRespBean.ChannelTabBean> channelTabs = new ArrayList<>();
    /**
     * True when the stored book store style is 1. It picks the gray status bar and keeps the
     * default header colors instead of the red tint.
     */
    private boolean styleFlag = false;

    /**
     * Must run after initHeaderView has set indicator and onViewCreated has set viewPager. It is
     * called only with a non-empty channelTabs, from a successful tab response.
     */
    private void setupChannelTabs() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setScrollPivotX(0.5f);
        commonNavigator.setIndicatorOnTop(true);
        ChannelTabAdapter channelTabNavigatorAdapter =
                new ChannelTabAdapter(channelTabs);
        commonNavigator.setAdapter(channelTabNavigatorAdapter);
        indicator.setNavigator(commonNavigator);
        IndicatorBinder.bind(indicator, viewPager);

        // A new adapter is created on each call and uses the child fragment manager, so channel
        // pages are nested inside this fragment.
        channelPagerAdapter = new ChannelPagerAdapter(getChildFragmentManager());
        channelPagerAdapter.setData(channelTabs, abId, SWITCH_CHANNEL_FLAG, bookmallStyle);// 根据频道列表确定 ViewPager 所包含的 fragment
        // The offscreen limit equals the page count, so every channel page stays alive. For
        // example, with 6 channels all 6 pages are kept and switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(channelPagerAdapter.getCount());
        viewPager.setAdapter(channelPagerAdapter);

        // A tab click only moves the pager. IndicatorBinder above keeps the indicator in step when
        // the user swipes instead.
        channelTabNavigatorAdapter.setOnTabSelectListener(new OnChannelTabClickListener() {
            @Override
            public void onChannelTabClick(BookStoreTabListRespBean.ChannelTabBean channelTabBean,
                                           int position) {
                viewPager.setCurrentItem(position);
            }
        });
        // Opens on the tab the navigator adapter reports as selected, decided from the channel
        // data it was given.
        viewPager.setCurrentItem(channelTabNavigatorAdapter.getSelectedIndex());
        // Replayed only after the adapter has pages, so the guard in
        // handleSwitchFragmentStickyEvent passes this time and the event is not stored again.
        if (pendingSwitchEvent != null) {
            handleSwitchFragmentStickyEvent(pendingSwitchEvent);
            pendingSwitchEvent = null;
        }
    }

    /**
     * Returns before any data arrives. The result comes back later as a tab list event, tagged
     * with logTag, to handleNewBookStoreTabListRespResult, which hides or changes the loading
     * state.
     */
    private void requestBookStoreTabs() {
        // With the optimize flag set, loading is shown only after the configured delay, so a fast
        // response may never show the spinner.
        if (GlobalConfigManager.getInstance().getConfig().isLoadingShownOptimize()) {
            stateView.showLoadingDelayed(GlobalConfigManager.getInstance().getConfig().getLoadingShowOptimizeDurationMs());
        } else {
            stateView.showLoading();
        }
        BookStoreDataManager.getInstance().requestTabList(logTag,
                String.valueOf(SWITCH_CHANNEL_FLAG), bookmallStyle);
    }

    /**
     * Arguments are an empty Bundle; the fragment reads all its settings from config and
     * preferences instead.
     */
    public static NewBookStoreFragment newInstance() {
        Bundle args = new Bundle();
        NewBookStoreFragment fragment = new NewBookStoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called when the fragment is hidden, and from onStop when it was still showing, so each way
     * of leaving the page reports once.
     */
    private void reportPageHidden() {
        ShowStatManager.getInstance().onPageHidden();

    }

    /**
     * Reports only when the host MainActivity carries a local push extra. The host must be a
     * MainActivity, or the cast throws.
     */
    private void reportUnlockShow() {
        LogUtil.d("unlock","reportUnlockShow enter");
        if(getActivity()!=null){
            MainActivity mainActivity = (MainActivity) getActivity();
            LogUtil.d("unlock","reportUnlockShow check getLocalPushExt");
            if(mainActivity.getLocalPushExt()!=null){
                LogUtil.d("unlock","reportUnlockShow check getLocalPushExt ok");
                LocalPushManager.getInstance().reportUnlockShow(mainActivity.getLocalPushExt(), 0);
            }
        }
    }

    /**
     * @param isRootFragmentShown 当前页面是否可见
     */
    private void updateStatusBar(boolean isRootFragmentShown) {
        // 如果是顶层页面, 则更改皮肤
        if (isRootFragmentShown) {
            // When shown, styleFlag chooses gray_f4 with true, otherwise red_main with false.
            // Whenever the page is not on top, red_main with false is always restored.
            if (styleFlag) {
                ((MainActivity) getActivity()).setStatusBarColor(R.color.gray_f4, true);
            } else {
                ((MainActivity) getActivity()).setStatusBarColor(R.color.red_main, false);
            }
        } else {// 不是顶层可见, 恢复皮肤
            ((MainActivity) getActivity()).setStatusBarColor(R.color.red_main, false);
        }
    }

    /**
     * Returns null before the pager is set up, or when the current page is not a
     * NewBookStoreListFragment.
     */
    public NewBookStoreListFragment getCurrentChannelFragment() {
        if (null != channelPagerAdapter && viewPager != null) {
            Fragment fragment = channelPagerAdapter.getCurrentFragment(getChildFragmentManager(), viewPager);
            if (fragment instanceof NewBookStoreListFragment) {
                return (NewBookStoreListFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Needs stateView, so it must only be called after onViewCreated. It reports true while this
     * screen's StateView or the current channel's StateView is visible.
     */
    public boolean isBackHandled() {
        boolean stateViewIsVisible =
                stateView.getVisibility() == View.VISIBLE;
        boolean channelFragmentIsLoading = false;
        if (null != channelPagerAdapter && viewPager != null) {
            Fragment fragment = channelPagerAdapter.getCurrentFragment(getChildFragmentManager(), viewPager);
            if (fragment != null && fragment instanceof NewBookStoreListFragment) {
                channelFragmentIsLoading =
                        ((NewBookStoreListFragment) fragment).isStateViewVisible();
            }
        }

        // For example, tabs loaded but the current channel still showing its own retry state gives
        // false || true, which is true.
        return channelFragmentIsLoading || stateViewIsVisible;
    }


    /**
     * 刷新频道列表.
     */
    public void refreshChannelData() {
        //  频道列表加载失败，重新加载。
        if (null != stateView && stateView.getVisibility() == View.VISIBLE) {
            // A visible StateView means the tab list is missing, loading or failed, so the whole
            // list is requested again instead of refreshing one channel.
            requestBookStoreTabs();
            // The refresh stat is best effort: any exception from building the JSON or reporting
            // is swallowed, so the request above has already gone out.
            try {
                JSONObject extMap = new JSONObject();
                extMap.put("refresh_location", "2");
                StatReporter.getInstance().reportCustomEvent("", getPageCode(), null, "wkr27010524",
                        0, "", System.currentTimeMillis(), extMap);
            } catch (Exception ex) {
            }
        } else if (null != channelPagerAdapter && viewPager != null) {
            // 刷新当前页面
            Fragment fragment = channelPagerAdapter.getCurrentFragment(getChildFragmentManager(), viewPager);
            // The current page decides for itself whether to reload; the method name says only
            // when its own StateView is shown.
            if (fragment instanceof NewBookStoreListFragment) {
                ((NewBookStoreListFragment) fragment).refreshIfStateViewShown();
            }
        }
    }

    /**
     * 设置频道内部列表显示状态
     */
    public void setChannelScrollOffset(int scrollOffset) {
        // Skipped when the fragment is not added or the pager is not built yet. The scroll offset
        // goes on to hideBackTop of the current channel page.
        if (null != channelPagerAdapter && viewPager != null && isAdded()) {
            Fragment fragment = channelPagerAdapter.getCurrentFragment(getChildFragmentManager(), viewPager);
            if (fragment instanceof NewBookStoreListFragment) {
                ((NewBookStoreListFragment) fragment).hideBackTop(scrollOffset);
            }
        }
    }

    /**
     * 设置频道内部列表滑动状态
     */
    public void setChannelScrollState(int newState) {
        // Same guard as above. The scroll state goes on to showBackTop of the current channel
        // page.
        if (null != channelPagerAdapter && viewPager != null && isAdded()) {
            Fragment fragment = channelPagerAdapter.getCurrentFragment(getChildFragmentManager(), viewPager);
            if (fragment instanceof NewBookStoreListFragment) {
                ((NewBookStoreListFragment) fragment).showBackTop(newState);
            }
        }
    }

    /**
     * 刷新当前频道
     * 没有点击刷新的埋点
     */
    public void refreshCurrentChannel() {
        //  频道列表加载失败，重新加载。
        if (null != stateView && stateView.getVisibility() == View.VISIBLE) {
            // Same branching as refreshChannelData, but it calls refreshData on the channel page
            // and reports no stat. onResume uses it for auto refresh.
            requestBookStoreTabs();
        } else if (null != channelPagerAdapter && viewPager != null) {
            // 刷新当前页面
            Fragment fragment = channelPagerAdapter.getCurrentFragment(getChildFragmentManager(), viewPager);
            if (fragment instanceof NewBookStoreListFragment) {
                ((NewBookStoreListFragment) fragment).refreshData();
            }
        }
    }

    /**
     * Needs rootView, stateView and the three stubs already found, so onViewCreated calls it right
     * after those lookups. It picks the header in this order: search box, then sign-in, then the
     * old header.
     */
    private void initHeaderView() {
        rootView.setBackgroundColor(getResources().getColor(R.color.gray_f4));
        stateView.setBackgroundColor(getResources().getColor(R.color.gray_f4));
        if (ReaderConfigUtil.isSearchBoxHeaderEnabled()) {
            if (headerView == null) {
                headerView = searchBoxStub.inflate();
            }
            searchBoxFlipper = headerView.findViewById(R.id.search_box);
            searchIcon = headerView.findViewById(R.id.iv_search);

            // Starts with one placeholder TextView that has no tag. The show and click stats below
            // skip it because the tag is null, but a click still searches with the placeholder
            // text.
            searchBoxFlipper.removeAllViews();
            TextView tv = new TextView(getContext());
            tv.setTextSize(14);
            tv.setTextColor(Color.parseColor("#b2ffffff"));
            tv.setMaxLines(1);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            // valueOf("END") gives TruncateAt.END, so long words end in an ellipsis.
            tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            tv.setText("请输入书名或作者名");
            searchBoxFlipper.addView(tv);

            //搜索框翻转动画监听
            searchBoxFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (searchBoxFlipper == null) {
                        return;
                    }
                    // Each time a word slides in, its show is reported with the word id kept as
                    // its tag. A tag that is not numeric makes parseInt throw, and the catch below
                    // handles it.
                    if (searchBoxFlipper.getCurrentView() instanceof TextView) {
                        TextView itemView = (TextView) searchBoxFlipper.getCurrentView();
                        if (itemView != null && itemView.getTag() != null) {
                            try {
                                LogUtil.d("zyk", "__曝光：" + itemView.getText().toString());

                                StatReporter.getInstance()
                                        .reportShow(getExtSourceId(), getPageCode(),
                                                "wkr7203", "wkr720303", -1,
                                                query(),
                                                System.currentTimeMillis(), Integer.parseInt(itemView.getTag().toString()), null);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            //搜索框点击监听
            searchBoxFlipper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Searches with whatever word is showing. Only words from handleSearchBox
                    // carry a tag, so only those are reported as clicks.
                    if (searchBoxFlipper.getCurrentView() instanceof TextView) {
                        TextView itemView = (TextView) searchBoxFlipper.getCurrentView();
                        if (itemView != null) {
                            IntentUtil.startSearchWithKeyword(getContext(), itemView.getText().toString());
                            if (itemView != null && itemView.getTag() != null) {
                                try {
                                    LogUtil.d("zyk", "__点击：" + itemView.getText().toString());

                                    StatReporter.getInstance()
                                            .reportNativeClick(getExtSourceId(), getPageCode(),
                                                    "wkr7203", "wkr720301", -1,
                                                    query(),
                                                    System.currentTimeMillis(), Integer.parseInt(itemView.getTag().toString()), null);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }


                            }
                        }
                    }
                }
            });

        } else {
            // The sign-in header reports its own entry show once, each time the header is set up.
            if (ReaderConfigUtil.isSignInHeaderEnabled()) {
                if (headerView == null) {
                    headerView = newHeaderStub.inflate();
                }

                signInIcon = headerView.findViewById(R.id.ic_signin);
                signInDot = headerView.findViewById(R.id.ic_signin_white_dot);
                //签到入口曝光stat
                StatReporter.getInstance()
                        .reportShow(getExtSourceId(), getPageCode(),
                                "wkr7203", "wkr720302", -1,
                                query(),
                                System.currentTimeMillis(), -1, null);
            } else {
                if (headerView == null) {
                    headerView = oldHeaderStub.inflate();
                }
            }
        }
        // Reported for every header style with position -1, after whichever branch ran.
        StatReporter.getInstance()
                .reportShow(getExtSourceId(), getPageCode(),
                        "wkr7203", "wkr720301", -1,
                        query(),
                        System.currentTimeMillis(), -1, null);
        // Every header layout must contain wkread_indicator, wkread_indicator_root and iv_search,
        // because they are looked up on headerView whatever style was inflated.
        indicator = headerView.findViewById(R.id.wkread_indicator);
        searchIcon = headerView.findViewById(R.id.iv_search);
        // The search-box header always gets a red bar. Otherwise the white icon and red bar are
        // applied only when styleFlag is false, and with styleFlag the layout's own colors stay.
        if (ReaderConfigUtil.isSearchBoxHeaderEnabled()) {
            //根据策略选择不同样式
            headerView.findViewById(R.id.wkread_indicator_root).setBackgroundColor(
                    getResources().getColor(R.color.red_main)
            );
        } else if (!styleFlag) {
            searchIcon.setColorFilter(getResources().getColor(R.color.white_main));
            headerView.findViewById(R.id.wkread_indicator_root).setBackgroundColor(
                    getResources().getColor(R.color.red_main)
            );
        }
        // Brings the sign-in dot in line with today's state. A null event is fine because the
        // handler never reads it.
        handleSignInChkday(null);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate so it is ready before onViewCreated builds the header and before the
        // first status bar update.
        styleFlag = PrefsHelper.getBookStoreStyle() == 1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false; the fragment manager adds the returned view to the container.
        View view = inflater.inflate(R.layout.fragment_new_book_store,
                container, false);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The hidden state is passed on first, so the current channel page can react before the
        // status bar and any reload.
        NewBookStoreListFragment channelFragment = getCurrentChannelFragment();
        if (channelFragment != null) {
            channelFragment.onRootBookStoreFragmentHiddenChanged(hidden);
        }
        if (!hidden) {// 显示
            updateStatusBar(true);
            // In network mode 0, tabs are requested again only when none are loaded and a network
            // is available. In any other mode, an empty pager alone triggers the request.
            if(UserManager.getNetworkMode()==0){
                if((channelPagerAdapter==null||channelPagerAdapter.getCount() <=0) && NetworkUtils.isNetworkAvailable(getContext())){
                    requestBookStoreTabs();
                }
            }else{
                if((channelPagerAdapter==null||channelPagerAdapter.getCount() <=0)){
                    requestBookStoreTabs();
                }
            }
        } else {// 隐藏了fragment
            updateStatusBar(false);
            reportPageHidden();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while hidden, because onHiddenChanged(false) sets the bar when the page is
        // shown.
        if (!isHidden()) {
            updateStatusBar(true);
        }
        // Auto refresh runs while the counter is below the maximum and auto refresh is enabled.
        // For example, with a maximum of 3, the first three resumes move the count to 1, 2 and 3
        // and refresh, and later resumes do nothing.
        int count = ReaderConfig.getAutoRefreshCount();
        if (count < ReaderConfig.getMaxAutoRefreshCount() && ReaderConfig.getAutoRefreshEnabled() > 0) {
            ReaderConfig.setAutoRefreshCount(count + 1);
            refreshCurrentChannel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // When hidden, onHiddenChanged(true) has already reported, so this check keeps the page
        // from being reported twice.
        if (!isHidden()) {
            reportPageHidden();
        }
    }

    @Override
    public void onViewCreated(View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before initHeaderView and before any tab request, because both the request and the
        // pager adapter use it.
        bookmallStyle = UserManager.getBookmallModelStyle();
        LogUtil.i(logTag, " mBookmallModelStyle:" + bookmallStyle);
        rootView = view.findViewById(R.id.rl_root);
        stateView = view.findViewById(R.id.stateView);
        oldHeaderStub = view.findViewById(R.id.viewStub_header_old);
        newHeaderStub = view.findViewById(R.id.viewStub_header_new);
        searchBoxStub = view.findViewById(R.id.viewStub_header_search_box);
        // Runs before the viewPager lookup, but sets indicator and searchIcon, which
        // setupChannelTabs and the click wiring below need.
        initHeaderView();
        viewPager = view.findViewById(R.id.viewPager);
        // In search-box mode the icon searches for the word showing in the flipper. In any other
        // mode it opens the plain search page and reports the click with position -1.
        if (searchIcon != null) {
            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ReaderConfigUtil.isSearchBoxHeaderEnabled() && searchBoxFlipper != null) {
                        if (searchBoxFlipper.getCurrentView() instanceof TextView) {
                            TextView itemView = (TextView) searchBoxFlipper.getCurrentView();
                            if (itemView != null) {
                                IntentUtil.startSearchWithKeyword(getContext(), itemView.getText().toString());
                                if (itemView != null && itemView.getTag() != null) {
                                    try {
                                        LogUtil.d("zyk", "__点击：" + itemView.getText().toString());

                                        StatReporter.getInstance()
                                                .reportNativeClick(getExtSourceId(), getPageCode(),
                                                        "wkr7203", "wkr720301", -1,
                                                        query(),
                                                        System.currentTimeMillis(), Integer.parseInt(itemView.getTag().toString()), null);

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    } else {
                        IntentUtil.openSearch(getContext());
                        StatReporter.getInstance()
                                .reportNativeClick(getExtSourceId(), getPageCode(),
                                        "wkr7203", "wkr720301", -1,
                                        query(),
                                        System.currentTimeMillis(), -1, null);
                    }
                }
            });
        }

        // Non-null only in sign-in header mode, so in any other mode no sign-in click is wired.
        if (signInIcon != null) {
            signInIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatReporter.getInstance()
                            .reportNativeClick(getExtSourceId(), getPageCode(),
                                    "wkr7203", "wkr720302", -1,
                                    query(),
                                    System.currentTimeMillis(), -1, null);
                    Intent intent = new Intent(getActivity(), SignInActivity.class);
                    // Tells SignInActivity which entry opened it; the value matches the stat id
                    // used for this entry.
                    intent.putExtra("sign_in_ext_source_id", "wkr720302");
                    startActivity(intent);
                }
            });
        }

        // Retry repeats the full tab request. The empty click does nothing.
        stateView.setStateListener(new StateView.StateListener() {
            @Override
            public void onEmptyClick() {
            }

            @Override
            public void onRetry() {
                requestBookStoreTabs();
            }

            @Override
            public void openNetworkSettings(int errorCode) {
                if (getActivity() != null) {
                    IntentUtil.openNetworkSetting(getActivity(),errorCode,true);
                }
            }
        });
        AuthStatReporter.prepare();
        AuthStatReporter.reportAuthAutoStart();
        // A cached list is shown at once with no network request. The tag is set to logTag first,
        // because the handler drops events carrying any other tag.
        BookStoreTabListRespBean bookStoreTabListRespBean =
                BookStoreDataManager.getInstance().getCachedTabList();
        // 没有数据请求网络，有则直接展示数据
        if (bookStoreTabListRespBean == null) {
            requestBookStoreTabs();
        } else {
            stateView.hide();
            bookStoreTabListRespBean.setTag(logTag);
            handleNewBookStoreTabListRespResult(bookStoreTabListRespBean);
        }

        //获取搜索框数据
        if (ReaderConfigUtil.isSearchBoxHeaderEnabled()) {
            // Only the search-box header needs words. They arrive later through handleSearchBox.
            BookStoreDataManager.getInstance().requestSearchBox();
        }
    }

    @Override
    protected String getPageSource() {
        // No page source is given; only the page code below identifies this screen in stats and
        // operation events.
        return null;
    }

    @Override
    protected String getPageCode() {
        // Used as the page code in every stat here and as the filter for operation events.
        return "wkr72";
    }

    @Override
    protected boolean isReportable() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNewBookStoreTabListRespResult(BookStoreTabListRespBean event) {
        // Events tagged for another caller, or null, are ignored and reported with code 20001, so
        // responses requested by other screens never change this one.
        if (event == null || !logTag.equals(event.getTag())) {
            AuthStatReporter.reportDefaultTab(20001, "");
            return;
        } else {
            // A response with no data shows retry only when nothing is on screen. Tabs already
            // shown are kept, and the result is reported with code 20002.
            if (!event.hasData()) {
                // 如果缓存中的频道列表不存在 则调用stateview的空态显示
                if (null == channelTabs || channelTabs.isEmpty()) {
                    stateView.showRetry(event);
                }
                AuthStatReporter.reportDefaultTab(20002, "");
                return;
            }
            // Code 0 is the success path. Any other code is reported as it is and shows retry.
            if (event.getCode() == 0) {
                //请求频道响应
                reportUnlockShow();
                //请求频道返回 ab_id
                abId = String.valueOf(event.getData().getAbid());
                LogUtil.i(logTag, "mAbId:" + abId);
                //解析频道信息集合
                channelTabs = event.getData().getChannel_list();
                String authKey = "";
                if (channelTabs == null || channelTabs.isEmpty()) {
                    AuthStatReporter.reportDefaultTab(20002, "");
                    stateView.showRetry(event);
                    return;
                } else {
                    // The key of the first tab with status 1 is reported. If no tab has that
                    // status, an empty key is sent with code 2000.
                    for (BookStoreTabListRespBean.ChannelTabBean tabBean : channelTabs) {
                        if (tabBean.getStatus() == 1) {
                            authKey = tabBean.getKey();
                            break;
                        }
                    }
                    AuthStatReporter.reportDefaultTab(2000, authKey);
                }

                //由频道列表集合构建 ViewPagerAdapter
                setupChannelTabs();
                stateView.hide();
            } else {
                //请求页面出现错误给予显示
                AuthStatReporter.reportDefaultTab(event.getCode(), "");
                stateView.showRetry(event);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpDataLoaded(PopOpRespBean.DataBean event) {
        // A pop-up is shown only for this page code, and only while the fragment is visible,
        // visible to the user and resumed. An empty or null page code is ignored.
        String pageCode = event.pageCode;
        if (!TextUtils.isEmpty(pageCode)
                && pageCode.equals(getPageCode())
                && isVisible() && getUserVisibleHint() && isResumed()) {
            OpDataHelper.showPopOp(getActivity(), getPageCode(), event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpDataUpdated(OpDataUpdatedEvent event) {
        String pageCode = event.pageCode;
        if (!TextUtils.isEmpty(pageCode) && pageCode.equals(getPageCode())
                && isVisible() && getUserVisibleHint() && isResumed()) {
            // Same gating as above, but it asks OpDataManager to refresh this page's operation
            // data.
            OpDataManager.refresh(pageCode);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSearchBox(SearchBoxRespBean event) {
        // The response can arrive after the fragment left its activity, or when no search box
        // header exists, so both cases are checked before touching the flipper.
        if (isAdded() && !isDetached() && getActivity() != null && !getActivity().isFinishing()
                && !getActivity().isDestroyed()
                && event != null && event.getData() != null && !CollectionUtils.isEmpty(event.getData().words)
                && searchBoxFlipper != null) {
            searchBoxFlipper.removeAllViews();
            // Shuffles the event's own list in place, so the order of words changes on every
            // delivery.
            Collections.shuffle(event.getData().words);//随机排序
            for (int i = 0; i < event.getData().words.size(); i++) {
                SearchBoxRespBean.Words word = event.getData().words.get(i);
                // Null entries are skipped, so the flipper can hold fewer views than the list has
                // items.
                if (word != null) {
                    TextView itemView = new TextView(getContext());
                    itemView.setTextSize(14);
                    // The word id stored as the tag is what the show and click stats read back
                    // with parseInt.
                    itemView.setTag(word.id);
                    itemView.setTextColor(Color.parseColor("#b2ffffff"));
                    itemView.setMaxLines(1);
                    itemView.setGravity(Gravity.CENTER_VERTICAL);
                    itemView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                    itemView.setText(word.name);
                    searchBoxFlipper.addView(itemView);
                }
            }
            // Replaces the placeholder with the loaded words and starts cycling; each in animation
            // reports a show.
            searchBoxFlipper.startFlipping();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSignInChkday(SignInChkdayRespBean event) {
        //发送用户状态改变事件
        EventBus.getDefault().post(new UserMessageEvent(true));
        //改变签到提示小圆点显示状态
        if ((WKRApplication.getInstance().isSignedInToday())) {
            // Visibility changes only when it differs from the target, and only in sign-in header
            // mode where signInDot exists.
            if (signInDot != null && signInDot.getVisibility() != View.GONE) {
                signInDot.setVisibility(View.GONE);
            }
        } else {
            if (signInDot != null && signInDot.getVisibility() != View.VISIBLE) {
                signInDot.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Subscribed but does nothing with VIP status changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVipStateChangedEvent(VipStatusChangedEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSwitchFragmentEvent(SwitchFragmentEvent eventObj) {
        // Unlike the sticky variant, this event is dropped when no tabs are loaded, and nothing is
        // saved for later.
        if (channelPagerAdapter == null || channelPagerAdapter.getCount() <= 0 || channelTabs == null || channelTabs.size() <= 0) {
            return;
        }
        if (eventObj != null && eventObj.hasUrl()) {
            if ("bookstore".equals(eventObj.getTag())) {
                try {
                    Uri uri = Uri.parse(eventObj.getUrl());
                    // The channelkey query value is matched to a tab key. For example, if it
                    // equals the key of the third tab, switchIndex becomes 2 and the pager jumps
                    // there with no animation.
                    String switchKey = uri.getQueryParameter("channelkey");
                    if (!StringUtils.isEmpty(switchKey)) {
                        int switchIndex = -1;
                        for (int i = 0; i < channelTabs.size(); i++) {
                            if (switchKey.equals(channelTabs.get(i).getKey())) {
                                switchIndex = i;
                                break;
                            }
                        }
                        // The index is also checked against the adapter count, because the adapter
                        // was built from an earlier channelTabs.
                        if (switchIndex >= 0 && switchIndex < channelPagerAdapter.getCount()) {
                            viewPager.setCurrentItem(switchIndex, false);
                        }
                    }
                } catch (Throwable e) {
                }
            }
        }

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleSwitchFragmentStickyEvent(SwitchFragmentStickyEvent eventObj) {
        LogUtil.d("menu", "handleSwitchFragmentStickyEvent");
        // Only events tagged "bookstore" are used; other sticky events stay in the bus for other
        // subscribers.
        if (eventObj == null || !"bookstore".equals(eventObj.getTag())) {
            return;
        }
        // Removed before any further checks, so a matching sticky event is delivered once here,
        // even if it has no URL.
        EventBus.getDefault().removeStickyEvent(eventObj);
        if (eventObj != null && eventObj.hasUrl()) {
            // 频道还未加载时先保存事件, 加载完成后再切换
            if (channelPagerAdapter == null || channelPagerAdapter.getCount() <= 0 || channelTabs == null || channelTabs.size() <= 0) {
                // Saved until setupChannelTabs runs, which replays it once pages exist.
                pendingSwitchEvent = eventObj;
                return;
            }
            try {
                Uri uri = Uri.parse(eventObj.getUrl());
                String switchKey = uri.getQueryParameter("channelkey");
                if (!StringUtils.isEmpty(switchKey)) {
                    int switchIndex = -1;
                    for (int i = 0; i < channelTabs.size(); i++) {
                        if (switchKey.equals(channelTabs.get(i).getKey())) {
                            switchIndex = i;
                            break;
                        }
                    }
                    // An unknown key leaves switchIndex at -1 and the current tab stays. Any parse
                    // error is swallowed by the catch below.
                    if (switchIndex >= 0 && switchIndex < channelPagerAdapter.getCount()) {
                        viewPager.setCurrentItem(switchIndex, false);
                    }
                }
            } catch (Throwable e) {
            }
        }
    }
}
