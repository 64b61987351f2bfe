package com.zennora.reader.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.WebViewActivity;
import com.zennora.reader.adapter.AdShelfAdapter;
import com.zennora.reader.adapter.BookShelfAdapter;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.dialog.AskDialog;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.PaySuccessDialog;
import com.zennora.reader.dialog.menu.BatchNumItem;
import com.zennora.reader.engine.ad.cache.PageAdHelper;
import com.zennora.reader.event.RefreshAdBannerEvent;
import com.zennora.reader.event.SplashAdStickyEvent;
import com.zennora.reader.listener.ProgressListener;
import com.zennora.reader.mvp.model.RespBean.BookShelfRespBean;
import com.zennora.reader.mvp.model.RespBean.GDTDownloadRespBean;
import com.zennora.reader.mvp.model.RespBean.ReadDurationResp;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.presenter.BatchBuyManager;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.BookSubscribeManager;
import com.zennora.reader.mvp.presenter.ChapterLoader;
import com.zennora.reader.mvp.presenter.PendingActionManager;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.op.OpDataListener;
import com.zennora.reader.report.StatParams;
import com.zennora.reader.stat.ClickStatManager;
import com.zennora.reader.stat.StatCode;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.AdConductUtil;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.ExpandBannerView;
import com.zennora.reader.view.LoginCircleView;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.WKRecyclerView;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class BookshelfFragment extends BaseFragment implements BookShelfAdapter.OnShelfActionListener,
        BookShelfAdapter.OnBookLongClickListener, StateView.StateListener,
        StateView.GoBookStoreListener, com.scwang.smartrefresh.layout.d.c_2, com.scwang.smartrefresh.layout.d.a,
        View.OnClickListener, OpDataListener, BookShelfAdapter.OnShelfEmptyListener,
        BookShelfAdapter.OnVideoActionListener, ProgressListener {

    /**
     * The creation time is appended, so instances created in different milliseconds send voucher
     * requests under different tags.
     */
    private String voucherTag = "VOUCHER_TAG_EPUB" + System.currentTimeMillis();

    private Context context;
    private Toolbar toolbar;
    private WKRecyclerView shelfRecyclerView;
    private FrameLayout backTopLayout;
    private ImageView adCloseIcon;
    private ExpandBannerView bannerView;
    private AdShelfAdapter bannerAdapter2 = null;
    private ViewGroup bookshelfContainer;
    private RelativeLayout emptyLayout;
    private SmartRefreshLayout refreshLayout;
    private BookShelfAdapter adapter;
    private boolean hasAutoOpened = false;
    private String currentBookId = null;
    private String currentSource = null;
    private PaySuccessDialog balanceDialog = null;
    private ReadDurationResp.DataBean readDuration;
    private BookShelfModel selectedBook = null;
    private boolean isBottomAdReported = false;
    private ImageView bottomAdImage;
    private TextView readDurationText;
    private LoadingDialog loadingDialog;
    private LoginCircleView loginCircleView;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean hasPendingOpen = false;
    private boolean isRefreshing = false;
    private View headerView;
    private boolean isFirstLoad2 = true;
    private int lastBookId = -1;
    /**
     * Shelf paging starts at 1 and is reset to 1 before every full reload.
     */
    private int pageIndex = 1;
    private List<BookShelfModel> bookShelfModels;
    private TextView bookCountText;
    /**
     * One decimal place, e.g. 0.46 gives "0.5" and 12 gives "12.0".
     */
    DecimalFormat priceFormat = new DecimalFormat("#0.0");
    private int pendingBookId;
    private int chapterId;
    private boolean isGridMode;
    private boolean bannerExposed;
    private int bannerPosition;
    /**
     * Static, so the value is shared by all instances and outlives a single fragment. It is
     * reported as "n" in trackBookShelfShow.
     */
    private static int recommendTriggerCount;
    /**
     * Static and bound to the main looper, so it is shared by every instance. The pool thread in
     * loadBookChapter uses it to get back to the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the last status passed to updateSignStatus, not a list position. It is -1 until the
     * first call.
     */
    private int lastPosition = -1;

    /**
     * readDurationText and toolbar must already be inflated. Menu items that are hidden or lack an
     * action view are left untinted.
     */
    private void applyMenuTheme(boolean isDarkTheme) {
        int darkColor = getResources().getColor(R.color.gray_33);
        int lightColor = getResources().getColor(R.color.white_main);
        int dotColor = getResources().getColor(R.color.red_main);

        MenuItem signInItem = toolbar.getMenu().findItem(R.id.action_signin);
        MenuItem searchItem = toolbar.getMenu().findItem(R.id.action_search);
        MenuItem moreItem = toolbar.getMenu().findItem(R.id.action_more);

        ImageView signInIcon = null, searchIcon = null, moreIcon = null;
        View whiteDot = null;
        if (signInItem != null && signInItem.isVisible() && signInItem.getActionView() != null) {
            signInIcon = signInItem.getActionView().findViewById(R.id.ic_signin);
            whiteDot = signInItem.getActionView().findViewById(R.id.ic_signin_white_dot);
        }
        if (searchItem != null && searchItem.isVisible() && searchItem.getActionView() != null) {
            searchIcon = searchItem.getActionView().findViewById(R.id.ic_search);
        }
        if (moreItem != null && moreItem.isVisible() && moreItem.getActionView() != null) {
            moreIcon = moreItem.getActionView().findViewById(R.id.ic_more);
        }

        if (isDarkTheme) {
            readDurationText.setTextColor(darkColor);
            if (signInIcon != null) {
                signInIcon.setColorFilter(darkColor);
            }
            if (searchIcon != null) {
                searchIcon.setColorFilter(darkColor);
            }
            if (moreIcon != null) {
                moreIcon.setColorFilter(darkColor);
            }
            // Only a GradientDrawable background is recoloured. Other drawable types keep their
            // colour.
            if (whiteDot != null && whiteDot.getBackground() instanceof GradientDrawable) {
                GradientDrawable dotBg = (GradientDrawable) whiteDot.getBackground();
                dotBg.setColor(dotColor);
                whiteDot.setBackground(dotBg);
            }
            readDurationText.setVisibility(View.GONE);
            // Throwable is caught so a failing report cannot stop theming, and the second show
            // event is still sent.
            try {
                // Type stays 0 until read-duration data has loaded.
                int type = 0;
                if (readDuration != null) type = readDuration.getSign_status();
                JSONObject object = new JSONObject();
                object.put("type", type);
                StatReporter.getInstance().reportShow(getStatSourceId(),getPageId(),"wkr1047","wkr104702",-1, query(),System.currentTimeMillis(),-1,object);

            } catch (Throwable e) {
                e.printStackTrace();
            }
            StatReporter.getInstance().reportShow(getStatSourceId(),getPageId(),"wkr1047","wkr104701",-1, query(),System.currentTimeMillis(),-1,null);
        } else {
            readDurationText.setTextColor(lightColor);
            if (signInIcon != null) {
                signInIcon.setColorFilter(lightColor);
            }
            if (searchIcon != null) {
                searchIcon.setColorFilter(lightColor);
            }
            if (moreIcon != null) {
                moreIcon.setColorFilter(lightColor);
            }
            if (whiteDot != null && whiteDot.getBackground() instanceof GradientDrawable) {
                GradientDrawable dotBg = (GradientDrawable) whiteDot.getBackground();
                dotBg.setColor(lightColor);
                whiteDot.setBackground(dotBg);
            }
            readDurationText.setVisibility(View.VISIBLE);
        }

        // Without read-duration data the header is reset after recolouring.
        if (!hasReadDuration()) {
            updateReadDurationHeader(null);
        }
    }

    /**
     * adapter must be set. A recommendation is inserted only when the switch is nonzero and the
     * adapter accepts that position.
     */
    private void preloadBook(int bookId, int position) {
        if (PrefsHelper.getShelfRecommendSwitch() != 0 &&
                adapter.canInsertRecommend(position)) {
            PickupPresenter.getInstance().insertRecommend(bookId, position);
        }
    }

    /**
     * Does nothing once the activity is finishing or the user is logged in. The click is reported
     * after the login screen is started.
     */
    private void trackAndLogin(String moduleCode, String chtCode) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (DeviceUtils.isLoggedIn()) {
            return;
        }

        StatReporter.getInstance().setReportContext(getStatSourceId(), getPageId(),
                moduleCode, chtCode);
        DeviceUtils.startLogin(getActivity());
        StatParams param = new StatParams();
        param.put("type", UserManager.getLoginGuideType());
        StatReporter.getInstance().reportNativeClick(
                getStatSourceId(), getPageId(), moduleCode, chtCode, -1, null,
                System.currentTimeMillis(), -1, param);

    }

    /**
     * 打开书籍
     *
     * @param book
     */
    private void openBook(BookShelfModel book) {

        // A tap on a book with a download state cancels the download instead of opening it. Only
        // an actual open is counted as a click.
        int bookId = book.book_id;
        BookShelfAdapter adapter = this.adapter;
        if (adapter != null && adapter.getDownloadState(bookId) != null) {
            //正在下载，需要取消下载
            BookRepository.getInstance().cancelDownload(bookId);

        } else {
            //按钮点击上报
            ClickStatManager.getInstance().recordClick(StatCode.BOOKSHELF_BOOK_CLICK.code, -1);
            IntentUtil.openBookFromShelf(context, bookId, book);
        }

    }

    /**
     * Order is manage, history, optional auto-buy, then display mode. An item's index therefore
     * depends on the auto-buy flag and on whether the shelf is empty.
     */
    private List<BatchNumItem> buildMenuItems() {
        List<BatchNumItem> items = new ArrayList<>();

        BatchNumItem epubItem = new BatchNumItem();
        epubItem.setIconRes(R.drawable.icon_batch_manage);
        epubItem.setTitle(getString(R.string.books_manage));
        items.add(epubItem);

        BatchNumItem recentItem = new BatchNumItem();
        recentItem.setIconRes(R.drawable.icon_recent_read);
        recentItem.setTitle(getString(R.string.history));
        items.add(recentItem);

        if (UserManager.isAutoBuyEnabled()) {
            BatchNumItem autoBuyItem2 = new BatchNumItem();
            autoBuyItem2.setIconRes(R.drawable.icon_auto_buy);
            autoBuyItem2.setTitle(getString(R.string.account_autobuy));
            items.add(autoBuyItem2);
        }

        BatchNumItem displayModeItem = new BatchNumItem();
        // The mode item only shows when the shelf has books, and it offers the mode not currently
        // in use.
        if (bookShelfModels != null && !bookShelfModels.isEmpty()) {
            if (isGridMode) {
                displayModeItem.setIconRes(R.drawable.icon_list_mode);
                displayModeItem.setTitle(getString(R.string.list_mode));
            } else {
                displayModeItem.setIconRes(R.drawable.icon_wall_mode);
                displayModeItem.setTitle(getString(R.string.grid_mode));
            }
            items.add(displayModeItem);
        }

        return items;
    }

    /**
     * 自动打开第一本书
     */
    private void autoOpenFirstBook(List<BookShelfRespBean.DataBean> beanList) {
        // Returns before any state changes when the launch source contains "book". The shelf flag
        // then stays unset, so a later call may still auto-open.
        if (ReaderConfig2.getPageTag().contains("book")) {
            return;
        }
        if (ReaderConfig2.getInstance().isShelfAutoOpened()) {
            //自动打开过
            return;
        }
        if (beanList == null || beanList.size() < 1) {
            //没有书籍
            return;
        }
        BookShelfRespBean.DataBean openBean = null;
        // Only the first non-null entry with isOpen() is used. Later matches are ignored.
        for (BookShelfRespBean.DataBean dataBean : beanList) {
            if (dataBean != null && dataBean.isOpen()) {
                openBean = dataBean;
                break;
            }
        }
        if (openBean == null) {
            return;
        } else {
            int bookId = openBean.getBook_id();
            AccountManager.getInstance().markAutoOpenBook(bookId);
            ReaderConfig2.getInstance().setShelfAutoOpened(true);
            // The auto-open flag and markAutoOpenBook are already set when the open is deferred.
            // So the deferred id in pendingBookId is the only record left of this auto-open.
            if (isRefreshing && hasPendingOpen) {
                pendingBookId = bookId;
                return;
            }
            // When bannerPosition equals the book id nothing is opened, yet the book still counts
            // as auto-opened.
            if (bannerPosition != bookId) {
                IntentUtil.openReader(getContext(), bookId);
                PendingActionManager.getInstance().addAction(0, bookId);
            }
            return;
        }
    }

    /**
     * 本地文件被删除，确认是否要删除书籍
     */
    private void confirmDeleteLocalBook(final int bookId) {
        AskDialog dialog = new AskDialog(getActivity());
        dialog.setMessage("本地文件不存在，是否删除");
        dialog.setOkText("删除");
        dialog.setCallback(new AskDialog.Callback() {
            @Override
            public void onOk() {
                // delete takes a list, so the single id is wrapped. Cancel leaves the book on the
                // shelf.
                List<Integer> bookIdList = new ArrayList<>();
                bookIdList.add(bookId);
                PickupPresenter.getInstance().delete(bookIdList);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    /**
     * Throws if the host is not a MainActivity or the fragment is detached.
     */
    final void gotoMainTab() {
        ((MainActivity) getActivity()).showBookStoreTab();
    }

    /**
     * Worked on a pool thread. With network mode 0 and no connection it only shows a toast and
     * resets the main tab. Otherwise refreshWithTag(null) runs on the caller's thread before the
     * work is queued.
     */
    private void loadBookChapter(final int bookId) {
        if (UserManager.getNetworkMode() == 0 &&
                !NetworkUtils.isConnected(WKRApplication.getInstance())) {
            ToastUtil.show(R.string.network_exception_tips);
            notifyMainTab();
            return;
        }
        refreshWithTag(null);

        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                //本地没有章节，优先拉取章节
                if (BookRepository.getInstance().getChapterCount(bookId) < 1
                        && ChapterLoader.getInstance().syncChapters(bookId).getCode() != 0) {
                    //加载失败
                    ToastUtil.show(R.string.load_failed_retry);
                    dismissLoadingDialog();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyMainTab();

                        }
                    });
                    return;
                }
                BookReadStatusModel readStatusModel = BookRepository.getInstance().getReadStatus(bookId);
                int calChapterId = -1;
                // With no read status the subscribe price is asked for chapter -1. Otherwise the
                // subscribe chapter's id is used, falling back to the stored id. Example: stored
                // chapter 120 with a subscribe lookup returning id 118 gives 118; a null lookup
                // gives 120.
                if (null == readStatusModel) {
                    chapterId = -1;
                } else {
                    chapterId = readStatusModel.chapter_id;
                    BookChapterModel chapterModel = BookRepository.getInstance().getChapterForSubscribe(bookId, chapterId);
                    calChapterId = chapterModel == null ? chapterId : chapterModel.id;
                }
                // The tag has an underscore ("BookshelfFragment_42"). The tags built in
                // onCurrentBookClick and setBookAutoBuy do not ("BookshelfFragment42").
                currentSource = "BookshelfFragment_" + bookId;
                BookRepository.getInstance().fetchChapterSubscribeFaceValue(bookId, calChapterId, currentSource);
            }
        });
    }

    /**
     * Order matters: a read-duration dialog that is shown consumes the tap before any purchase
     * logic runs.
     */
    final void onCurrentBookClick() {
        if (selectedBook == null) {
            return;
        }
        if (showReadDurationDialog()) {
            return;
        }

        // Buy types 1 and 2 check has_buy: 0 opens the subscribe flow, anything else asks for the
        // count of chapters not yet downloaded.
        if (selectedBook.buy_type == 1 ||
                selectedBook.buy_type == 2) {
            if (selectedBook.has_buy == 0) {
                //未购买，调用订阅窗口
                if (ReaderConfigUtil.isVoucherEnabled()) {
                    // With vouchers enabled, the subscribe window waits for the voucher response
                    // sent under voucherTag.
                    refreshWithTag(null);
                    BatchBuyManager.getInstance().fetchVouchers(voucherTag, 2, selectedBook.book_id);
                } else {
                    showEpubSubscribe(false, false, null);
                }
            } else {
                //已经购买，查看未下载的章节
                currentBookId = "BookshelfFragment" + String.valueOf(selectedBook.book_id);
                BookRepository.getInstance().fetchUndownloadedChapterCount(selectedBook.book_id, currentBookId);
            }
        } else if (selectedBook.book_id > 0) {
            if (ReaderConfigUtil.isInAppSubscribeEnabled()) {
                if (selectedBook.in_app == 1) {
                    startSubscribe(selectedBook.book_id);
                    return;
                }
            }
            loadBookChapter(selectedBook.book_id);
        }
    }

    /**
     * The banner refresh always runs. The shelf reloads only when isShelfFull(), and in network
     * mode 0 also only with a connection.
     */
    private void refreshBookshelf() {
        handleRefreshAdBannerEvent(new RefreshAdBannerEvent());
        if(UserManager.getNetworkMode()==0){
            if(isShelfFull() && NetworkUtils.isConnected(context)) {
                pageIndex=1;
                PickupPresenter.getInstance().loadShelf(null, 2, "BookshelfFragment", true, false,pageIndex,null);
            }
        }else{
            if(isShelfFull()) {
                pageIndex=1;
                PickupPresenter.getInstance().loadShelf(null, 2, "BookshelfFragment", true, false,pageIndex,null);
            }
        }
    }

    /**
     * selectedBook must be non-null.
     */
    final void setBookAutoBuy(boolean isSubscribe) {
        BookSubscribeManager.getInstance().setAutoBuy(selectedBook.book_id, "BookshelfFragment" + selectedBook.book_id, isSubscribe);
    }

    private void updateBenefitEntry() {
        updateSignInIcon();

        if (PrefsHelper.isBenefitEntryEnabled()) {
            if (toolbar.getMenu() != null && toolbar.getMenu().findItem(R.id.action_benefit) != null) {
                MenuItem benefitItem = toolbar.getMenu().findItem(R.id.action_benefit);
                // The listener and the show report happen only on the hidden-to-visible change, so
                // repeated calls don't report again. Benefit info is still fetched on every
                // enabled call.
                if (!benefitItem.isVisible()) {
                    benefitItem.setVisible(true);
                    benefitItem.getActionView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getActivity() == null) {
                                return;
                            }
                            reportEventStat("wkr106","wkr10606");
                            String url = PrefsHelper.getBenefitUrl();
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("wkwfreader.intent.extra.WEBVIEW_URL", url);
                            intent.putExtra("wkwfreader.intent.extra.FINISH_WHEN_JUMP", false);
                            startActivity(intent);
                        }
                    });
                    reportShelfStat("wkr106","wkr10606");
                }
                loadBenefitIcon();
            }
            AccountManager.getInstance().fetchBenefitInfo();
        } else {
            if (toolbar.getMenu() != null && toolbar.getMenu().findItem(R.id.action_benefit) != null) {
                toolbar.getMenu().findItem(R.id.action_benefit).setVisible(false);
            }
        }
    }

    private void loadBenefitIcon() {
        if (!PrefsHelper.isBenefitEntryEnabled()) {
            return;
        }
        if (toolbar.getMenu() == null || toolbar.getMenu().findItem(R.id.action_benefit) == null) {
            return;
        }
        MenuItem benefitItem = toolbar.getMenu().findItem(R.id.action_benefit);
        if (benefitItem != null && benefitItem.getActionView() != null) {
            // Nothing changes without an icon URL. When isCanPullApp() is true the bundled icon
            // replaces the remote one, which also serves as placeholder and error image.
            if (!StringUtils.isEmpty(PrefsHelper.getBenefitIconUrl())) {
                ImageView imageView = benefitItem.getActionView().findViewById(R.id.ic_benefit);
                if (WKRApplication.getInstance().isCanPullApp()) {
                    imageView.setImageResource(R.drawable.icon_benefit);
                } else {
                    Glide.with(this)
                            .load(PrefsHelper.getBenefitIconUrl())
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .placeholder(R.drawable.icon_benefit)
                            .error(R.drawable.icon_benefit)
                            .into(imageView);
                }
            }
        }
    }

    private void handleAdClick(boolean isSplash, WFADRespBean.DataBean.AdsBean adsBean) {
        // A null ad is reported as a failure and nothing else happens.
        if (adsBean == null) {
            AdConductUtil.reportAdFailure(null, 1, false,
                    "广告数据为空，无法响应");
            return;
        }
        // In click mode 2, non-splash ads are handed on by a sticky event and a deep link, and no
        // click is reported here. hasPendingOpen set here makes autoOpenFirstBook defer its open
        // while a refresh is running.
        if (PrefsHelper.getAdClickMode() == 2 && !isSplash) {
            hasPendingOpen = true;
            SplashAdStickyEvent event = new SplashAdStickyEvent();
            event.setTag("SplashAdTransActivity");
            event.setAdsBean(adsBean);
            EventBus.getDefault().o(event);
            IntentUtil.openDeepLink(getActivity(), "wkwfreader://app/go/splashadtrans");
        } else {
            adsBean.reportClick();
            // GDT ads need material to use the GDT download path. Any other ad goes through its
            // own download click.
            if (adsBean.isGuangDianTongSource() && adsBean.getMaterial() != null) {
                PageAdHelper.getInstance().startGdtDownload(adsBean,
                        GDTDownloadRespBean.ClickType.CLICK_TYPE_CONTENT, "welcome_activity");
            } else {
                adsBean.executeDownloadClick(getActivity(), -1);
            }
        }
    }

    private void refreshLoginCircle() {
        if (loginCircleView == null) {
            return;
        }
        // Posted so the checks run on the view's thread after pending layout.
        loginCircleView.post(new Runnable() {
            @Override
            public void run() {
                // Hidden when logged in, when the guide type is 0, or when the shelf is full with
                // guide type 1.
                if (DeviceUtils.isLoggedIn() || UserManager.getLoginGuideType() == 0
                        || (isShelfFull() && UserManager.getLoginGuideType() == 1)) {
                    loginCircleView.setVisibility(View.GONE);
                    return;
                }
                // The back-to-top button takes precedence. Showing the circle hides the slot ad
                // first and reports a show each time.
                if (backTopLayout.getVisibility() == View.VISIBLE) {
                    loginCircleView.setVisibility(View.GONE);
                } else {
                    hideSlotAd();
                    loginCircleView.setVisibility(View.VISIBLE);
                    StatParams params = new StatParams();
                    params.put("type", UserManager.getLoginGuideType());
                    StatReporter.getInstance().reportShow(getStatSourceId(), getPageId(),
                            "wkr1045", "wkr104502", -1, query(),
                            System.currentTimeMillis(), -1, params);
                }

            }
        });
    }

    /**
     * No-op once the activity is gone or no loading dialog exists.
     */
    private void dismissLoadingDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void refreshBannerAd(boolean isForceRefresh) {
        // A zero switch turns the banner off entirely. Existing ad data is kept unless the refresh
        // is forced.
        if (PrefsHelper.getBookBannerSdkSwitch() == 0) {
            LogUtil.debug("bookbanner sdk is disenbale");
            return;
        }
        //没有广告数据时，可刷新
        if (!isForceRefresh && bannerAdapter2 != null &&
                bannerAdapter2.hasAdData()) {
            return;
        }
        int adIndex = PrefsHelper.getBannerAdIndex();
        // An index below 1 is only logged.
        if (adIndex < 1) {
            LogUtil.debug("banner adIndex is error: " + adIndex);
        }
    }

    private void refreshListOnChange() {
        // Guide type 1 redraws the whole list. The circle is refreshed for type 2, or for type 1
        // with a full shelf.
        if (UserManager.getLoginGuideType() == 1) {
            adapter.notifyDataSetChanged();
        }
        if (UserManager.getLoginGuideType() == 2 ||
                (isShelfFull() && UserManager.getLoginGuideType() == 1)) {
            refreshLoginCircle();
        }
    }

    private void resetRefreshState() {
        shelfRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Skipped once detached, since the post may run after the fragment has left.
                if (isDetached()) {
                    return;
                }
                refreshLayout.z(0);
            }
        });
    }

    private void syncBookshelf() {
        // Ads are refreshed along with the sync only while the shelf container is not visible.
        boolean needRefreshAd = bookshelfContainer.getVisibility() != View.VISIBLE;
        PickupPresenter.getInstance().syncShelf("BookShelfFragment", needRefreshAd);

        if (DeviceUtils.isLoggedIn()) {
            BookRepository.getInstance().fetchReadEarnCoinsInfo(getPageTag(),"BookshelfFragment");
        } else {
            updateReadDurationHeader(null);
        }
    }

    private void cancelAutoBuy(int bookId) {
        BookSubscribeManager.getInstance().cancelAutoBuy(bookId);
    }

    private void trackBookNumStat() {
        try {
            JSONObject extJson = new JSONObject();
            // The book count is 0 without an adapter. Reporting errors are swallowed so statistics
            // never break the caller.
            extJson.put("booknum", adapter == null ? 0 : adapter.getBookCount());
            StatReporter.getInstance().reportHybridOpen(getStatSourceId(), getPageId(),
                    null, "wkr27010101", -1, null, System.currentTimeMillis(), extJson);
        } catch (Exception ignored) {
        }
    }

    private void trackBookShelfShow(){
        try {
            JSONObject extJson = new JSONObject();
            extJson.put("book_num", adapter == null ? 0 : adapter.getBookCount());
            // bookshelf_type is always "1" here.
            extJson.put("bookshelf_type", "1");
            extJson.put("n", getShelfType());
            StatReporter.getInstance().reportHybridOpen(getStatSourceId(), getPageId(),
                    null, "wkr27010131", -1, query(), System.currentTimeMillis(), extJson);
        }catch (Exception e){

        }
    }

    private int getShelfType() {
        return recommendTriggerCount;
    }

    private void updateSignStatus(int status) {
        try {
            JSONObject extJson = new JSONObject();
            extJson.put("status", status);
            extJson.put("booknum", adapter == null ? 0 : adapter.getBookCount());
            StatReporter.getInstance().reportHybridOpen(getStatSourceId(), getPageId(),
                    null, "wkr2701099", -1, null, System.currentTimeMillis(), extJson);
        } catch (Exception ignored) {
        }
        // Stored even when the report above failed.
        lastPosition = status;
    }
}
