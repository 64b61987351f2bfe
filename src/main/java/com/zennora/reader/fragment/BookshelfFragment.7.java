package com.zennora.reader.fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennora.reader.activity.BookChapterActivity;
import com.zennora.reader.adapter.BookShelfAdapter;
import com.zennora.reader.application.AppEventManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.BenefitPhoneConfigBean;
import com.zennora.reader.bean.ReadDownloadAdConfigBean;
import com.zennora.reader.bean.ShelfNodeDataWraper;
import com.zennora.reader.listener.ProgressListener;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.dialog.PaySuccessDialog;
import com.zennora.reader.engine.ad.AdInfoBean;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.constant.BookMarkUtils;
import com.zennora.reader.helper.DeepLinkChecker;
import com.zennora.reader.op.OpDataListener;
import com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.BookSubscribeManager;
import com.zennora.reader.mvp.presenter.HotReadingModelManager;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.tracker.EventTracker;
import com.zennora.reader.util.AdConductUtil;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.CornerMarkView;
import com.zennora.reader.view.CustomDialogViewGroup;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.VipSubscribeView;
import java.text.DecimalFormat;
import java.util.List;
import org.json.JSONObject;

public class BookshelfFragment extends BaseFragment implements BookShelfAdapter.OnShelfActionListener
        , BookShelfAdapter.OnBookLongClickListener
        , StateView.StateListener, StateView.GoBookStoreListener
        , com.scwang.smartrefresh.layout.d.c_2, com.scwang.smartrefresh.layout.d.a
        , View.OnClickListener, OpDataListener, BookShelfAdapter.OnShelfEmptyListener
        , BookShelfAdapter.OnVideoActionListener
        , ProgressListener {
    private static int sharedIndex;

    private CacheViewHolder cacheHolder;
    AlertDialog alertDialog;
    private AppBarLayout appBarLayout;
    private RecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private ImageView headerImageView;
    private View headerView;
    private ViewGroup bookshelfContainer;
    private List<BookShelfModel> bookShelfModels;
    private BookShelfAdapter adapter;
    private Context context;
    private SmartRefreshLayout refreshLayout;
    private FrameLayout backTopLayout;
    private FrameLayout adContainer;
    private CustomDialogViewGroup customViewGroup;
    private Toolbar toolbar;
    ReadDownloadAdConfigBean downloadAdConfig;
    /**
     * The current time makes the tag differ between fragment instances.
     */
    private String voucherTag = "VOUCHER_TAG_EPUB" + System.currentTimeMillis();
    private boolean initialized = false;
    private boolean isNoMoreData = false;
    private boolean hasAutoOpened = false;
    private boolean hasLoadedShelf;
    private VipSubscribeView vipSubscribeView = null;
    private String currentSource = null;

    private PaySuccessDialog balanceDialog = null;
    private BookShelfModel selectedBook = null;
    private boolean bannerExposed;
    private boolean isBottomAdReported=false;
    private DeepLinkFailTask deepLinkTask = null;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean isRefreshing2;
    private boolean isFirstLoad2 = true;
    private int lastBookId = -1;
    private int pageIndex = 1;
    private int selectedIndex = -1;
    private long startTime;
    /**
     * One decimal with a forced leading digit, for example 3 gives "3.0", 0.5 gives "0.5" and
     * 12.36 gives "12.4".
     */
    DecimalFormat priceFormat = new DecimalFormat("#0.0");

    @Override
    public void onRecommendLongClick(int position, View view, BookshelfRecommendRespBean.DataBean bookModel) {
        try {
            // Only a switch value of exactly 1 enables adding to the shelf by long click.
            if (1 == UserManager.getLongClickAddShelfSwitch()) {
                StatReporter.getInstance().recordBookshelfPath("wkr1015");
                JSONObject extSource = new JSONObject();
                extSource.put("upack", bookModel.getUpack_rec_id());
                extSource.put("cpack", bookModel.getCpack_uni_rec_id());
                // Locally preloaded books are reported under wkr1014, and all others under
                // wkr1015. The recorded shelf path is wkr1015 in both cases.
                if (bookModel.isLocalPreloadBook()) {
                    EventTracker.getInstance().track("native", getStatSource(), getPageId(), "wkr1014", "wx_user_event", bookModel.getId(),
                            query(), System.currentTimeMillis(), "wkr10201", extSource);
                    StatReporter.getInstance().reportCustomEvent(getStatSource(), getPageId(), "wkr1014", "wkr10201", bookModel.getId(), query()
                            , System.currentTimeMillis(), extSource);
                } else {
                    EventTracker.getInstance().track("native", getStatSource(), getPageId(), "wkr1015", "wx_user_event", bookModel.getId(),
                            query(), System.currentTimeMillis(), "wkr10201", extSource);
                    StatReporter.getInstance().reportCustomEvent(getStatSource(), getPageId(), "wkr1015", "wkr10201", bookModel.getId(), query()
                            , System.currentTimeMillis(), extSource);
                }
                PickupPresenter.getInstance().addBookToShelf(bookModel.getId(), true, null, getStatSource()
                        , getPageId(), "recommend_book_long_click", bookModel.getUpack_rec_id()
                        , bookModel.getCpack_uni_rec_id(), true);
                ToastUtil.showToast(R.string.add_book_shelf_success);
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onBookTouched(int index, BookShelfModel model, View scrView, Point downPoint, Point upPoint) {
        try {
            WFADRespBean.DataBean.AdsBean adsBean = model.getAdsBean();
            AdInfoBean adInfoBean = new AdInfoBean(scrView.getLeft(), scrView.getTop()
                    , scrView.getRight(), scrView.getBottom());
            // The down point wins: the up point is recorded only when there is no down point.
            if (downPoint != null) {
                adInfoBean.setClickX(downPoint.x);
                adInfoBean.setClickY(downPoint.y);
            } else if (upPoint != null) {
                adInfoBean.setClickUpX(upPoint.x);
                adInfoBean.setClickUpY(upPoint.y);
            }
            // The click is reported before any action is taken. A further action happens only when
            // the ad has no model, and it is chosen by whether the ad is a deep link.
            adsBean.injectAdInfoBean(adInfoBean);
            adsBean.reportClick();
            AdConductUtil.reportAdClick(getAdPageCode(), adsBean, false, "wkr102104", index);
            // 无广告模型时按链接类型处理点击
            if (adsBean.getAdModel() == null) {
                if (DeepLinkChecker.isDeepLinkAd(adsBean)) {
                    handleAdClick2(true, adsBean);
                } else {
                    dispatchAdAction(true, adsBean);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showBookSettingDialog(BookShelfModel bookModel) {
        selectedBook=bookModel;
        int bookId = bookModel.book_id;
        String book_name = bookModel.book_name;
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(context, R.style.bookshelf_dialog_setting).create();
            alertDialog.getWindow().setDimAmount(0.19F);
            alertDialog.show();
            // The custom layout goes onto the window only after the first show(), because the
            // dialog installs its own content when it is first shown and would replace anything
            // set earlier. Later calls reuse the same window and the same views.
            alertDialog.getWindow().setContentView(R.layout.dialog_bookshelf_setting);
        } else {
            alertDialog.show();
        }

        // 上报
        StatParams params = new StatParams();
        params.put("is_audio_book", bookModel.audio_flag);
        StatReporter.getInstance().reportShow(getStatSource(), getPageId(), "wkr104", "wkr10407", bookId, query(), System.currentTimeMillis(), -1, params);
        // 封面不为空时加载封面
        if (!StringUtils.isEmpty(bookModel.cover)) {
            ImageView img_view_book_bg = (ImageView) alertDialog.getWindow().findViewById(R.id.img_view_book_bg);
            GlideUtils.loadImgFromUrl(context, bookModel.cover, img_view_book_bg, R.drawable.ic_default_cover);
        }

        CornerMarkView cornerMarkView = (CornerMarkView) alertDialog.getWindow().findViewById(R.id.corner_mark_view);
        // The order of these checks sets precedence: a mark matching several types shows only the
        // first. Type 7 also needs both device checks, otherwise it falls through to 2, 3 and 6.
        if (BookMarkUtils.isSpecialMark(bookModel.mark) && DeviceUtils.isSpecialMarkEnabled() && DeviceUtils.isSpecialMarkSupported()) {
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(7);
        } else if (BookMarkUtils.isPrimaryMark(bookModel.mark)) {
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(2);
        } else if (BookMarkUtils.isSecondaryMark(bookModel.mark)) {
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(3);
        } else if (BookMarkUtils.isTertiaryMark(bookModel.mark)) {
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(6);
        } else {
            cornerMarkView.setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(bookModel.author_name)) {
            alertDialog.getWindow().findViewById(R.id.img_auth_icon).setVisibility(View.GONE);
        } else {
            alertDialog.getWindow().findViewById(R.id.img_auth_icon).setVisibility(View.VISIBLE);
            ((TextView) alertDialog.getWindow().findViewById(R.id.txt_auth)).setText(bookModel.author_name + getString(R.string.author_suffix));
        }
        ((TextView) alertDialog.getWindow().findViewById(R.id.txt_book_name)).setText(bookModel.book_name);
        TextView descTv = (TextView) alertDialog.getWindow().findViewById(com.wbl.ad.yzz.R.id.desc);
        String descText = bookModel.last_update_chapter_text;
        // A blank book name blanks the description as well. Otherwise the server text is used
        // first, then the local chapter name, then the no-update string.
        if (StringUtils.isEmpty(bookModel.book_name)) {
            descText = "";
        } else if (StringUtils.isEmpty(descText)) {
            String localNewChapterText = bookModel.last_update_chapter_name;
            if (StringUtils.isEmpty(localNewChapterText)) {
                descText = getString(R.string.no_update);
            } else {
                descText = getString(R.string.book_updated) + StringUtils.formatChapterName(localNewChapterText);
            }
        }
        descTv.setText(descText);


        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        alertDialog.getWindow().setAttributes(layoutParams);


        // These listeners are set again on every call so that they capture the book passed in this
        // time. Without this, the shared dialog would keep acting on the previous book.
        alertDialog.getWindow().findViewById(R.id.ll_bookdetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                int audioBookId = 0;
                if (bookModel.audio_flag == 1) {
                    audioBookId = bookModel.audio_book_id;
                }
                // The audio id is used only for audio books and only when it is positive. For
                // example, audio_flag 1 with audio_book_id 0 opens the detail page by bookId.
                if (audioBookId <= 0) {
                    audioBookId = bookId;
                }
                IntentUtil.startBookDetail(context, audioBookId, bookModel.book_name, true);
            }
        });

        alertDialog.getWindow().findViewById(R.id.ll_chapter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(context, BookChapterActivity.class);
                intent.putExtra("book_id", bookId);
                startActivity(intent);
                EventTracker.getInstance().track("native", getStatSource(), getPageId(), "wkr104",
                        "wx_user_event", bookId, query(), System.currentTimeMillis(), "wkr10402", null);
                StatReporter.getInstance().reportNativeClick(getStatSource(), getPageId(), "wkr104", "wkr10402", bookId, query(), System.currentTimeMillis(), -1, null);
            }
        });
        // This exposure is reported each time the dialog is shown. The click listener above
        // reports the click under the same code.
        EventTracker.getInstance().track("native", getStatSource(), getPageId(), "wkr104",
                "wx_user_event", bookId, query(), System.currentTimeMillis(), "wkr10402", null);
        StatReporter.getInstance().reportShow(getStatSource(), getPageId(), "wkr104", "wkr10402", bookId, query(), System.currentTimeMillis(), -1, null);


        alertDialog.getWindow().findViewById(R.id.ll_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirmDialog(bookId, book_name, alertDialog);
                EventTracker.getInstance().track("native", getStatSource(), getPageId(), "wkr104",
                        "wx_user_event", bookId, query(), System.currentTimeMillis(), "wkr10404", null);
                StatReporter.getInstance().reportNativeClick(getStatSource(), getPageId(), "wkr104", "wkr10404", bookId, query(), System.currentTimeMillis(), -1, null);
            }
        });
        EventTracker.getInstance().track("native", getStatSource(), getPageId(), "wkr104",
                "wx_user_event", bookId, query(), System.currentTimeMillis(), "wkr10404", null);
        StatReporter.getInstance().reportShow(getStatSource(), getPageId(), "wkr104", "wkr10404", bookId, query(), System.currentTimeMillis(), -1, null);

        LinearLayout cacheRl = (LinearLayout) alertDialog.getWindow().findViewById(R.id.ll_cache);
        // The holder is created once and keeps the views of the shared dialog, which is never
        // rebuilt.
        if (cacheHolder == null) {
            cacheHolder = new CacheViewHolder(cacheRl);
        }
        boolean isEnableDL = UserManager.isDownloadEnabled();
        if (isEnableDL && bookModel.disable_dl != 1) {
            EventTracker.getInstance().track("native", getStatSource(), getPageId(), "wkr104", "wx_user_event", bookId, query(), System.currentTimeMillis(), "wkr10403", null);
            StatReporter.getInstance().reportShow(getStatSource(), getPageId(), "wkr104", "wkr10403", bookId, query(), System.currentTimeMillis(), -1, null);

            cacheRl.setVisibility(View.VISIBLE);
            cacheRl.setEnabled(true);
            cacheRl.setClickable(true);
            // The plain download label is used only when there is no buy tip and no download ad
            // config. In every other case, the download progress decides the label.
            if (!shouldShowBuyTip() && null == downloadAdConfig) {
                cacheHolder.cacheText.setText(R.string.download_only);
            } else {
                final int downloadSpeed = BookSubscribeManager.getInstance().getDownloadProgress(bookId);
                // A positive progress means a download is already running. The row is then made
                // unclickable, so a second task cannot be started from here.
                if (downloadSpeed > 0) {//已有下载任务
                    cacheRl.setClickable(false);
                    cacheHolder.cacheText.setText(String.format(getResources().getString(R.string.downloading_progress_ex), downloadSpeed));
                } else {
                    // 未下载
                    if (bookModel.has_local == 0) {
                        cacheRl.setClickable(true);
                        cacheHolder.cacheText.setText(R.string.download_only);
                    }
                    // Auto-buy is cancelled whenever no download is in progress, whatever
                    // has_local holds.
                    cancelAutoBuy(bookId);
                }
            }
            ReadAdDownloadClickListener readAdDownloadClickListener = new ReadAdDownloadClickListener(this, bookId);
            cacheRl.setOnClickListener(readAdDownloadClickListener);
        } else {
            cacheRl.setVisibility(View.GONE);
        }


        // 根据被选项，设定后续数据逻辑
        CompoundButton subscribeCb = (CompoundButton) alertDialog
                .getWindow().findViewById(R.id.img_subscribe);
        View rlSubscribe = alertDialog.getWindow().findViewById(R.id.ll_subscribe);
        // The subscribe row is hidden for audio books, for buy_type 1 and 2, and whenever
        // downloads are disabled.
        if (!UserManager.isDownloadEnabled() || bookModel.audio_flag == 1
                || bookModel.buy_type == 1 || bookModel.buy_type == 2) {
            rlSubscribe.setVisibility(View.GONE);
        } else {
            EventTracker.getInstance().track("native", getStatSource(), getPageId(), "wkr104", "wx_user_event", bookId, query(), System.currentTimeMillis(), "wkr10401", null);
            StatReporter.getInstance().reportShow(getStatSource(), getPageId(), "wkr104", "wkr10401", bookId, query(), System.currentTimeMillis(), -1, null);

            rlSubscribe.setVisibility(View.VISIBLE);

            BookReadStatusModel readStatus = BookRepository.getInstance().getReadStatus(bookId);
            // 对话框复用时先解除上一本书的监听，再按本书状态设置开关
            subscribeCb.setOnCheckedChangeListener(null);
            subscribeCb.setChecked(readStatus != null && readStatus.auto_buy > 0);
            subscribeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    try {
                        JSONObject extSource = new JSONObject();
                        extSource.put("autobuy", (checked ? 1 : 0));
                        EventTracker.getInstance().track("native", getStatSource(), getPageId(), "wkr104", "wx_user_event", bookId, query(), System.currentTimeMillis(), "wkr10401", extSource);
                        StatReporter.getInstance().reportNativeClick(getStatSource(), getPageId(), "wkr104", "wkr10401", bookId, query(), System.currentTimeMillis(), -1, extSource);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The switch is put back only when the user is logged out and offline. A
                    // logged-in user can toggle it even without a network.
                    if (UserManager.getLoginState() == 0 && !NetworkUtils.isNetworkConnected(WKRApplication.getInstance())) {// 网络不可用时还原开关状态
                        // The listener is detached while the switch is put back, so setChecked
                        // does not call this method again and report a second click. It is then
                        // reattached as this same instance.
                        compoundButton.setOnCheckedChangeListener(null);
                        compoundButton.setChecked(!checked);
                        compoundButton.setOnCheckedChangeListener(this);
                        ToastUtil.showToast(R.string.network_exception_tips);
                        // Returning here skips the auto-buy write and both ReaderConfig2 updates,
                        // so the stored state stays unchanged.
                        return;
                    } else {
                        if (checked) {
                            BookRepository.getInstance().setAutoBuyDefault(bookId, 1);
                        } else {
                            BookRepository.getInstance().setAutoBuyDefault(bookId, 0);
                        }
                    }
                    ReaderConfig2.getInstance().addHandledAutoBuyByUser(bookId);
                    ReaderConfig2.getInstance().addHandledAutoBuy(bookId);
                }
            });
        }
    }

    public void resetHeaderOffset(int offset) {
        adContainer.setTranslationY(0);
        backTopLayout.setTranslationY(0);
    }

    public void refreshBenefitMenu() {
        boolean inTab = ReaderConfigUtil.isBookshelfTabEnabled();
        MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_benefit_phone);
        // Without a menu item or action view, the menu is left as is, but the read-duration header
        // is still refreshed below.
        if (menuItem != null && menuItem.getActionView() != null) {
            if (inTab) {
                menuItem.setVisible(false);
            } else {
                if (ReaderConfigUtil.hasBenefitPhoneUrl()) {
                    menuItem.setVisible(true);
                    StatReporter.getInstance().reportShow(getStatSource(), getPageId(), "wkr106", "wkr10608", -1, query(), System.currentTimeMillis(), -1, null);
                } else {
                    menuItem.setVisible(false);
                }
                // The click listener is installed even while the item is hidden. With no config, a
                // click only reports the event.
                menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatReporter.getInstance().reportNativeClick(getStatSource(), getPageId(), "wkr106", "wkr10608", -1, query(), System.currentTimeMillis(), -1, null);
                        BenefitPhoneConfigBean conf = ReaderConfigUtil.getBenefitPhoneConfig();
                        if (conf != null) {
                            try {
                                IntentUtil.startWebPage(getActivity(), conf.url);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
        updateReadDurationHeader(null);
    }

    public void translateHeaders(int yOffset) {
        int offsetVal = -yOffset;
        // Both views move at half the scroll speed, and the ad container also sits 20 px higher.
        // For example, yOffset 100 gives -70 and -50. Integer division truncates toward zero, so
        // yOffset 101 gives the same result.
        adContainer.setTranslationY(offsetVal / 2-20);
        backTopLayout.setTranslationY(offsetVal / 2);
    }

    @Override
    public void J1(com.scwang.smartrefresh.layout.a.h_2 refreshLayout) {
        // Returning before the increment leaves pageIndex unchanged when there is no adapter.
        if (adapter == null) {
            return;
        }
        // pageIndex starts at 1, so the first call requests page 2. The adapter's last node is
        // passed so the next page continues from it.
        pageIndex++;
        ShelfNodeDataWraper lastNode = adapter.getLastNode();
        PickupPresenter.getInstance().requestRecommendBooks(null, 2, "BookshelfFragment", false, false, pageIndex, lastNode);
        PrefsHelper.saveShelfState(UserManager.getUserId(), false);
        // 开启热读模型
        int preLoadAds = PrefsHelper.getHotReadScreenCount();
        // A count of 0 or less turns this check off. A dialog that is already showing is never
        // shown again.
        if (preLoadAds > 0 && HotReadingModelManager.getInstance().isEnabled() && !customViewGroup.isShowing()) {
            int scrollDis = recyclerView.computeVerticalScrollOffset();
            // The threshold is measured in screen heights. For example, a count of 3 on a 2000 px
            // screen fires once the list has scrolled at least 6000 px. If the needed model is not
            // ready yet, it is only loaded here, and the dialog can appear on a later call.
            if (scrollDis >= preLoadAds * DensityUtil.getScreenHeight(getContext())) {
                if (PrefsHelper.getHotReadModelType() == 0) {
                    if(HotReadingModelManager.getInstance().isFirstModelReady()){
                        customViewGroup.show();
                    }else{
                        HotReadingModelManager.getInstance().loadFirstModel();
                    }
                } else {
                    if(HotReadingModelManager.getInstance().isSecondModelReady()){
                        customViewGroup.show();
                    }else{
                        HotReadingModelManager.getInstance().loadSecondModel();
                    }
                }
            }
        }
    }

    @Override
    public void J2(com.scwang.smartrefresh.layout.a.h_2 refreshLayout) {
        boolean isLogin = UserManager.getLoginState() != 0;
        // When logged out and offline, the method stops before any state is reset or request is
        // made.
        if (!isLogin) {
            if (!NetworkUtils.isNetworkConnected(WKRApplication.getInstance())) {//网络异常
                this.refreshLayout.E(false);
                ToastUtil.showText(getString(R.string.network_exception_tips), true);
                return;
            }
        }
        // Both flags are cleared before the shelf request, so the response is handled as a fresh
        // first page.
        this.initialized = false;
        this.isNoMoreData = false;
        AppEventManager.getInstance().notifyRefresh();
        PickupPresenter.getInstance().requestShelfBooks(0, false,  false);
        if (UserManager.getLoginState() == 0) {
            // The recommendation page goes back to 1 only when the shelf is full. A logged-out
            // user also needs a network connection for this.
            if (isShelfFull() && NetworkUtils.isNetworkConnected(context)) {
                pageIndex = 1;
                PickupPresenter.getInstance().requestRecommendBooks(null, 2, "BookshelfFragment", true, false, pageIndex, null);
            }
        } else {
            if (isShelfFull()) {
                pageIndex = 1;
                PickupPresenter.getInstance().requestRecommendBooks(null, 2, "BookshelfFragment", true, false, pageIndex, null);
            }
        }
        syncBookshelf();
    }

    public void openBookshelfSettings() {
        StatReporter.getInstance().reportNativeClick(getStatSource(), getPageId(), "wkr103", "wkr10301", -1, query(), System.currentTimeMillis(), -1, null);
        IntentUtil.startBookshelfSetting(context);
    }

    /**
     * Holds the cache row of the settings dialog and its label, which is looked up once.
     */
    public static class CacheViewHolder {
        public LinearLayout container;
        public TextView cacheText;

        public CacheViewHolder(LinearLayout root) {
            container = root;
            cacheText = (TextView) root.findViewById(R.id.txt_cache);
        }
    }
}
