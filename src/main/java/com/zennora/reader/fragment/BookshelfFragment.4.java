package com.zennora.reader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.adapter.BookShelfAdapter;
import com.zennora.reader.adapter.BookshelfSpacingDecoration;
import com.zennora.reader.adapter.GridSpacingDecoration;
import com.zennora.reader.adapter.ShelfBannerAdapter;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.bean.ReadDownloadAdConfigBean;
import com.zennora.reader.bean.ShelfNodeDataWraper;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.core.ShelfController;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.event.BookshelfSyncEvent;
import com.zennora.reader.helper.JsonConverter;
import com.zennora.reader.helper.StatParams;
import com.zennora.reader.op.OpDataListener;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.MainTabConfigModel;
import com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.presenter.BookSubscribeManager;
import com.zennora.reader.mvp.presenter.HotReadingModelManager;
import com.zennora.reader.mvp.presenter.PendingActionManager;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.progress.ProgressListener;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.tracker.EventTracker;
import com.zennora.reader.util.AdConductUtil;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReadProgressUtil;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.CustomDialogViewGroup;
import com.zennora.reader.view.NewEpubSubscribeView;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.WKRecyclerView;
import java.text.DecimalFormat;
import java.util.List;
import org.json.JSONObject;

public class BookshelfFragment extends BaseFragment implements BookShelfAdapter.OnShelfActionListener,
        BookShelfAdapter.OnBookLongClickListener, StateView.StateListener,
        StateView.GoBookStoreListener, com.scwang.smartrefresh.layout.d.c_2, com.scwang.smartrefresh.layout.d.a,
        View.OnClickListener, OpDataListener, BookShelfAdapter.OnShelfEmptyListener, BookShelfAdapter.OnVideoActionListener, ProgressListener {

    private static int sShowCount;

    /**
     * The container must include txt_cache, otherwise cacheText is null.
     */
    public static class CacheViewHolder {
        public LinearLayout container;
        public TextView cacheText;

        public CacheViewHolder(LinearLayout container) {
            this.container = container;
            cacheText = (TextView) container.findViewById(R.id.txt_cache);
        }
    }

    private ShelfController shelfController;
    private Context context;
    private List<BookShelfModel> bookShelfModels;
    private boolean isGridMode;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BookShelfAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * The millisecond suffix gives fragments created at different times different tags.
     */
    private String voucherTag = "VOUCHER_TAG_EPUB" + System.currentTimeMillis();
    private WKRecyclerView shelfRecyclerView;
    private StateView stateView;

    /* 书架模块外标题栏 */
    private Toolbar toolbar;

    private RelativeLayout titleLayout;
    private ImageView menuIcon;

    private CustomDialogViewGroup customViewGroup;

    private ShelfBannerAdapter bannerAdapter = null;

    private ReadDownloadAdConfigBean downloadAdConfig;

    private GridSpacingDecoration itemDecoration = null;

    private boolean isAdLoaded = false;

    private TextView readDurationText;

    private NewEpubSubscribeView epubSubscribeView = null;
    private View headerView;
    private boolean isBannerShown = false;
    private BookshelfActionListener listener;
    private long lastSyncTime;
    private boolean isInitialized;
    private String pendingTag = null;

    /**
     * The book list is replaced before any check, even when the method returns early.
     */
    private void onBookshelfSync(BookshelfSyncEvent event) {
        this.bookShelfModels = event.getBooks();

        //展示最新书架数据
        boolean refresh = false;
        // The method returns early only when there are no books, no banner data, and the adapter
        // exists but has no nodes. In that case the loading state is shown only when online, and
        // the state view stays as it is.
        if ((this.bookShelfModels == null || this.bookShelfModels.size() == 0) && (event.getBannerData() == null || event.getBannerData().size() == 0)) {
            // A null adapter does not return early; it goes on to hide the state view and update
            // the banner.
            if (adapter != null && (adapter.getNodes() == null || adapter.getNodes().size() == 0)) {
                if (NetworkUtils.isNetworkConnected(getContext())) {
                    updateLoadingState();
                }
                refresh = true;
            }
        }
        if (refresh) {
            return;
        }

        stateView.hide();

        updateBannerAd(event.getBannerData());
    }

    private void refreshWithTag(String tag) {
        showTip(tag, false);
    }

    private void initDialogAndListeners() {

        // The popup type is read once, and both listener callbacks capture this value. Changing
        // the preference later does not switch which child fragment this listener creates or
        // removes.
        int showMode = PrefsHelper.getShelfPopupType();
        if (showMode == 0) {
            HotReadingModelManager.getInstance().preloadHotReading();
        } else {
            HotReadingModelManager.getInstance().preloadClassification();
        }

        customViewGroup.setOnShowOrHideListener(new CustomDialogViewGroup.OnShowOrHideListener() {
            @Override
            public void onHide(boolean ready) {
                if (listener != null) {
                    listener.onActionSecondary();
                }
                Fragment currentFragment = null;

                // This must use the same tag as the replace() in onShow. Otherwise the lookup
                // finds nothing and the child fragment is never removed.
                if (showMode == 0) {
                    currentFragment = getChildFragmentManager().findFragmentByTag(HotReadingBottomFragment.class.getSimpleName());
                } else {
                    currentFragment = getChildFragmentManager().findFragmentByTag(BookClassificationFragment.class.getSimpleName());
                }

                if (ready && null != currentFragment) {
                    // commitAllowingStateLoss lets the popup close after the activity has saved
                    // its state without an IllegalStateException. In that case the removal is not
                    // kept across a restore.
                    getChildFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
                }
            }

            @Override
            public void onShow(boolean hasView) {
                // A new child fragment is created only when the container has no view yet. When a
                // view already exists, the previous fragment is shown again as it is.
                if (!hasView) {
                    if (listener != null) {
                        listener.onActionPrimary();
                    }

                    if (showMode == 0) {
                        HotReadingBottomFragment hotFragment = HotReadingBottomFragment.newInstance(getPageId());
                        getChildFragmentManager().beginTransaction()
                                .replace(customViewGroup.getContainerID(), hotFragment, HotReadingBottomFragment.class.getSimpleName())
                                .commitAllowingStateLoss();
                        // The commit above runs later on the main thread, so this listener is
                        // attached before the fragment executes.
                        hotFragment.setOnCloseClickListener(new HotReadingBottomFragment.OnCloseClickListener() {
                            @Override
                            public void onCloseClick() {
                                customViewGroup.dismiss();
                            }
                        });
                    } else {
                        BookClassificationFragment fragment = BookClassificationFragment.newInstance(getPageId());
                        getChildFragmentManager().beginTransaction()
                                .replace(customViewGroup.getContainerID(), fragment, BookClassificationFragment.class.getSimpleName())
                                .commitAllowingStateLoss();
                        fragment.setOnCloseListener(new BookClassificationFragment.OnCloseListener() {
                            @Override
                            public void onCloseClick() {
                                customViewGroup.dismiss();
                            }
                        });
                    }
                    // The shown flag is stored per user id.
                    PrefsHelper.setShelfPopupShown(UserManager.getUserId(), true);

                    HotReadingModelManager.getInstance().setPopupShown(true);
                }
            }
        });

        readDurationText.setOnClickListener(this);

        AudioPlayerManager.addListener(audioListener);
    }

    private BaseActivity.OnDispatchTouchListener activityListener;
    private GestureDetector gestureDetector;

    /**
     * The detector and dispatch listener are created once and reused on later calls.
     */
    private void initTouchListener() {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), new com.zennora.reader.view.SwipeGestureListener("BookshelfFragment"));
        }

        if (activityListener == null) {
            activityListener = new BaseActivity.OnDispatchTouchListener() {
                @Override
                public void onDispatchTouchEvent(MotionEvent event) {
                    // The listener is on the activity and receives every touch, so touches are
                    // ignored while this fragment is hidden.
                    if (!BookshelfFragment.this.isVisible()) {
                        return;
                    }

                    gestureDetector.onTouchEvent(event);
                }
            };
        }

        // Swipe detection is registered only when the host is a BaseActivity.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).addDispatchTouchListener(activityListener);
        }
    }

    private void initAdapter() {
        adapter = new BookShelfAdapter(getContext(), shouldShowRecommend());

        // Shelf type 2 is grid and 1 is list. reportRecTypeStat reports this same value.
        if (isGridMode) {
            adapter.setShelfType(2);
        } else {
            adapter.setShelfType(1);
        }
        resetRefreshState();
        updateRefreshState();
        adapter.setActionListener(this);
        adapter.setLongClickListener(this);
        adapter.setEmptyListener(this);
        adapter.setVideoListener(this);
    }

    private long lastResumeTime;

    /**
     * Redirect ads report a click, then redirect. An automatic (not manual) redirect also sets
     * isRefreshing. Download ads need app info with a non-zero permission style, otherwise failure
     * code 13 is reported. Any other type reports failure code 2.
     */
    private void dispatchAdAction(boolean isManual, WFADRespBean.DataBean.AdsBean adsBean) {
        if (adsBean.isRedirectType()) {
            adsBean.reportClick();
            if (!isManual) {
                isRefreshing = true;
            }
            adsBean.executeRedirectClick(getActivity());
        } else if (adsBean.isDownloadType()) {
            WFADRespBean.DataBean.AdsBean.AdAppInfoBean adAppInfoBean = adsBean.getAd_app_info();
            if (adAppInfoBean == null || adAppInfoBean.getPermissionStyle() == 0) {
                //打开失败
                AdConductUtil.reportConductFail(adsBean, 13, false, "下载类型广告信息无效");
            } else {
                startDownloadAd(isManual, adsBean);
            }
        } else {
            //非下载或跳转类型，暂时不支持
            AdConductUtil.reportConductFail(adsBean, 2, false, "未知的下载或跳转类型");
        }
    }

    /**
     * A null ad is reported as failure code 1. For a non-null ad, start and click are always
     * reported. After that, only ads whose material has a deeplink URL are acted on. The fragment
     * must be attached, because the activity from getActivity() is used to open links.
     */
    private void handleAdClick(boolean isManual, WFADRespBean.DataBean.AdsBean adsBean) {
        if (adsBean == null) {
            AdConductUtil.reportConductFail(null, 1, false, "广告数据为空，无法响应");
            return;
        }
        Activity activity = getActivity();


        AdConductUtil.reportConductStart(getPageCode(), adsBean, adsBean.getAdPageType(), false);
        adsBean.reportClick();
        WFADRespBean.DataBean.AdsBean.MaterialBean material = adsBean.getMaterial();
        if (material != null && !TextUtils.isEmpty(material.getDeeplink_url())) {
            // When a package name is given, install state comes from the package check. Otherwise
            // it comes from whether the deeplink URL resolves.
            if (adsBean.getAd_app_info() != null && !TextUtils.isEmpty(adsBean.getAd_app_info().getPkg_name())) {
                boolean installed = ClickUtils.isAppInstalled(adsBean.getAd_app_info().getPkg_name());
                if (installed) {
                    adsBean.reportDeeplinkAppInstalledUrls();
                } else {
                    adsBean.reportDeepLinkAppUninstalledUrls();
                }
            } else {
                boolean deeplinkInstalled = ClickUtils.isDeeplinkAvailable(material.getDeeplink_url());
                if (deeplinkInstalled) {
                    adsBean.reportDeeplinkAppInstalledUrls();
                } else {
                    adsBean.reportDeepLinkAppNoInstallInfoUrls();
                }
            }

            String deepLinkUrl = material.getDeeplink_url();
            // Links with this scheme open inside the app. They are reported as success (result 0)
            // at once, without a timer.
            if (deepLinkUrl.startsWith("wkwfreader")) {
                IntentUtil.openDeeplink(activity, deepLinkUrl);
                AdConductUtil.reportDeeplinkResult(getPageCode(), adsBean, adsBean.getAdPageType(), 0, "");
                adsBean.reportDeepLinkPreClick();
                adsBean.reportDeepLinkSuccess();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(deepLinkUrl));
                PackageManager manager = activity.getPackageManager();
                // The resolve check comes before startActivity so that an unhandled URL does not
                // throw ActivityNotFoundException. Such URLs fall back to redirect or download
                // handling and are reported with result 2.
                if (intent.resolveActivity(manager) != null) {
                    ToastUtil.show(getString(R.string.deep_link_start_tip));
                    startActivity(intent);
                    adsBean.reportDeepLinkPreClick();
                    startDeepLinkTimer(isManual, adsBean);
                } else {
                    //无法跳转则默认处理为下载事件
                    dispatchAdAction(isManual, adsBean);
                    adsBean.reportDeepLinkUninstalledFail();
                    AdConductUtil.reportDeeplinkResult(getPageCode(), adsBean, adsBean.getAdPageType(), 2, "");
                }
            }
        }
    }

    /**
     * The item data must be a recommend DataBean. Only positive book ids are reported: local
     * preset books under wkr1014, all others under wkr1015.
     */
    private void reportRecBookClick(ShelfNodeDataWraper item, int postion) {
        BookshelfRecommendRespBean.DataBean dataBean = (BookshelfRecommendRespBean.DataBean) item.getData();
        int bookId = dataBean.getId();
        if (bookId > 0) {
            StatParams params = StatParams.create();
            params.put("shake_anim", item.isAnimWithShelf() ? 1 : 0);
            params.put("upack", dataBean.getUpack_rec_id());
            params.put("cpack", dataBean.getCpack_uni_rec_id());
            params.put("position", adapter.getReportPosition(postion));
            params.put("view_type", item.getItemViewType());
            //书籍评分
            params.put("is_show_book_grade", !StringUtils.isEmpty(dataBean.getScore_num()) && Double.valueOf(dataBean.getScore_num()) > 0);
            params.put("book_grade", dataBean.getScore_num());
            params.put("is_show_book_tag", !StringUtils.isEmpty(dataBean.getTag_text()));
            params.put("book_tag", dataBean.getTag_text());
            params.put("is_ad_desc", dataBean.is_ad_desc());
            if (dataBean.hasBookTags()) {
                params.put("book_tag_ids", dataBean.getBookTagsIds());
            }
            if (item.isLocalPreloadBook()) {
                // wkr1014 本地预置书
                EventTracker.getInstance().track("native",
                        getExtSourceId(), getPageId(), "wkr1014", "wx_user_event", -1,
                        query(), System.currentTimeMillis(), "wkr101401", params);
                StatReporter.getInstance().reportShow(getExtSourceId(),
                        getPageId(), "wkr1014", "wkr101401", -1,
                        query(), System.currentTimeMillis(), bookId, params);
            } else {
                // 书架-推荐
                EventTracker.getInstance().track("native",
                        getExtSourceId(), getPageId(), "wkr1015", "wx_user_event", -1,
                        query(), System.currentTimeMillis(), "wkr101501", params);
                StatReporter.getInstance().reportShow(getExtSourceId(),
                        getPageId(), "wkr1015", "wkr101501", -1,
                        query(), System.currentTimeMillis(), bookId, params);
            }
        }
    }

    /**
     * Returns with nothing reported when the list is null or empty. Otherwise it sends one title
     * event (wkr101502, book id -1) and then one wkr101501 event per book, all with the same
     * position. For example, 3 books give 4 events.
     */
    private void reportUsedBookListShow(BookshelfRecommendRespBean.DataBean dataBean, int position) {
        BookshelfRecommendRespBean.RefreshBookListBean usedBookList = dataBean.getUsedBookdList();
        if (usedBookList == null || usedBookList.getBook_list() == null || usedBookList.getBook_list().size() <= 0) {
            return;
        }

        //标题模块
        StatParams titleParams = StatParams.create();
        titleParams.put("title", usedBookList.getTitle());
        titleParams.put("right_text", dataBean.getRight_text());
        titleParams.put("view_type", dataBean.getItemViewType());

        // wkr1015 书架-推荐
        StatReporter.getInstance().reportShow(getExtSourceId(),
                getPageId(), "wkr1015", "wkr101502", -1, query(),
                System.currentTimeMillis(), -1, titleParams);

        //书籍列表
        List<BookInfoBean> books = usedBookList.getBook_list();
        for (int i = 0; i < books.size(); i++) {
            StatParams params = StatParams.create();
            params.put("upack", dataBean.getUpack_rec_id());
            params.put("cpack", dataBean.getCpack_uni_rec_id());
            params.put("position", adapter.getReportPosition(position));
            params.put("view_type", dataBean.getItemViewType());
            int bookId = books.get(i).getId();
            // wkr1015 书架-推荐
            StatReporter.getInstance().reportShow(getExtSourceId(),
                    getPageId(), "wkr1015", "wkr101501", -1, query(),
                    System.currentTimeMillis(), bookId, params);
        }
    }

    /**
     * The title style must be non-null.
     */
    private void reportTitleStyleClick(ShelfNodeDataWraper item) {
        BookshelfRecommendRespBean.DataBean dataBean = (BookshelfRecommendRespBean.DataBean) item.getData();
        BookshelfRecommendRespBean.TitleStyleModel titleStyle = dataBean.getTitle_style();
        StatParams params = StatParams.create();
        params.put("title", titleStyle.getTitle());
        params.put("title_style", titleStyle.getStyle());
        params.put("right_text", dataBean.getRight_text());
        params.put("view_type", item.getItemViewType());

        // wkr1015 书架-推荐
        StatReporter.getInstance().reportShow(getExtSourceId(),
                getPageId(), "wkr1015", "wkr101502", -1, query(),
                System.currentTimeMillis(), -1, params);

    }

    /**
     * The feed style must be non-null. The event carries the feed's book id.
     */
    private void reportFeedClick(ShelfNodeDataWraper item) {
        BookshelfRecommendRespBean.DataBean dataBean = (BookshelfRecommendRespBean.DataBean) item.getData();
        BookshelfRecommendRespBean.FeedStyleModel feedStyle = dataBean.getFeed_style();
        StatParams params = StatParams.create();
        params.put("title", feedStyle.getTitle());
        params.put("view_type", dataBean.getItemViewType());
        params.put("upack", dataBean.getUpack_rec_id());
        params.put("cpack", dataBean.getCpack_uni_rec_id());
        params.put("feedID", feedStyle.getId());


        // wkr1015 书架-推荐
        StatReporter.getInstance().reportShow(getExtSourceId(),
                getPageId(), "wkr1015", "wkr101503", -1, query(),
                System.currentTimeMillis(), feedStyle.getBook_id(), params);
    }

    /**
     * This sets the start time that reportNewUserRecStay measures from. Any exception is
     * swallowed.
     */
    private void reportNewUserRecShow(String scene) {
        try {
            // 记录曝光时间
            lastResumeTime = System.currentTimeMillis();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("newuser_rec_style", "1");
            //曝光
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageId(), null, "wkr27010144", -1, null,
                    System.currentTimeMillis(), jsonObject);
        } catch (Exception e) {

        }
    }

    /**
     * Duration is 0 for target type 2. Otherwise it is the time since the last
     * reportNewUserRecShow. If no show was recorded, lastResumeTime is still 0 and the duration
     * equals the current epoch time in milliseconds. Any exception is swallowed.
     */
    private void reportNewUserRecStay(int targetType, int scene) {
        try {
            long stayTime = System.currentTimeMillis() - lastResumeTime;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("newuser_rec_style", "1");
            jsonObject.put("type", targetType);
            jsonObject.put("dis_newuser_rec", scene);

            jsonObject.put("duration", targetType == 2 ? 0L : stayTime);
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageId(), null, "wkr27010145", -1, null,
                    System.currentTimeMillis(), jsonObject);
        } catch (Exception e) {

        }
    }

    /**
     * The view is hidden only when it was shown. The flag is cleared even if the view is null.
     */
    private void clearEpubSubscribe() {
        if (isBannerShown) {
            // 已经曝光的就直接隐藏
            if (epubSubscribeView != null) {
                epubSubscribeView.hideView(null);
            }
            isBannerShown = false;
        }
    }

    /**
     * The adapter must already be created.
     */
    private void reportRecTypeStat(String eventCode) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", adapter.getShelfType());
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageId(), null,
                    eventCode, -1, null, System.currentTimeMillis(), jsonObject);
        } catch (Exception e) {

        }
    }

    private BookShelfModel selectedBook = null;
    private boolean isFirstLoad = true;
    private boolean isRefreshing = false;

    /**
     * Formats to one decimal place with at least one integer digit, for example 0.456 -> "0.5" and
     * 12.34 -> "12.3". The default rounding is HALF_EVEN, so 0.25 -> "0.2". The separator follows
     * the default locale and may be a comma.
     */
    DecimalFormat priceFormat = new DecimalFormat("#0.0");

    /**
     * Only books with a positive id are reported.
     */
    private void reportBookShelfShow(BookShelfModel item) {
        int bookId = item.book_id;
        if (bookId > 0) {
            StatParams params = StatParams.create();
            params.put("shake_anim", item.isNeedAnimWithShelf() ? 1 : 0);//是否弹动
            params.put("reddot", item.isShowDot);//是否红点
            params.put("is_local_book", item.is_local_book);
            float readPercent = ReadProgressUtil.calcReadPercent(item.getReaded_percent(), item.last_chapter_seq_id, item.last_chapter_inner_index, item.last_chapter_page_count, item.max_chapter_seq_id);
            params.put("read_percent", priceFormat.format(readPercent));
            params.put("is_audio_book", item.audio_flag); // 是否音频书籍

            EventTracker.getInstance().track("native",
                    getExtSourceId(), getPageId(), "wkr105",
                    "wx_user_event", -1, query(),
                    System.currentTimeMillis(), null, params);
            StatReporter.getInstance().reportShow(getExtSourceId(),
                    getPageId(), "wkr105", null, -1, query(),
                    System.currentTimeMillis(), bookId, params);
        }
    }

    /**
     * A local load happens only when the database holds 3 or fewer books (or null) and the adapter
     * has no data. With 3 books it loads; with 4 it skips. The network sync below always runs.
     */
    private void loadBookshelf() {

        // This is set before any loading starts.
        isAdLoaded = true;

        PendingActionManager.getInstance().loadPendingActions(getRequestTag());

        PickupPresenter.getInstance().requestRecommend(1, true, true);

        List<BookShelfModel> shelfModels = BookShelfDao.getInstance().getAllBooks();

        if (shelfModels == null || shelfModels.size() <= 3) {

            if (adapter == null || adapter.isDataEmpty()) {
                loadBookShelf(false);
            }

        }
        //请求网络书架数据
        syncBookshelf();
    }

    /**
     * The context field and shelfRecyclerView must be set before this runs.
     */
    private void initData() {
        if (WKRApplication.getInstance().isPushMaster()) {
            String tagJson = PrefsHelper.getMainTabConfigJson();
            if (!StringUtils.isEmpty(tagJson)) {
                MainTabConfigModel model = new JsonConverter().fromJson(tagJson, MainTabConfigModel.class);
                // The stored tab config can only turn list mode on here; a value other than 1
                // leaves the current setting unchanged.
                if (model != null && model.getBookshelf_list_conf() == 1) {
                    ReaderConfig2.getInstance().setGridMode(true);
                }
            }
        }
        // This is read after the possible override above, so a push-master config takes effect in
        // this same call.
        isGridMode = ReaderConfig2.getInstance().isGridMode();

        recyclerView = shelfRecyclerView;
        // With 12 spans, rows divide evenly into 2, 3, 4 or 6 columns by span size, for example 4
        // columns at span size 3.
        gridLayoutManager = new GridLayoutManager(context, 12);
        bannerAdapter = new ShelfBannerAdapter(context, DensityUtil.dp2px(16.0f),
                DensityUtil.dp2px(16.0f));
        itemDecoration = new BookshelfSpacingDecoration(getContext(), DensityUtil.dp2px(21.0f), DensityUtil.dp2px(16.0f)) {
            @Override
            protected int getInsertPosition(int position) {
                // This returns -1 for every position.
                return -1;
            }
        };
        bannerAdapter.init();

        refreshLayout.X(this);
        refreshLayout.V(this);

        applyPendingShelfActions();

        BookSubscribeManager.getInstance().register(this);

        downloadAdConfig = ReaderConfigUtil.getDownloadBookAfterVideoConfig();
    }

}
