package com.zennora.reader.fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.SignInActivity;
import com.zennora.reader.adapter.AdShelfAdapter;
import com.zennora.reader.adapter.BookShelfAdapter;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.callback.OpDataListener;
import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.dialog.BatchSubscribeDialog2;
import com.zennora.reader.dialog.PaySuccessDialog;
import com.zennora.reader.interfaces.ProgressListener;
import com.zennora.reader.mvp.model.RespBean.BookshelfAdRespBean;
import com.zennora.reader.mvp.model.RespBean.ReadDurationResp;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.stat.ClickStatManager;
import com.zennora.reader.stat.StatCode;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.tracker.EventTracker;
import com.zennora.reader.util.ColorUtil;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.CustomDialogViewGroup;
import com.zennora.reader.view.ExpandBannerView;
import com.zennora.reader.view.FittableStatusBar;
import com.zennora.reader.view.LoginCircleView;
import com.zennora.reader.view.NewChapterBatchSubscribeView;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.TouchHoleView;
import com.zennora.reader.view.WKCoordinatorLayout;
import com.zennora.reader.view.WKImageView;
import com.zennora.reader.view.WKRecyclerView;
import com.zennora.reader.view.WKTextView;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bookshelf tab screen. It implements the shelf adapter, state view, refresh layout, click, data,
 * video and progress callbacks, so this one instance is registered as the listener for all of
 * them.
 */
public class BookshelfFragment extends BaseFragment implements
        BookShelfAdapter.OnShelfActionListener,
        BookShelfAdapter.OnBookLongClickListener,
        StateView.StateListener,
        StateView.GoBookStoreListener,
        com.scwang.smartrefresh.layout.d.c_2,
        com.scwang.smartrefresh.layout.d.a,
        View.OnClickListener,
        OpDataListener, BookShelfAdapter.OnShelfEmptyListener,
        BookShelfAdapter.OnVideoActionListener, ProgressListener {

    private static final String[] storagePermissions = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};
    private TextView bannerTitleView;
    private TextView bannerSubtitleView;
    /**
     * 阅读时间标签文本
     */
    private TextView bookCountText;
    private WKTextView emptyTextView;
    private LoginCircleView loginCircleView;
    private Toolbar toolbar;
    private Context context;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout emptyLayout;
    private ImageView bottomAdImage;
    private View headerView;
    private View rootView;
    private boolean hasAutoOpened = false;
    private WKRecyclerView shelfRecyclerView;
    private ExpandBannerView bannerView;
    private WKCoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private RelativeLayout headerLayout;
    private TextView readTimeText;
    private boolean isLoginTipsShown = false;
    private CustomDialogViewGroup customViewGroup;
    private PaySuccessDialog balanceDialog = null;
    private StateView stateView;
    private FrameLayout adContainer;
    private ImageView adCloseIcon;
    private WKImageView adImageView;
    private FrameLayout backTopLayout;
    private TextView readDurationText;
    private TextView readDurationPromptText;
    private TextView benefitText;
    private ImageView benefitIcon;
    private View benefitEntryView;
    private TouchHoleView touchHoleView;
    private AdShelfAdapter bannerAdapter2 = null;
    private ViewGroup bookshelfContainer;
    private ImageView bannerImage;
    private ReadDurationResp.DataBean readDuration;
    private ImageView bottomAdRedDot;
    private TextView adDescText;
    private View adContainerView;
    private long lastResumeTime;
    private long startTime;
    private BatchSubscribeDialog2 dataLoader;
    private boolean bannerExposed;
    private BookShelfModel selectedBook = null;
    private boolean isBottomAdReported = false;
    /**
     * The current time is appended so that each fragment instance gets its own tag. For example, a
     * time of 1234 ms gives "VOUCHER_TAG_EPUB1234".
     */
    private String voucherTag = "VOUCHER_TAG_EPUB" + System.currentTimeMillis();
    private DeepLinkFailTask deepLinkTask = null;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread, whichever thread
     * posts it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private BookshelfActionListener listener;
    private boolean isRefreshing;
    private boolean isRefreshing2 = false;
    private boolean isFirstLoad2 = true;
    private boolean isGridMode;
    private NewChapterBatchSubscribeView batchSubscribeView = null;
    /**
     * -1 means no value has been recorded yet. The banner's "add" action stores the clicked
     * position here.
     */
    private int lastBookId = -1;
    private int lastPosition = -1;
    private List<BookShelfModel> bookShelfModels;

    public interface BookshelfActionListener {
        void onShelfLoaded();

        void onShelfUpdated();
    }

    /**
     * Menu items depend on the shelf style. The sign-in and search items show only in the old
     * style, and read history only in the new style. Show events are reported only for the item
     * that is visible in the current style.
     */
    private void initToolbarMenu() {
        toolbar.inflateMenu(R.menu.book_shelf_manage);
        boolean isShelfTab = ReaderConfigUtil.isNewBookshelfStyle();
        MenuItem menuSignIn = toolbar.getMenu().findItem(R.id.action_signin);
        if (menuSignIn != null) {
            View view = menuSignIn.getActionView();
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr106", "wkr10601", -1, query(), System.currentTimeMillis(), -1, null);
                        Intent intent = new Intent(getActivity(), SignInActivity.class);
                        intent.putExtra("sign_in_ext_source_id", "wkr10601");
                        startActivity(intent);
                    }
                });
                menuSignIn.setVisible(!isShelfTab);
            }
        }

        MenuItem menuSearch = toolbar.getMenu().findItem(R.id.action_search);
        if (menuSearch != null) {
            View view = menuSearch.getActionView();
            if (view != null) {
                if (!isShelfTab) {
                    StatReporter.getInstance().reportShow(getExtSourceId(), getPageId(), "wkr106", "wkr10607", -1, query(), System.currentTimeMillis(), -1, null);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr106", "wkr10607", -1, query(), System.currentTimeMillis(), -1, null);
                        IntentUtil.startSearch(getContext());
                    }
                });
                menuSearch.setVisible(!isShelfTab);
            }
        }

        MenuItem menuMore = toolbar.getMenu().findItem(R.id.action_more);
        if (menuMore != null) {
            View view = menuMore.getActionView();
            if (view != null) {
                final ImageView ivMore = (ImageView) view.findViewById(R.id.ic_more);
                menuMore.getActionView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The reported "content" list follows the same conditions as the options
                        // menu. Batch manage appears only when the shelf has books, and auto-buy
                        // only when it is enabled. The last entry is the mode to switch to: the
                        // list label while in grid mode.
                        try {
                            JSONObject jsonObject = new JSONObject();
                            JSONArray array = new JSONArray();
                            if (bookShelfModels != null && !bookShelfModels.isEmpty()) {
                                array.put("批量管理");
                            }

                            array.put("最近阅读");

                            if (UserManager.isAutoBuyOpen()) {
                                array.put("自动购买");
                            }
                            array.put(isGridMode ? getString(R.string.list_mode) : getString(R.string.grid_mode));


                            jsonObject.put("content", array);
                            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr106", "wkr10604", -1, query(), System.currentTimeMillis(), -1, jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This is outside the try block, so a JSON failure still lets the menu
                        // open.
                        showOptionsMenu(ivMore);
                    }
                });
            }
        }

        MenuItem readHistoryItem = toolbar.getMenu().findItem(R.id.action_read_history);
        if (readHistoryItem != null) {
            View readHistoryActionView = readHistoryItem.getActionView();
            if (readHistoryActionView != null) {
                if (isShelfTab) {
                    // A failing stat report must not stop the click listener below from being
                    // attached.
                    try {
                        StatReporter.getInstance().reportShow(getExtSourceId(), getPageId(), "wkr106", "wkr10605", -1, query(),
                                System.currentTimeMillis(), -1, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                readHistoryActionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr106", "wkr10605", -1, query(), System.currentTimeMillis(), -1, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        IntentUtil.startReadHistory(context, getString(R.string.action_read_history));
                    }
                });
                readHistoryItem.setVisible(isShelfTab);
            }
        }

        // Runs after inflateMenu so that the benefit views exist in the toolbar.
        refreshBenefitMenu();
    }

    /**
     * Lookup order matters. The toolbar, coordinatorLayout, bookshelfContainer and headerLayout
     * are each found before their children are searched inside them. A layout missing one of these
     * parents throws here.
     */
    private void bindViews() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.srl_book_shelf);
        shelfRecyclerView = (WKRecyclerView) rootView.findViewById(R.id.recycler_view_book_list);
        backTopLayout = (FrameLayout) rootView.findViewById(R.id.fl_back_top);
        adContainer = (FrameLayout) rootView.findViewById(R.id.bottom_ad);
        adImageView = (WKImageView) rootView.findViewById(R.id.bottom_ad_img);
        adCloseIcon = (ImageView) rootView.findViewById(R.id.bottom_ad_close);
        bottomAdRedDot = (ImageView) rootView.findViewById(R.id.bottom_ad_red_dot);
        adDescText = (TextView) rootView.findViewById(R.id.bottom_ad_desc);
        touchHoleView = (TouchHoleView) rootView.findViewById(R.id.view_shadow);
        bannerView = (ExpandBannerView) rootView.findViewById(R.id.bannerView);
        stateView = (StateView) rootView.findViewById(R.id.stateView);
        ViewStub loginTipView = (ViewStub) rootView.findViewById(R.id.vs_login_tips);
        customViewGroup = (CustomDialogViewGroup) rootView.findViewById(R.id.custom_view_group);

        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_signin);
        bottomAdImage = (ImageView) rootView.findViewById(R.id.ic_signin);
        headerView = rootView.findViewById(R.id.ic_signin_white_dot);

        RelativeLayout titleContainer = (RelativeLayout) toolbar.findViewById(R.id.ll_title);
        readDurationPromptText = (TextView) toolbar.findViewById(R.id.tv_title);
        benefitEntryView = toolbar.findViewById(R.id.toolbar_view_line);
        benefitText = (TextView) toolbar.findViewById(R.id.tv_read_history);
        benefitIcon = (ImageView) toolbar.findViewById(R.id.iv_read_history_arrow);
        readDurationText = (TextView) toolbar.findViewById(R.id.tv_toolbar_read_duration);
        coordinatorLayout = (WKCoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);
        appBarLayout = (AppBarLayout) coordinatorLayout.findViewById(R.id.app_bar_layout);
        collapsingToolbar = (CollapsingToolbarLayout) coordinatorLayout.findViewById(R.id.collapsingToolbarLayout);
        headerLayout = (RelativeLayout) coordinatorLayout.findViewById(R.id.rl_timer_content_group);
        bookshelfContainer = (ViewGroup) coordinatorLayout.findViewById(R.id.rl_content_header);
        readTimeText = (TextView) bookshelfContainer.findViewById(R.id.tv_read_duration);
        bookCountText = (TextView) bookshelfContainer.findViewById(R.id.tv_duration_tag);
        bannerTitleView = (TextView) bookshelfContainer.findViewById(R.id.tv_duration_info);
        bannerSubtitleView = (TextView) bookshelfContainer.findViewById(R.id.tv_duration_info_ex);
        emptyTextView = (WKTextView) bookshelfContainer.findViewById(R.id.tv_signin_status_button);
        bannerImage = (ImageView) headerLayout.findViewById(R.id.iv_header_bg);
        adContainerView = coordinatorLayout.findViewById(R.id.banner_placeholder);

        loginCircleView = (LoginCircleView) rootView.findViewById(R.id.login_circle_view);
        loginCircleView.setPageCode(getPageId());
        loginCircleView.setLoginTips(ReaderConfigUtil.getLoginTips());

        final FittableStatusBar statusHolder = (FittableStatusBar) rootView.findViewById(R.id.v_status_holder);
        // Resolved once and captured by the offset listener, so every scroll step blends from the
        // same base color.
        final int primaryColor = ContextCompat.getColor(getContext(), R.color.red_main);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // 默认初始化偏移百分比为 1
            float lastRatio = 1.0f;

            /**
             * 应用亮色菜单
             */
            private void applyLightMenu() {
                if (toolbar == null) {
                    return;
                }
                applyMenuTheme(true);
            }

            /**
             * 应用暗色菜单
             */
            private void applyDarkMenu() {
                if (toolbar == null) {
                    return;
                }
                applyMenuTheme(false);
            }

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // Offsets are ignored while the banner animates, so the color and expand logic
                // does not fight the animation.
                if (bannerView.isAnimating()) {
                    return;
                }
                // 获取 Banner 的实际高度，若 Banner 未显示,则高度为 0，
                int hintHeight = 0;
                if (bannerView.getVisibility() == View.VISIBLE) {
                    hintHeight = bannerView.getHeight();
                }

                // 需要渐变的高度 = 滑动总高度 - 头部 Banner 高度 - 状态栏高度 - MenuBar 高度
                int resultHeight = headerLayout.getMeasuredHeight() - hintHeight - statusHolder.getMeasuredHeight() - toolbar.getMeasuredHeight();

                // 高度错误返回，或没有需要滚动的距离
                if (resultHeight < 0 || Math.abs(offset) > resultHeight) {
                    return;
                }

                // 需要渐变的高度，当前处在的高度 / 总共需要渐变的高度 = 当前处在的位置百分比
                float ratio = 1.0f;
                // If resultHeight is 0, only offset 0 gets past the check above. The ratio stays 1
                // and the division by zero is avoided.
                if (resultHeight != 0) {
                    ratio = (Math.abs(offset) * 1.f / Math.abs(resultHeight));
                }

                // 根据百分比值到渐变色之间取值
                int resultColor = ColorUtil.getGradientColor(primaryColor, ratio, true);
                statusHolder.setBackgroundColor(resultColor);
                toolbar.setBackgroundColor(resultColor);

                // At full scroll the banner expands, but only once an adapter exists and
                // shouldExpandBanner allows it.
                if (ratio >= 1.0f) {
                    if (bannerAdapter2 != null && shouldExpandBanner()) {
                        bannerView.expand();
                        // 滑动到顶部后
                        setListReady(false);
                    }
                }

                // Comparing with lastRatio switches the menu theme only when the ratio first
                // reaches an end. Ratios between 0 and 1 leave the theme unchanged. A ratio of 0
                // is reached only at offset 0.
                if (ratio >= 1.0f && lastRatio != ratio) {
                    applyDarkMenu();
                } else if (ratio <= 0f && lastRatio != ratio) {
                    applyLightMenu();
                }

                lastRatio = ratio;
            }

        });

        // Runs after every view is bound. readDuration may still be null here.
        updateTitleStyle();
        updateReadDurationHeader(readDuration);
    }

    /**
     * Does nothing unless the view was auto-opened. The flag is cleared even when
     * batchSubscribeView is null.
     */
    private void hideBatchSubscribe() {
        if (!hasAutoOpened) {
            return;
        }
        if (batchSubscribeView != null) {
            batchSubscribeView.hide(null);
        }

        hasAutoOpened = false;
    }

    /**
     * The new style shows the standalone sign-in layout. The old style hides it and uses the icon
     * inside the toolbar instead. With an empty icon URL nothing is loaded and the current
     * drawable stays. Both the placeholder and the error image fall back to ic_signin.
     */
    private void refreshSignInIcon() {
        if (ReaderConfigUtil.isNewBookshelfStyle()) {
            emptyLayout.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(ReaderConfig2.getInstance().getSignInIconUrl())) {
                Glide.with(this)
                        .load(ReaderConfig2.getInstance().getSignInIconUrl())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.ic_signin)
                        .error(R.drawable.ic_signin)
                        .into(bottomAdImage);
            }
        } else {
            emptyLayout.setVisibility(View.GONE);
            ImageView ivSignin = (ImageView) toolbar.findViewById(R.id.ic_signin);
            if (ivSignin != null) {
                if (!StringUtils.isEmpty(ReaderConfig2.getInstance().getSignInIconUrl())) {
                    Glide.with(this)
                            .load(ReaderConfig2.getInstance().getSignInIconUrl())
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .placeholder(R.drawable.ic_signin)
                            .error(R.drawable.ic_signin)
                            .into(ivSignin);
                }
            }
        }
    }

    /**
     * 判断是否已有阅读时长数据
     *
     * @return true 含有数据 false 无数据
     */
    private boolean hasReadDuration() {
        // null means no read duration data has been received yet.
        return readDuration != null;
    }

    /**
     * The host activity must be a MainActivity, because the cast has no check.
     */
    private void setStatusBarTransparent(boolean transparent) {
        if (transparent) {
            ((MainActivity) getActivity()).setStatusBarColor(R.color.transparent, false);
        } else {
            ((MainActivity) getActivity()).setStatusBarColor(R.color.red_main, false);
        }
    }

    /**
     * 书架顶部广告
     */
    private void updateBannerAd(List<BookshelfAdRespBean.DataBean> data) {
        // 当展开时不进行更新
        if (bannerView.isExpanded()) {
            Log.d("BookshelfFragment", "receiver banner data, but expand");
            return;
        }

        // Only a non-empty list shows the banner. Null or empty data falls through to the hide
        // branch below.
        if (data != null && data.size() > 0) {
            bannerView.setVisibility(View.VISIBLE);
            adContainerView.setVisibility(View.VISIBLE);
            try {
                // Exposure is reported at most once per fragment instance, with the time elapsed
                // since startTime.
                if (!bannerExposed) {
                    bannerExposed = true;
                    JSONObject dataJson = new JSONObject();
                    dataJson.put("time", System.currentTimeMillis() - startTime);
                    dataJson.put("showType", 1);
                    WKRApplication.getInstance().reportAuthStepWithJson("wkr2701094", 58, dataJson);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The adapter and its click listener are created only once. Later updates reuse them
            // through setData.
            if (bannerAdapter2 == null) {
                bannerAdapter2 = new AdShelfAdapter(getContext());
                bannerAdapter2.setOnItemClickListener(new AdShelfAdapter.AdClickListener() {
                    @Override
                    public void onItemClick(int pos, View view, BookshelfAdRespBean.DataBean dataBean) {
                        try {
                            // Clicks during the expand animation, and items without a URL, are
                            // ignored. Items that carry a native ad object are not handled here.
                            if (bannerView.isAnimating() || dataBean == null || TextUtils.isEmpty(dataBean.getUrl())) {
                                return;
                            }
                            if (dataBean.getWxAdvNativeAd() != null) {
                                return;
                            }
                            // The URL is decoded before the scheme prefixes are matched.
                            String url = Uri.decode(dataBean.getUrl());
                            if (TextUtils.isEmpty(url)) {
                                return;
                            }

                            // These in-app links switch tabs. The context must be a MainActivity.
                            if (url.startsWith("wkwfreader://app/go/bookstore")) {
                                // 跳转书库tab
                                ((MainActivity) context).goBookStore(null);
                            } else if (url.startsWith("wkwfreader://app/go/discovery")) {
                                // 跳转精选tab
                                ((MainActivity) context).goDiscovery(null);
                            } else {
                                // The banner click counter is recorded only when the URL has a
                                // bookid query parameter.
                                if (!TextUtils.isEmpty(Uri.parse(url).getQueryParameter("bookid"))) {
                                    ClickStatManager.getInstance().recordClick(StatCode.SHELF_BANNER.code, -1);
                                }

                                // Example: "x?bookid=5" with upack 1 and cpack 2 becomes
                                // "x?bookid=5&upack_rec_id=1&cpack_uni_rec_id=2".
                                final String requestUrl = url + "&upack_rec_id=" + dataBean.getUpack_rec_id() + "&cpack_uni_rec_id=" + dataBean.getCpack_uni_rec_id();
                                IntentUtil.openUrl(getActivity(), requestUrl);
                            }
                            // Reached for tab links and for opened URLs alike, so every handled
                            // click is recorded.
                            StatReporter.getInstance().recordBookshelfPath("wkr101");

                            JSONObject dataJson = new JSONObject();
                            dataJson.put("tag_url", dataBean.getTake_tag_info());
                            dataJson.put("upack", dataBean.getUpack_rec_id());
                            dataJson.put("cpack", dataBean.getCpack_uni_rec_id());
                            dataJson.put("banner_type", dataBean.getBanner_flag_type());
                            dataJson.put("is_expand", bannerView.isExpanded() ? 1 : 0);
                            EventTracker.getInstance().track("native", getExtSourceId(), getPageId(), "wkr101", "wx_user_event", -1, query(), System.currentTimeMillis(), dataBean.getItemcode(), dataJson);
                            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr101", dataBean.getItemcode(), -1, query(), System.currentTimeMillis(), dataBean.getBookid(), dataJson);
                            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr101", "wkr10108", -1, query(), System.currentTimeMillis(), dataBean.getBookid(), dataJson);
                            // The ad exposure is posted only when both the key and estr are
                            // non-empty.
                            if (!TextUtils.isEmpty(dataBean.getKey())) {
                                String estr = dataBean.getEstr();
                                if (!TextUtils.isEmpty(estr)) {
                                    AccountManager.getInstance().postAdExpose2(estr, 1, 0);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onActionClick(int pos, View view, BookshelfAdRespBean.DataBean dataBean) {
                        // When expanded, an action view tagged "add" puts the book on the shelf,
                        // and any other tag acts as an item click. When collapsed, the action only
                        // expands: with read duration data it collapses the app bar, otherwise it
                        // expands the banner directly. The view's tag must be set while the banner
                        // is expanded.
                        if (bannerView.isExpanded()) {
                            if ("add".equals(view.getTag().toString())) {
                                lastBookId = pos;
                                addBookToShelf(dataBean, "wkr10108");
                            } else {
                                onItemClick(pos, view, dataBean);
                            }
                        } else {
                            touchHoleView.setVisibility(View.VISIBLE);
                            if (hasReadDuration()) {
                                setListReady(true);
                                appBarLayout.setExpanded(false);
                            } else {
                                bannerView.expand();
                            }
                            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr101", "wkr10107", -1, query(), System.currentTimeMillis(), dataBean.getBookid(), null);
                        }
                    }
                });
            }

            // Data is set before the adapter is attached or refreshed, so both paths see the new
            // list.
            bannerAdapter2.setData(data);

            bannerClickListener.attachRecyclerView(bannerView.getRecyclerView());

            // The first time, the adapter is attached. After that the same adapter is refreshed
            // instead of being set again.
            ExpandBannerView.BannerAdapter currentAdapter = bannerView.getAdapter();
            if (currentAdapter != bannerAdapter2) {
                bannerView.setAdapter(bannerAdapter2);
            } else {
                bannerView.refresh(1);
            }
            updateBannerVisibility();
            return;
        }
        // Empty or null data hides the banner and its placeholder. The adapter, if any, receives
        // that same data.
        bannerView.setVisibility(View.GONE);
        adContainerView.setVisibility(View.GONE);
        if (bannerAdapter2 != null) {
            bannerAdapter2.setData(data);
        }
    }

    /**
     * 阅读时长弹窗
     *
     * @return 是否弹窗
     */
    private boolean showReadDurationDialog() {
        // The dialog shows only if all of these hold: exit dialogs are enabled, a book is
        // selected, its in_app is 1, 2 or 4, the show count is below the configured maximum, and
        // the user has not disabled it. Returns true only when the dialog is shown.
        if (DeviceUtils.isExitDialogEnabled()) {
            BookShelfModel bookShelfModel = selectedBook;
            if (bookShelfModel != null) {
                int inApp = bookShelfModel.in_app;
                if ((inApp == 2 || inApp == 4 || inApp == 1)
                        && ReaderConfig.getDialogShowTimes() < ReaderConfigUtil.getMaxDialogTimes()
                        && !ReaderConfig.isDialogDisabled()) {
                    // Built once and reused. Confirming disables the dialog for good, then goes to
                    // the main tab and opens the current book.
                    if (dataLoader == null) {
                        dataLoader = new BatchSubscribeDialog2(getActivity());
                        dataLoader.setReportData(getExtSourceId(), getPageId(), "wkr1026", "wkr102601", "wkr102602");
                        dataLoader.setOnConfirmListener(new BatchSubscribeDialog2.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                ReaderConfig.setDialogDisabled(true);
                                gotoMainTab();
                                onCurrentBookClick();
                            }
                        });
                    }
                    dataLoader.show();
                    return true;
                }
            }
        }
        return false;
    }
}
