/*
 * Lets the user pick chapters of one book, buy the unpurchased ones with balance points, top up
 * the balance through a payment channel when points fall short, and batch-download what was
 * bought. Requests go out through singleton managers and repositories, and results come back as
 * EventBus events on the main thread; each handler drops events whose tag, book id or order id
 * does not match this screen's current one. Selection changes recompute the total and open or
 * close an animated pay panel. Charge, order check and buy results then chain into
 * startBatchDownload, whose per-chapter results drive the progress label. A list mode read from
 * config at start sends every selection query either to a grouped adapter or to a flat adapter
 * with inserted volume rows, and finish returns the downloaded and purchased chapter ids to the
 * caller.
 */
package com.zennora.reader.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantern.auth.openapi.OAuthApi;
import com.zennora.reader.adapter.AdapterCacheManager;
import com.zennora.reader.adapter.ChapterDownloadAdapter;
import com.zennora.reader.adapter.GroupedChapterAdapter;
import com.zennora.reader.adapter.ItemDividerDecoration;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.common.AutoBuyChecker;
import com.zennora.reader.constant.PayResultCode;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.User;
import com.zennora.reader.dao.BookDetailDao;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookVolumeModel;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.PayCheckDialog;
import com.zennora.reader.dialog.popup.OptionsPopup;
import com.zennora.reader.event.AliPayEvent;
import com.zennora.reader.event.AutoBuyChangeEvent;
import com.zennora.reader.event.BookChapterInfoEvent;
import com.zennora.reader.event.ChangeChoosePayEvent;
import com.zennora.reader.event.ChapterBatchDownloadEvent;
import com.zennora.reader.event.EventTags;
import com.zennora.reader.event.WeiXinPayEvent;
import com.zennora.reader.event.WifiEvent;
import com.zennora.reader.event.WifiPaySdkEvent;
import com.zennora.reader.mvp.model.BookReadModel;
import com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.BookReadRespBean;
import com.zennora.reader.mvp.model.RespBean.BuyBookRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterListDownloadRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterSubscribeFaceValueRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.BookSubscribeManager;
import com.zennora.reader.mvp.presenter.ChapterDataManager;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ActivityLifecycleManager;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.ErrorCodeUtil;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.PayWayUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.PriceChooseView;
import com.zennora.reader.view.PrivacyCheckBox;
import com.zennora.reader.view.RecyclerViewFastScrollBar;
import com.zennora.reader.view.StateView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Chapter selection, purchase and batch download screen.
 */
public class DownloadActivity extends BaseActivity implements ChapterDownloadAdapter.SelectionListener, StateView.StateListener {
    /**
     * Also the request tag for charge, order-check and buy calls; handleCharge, handleChargeCheck
     * and the buy result handler ignore responses carrying any other tag.
     */
    private static final String TAG = DownloadActivity.class.getSimpleName();

    /**
     * Just one of the two adapters is used, chosen by newListMode; the helper methods below check
     * the mode, then null-check the matching adapter and fall back to 0 or an empty list when it
     * is absent.
     */
    private ChapterDownloadAdapter chapterAdapter = null;
    private GroupedChapterAdapter groupedAdapter = null;

    private ImageView payIcon;
    private RecyclerView recyclerView;
    private RecyclerViewFastScrollBar fastScrollBar;
    private TextView listHeader;
    private Button downloadButton;

    /**
     * Price of the current selection after any VIP discount, set in onSelectionChanged and sent in
     * click and buy stats.
     */
    private int totalPoints = 0;
    /**
     * Points by which the selection total exceeds the balance; passed to priceChooseView when the
     * pay panel opens.
     */
    private int shortfallPoints = 0;
    private int bookId = 0;

    private PriceChooseView priceChooseView;
    private LinearLayout choosePayLayout;
    private TextView choosePayName;

    /**
     * Number of chapters in the running batch and number of results (success or failure) received
     * for it; when the two match the batch ends and both go back to 0.
     */
    private int downloadTotal = 0;
    private int downloadedCount = 0;
    private LoadingDialog loadingDialog = null;
    private PayCheckDialog confirmDialog = null;
    private TextView totalPay;
    private TextView totalChapters;
    private TextView countMoney;
    private LinearLayout bottomLayout;
    private List<BookVolumeModel> volumes;
    /**
     * 30dp in pixels, set in initRecyclerView; the distance over which the sticky volume header is
     * pushed up by the next volume row.
     */
    private int headerOffset;
    /**
     * Collected over the whole screen session and handed back to the caller as the activity result
     * in finish.
     */
    private Set<Integer> downloadedIds = new HashSet<>();
    private Set<Integer> purchasedIds = new HashSet<>();
    /**
     * Built once, on the first ImageView passed to rotateArrow, and reused afterwards.
     */
    private ObjectAnimator arrowAnimator = null;

    /**
     * Read by FilterClickListener so filter taps are ignored until a non-empty list has been
     * shown.
     */
    boolean chaptersLoaded = false;

    /**
     * Guards showPayPanel and hidePayPanel so each runs its animation only on a real state change.
     */
    private boolean payPanelShown = false;
    /**
     * True while a pay panel animation runs; FilterClickListener and isSelectionMode read it.
     */
    boolean animating = false;
    /**
     * Set when an H5 page or an external URL is opened to pay; onResume then polls the order once
     * and clears it.
     */
    private boolean returningFromPay = false;
    /**
     * Order id from the last successful charge response, or 0 before any charge and after a direct
     * buy; the pay-result handlers compare it with the application's mStartTimestamp and ignore
     * results for other orders.
     */
    private long orderId;
    /**
     * Code of the selected payment channel; empty when no channel is available.
     */
    private String payWayCode = "";

    private TextView couponText;
    private List<BookChapterModel> chapters;
    private List<ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean> faceValueOptions;
    /**
     * While true, onBackPressed does nothing; set when a buy or download starts and cleared when
     * the buy fails or the batch ends.
     */
    private boolean buyInProgress;
    /**
     * Shared by the list display and hidePayPanel, so the wkr350101 show event is reported at most
     * once.
     */
    private boolean statReported;
    /**
     * fast_pay flag of the last charge response; 1 skips the channel SDK and polls the order
     * directly. Reset to 0 before a direct buy and sent in charge stats.
     */
    private int isQuickPay;
    private BookDetailModel bookDetail;
    OptionsPopup filterPopup;
    private Toolbar toolbar;
    private StateView stateView;
    private TextView originPayText;
    private List<PayWaysBean> payWays;

    /**
     * Replaced by a timestamp-based tag for each batch, so chapter results still arriving from an
     * earlier batch no longer match and are ignored.
     */
    private String downloadTag = "DownloadActivity_row";
    /**
     * True from startBatchDownload until the last result of the batch; blocks a second batch and
     * stops onSelectionChanged from relabeling the button.
     */
    private boolean downloading = false;
    /**
     * In the flat list mode the list scrolls to the initial chapter on the first display only;
     * later refreshes keep the current position.
     */
    private boolean scrollToSavedPosition = true;
    /**
     * Chapter id passed in the intent, or 0 when absent; handleLocalChapterList turns it into
     * initialChapterIndex.
     */
    private int initialChapterId = 0;
    /**
     * Index of the initial chapter in the shown list: the raw chapter list in new mode, and the
     * list with volume rows in old mode. It stays -1 until that chapter is found.
     */
    private int initialChapterIndex = -1;
    private boolean payStatReported = false;
    /**
     * Read when the activity is constructed and read again in startCharge, so charge stats carry
     * the value current at the last charge.
     */
    private int chargeGetDouble = UserManager.getUserAccount().charge_get_double;
    /**
     * Amount of the last charge request, written in startCharge and sent in charge stats.
     */
    private double chargeAmount = 0.0D;
    /**
     * For new list mode
     */
    private boolean newListMode = false;

    /**
     * initView must run first because setSupportActionBar and every later step use the view fields
     * it assigns. A book id below 1 toasts and finishes before any listener or request is set up;
     * otherwise the chapter list, pay way and balance are requested, and the list arrives later
     * through handleLocalChapterList.
     */
    @Override
    protected void onInitContent() {
        setContentView(R.layout.activity_download);
        initView();
        setSupportActionBar(toolbar);
        setToolbarTitle(R.string.download);
        Intent intent = getIntent();

        if (intent.hasExtra("wkwfreader.intent.extra.BOOK_ID")) {
            bookId = intent.getIntExtra("wkwfreader.intent.extra.BOOK_ID", 0);
            initialChapterId = intent.getIntExtra("wkwfreader.intent.extra.CHAPTER_ID", 0);
        }

        if (intent.hasExtra("wkwfreader.intent.extra.SUBSCRIBE_GRADIENT")) {
            // The face-value options arrive as a serializable extra and are pruned in place by
            // filterCouponOptions before updateCouponTip reads them.
            faceValueOptions = (List<ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean>) intent.getSerializableExtra("wkwfreader.intent.extra.SUBSCRIBE_GRADIENT");
            filterCouponOptions();
        }

        if (bookId < 1) {
            ToastUtil.show(this, R.string.missing_params);
            finish();
            return;
        }
        // Must be decided before initRecyclerView, which creates the adapter for this mode.
        newListMode = ReaderConfig2.getInstance().getChapterListStyle() == 1;
        // The shared adapter cache is cleared here and again in onDestroy, so nothing from another
        // screen or session leaks into this list.
        AdapterCacheManager.getInstance().clear();

        initRecyclerView();
        stateView.setStateListener(this);
        stateView.showLoading();

        // Struck-through original price, kept hidden until onSelectionChanged applies a VIP
        // discount.
        originPayText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        originPayText.getPaint().setAntiAlias(true);
        originPayText.setVisibility(View.GONE);
        priceChooseView.setOnPaywayClickListener(new PriceChooseView.PayWayClickListener() {
            @Override
            public void onPayWayClick(String channelCode, double orderamount, int chargeReason, boolean isQuickPay) {

                // The click stat is reported before the privacy guard, so it is recorded even when
                // the charge is then blocked.
                StatReporter.getInstance().reportNativeClick(getExtSourceId(), getStatPageId(),
                        "wkr3501", "wkr350102", getBookId(), null, System.currentTimeMillis(), -1, buildPayStatJson(channelCode, String.valueOf(orderamount)));

                // 未勾选协议时，不进行充值
                if (priceChooseView.isPrivacyShown() && !priceChooseView.isPrivacyChecked()) {
                    return;
                }

                // payWayCode must hold the clicked channel before startCharge, which sends it in
                // the charge request and in every later stat and order check.
                payWayCode = channelCode;
                startCharge(orderamount, chargeReason);
            }
        });

        choosePayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DownloadActivity.this, PayWayActivity.class);
                intent.putExtra("wkwfreader.intent.extra.CHARGE_WAY", ReaderConfig2.getInstance().getChargeValueType());
                // The result comes back through onActivityResult under request code 207, which
                // posts a ChangeChoosePayEvent that makes handlePriceChoose reload the default pay
                // way.
                startActivityForResult(intent, 207);
            }
        });

        priceChooseView.setPriceActionListener(new PriceChooseView.PriceActionListener() {
            @Override
            public void onDismiss() {
                // Closing the price panel also closes any loading dialog left from a charge
                // request.
                dismissLoading();
            }

            @Override
            public void onPrivacyChanged(PrivacyCheckBox view) {
                try {
                    String fromItemCode = "wkr350102";
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("fromitemcode", fromItemCode);
                    jsonObject.put("type", 1);
                    jsonObject.put("privacy_check", view.isChecked() ? 1 : 0);
                    StatReporter.getInstance().reportNativeClick(null, "wkr135", "wkr13501", "wkr1350101", -1, null, System.currentTimeMillis(), -1, jsonObject);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            @Override
            public Activity getActivity() {
                return DownloadActivity.this;
            }

            @Override
            public void onPriceClear() {
            }

            @Override
            public void onPriceChanged(double price, boolean privacyChecked) {
            }

            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                // Forwarded to this activity so the result lands in its onActivityResult.
                DownloadActivity.this.startActivityForResult(intent, requestCode);
            }
        });
        // Passing true asks for a refreshed list; the chapters arrive later through
        // handleLocalChapterList with the DOWNLOAD_ACTIVITY tag.
        requestChapterList(true);
        refreshPayWay();
        refreshBalance();
        // The callback is built once and unregistered in onDestroy; while registered it shows a
        // toast with the app name each time the app goes to the background.
        if (appLifecycleCallback == null) {
            appLifecycleCallback = new ActivityLifecycleManager.ActivityLifecycleCallback() {
                @Override
                public void onBackground(Activity activity) {
                    String tips = String.format(DownloadActivity.this.getString(R.string.back_home_care_tips), DownloadActivity.this.getString(com.qq.e.R.string.app_name));
                    ToastUtil.show(tips);
                }

                @Override
                public void onForeground(Activity activity) {
                }
            };
        }
        ActivityLifecycleManager.getInstance(this.getApplication()).register(appLifecycleCallback);
    }

    private ActivityLifecycleManager.ActivityLifecycleCallback appLifecycleCallback = null;

    /**
     * Selection is allowed only while no pay panel animation runs.
     */
    public boolean isSelectionMode() {
        return !animating;
    }

    @Override
    protected String getStatPageId() {
        return "wkr35";
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onEmptyClick() {
    }

    /**
     * 优惠选项列表的数据过滤
     */
    private void filterCouponOptions() {
        // Keeps only options whose coupon amount is positive and greater than every option kept
        // before it, in list order, so the kept amounts strictly increase. Example: amounts 5, 0,
        // 10, 8, 20 keep 5, drop 0, keep 10, drop 8 (not above 10), keep 20. The list is changed
        // in place through the iterator.
        if (faceValueOptions == null || faceValueOptions.isEmpty())
            return;

        int maxDiscountAmount = 0;
        Iterator<ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean> iterator = faceValueOptions.iterator();
        while (iterator.hasNext()) {
            ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean optionsBean = iterator.next();
            if (optionsBean.getCoupon_amount() <= 0 || optionsBean.getCoupon_amount() <= maxDiscountAmount) {
                iterator.remove();
            } else {
                maxDiscountAmount = optionsBean.getCoupon_amount();
            }
        }
    }

    /**
     * 显示动态批量下单优惠提示文案
     */
    private void updateCouponTip() {
        // Builds the coupon hint from the selected chapters that are paid (vip > 0) and not yet
        // bought (buy <= 0), counted over the raw chapter list. The hint is hidden when there are
        // no options, no format string, no chapters, no selection or no such chapter.
        String format = getString(R.string.dynamic_batch_tip);
        if (faceValueOptions == null || faceValueOptions.isEmpty() || TextUtils.isEmpty(format)) {
            setCouponTipVisible(View.GONE);
            return;
        }

        if (chapters == null || chapters.isEmpty()) {
            setCouponTipVisible(View.GONE);
            return;
        }
        int selectedCount = 0;
        List<Integer> selectedIds = getSelectedChapterIds();
        if (selectedIds.size() <= 0) {
            setCouponTipVisible(View.GONE);
            return;
        }
        for (BookChapterModel chapterModel : chapters) {
            if (chapterModel == null) {
                continue;
            }
            if (selectedIds.contains(chapterModel.id) && chapterModel.vip > 0 && chapterModel.buy <= 0) {
                selectedCount++;
            }
        }

        if (selectedCount <= 0) {
            setCouponTipVisible(View.GONE);
            return;
        }

        ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean currentOption = null;
        ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean nextOption = null;

        // currentOption ends as the last option whose chapter_count the selection reaches, and
        // nextOption as the first it does not reach. Example: options (10 chapters, 5 off) and (20
        // chapters, 12 off) with 13 selected give current = first and next = second.
        for (ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean optionsBean : faceValueOptions) {
            if (selectedCount < optionsBean.getChapter_count() && nextOption == null) {
                nextOption = optionsBean;
            } else if (selectedCount >= optionsBean.getChapter_count()) {
                currentOption = optionsBean;
            }
        }
        SpannableStringBuilder tipStringBuilder = new SpannableStringBuilder();
        if (currentOption != null && !TextUtils.isEmpty(currentOption.getCoupon_amount_title())) {
            tipStringBuilder.append("当前获 ");
            int start = tipStringBuilder.length();
            tipStringBuilder.append(currentOption.getCoupon_amount_title());
            tipStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_main)), start, tipStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, tipStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (nextOption != null) {
            if (tipStringBuilder.length() > 0) {
                tipStringBuilder.append("，");
            }
            // Extra coupon gained by reaching the next tier; in the example above 12 - 5 = 7, and
            // 20 - 13 = 7 more chapters are still needed.
            int deltaDiscountAmount = currentOption != null ? (nextOption.getCoupon_amount() - currentOption.getCoupon_amount()) : nextOption.getCoupon_amount();
            String tip = String.format(format, String.valueOf(nextOption.getChapter_count() - selectedCount), String.valueOf(deltaDiscountAmount));
            tipStringBuilder.append(tip);
        }
        // buildVipDiscountTip may append its separator to this builder before returning the tip,
        // so the separator lands between the coupon text and the VIP text.
        tipStringBuilder.append(buildVipDiscountTip(tipStringBuilder));
        if (tipStringBuilder.length() <= 0) {
            setCouponTipVisible(View.GONE);
        } else {
            couponText.setText(tipStringBuilder);
            setCouponTipVisible(View.VISIBLE);
        }
    }

    /**
     * Returns an empty string unless the user is VIP, the book detail exists with in_app other
     * than 3, and the account's discount rate is enabled. The book detail is loaded lazily and
     * cached in the field that onSelectionChanged also uses. A rate of 80 formats as "8", while 85
     * formats as "8.5".
     */
    private String buildVipDiscountTip(SpannableStringBuilder builder) {
        if (!UserManager.getUserAccount().isVip()) {
            return "";
        }
        if (this.bookDetail == null) {
            this.bookDetail = BookDetailDao.forBook(bookId).getBookDetail(bookId);
        }
        if (this.bookDetail == null || this.bookDetail.in_app == 3) {
            return "";
        }
        if (!UserManager.getUserAccount().isVipDisCountRateAble()) {
            return "";
        }
        String discountTip = "";
        if (!TextUtils.isEmpty(builder)) {
            builder.append(" · ");
        }
        int vipDisCountRate = UserManager.getUserAccount().getVipDiscountRate();
        if (vipDisCountRate % 10 == 0) {
            discountTip = String.valueOf(vipDisCountRate / 10);
        } else {
            discountTip = String.valueOf(vipDisCountRate / 10f);
        }
        discountTip = String.format(getString(R.string.vip_discount_tip), discountTip);
        return discountTip;
    }

    /**
     * The early return matters because each real change moves the bottom layout height by 24dp;
     * applying the same visibility twice would grow or shrink the layout twice.
     */
    private void setCouponTipVisible(int visible) {
        if (couponText.getVisibility() == visible) {
            return;
        }
        couponText.setVisibility(visible);
        ViewGroup.LayoutParams layoutParams = bottomLayout.getLayoutParams();
        if (visible == View.GONE) {
            layoutParams.height -= DensityUtil.dp2px(getApplicationContext(), 24);
        } else {
            layoutParams.height += DensityUtil.dp2px(getApplicationContext(), 24);
        }
        bottomLayout.setLayoutParams(layoutParams);
    }

    /**
     * Binds every view field; all other setup in onInitContent depends on these lookups.
     */
    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        stateView = findViewById(R.id.stateView);
        originPayText = findViewById(R.id.origin_pay);
        priceChooseView = findViewById(R.id.price_view);
        choosePayLayout = findViewById(R.id.choose_pay_layout);
        choosePayName = findViewById(R.id.choose_pay_name);
        payIcon = findViewById(R.id.choose_pay_icon);
        recyclerView = findViewById(R.id.recyclerView);
        fastScrollBar = findViewById(R.id.fastScrollBar);
        listHeader = findViewById(R.id.tv_list_header);
        downloadButton = findViewById(R.id.download_button);
        totalPay = findViewById(R.id.total_pay);
        totalChapters = findViewById(R.id.total_chapters);
        countMoney = findViewById(R.id.count_money);
        bottomLayout = findViewById(R.id.ll_bottom);
        couponText = findViewById(com.shengpay.aggregate.R.id.tv_coupon);
    }

    /**
     * Falls back to an empty list when config has no pay ways and lets PayWayUtil pick the
     * default. With no default, the name shows a placeholder, payWayCode becomes empty and the
     * icon is blank. Otherwise an http(s) icon loads through Glide with the app logo on error, two
     * known keywords pick bundled logos, and anything else gets the app logo.
     */
    private void refreshPayWay() {

        payWays = ReaderConfig2.getInstance().getChargeValueType().getPayWays();
        if (payWays == null) {
            payWays = new ArrayList<>();
        }
        PayWaysBean payWaysBean = PayWayUtil.getDefaultPayWay(this, payWays);

        if (payWaysBean == null) {
            choosePayName.setText("暂无支付方式");
            payWayCode = "";
            payIcon.setImageResource(R.color.white_main);
        } else {
            payWayCode = payWaysBean.getCode();
            String name = payWaysBean.getName();
            choosePayName.setText(name);

            String code = payWaysBean.getIcon();
            if (!TextUtils.isEmpty(code) && (code.startsWith("http") || code.startsWith("https"))) {
                Glide.with(WKRApplication.getInstance()).load(code).asBitmap().error(R.drawable.wk_logo).into(payIcon);
            } else if ("alipay".equals(code)) {
                payIcon.setImageResource(R.drawable.alipay_logo);
            } else if ("wechat".equals(code)) {
                payIcon.setImageResource(R.drawable.wx_logo);
            } else {
                payIcon.setImageResource(R.drawable.wk_logo);
            }
        }
    }

    /**
     * In the grouped mode the adapter is created only if absent, while the flat mode builds a new
     * one on each call. Neither is attached here; showChapters sets the adapter once data exists.
     */
    private void initRecyclerView() {
        headerOffset = DensityUtil.dp2px(this, 30);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        if (newListMode) {
            if (groupedAdapter == null) {
                groupedAdapter = new GroupedChapterAdapter();
            }
            groupedAdapter.setSelectionListener(this);
        } else {
            chapterAdapter = new ChapterDownloadAdapter(this);
            chapterAdapter.setSelectionListener(this);
        }
        recyclerView.addItemDecoration(new ItemDividerDecoration(this));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When the bar is visible it fades out over 200 ms once scrolling stops, and fades
                // back in when scrolling resumes from fully transparent.
                if (fastScrollBar.getVisibility() != View.VISIBLE) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(fastScrollBar, View.ALPHA, fastScrollBar.getAlpha(), 0f);
                    animator.setDuration(200);
                    animator.start();
                } else {
                    if (fastScrollBar.getAlpha() <= 0.0f) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(fastScrollBar, View.ALPHA, fastScrollBar.getAlpha(), 1.0f);
                        animator.setDuration(200);
                        animator.start();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The sticky volume header applies to the flat mode only. The row's data position
                // is read from its data_position tag when present; a volume row (type 1) at the
                // top shows its own name. Otherwise, if the next row is a volume row, the header
                // either takes that name (next row at or above the top) or is pushed up.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                fastScrollBar.setPosition(firstVisibleItemPosition);
                if (!newListMode) {
                    if (chapterAdapter == null) {
                        return;
                    }
                    View firstVisibleChild = layoutManager.findViewByPosition(firstVisibleItemPosition);
                    if (firstVisibleChild == null) {
                        return;
                    }
                    int position = firstVisibleItemPosition;
                    Object realPosition = firstVisibleChild.getTag(R.id.data_position);
                    if (realPosition != null) {
                        position = Integer.parseInt(realPosition.toString());
                    }
                    BookChapterModel itemData = chapterAdapter.getChapter(position);
                    if (itemData != null && itemData.type == 1) {
                        listHeader.setVisibility(View.VISIBLE);
                        listHeader.setText(itemData.name);
                        listHeader.setTranslationY(0);
                        return;
                    }
                    BookChapterModel nextData = chapterAdapter.getChapter(position + 1);
                    if (nextData == null || nextData.type != 1) {
                        return;
                    }
                    View nextChild = layoutManager.findViewByPosition(firstVisibleItemPosition + 1);
                    if (nextChild.getTop() <= 0) {
                        listHeader.setText(nextData.name);
                        listHeader.setTranslationY(0);
                    } else if (nextChild.getTop() < headerOffset) {
                        BookVolumeModel model = findVolumeById(itemData.volume_id);
                        if (model != null) {
                            listHeader.setText(model.name);
                        } else {
                            listHeader.setText("");
                        }
                        listHeader.setTranslationY(nextChild.getTop() - headerOffset);
                    } else {
                        listHeader.setTranslationY(0);
                    }
                }
            }
        });
        fastScrollBar.setOnlyShow(true);
        fastScrollBar.setRecyclerView(recyclerView);
    }

    /**
     * A null or empty list is ignored, so the state view keeps showing what it showed before. The
     * work is posted to the main queue so it runs after the pending layout pass; in the flat mode
     * a second post delays the scroll until the new items are laid out.
     */
    private void showChapters(final List<BookChapterModel> chapters) {
        if (chapters != null && !chapters.isEmpty()) {
            downloadButton.post(new Runnable() {
                @Override
                public void run() {
                    if (newListMode) {
                        if (groupedAdapter == null) {
                            groupedAdapter = new GroupedChapterAdapter();
                        }
                        recyclerView.setAdapter(groupedAdapter.getAdapter());
                        groupedAdapter.setChapters(chapters);
                        groupedAdapter.refreshData();
                        // Checked again after refreshData, because the grouped adapter can end up
                        // with no chapters even from a non-empty input.
                        if (groupedAdapter == null || groupedAdapter.getChapters() == null || groupedAdapter.getChapters().isEmpty()) {
                            stateView.showNoData();
                        } else {
                            if (initialChapterIndex >= 0) {
                                groupedAdapter.setInitialChapter(initialChapterIndex);
                                int scrollTo = groupedAdapter.getPositionOf(initialChapterIndex);
                                // Scrolling to one row above the initial chapter's adapter
                                // position leaves the row before it visible.
                                recyclerView.getLayoutManager().scrollToPosition(scrollTo - 1);
                            }
                            chaptersLoaded = true;
                            stateView.hide();
                            // statReported is shared with hidePayPanel, so the list show event is
                            // reported once no matter which path comes first.
                            if (!statReported) {
                                statReported = true;
                                StatReporter.getInstance().reportShow(getExtSourceId(), getStatPageId(), "wkr3501", "wkr350101",
                                        getBookId(), null, System.currentTimeMillis(), -1, null);
                            }
                        }
                    } else {
                        if (chapterAdapter == null) {
                            chapterAdapter = new ChapterDownloadAdapter(DownloadActivity.this);
                        }
                        if (recyclerView.getAdapter() != chapterAdapter) {
                            recyclerView.setAdapter(chapterAdapter);
                        }
                        chapterAdapter.setChapters(chapters);
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        // Shows the fast scroll bar when the list holds more items than the
                        // visible span; e.g. 200 items with rows 0 to 11 visible gives 200 > 11.
                        if (chapterAdapter.getItemCount() > layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition()) {
                            fastScrollBar.setVisibility(View.VISIBLE);
                        } else {
                            fastScrollBar.setVisibility(View.GONE);
                        }
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                int count = chapterAdapter.getItemCount();
                                if (count > 0) {
                                    if (scrollToSavedPosition) {
                                        // Index 0 is skipped because the list already starts
                                        // there; the offset of 26dp places the chapter just below
                                        // the sticky header.
                                        if (initialChapterIndex > 0) {
                                            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(initialChapterIndex, DensityUtil.dp2px(context, 26));
                                        }
                                        scrollToSavedPosition = false;
                                    }
                                    chaptersLoaded = true;
                                    stateView.hide();
                                    if (!statReported) {
                                        statReported = true;
                                        StatReporter.getInstance().reportShow(getExtSourceId(), getStatPageId(), "wkr3501", "wkr350101",
                                                getBookId(), null, System.currentTimeMillis(), -1, null);
                                    }
                                } else {
                                    stateView.showNoData();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The dialog is built once and reused. Confirming it runs a single order check for the current
     * order and channel, and the result comes back in handleChargeCheck under this screen's tag.
     */
    private void showPayConfirm() {
        if (confirmDialog == null) {
            confirmDialog = new PayCheckDialog(this);
            confirmDialog.setListener(new PayCheckDialog.PayCheckListener() {
                @Override
                public void onConfirm() {
                    showLoading("", 0);
                    AccountManager.getInstance().checkOrderOnce(payWayCode, orderId, 0, TAG);
                }

                @Override
                public void onCancel() {
                }
            });
        }
        confirmDialog.show();
    }

    /**
     * An empty tip shows the plain loading view; otherwise the tip is shown as the loading
     * message.
     */
    private void showLoading(String tip, long timeout) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (TextUtils.isEmpty(tip)) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoadingWithMessage(tip);
        }
    }

    /**
     * Applies the VIP discount as floor(rate * total / 100): rate 80 and 137 points give
     * floor(109.6) = 109, with "137 点" struck through. An exception in that block leaves the total
     * undiscounted. updateCouponTip runs before the panel decision so the panel height uses the
     * current coupon tip visibility; a total above the balance opens the pay panel with the
     * shortfall, otherwise the button is enabled only for a non-empty selection.
     */
    @Override
    public void onSelectionChanged(int selected, int total) {
        boolean isVip = UserManager.getUserAccount().isVip();
        try {
            if (isVip && UserManager.getUserAccount().isVipDisCountRateAble() && total > 0) {
                if (this.bookDetail == null) {
                    this.bookDetail = BookDetailDao.forBook(bookId).getBookDetail(bookId);
                }
                if (this.bookDetail != null && this.bookDetail.in_app != 3) {
                    int vipDiscountRate = UserManager.getUserAccount().getVipDiscountRate();
                    int discountTotal = (int) Math.floor((float) vipDiscountRate * total / 100f);
                    originPayText.setVisibility(View.VISIBLE);
                    originPayText.setText(total + " 点");
                    total = discountTotal;
                } else {
                    originPayText.setVisibility(View.GONE);
                }
            } else {
                originPayText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        totalChapters.setText(selected + " 章");
        totalPay.setText(total + " 点");
        totalPoints = total;
        updateCouponTip();
        if (total > getUserBalance()) {
            shortfallPoints = total - getUserBalance();
            showPayPanel();
            priceChooseView.setShortfall(shortfallPoints, null);
        } else {
            if (selected > 0) {
                downloadButton.setEnabled(true);
            } else {
                downloadButton.setEnabled(false);
            }
            hidePayPanel(false);
        }
        // The label is left alone during a batch, since the download progress text owns it then.
        if (!downloading && getSelectedChapterCount() > 0) {
            if (total > 0) {
                downloadButton.setText(getString(R.string.buy_and_download));
            } else {
                downloadButton.setText(getString(R.string.download_only));
            }
        }
    }

    /**
     * These three selectors and clearFilter forward the filter choice to whichever adapter the
     * list mode uses, and do nothing when that adapter is absent.
     */
    final void selectAll() {
        if (newListMode) {
            if (groupedAdapter != null) {
                groupedAdapter.selectAll();
            }
        } else {
            if (chapterAdapter != null) {
                chapterAdapter.selectAllFree();
            }
        }
    }

    final void selectAllPaid() {
        if (newListMode) {
            if (groupedAdapter != null) {
                groupedAdapter.selectAllPaid();
            }
        } else {
            if (chapterAdapter != null) {
                chapterAdapter.selectAllPurchasedVip();
            }
        }
    }

    final void selectAllFree() {
        if (newListMode) {
            if (groupedAdapter != null) {
                groupedAdapter.selectAllFree();
            }
        } else {
            if (chapterAdapter != null) {
                chapterAdapter.selectNormalFree();
            }
        }
    }

    /**
     * clickHandler treats a value above 0 as needing a buy: the grouped adapter's getSelectedCount
     * or the flat adapter's getSelectedPrice, and 0 when no adapter exists.
     */
    private int getUnpurchasedCount() {
        if (newListMode) {
            if (groupedAdapter != null) {
                return groupedAdapter.getSelectedCount();
            }
            return 0;
        } else {
            if (chapterAdapter != null) {
                return chapterAdapter.getSelectedPrice();
            }
            return 0;
        }
    }

    /**
     * Same value as getChapterCount; stat builders use it for the chaptercount field.
     */
    private int getSelectedChapterCount() {
        return getChapterCount();
    }

    /**
     * Returns a new empty list when the adapter is absent, otherwise the list the adapter returns.
     */
    private List<Integer> getSelectedChapterIds() {
        List<Integer> ids = new ArrayList<>();
        if (newListMode) {
            if (groupedAdapter != null) {
                ids = groupedAdapter.getSelectedIds();
            }
        } else {
            if (chapterAdapter != null) {
                ids = chapterAdapter.getSelectedIds();
            }
        }
        return ids;
    }

    final void clearFilter() {
        if (newListMode) {
            if (groupedAdapter != null) {
                groupedAdapter.clearFilter();
            }
        } else {
            if (chapterAdapter != null) {
                chapterAdapter.clearSelection();
            }
        }
    }

    /**
     * The animator turns the image from 0 to -180 degrees over 300 ms; reverse plays it back to 0.
     * FilterClickListener starts it when the popup opens and FilterDismissListener reverses it
     * when the popup closes.
     */
    final void rotateArrow(ImageView img, boolean isReverse) {
        if (arrowAnimator == null) {
            arrowAnimator = ObjectAnimator.ofFloat(img, View.ROTATION, 0, -180);
            arrowAnimator.setDuration(300);
        }
        if (isReverse) {
            arrowAnimator.reverse();
        } else {
            arrowAnimator.start();
        }
    }

    /**
     * Responses arrive tagged DOWNLOAD_ACTIVITY for the local chapter list and
     * "chapter_list_increment_download" for the download result, which handleChapterListDownload
     * routes.
     */
    private void requestChapterList(boolean refresh) {
        ChapterDataManager.getInstance().fetchChapterList(false, refresh, bookId, EventTags.DOWNLOAD_ACTIVITY, "chapter_list_increment_download");
    }

    /**
     * Colors all but the last two characters, i.e. the number without the " 点" suffix: a balance
     * of 350 gives "350 点" of length 5, so the span covers indices 0 to 3.
     */
    private void refreshBalance() {
        if (isFinishing()) return;
        String money = User.getInstance().getBalance() + " 点";
        SpannableString spannableString = new SpannableString(money);
        int color = getResources().getColor(R.color.red_main);
        spannableString.setSpan(new ForegroundColorSpan(color), 0, money.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        countMoney.setText(spannableString);
    }

    /**
     * Shrinks the bottom layout from the price view's needed height down to a base of 60dp, or
     * 84dp when the coupon tip is visible, while fading the download button in and the pay-way row
     * out. Example: needed 400px and base 180px give a delta of 220px, so at fraction 0.5 the
     * height is 290px. The price view is told when the animation ends.
     */
    public void hidePayPanel(boolean immediate) {
        if (!payPanelShown) {
            return;
        }
        payPanelShown = false;
        final float maxWidgetHeight = priceChooseView.getViewNeedHeight();
        float couponTipHeight = DensityUtil.dp2px(WKRApplication.getInstance(), couponText.getVisibility() == View.VISIBLE ? 84 : 60);
        final float deltaHeight = maxWidgetHeight - couponTipHeight;
        downloadButton.setClickable(true);
        choosePayLayout.setClickable(false);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1.0f);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                priceChooseView.onPanelHidden();
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                animating = false;
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                params.height = (int) (maxWidgetHeight - fraction * deltaHeight);
                bottomLayout.setLayoutParams(params);
                downloadButton.setAlpha(fraction);
                choosePayLayout.setAlpha(1 - fraction);
            }
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(300);
        animator.start();
        // Reports the list show event here if showChapters has not, sharing statReported with it.
        if (!statReported) {
            statReported = true;
            StatReporter.getInstance().reportShow(getExtSourceId(), getStatPageId(),
                    "wkr3501", "wkr350101", getBookId(), null, System.currentTimeMillis(), -1, null);
        }
    }

    /**
     * Grows the bottom layout from the same 60dp or 84dp base to the base plus the price view's
     * needed height, fading the pay-way row in and the download button out. The download button
     * stops taking clicks while the panel is open, and the pay-panel show stat is reported at most
     * once per screen.
     */
    public void showPayPanel() {
        if (payPanelShown) {
            return;
        }
        downloadButton.setClickable(false);
        choosePayLayout.setClickable(true);
        choosePayLayout.setVisibility(View.VISIBLE);
        payPanelShown = true;
        final float maxWidgetHeight = priceChooseView.getViewNeedHeight();
        float couponTipHeight = DensityUtil.dp2px(WKRApplication.getInstance(), couponText.getVisibility() == View.VISIBLE ? 84 : 60);
        final float initialHeight = couponTipHeight;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1.0f);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                animating = false;
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                params.height = (int) (initialHeight + maxWidgetHeight * fraction);
                bottomLayout.setLayoutParams(params);
                downloadButton.setAlpha(1 - fraction);
                choosePayLayout.setAlpha(fraction);
            }
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(300);
        animator.start();

        if (!payStatReported) {
            payStatReported = true;
            StatReporter.getInstance().reportShow(getExtSourceId(), getStatPageId(),
                    "wkr3501", "wkr350102", getBookId(), null, System.currentTimeMillis(), -1, buildPayStatJson(null, null));
        }

        if (priceChooseView.isPrivacyShown()) {// 上报隐私协议窗口曝光
            try {
                String fromItemCode = "wkr350102";
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("fromitemcode", fromItemCode);
                jsonObject.put("type", 1);
                jsonObject.put("privacy_check", priceChooseView.isPrivacyChecked() ? 1 : 0);
                StatReporter.getInstance().reportShow(null, "wkr135", "wkr13501", "wkr1350101", -1, null, System.currentTimeMillis(), -1, jsonObject);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        }
    }

    /**
     * Prices the chapters a buy just returned; the flat mode goes through markPurchased on its
     * adapter. The result becomes the new total shown after the purchase.
     */
    public int countPriceForChapters(List<Integer> chapterIds) {
        if (newListMode) {
            if (groupedAdapter != null) {
                return groupedAdapter.countPriceForChapters(chapterIds);
            }
        } else {
            if (chapterAdapter != null) {
                return chapterAdapter.markPurchased(chapterIds);
            }
        }
        return 0;
    }

    /**
     * Current selection size from the active adapter, or 0 without one; the download-finished
     * toasts subtract it from the batch size.
     */
    public int getChapterCount() {
        if (newListMode) {
            if (groupedAdapter != null) {
                return groupedAdapter.getChapterCount();
            }
        } else {
            if (chapterAdapter != null) {
                return chapterAdapter.getSelectedCount();
            }
        }
        return 0;
    }

    /**
     * Called with fileSize 1 for each downloaded chapter; the flat mode goes through
     * markDownloaded on its adapter, and the returned price is shown as the new total.
     */
    public int getChapterPrice(int chapterId, int fileSize) {
        if (newListMode) {
            if (groupedAdapter != null) {
                return groupedAdapter.getChapterPrice(chapterId, fileSize);
            }
        } else {
            if (chapterAdapter != null) {
                return chapterAdapter.markDownloaded(chapterId, fileSize);
            }
        }
        return 0;
    }

    /**
     * Needs a network unless the network mode is non-zero, and ignores taps within 1000 ms of the
     * last one. A positive unpurchased value starts a buy unless a batch is running; otherwise the
     * selected chapters go straight to startBatchDownload.
     */
    public void clickHandler(View view) {
        if (UserManager.getNetworkMode() == 0 && !NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtil.show(getApplicationContext(), "加载失败，请检查网络后重试");
            return;
        }
        if (view.getId() == R.id.download_button) {
            if (ClickUtils.isFastClick(R.id.download_button, 1000)) {
                return;
            }
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), getStatPageId(), "wkr3501", "wkr350101", getBookId(), null, System.currentTimeMillis(), -1, buildPayStatJson("", "" + totalPoints));
            int unpurchasedCount = getUnpurchasedCount();
            if (unpurchasedCount > 0) {
                if (downloading) {
                    ToastUtil.show("已有任务在下载中", false);
                } else {
                    showLoading("购买中......", 0);
                    buyInProgress = true;
                    // orderId and isQuickPay are cleared so the buy stats do not carry the last
                    // charge's order; the buy result comes back in the BuyBookRespBean handler.
                    orderId = 0;
                    isQuickPay = 0;
                    BookRepository.getInstance().buyChapters(bookId, getSelectedChapterIds(), TAG);
                }
            } else {
                if (unpurchasedCount > getUserBalance()) {
                    showPayPanel();
                } else {
                    buyInProgress = true;
                    startBatchDownload(getSelectedChapterIds());
                }
            }
        }
    }

    @Override
    protected int getBookId() {
        return bookId;
    }

    /**
     * A null or empty id list does nothing. Otherwise a fresh tag is made, the button shows 0% and
     * is disabled, the counters restart, and the subscribe request goes out with that tag; each
     * chapter result returns as a BookReadRespBean carrying it. The book is also added to the
     * shelf.
     */
    public void startBatchDownload(List<Integer> chapterIds) {
        if (downloading) {
            ToastUtil.show("已有任务在下载中", false);
            return;
        }
        if (chapterIds != null && chapterIds.size() > 0) {
            downloadTag = "DownloadActivity_" + System.currentTimeMillis();
            downloadButton.setText(String.format(getResources().getString(R.string.downloading_progress), 0));
            downloadButton.setEnabled(false);
            downloadButton.setBackgroundResource(R.drawable.bg_fill_corner_gray);
            downloadTotal = chapterIds.size();
            downloadedCount = 0;
            downloading = true;
            BookSubscribeManager.getInstance().subscribeChapters(bookId, chapterIds, downloadTag, 1);
            PickupPresenter.getInstance().addToBookshelf(bookId, true, null, getExtSourceId(), getStatPageId(), false);
        }
    }

    /**
     * A failed chapter still counts toward the batch, so the batch can end on a failure. The toast
     * reports the batch size minus the chapters still selected, e.g. 10 in the batch with 2 still
     * selected reports 8.
     */
    private void onChapterDownloadFailed() {
        downloadedCount++;
        if (downloadTotal == downloadedCount) {
            downloading = false;
            ToastUtil.show(getApplicationContext(), String.format("成功下载%d章", (downloadTotal - getChapterCount())));
            downloadButton.setBackgroundResource(R.drawable.bg_fill_corner_red);
            downloadButton.setText("下载");
            List<Integer> selectedIds = getSelectedChapterIds();
            if (selectedIds != null && selectedIds.size() > 0) {
                downloadButton.setEnabled(true);
            } else {
                downloadButton.setEnabled(false);
            }
            downloadedCount = 0;
            downloadTotal = 0;
            AccountManager.getInstance().refreshAccountInfo(null);
            updateCouponTip();
            buyInProgress = false;
        }
    }

    /**
     * Records the chapter for the activity result, updates the adapter through getChapterPrice and
     * shows the new count and total. Progress uses integer division: 3 of 8 done gives 300 / 8 =
     * 37%. The zero check stops a stray result outside any batch from dividing by zero.
     */
    private void onChapterDownloaded(final BookReadModel bookReadModel) {
        if (bookReadModel == null) {
            return;
        }
        Integer chapterId = bookReadModel.getChapter_id();
        downloadedIds.add(chapterId);
        int paidPrice = getChapterPrice(chapterId, 1);
        downloadedCount++;
        int selectedCount = getChapterCount();
        totalChapters.setText((selectedCount <= 0 ? 0 : selectedCount) + " 章");
        totalPay.setText(paidPrice + " 点");
        if (downloadTotal == downloadedCount) {
            downloading = false;
            ToastUtil.show(getApplicationContext(), String.format("成功下载%d章", (downloadTotal - getChapterCount())));
            downloadButton.setBackgroundResource(R.drawable.bg_fill_corner_red);
            downloadButton.setText("下载");
            List<Integer> selectedIds = getSelectedChapterIds();
            if (selectedIds != null && selectedIds.size() > 0) {
                downloadButton.setEnabled(true);
            } else {
                downloadButton.setEnabled(false);
            }
            downloadedCount = 0;
            downloadTotal = 0;
            buyInProgress = false;
            updateCouponTip();
        } else {
            if (downloadTotal == 0) {
                return;
            }
            int percent = downloadedCount * 100 / downloadTotal;
            downloadButton.setText(String.format(getResources().getString(R.string.downloading_progress), percent));
        }
    }

    private int getUserBalance() {
        return User.getInstance().getBalance();
    }

    /**
     * The result is set before super.finish so the caller receives it; with nothing downloaded or
     * bought it is RESULT_CANCELED, otherwise the ids go out under "ids" and "buy_ids".
     */
    @Override
    public void finish() {
        if (downloadedIds.size() <= 0 && purchasedIds.size() <= 0) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            ArrayList<Integer> idList = new ArrayList<>();
            for (Iterator<Integer> iterator = downloadedIds.iterator(); iterator.hasNext(); ) {
                Integer chapterId = iterator.next();
                idList.add(chapterId);
            }
            ArrayList<Integer> purchasedIdList = new ArrayList<>();
            for (Iterator<Integer> iterator = purchasedIds.iterator(); iterator.hasNext(); ) {
                Integer chapterId = iterator.next();
                purchasedIdList.add(chapterId);
            }
            data.putIntegerArrayListExtra("ids", idList);
            data.putIntegerArrayListExtra("buy_ids", purchasedIdList);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }


    /**
     * Handles the SDK result only for the order whose id handleCharge stored in mStartTimestamp.
     * Success starts polling the order check, cancel toasts and cancels the charge, and failure
     * cancels without a toast; each case reports its own status code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAliPaySdkEvent(AliPayEvent aliPayEvent) {
        if (WKRApplication.getInstance().mStartTimestamp != orderId)
            return;

        if (PayResultCode.ALI_SUCCESS == aliPayEvent.getCode()) {
            AccountManager.getInstance().pollOrderCheck(payWayCode, orderId, TAG, 0);
            showLoading("", 0);
            priceChooseView.resetPayState();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(),
                    getStatPageId(),
                    "wkr3501",
                    "wkr27010111",
                    getBookId(),
                    query(),
                    System.currentTimeMillis(),
                    buildChargeStatJson(orderId, "0", aliPayEvent.getStatCode()));
        } else if (PayResultCode.ALI_CANCEL == aliPayEvent.getCode()) {
            if (priceChooseView != null) {
                priceChooseView.resetPayState();
            }
            ToastUtil.show(context, R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(),
                    getStatPageId(),
                    "wkr3501",
                    "wkr2701017",
                    bookId,
                    null,
                    System.currentTimeMillis(),
                    buildChargeStatJson(orderId, "c_80002", aliPayEvent.getStatCode()));
        } else if (PayResultCode.ALI_FAILURE == aliPayEvent.getCode()) {
            if (priceChooseView != null) {
                priceChooseView.resetPayState();
            }
            AccountManager.getInstance().cancelCharge(orderId);
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(),
                    getStatPageId(),
                    "wkr3501",
                    "wkr2701017",
                    bookId,
                    null,
                    System.currentTimeMillis(),
                    buildChargeStatJson(orderId, "c_80001", aliPayEvent.getStatCode()));
        }
    }

    /**
     * EventBus delivers events to higher-priority subscribers on the same thread first, so this
     * one runs ahead of default-priority subscribers to the same event; only a code 0 refreshes
     * the balance.
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleAccountInfo(AccountInfoRespBean accountInfoRespBean) {
        if (accountInfoRespBean.getCode() == 0) {
            refreshBalance();
        }
    }

    /**
     * Only the running batch's tag is accepted; its completion triggers a fresh account-info
     * request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChapterBatchDownloadEvent(ChapterBatchDownloadEvent event) {
        if (!downloadTag.equals(event.getTag())) {
            return;
        }
        AccountManager.getInstance().refreshAccountInfo(null);
    }

    /**
     * Both outcomes count toward the batch: code 0 goes to onChapterDownloaded, any other code to
     * onChapterDownloadFailed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChapterDownload(BookReadRespBean bookReadRespBean) {
        if (!downloadTag.equals(bookReadRespBean.getTag())) {
            return;
        }
        if (bookReadRespBean.getCode() == 0) {
            onChapterDownloaded(bookReadRespBean.getData());
        } else {
            onChapterDownloadFailed();
        }
    }

    /**
     * The increment tag goes to the quiet handler; every other tag goes to the handler that shows
     * errors and the retry view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChapterListDownload(ChapterListDownloadRespBean downEvent) {
        if ("chapter_list_increment_download".equals(downEvent.getTag())) {
            onChapterListIncrementDownloaded(downEvent);
        } else {
            onChapterListDownloadResult(downEvent);
        }
    }

    /**
     * Events for other books or without data are dropped. Success reloads the local list without a
     * refresh; code -3 shows the network toast, other codes a generic one, and both leave the
     * retry view.
     */
    private void onChapterListDownloadResult(ChapterListDownloadRespBean downEvent) {
        ChapterListDownloadRespBean.DataBean downData = downEvent.getData();
        if (downData == null || downData.getBookId() != bookId) {
            return;
        }
        if (downEvent.getCode() == 0) {
            requestChapterList(false);
        } else {
            if (downEvent.getCode() == -3) {
                ToastUtil.show(WKRApplication.getInstance(), R.string.network_exception_tips);
            } else {
                ToastUtil.show(WKRApplication.getInstance(), R.string.load_failed_retry);
            }
            stateView.showRetry();
        }
    }

    /**
     * A failed incremental update is ignored, since the local list already on screen stays usable.
     */
    private void onChapterListIncrementDownloaded(ChapterListDownloadRespBean downEvent) {
        ChapterListDownloadRespBean.DataBean downData = downEvent.getData();
        if (downData == null || downData.getBookId() != bookId) {
            return;
        }
        if (downEvent.getCode() == 0) {
            requestChapterList(false);
        }
    }

    /**
     * On error, code -3 shows the network toast, code 101023 disables the channel and reloads the
     * default pay way, code 1 shows nothing, and any other code shows the server message or a
     * fallback. On success the order id goes into mStartTimestamp so later pay-result events for
     * it are accepted, then the charge is routed by quick pay, H5 or channel code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCharge(ChargeRespBean chargeRespBean) {
        if (!TAG.equals(chargeRespBean.getTag())) {
            return;
        }
        dismissLoading();
        if (chargeRespBean.getCode() != 0) {
            String msg = chargeRespBean.getMessage();
            if (chargeRespBean.getCode() == -3) {
                ToastUtil.show(WKRApplication.getInstance(), R.string.network_exception_tips);
            } else if (chargeRespBean.getCode() == 101023) {
                ToastUtil.show(WKRApplication.getInstance(), TextUtils.isEmpty(msg) ? "请求支付异常，请选择其他支付方式" : msg);
                priceChooseView.disablePayWay(payWayCode);
                refreshPayWay();
            } else if (chargeRespBean.getCode() != 1) {
                ToastUtil.show(WKRApplication.getInstance(), TextUtils.isEmpty(msg) ? "加载失败，请重试" : msg);
            }
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(),
                    getStatPageId(),
                    "wkr3501",
                    "wkr2701016",
                    bookId,
                    null,
                    System.currentTimeMillis(),
                    buildChargeStat(-1, "" + ErrorCodeUtil.getErrorCode(chargeRespBean)));
            return;
        }
        orderId = chargeRespBean.getData().getOrder_id();
        isQuickPay = chargeRespBean.getData().fast_pay;
        WKRApplication.getInstance().mStartTimestamp = orderId;
        ChargeRespBean.DataBean data = chargeRespBean.getData();
        StatReporter.getInstance().reportCustomEvent(getExtSourceId(),
                getStatPageId(),
                "wkr3501",
                "wkr2701016",
                bookId,
                null,
                System.currentTimeMillis(),
                buildChargeStat(orderId, "" + chargeRespBean.getCode()));
        // Quick pay needs no client step: the order check starts polling right away.
        if (isQuickPay == 1) {
            WKRApplication.getInstance().mStartTimestamp = orderId;
            showLoading("正在查询支付结果...", 0);
            AccountManager.getInstance().pollOrderCheck(payWayCode, orderId, TAG, 0);
            return;
        }
        // An http(s) URL opens in the in-app web pay screen; any other URL is opened externally,
        // but only when the required app is installed. Both set returningFromPay so onResume polls
        // the order.
        if (data.is_h5()) {
            String url = data.getH5_url();
            if (TextUtils.isEmpty(url)) {
                ToastUtil.show(context, "请求支付异常，请稍后重试");
                StatReporter.getInstance().reportCustomEvent(getExtSourceId(),
                        getStatPageId(),
                        "wkr3501",
                        "wkr2701017",
                        bookId,
                        null,
                        System.currentTimeMillis(),
                        buildChargeStatJson(orderId, "c_30001", "request order success, but h5 pay url is empty"));
            } else if (url.startsWith("http") || url.startsWith("https")) {
                returningFromPay = true;
                Intent intent = new Intent(this, WifiH5PayActivity.class);
                intent.putExtra("wkwfreader.intent.extra.WEBVIEW_URL", url);
                startActivity(intent);
            } else {
                if (ClickUtils.isAppInstalled(this, "com.tencent.mm")) {
                    returningFromPay = true;
                    IntentUtil.openUrl(this, url);
                } else {
                    ToastUtil.show(getApplicationContext(), "微信未安装");
                    StatReporter.getInstance().reportCustomEvent(getExtSourceId(),
                            getStatPageId(),
                            "wkr3501",
                            "wkr2701017",
                            bookId,
                            null,
                            System.currentTimeMillis(),
                            buildChargeStatJson(orderId, "c_30002", "need wechat, but wechat not install"));
                }
            }
        } else if (data.getCode().equals("wechatgirl")) {
            dismissLoading();
            WKRApplication.getInstance().mStartTimestamp = orderId;
            PayWayUtil.startWechatPay(null, chargeRespBean, this);
        } else if (data.getCode().equals("wifigirlsdk")) {
            dismissLoading();
            WKRApplication.getInstance().mStartTimestamp = orderId;
            PayWayUtil.startWifiSdkPay(this, data);
        } else if (data.getCode().equals("alisdkgirlnew")) {
            dismissLoading();
            WKRApplication.getInstance().mStartTimestamp = orderId;
            PayWayUtil.startAliPay(this, data);
        } else if (data.getCode().equals("wifigirlsdk_alipay") || data.getCode().equals("wifigirlsdk_wechat")) {
            dismissLoading();
            WKRApplication.getInstance().mStartTimestamp = orderId;
            PayWayUtil.startWifiSdkPay(this, data);
        } else {
            // Remaining channel codes use startWkPay when OAuthApi reports its app installed;
            // otherwise the order is cancelled and reported.
            try {
                if (OAuthApi.isWkAppInstalled()) {
                    priceChooseView.startWkPay();
                } else {
                    StatReporter.getInstance().reportCustomEvent(getExtSourceId(),
                            getStatPageId(),
                            "wkr3501",
                            "wkr2701017",
                            bookId,
                            null,
                            System.currentTimeMillis(),
                            buildChargeStatJson(orderId, "c_40003", "need wifi master, but wifi master not install"));
                    AccountManager.getInstance().cancelCharge(data.getOrder_id());
                }
            } catch (Exception e) {
                Log.e(TAG, "invoke wkapi exception", e);
            }
        }
    }

    /**
     * Refreshes the balance and closes the loading view for any result. State 2 closes the confirm
     * dialog and, when the balance now covers the selection, hides the panel and buys the selected
     * chapters; any other state reopens the confirm dialog so the user can trigger one more check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean chargeCheckRespBean) {
        if (!TAG.equals(chargeCheckRespBean.getTag())) {
            return;
        }
        String s = "";
        refreshBalance();
        dismissLoading();
        if (chargeCheckRespBean.getCode() != 0) {
            if (chargeCheckRespBean.getCode() == -3) {
                ToastUtil.show(getApplicationContext(), R.string.network_exception_tips);
            }
            dismissLoading();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(),
                    getStatPageId(),
                    "wkr3501",
                    "wkr2701017",
                    bookId,
                    null,
                    System.currentTimeMillis(),
                    buildChargeStat(orderId, "" + ErrorCodeUtil.getErrorCode(chargeCheckRespBean)));
            return;
        }
        if (chargeCheckRespBean.getData().getState() == 2) {
            if (confirmDialog != null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            int unpurchasedCount = getUnpurchasedCount();
            if (unpurchasedCount <= getUserBalance()) {
                hidePayPanel(true);
                BookRepository.getInstance().buyChapters(bookId, getSelectedChapterIds(), TAG);
                showLoading("", 0);
            }
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(),
                    getStatPageId(),
                    "wkr3501",
                    "wkr2701017",
                    bookId,
                    null,
                    System.currentTimeMillis(),
                    buildChargeStat(orderId, "" + chargeCheckRespBean.getCode()));
        } else {
            showPayConfirm();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(),
                    getStatPageId(),
                    "wkr3501",
                    "wkr2701017",
                    bookId,
                    null,
                    System.currentTimeMillis(),
                    buildChargeStatJson(orderId, "c_10001", "state_" + (chargeCheckRespBean.getData() != null ?
                            chargeCheckRespBean.getData().getState() : s)));
        }
    }

    /**
     * The raw list is kept in chapters for updateCouponTip. An empty list reaches showChapters as
     * null, which changes nothing. The grouped mode shows the raw list and records the initial
     * chapter's index in it; the flat mode shows a list with volume rows inserted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLocalChapterList(BookChapterInfoEvent bookChapterInfoEvent) {
        if (EventTags.DOWNLOAD_ACTIVITY.equals(bookChapterInfoEvent.getTag())) {
            BookVolumeModel currentVolume = null;
            chapters = bookChapterInfoEvent.getBookChapterModels();
            if (chapters == null || chapters.isEmpty()) {
                showChapters(null);
            } else {
                if (newListMode) {
                    for (BookChapterModel bookChapterModel : chapters) {
                        if (bookChapterModel.id == initialChapterId) {
                            initialChapterIndex = chapters.indexOf(bookChapterModel);
                        }
                    }
                    showChapters(chapters);
                } else {
                    volumes = bookChapterInfoEvent.getBookVolumeModels();
                    List<BookChapterModel> bookInfoModelList = new ArrayList<>();
                    //遍历chapters,找卷在chapter上的位置，分别按顺序插入到bookInfoModelList
                    for (BookChapterModel bookChapterModel : chapters) {
                        // A volume row is inserted whenever a chapter's volume id differs from the
                        // previous chapter's. Example: a(v1), b(v1), c(v2) become [V1, a, b, V2,
                        // c], and c as the initial chapter gets index 4. A chapter whose volume is
                        // missing gets no row and resets currentVolume to null, so the next
                        // chapter searches again.
                        if (currentVolume == null || currentVolume.id != bookChapterModel.volume_id) {
                            BookVolumeModel chapterVolume = null;
                            for (BookVolumeModel volume : volumes) {
                                if (volume != null && volume.id == bookChapterModel.volume_id) {
                                    chapterVolume = volume;
                                    break;
                                }
                            }
                            if (chapterVolume != null) {
                                BookChapterModel volumeRow = new BookChapterModel();
                                // Volume rows are marked with type 1 and carry the volume id as
                                // both id and volume_id; the scroll listener uses type 1 to drive
                                // the sticky header.
                                volumeRow.type = 1;
                                volumeRow.id = chapterVolume.id;
                                volumeRow.volume_id = chapterVolume.id;
                                volumeRow.name = chapterVolume.name;
                                bookInfoModelList.add(volumeRow);
                            }
                            currentVolume = chapterVolume;
                        }
                        if (bookChapterModel.id == initialChapterId) {
                            initialChapterIndex = bookInfoModelList.size();
                        }
                        bookInfoModelList.add(bookChapterModel);
                    }
                    showChapters(bookInfoModelList);
                }
            }

        }
    }

    /**
     * Linear search over the volumes from the last flat-mode list; null when there are none or no
     * id matches.
     */
    private BookVolumeModel findVolumeById(int id) {
        if (volumes != null && !volumes.isEmpty()) {
            for (BookVolumeModel volume : volumes) {
                if (volume != null && volume.id == id) {
                    return volume;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Posted by onActivityResult after the pay-way screen returns OK, so the shown default channel
     * follows the new choice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePriceChoose(ChangeChoosePayEvent changeChoosePayEvent) {
        refreshPayWay();
    }

    /**
     * Same order-id filter as the other pay-result handlers. Success resets the price view and
     * polls the order; cancel and failure reset it, cancel the charge and close the loading view,
     * with only cancel showing a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWeiXinPayEvent(WeiXinPayEvent weiXinPayEvent) {
        if (WKRApplication.getInstance().mStartTimestamp != orderId)
            return;
        int respCode = weiXinPayEvent.getTagResp();
        if (respCode == PayResultCode.WX_SUCCESS) {//微信支付成功
            if (priceChooseView != null) {
                priceChooseView.resetPayState();
            }
            showLoading("正在查询支付结果...", 0);
            AccountManager.getInstance().pollOrderCheck(payWayCode, orderId, TAG, 0);
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(),
                    getStatPageId(),
                    "wkr3501",
                    "wkr27010111",
                    getBookId(),
                    query(),
                    System.currentTimeMillis(),
                    buildChargeStatJson(orderId, weiXinPayEvent.getStatCode(), weiXinPayEvent.getStatMsg()));
        } else if (respCode == PayResultCode.WX_CANCEL) {//微信支付取消
            if (priceChooseView != null) {
                priceChooseView.resetPayState();
            }
            ToastUtil.show(WKRApplication.getInstance(), R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            dismissLoading();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(),
                    getStatPageId(),
                    "wkr3501",
                    "wkr2701017",
                    bookId,
                    null,
                    System.currentTimeMillis(),
                    buildChargeStatJson(orderId, weiXinPayEvent.getStatCode(), weiXinPayEvent.getStatMsg()));
        } else if (respCode == PayResultCode.WX_FAILURE) {//微信支付失败
            if (priceChooseView != null) {
                priceChooseView.resetPayState();
            }
            AccountManager.getInstance().cancelCharge(orderId);
            dismissLoading();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(),
                    getStatPageId(),
                    "wkr3501",
                    "wkr2701017",
                    bookId,
                    null,
                    System.currentTimeMillis(),
                    buildChargeStatJson(orderId, weiXinPayEvent.getStatCode(), weiXinPayEvent.getStatMsg()));
        }
    }

    /**
     * 给Wifi sdk pay 的回调
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiEvent(WifiEvent wifiEvent) {
        // Handles Wi-Fi SDK pay results for the current order only: success polls the order,
        // cancel toasts and cancels the charge, failure cancels silently, each reporting its own
        // status code.
        if (WKRApplication.getInstance().mStartTimestamp != orderId)
            return;
        if ("wifi_sdk_pay_success".equals(wifiEvent.getTag())) {
            AccountManager.getInstance().pollOrderCheck(payWayCode, orderId, TAG, 0);
            showLoading("", 0);
            priceChooseView.resetPayState();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(),
                    getStatPageId(),
                    "wkr3501",
                    "wkr27010111",
                    getBookId(),
                    query(),
                    System.currentTimeMillis(),
                    buildChargeStatJson(orderId, "0", "wifi pay success"));
        } else if ("wifi_sdk_pay_cancel".equals(wifiEvent.getTag())) {
            if (priceChooseView != null) {
                priceChooseView.resetPayState();
            }
            ToastUtil.show(context, R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(),
                    getStatPageId(),
                    "wkr3501",
                    "wkr2701017",
                    bookId,
                    null,
                    System.currentTimeMillis(),
                    buildChargeStatJson(orderId, "c_40002", "wifi pay cancel"));
        } else if ("wifi_sdk_pay_failure".equals(wifiEvent.getTag())) {
            if (priceChooseView != null) {
                priceChooseView.resetPayState();
            }
            AccountManager.getInstance().cancelCharge(orderId);
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(),
                    getStatPageId(),
                    "wkr3501",
                    "wkr2701017",
                    bookId,
                    null,
                    System.currentTimeMillis(),
                    buildChargeStatJson(orderId, "c_40001", "wifi pay fail"));
        }

    }

    /**
     * Same flow as handleWifiEvent for the same three tags, reported with a different set of
     * status codes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiPaySdkEvent(WifiPaySdkEvent wifiPaySdkEvent) {
        if (WKRApplication.getInstance().mStartTimestamp != orderId)
            return;
        if ("wifi_sdk_pay_success".equals(wifiPaySdkEvent.getTag())) {
            AccountManager.getInstance().pollOrderCheck(payWayCode, orderId, TAG, 0);
            showLoading("", 0);
            priceChooseView.resetPayState();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(),
                    getStatPageId(),
                    "wkr3501",
                    "wkr27010111",
                    getBookId(),
                    query(),
                    System.currentTimeMillis(),
                    buildChargeStatJson(orderId, "0", "wifi sdk pay success"));
        } else if ("wifi_sdk_pay_cancel".equals(wifiPaySdkEvent.getTag())) {
            if (priceChooseView != null) {
                priceChooseView.resetPayState();
            }
            ToastUtil.show(context, R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(),
                    getStatPageId(),
                    "wkr3501",
                    "wkr2701017",
                    bookId,
                    null,
                    System.currentTimeMillis(),
                    buildChargeStatJson(orderId, "c_70002", "wifi sdk pay cancel"));
        } else if ("wifi_sdk_pay_failure".equals(wifiPaySdkEvent.getTag())) {
            if (priceChooseView != null) {
                priceChooseView.resetPayState();
            }
            AccountManager.getInstance().cancelCharge(orderId);
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(),
                    getStatPageId(),
                    "wkr3501",
                    "wkr2701017",
                    bookId,
                    null,
                    System.currentTimeMillis(),
                    buildChargeStatJson(orderId, "c_70001", "wifi sdk pay fail"));
        }
    }

    /**
     * Result of buyChapters under this screen's tag. Failure clears buyInProgress and toasts;
     * success prices and records the returned chapter ids, then starts a batch for them or, if one
     * is running, only toasts. Auto-buy is then switched on for the book when config enables it,
     * the user has not set it for this book, the network is usable and the stored read status has
     * auto_buy at 0 or below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(BuyBookRespBean buyBookRespBean) {
        if (!TAG.equals(buyBookRespBean.getTag())) {
            return;
        }
        refreshBalance();
        dismissLoading();
        if (buyBookRespBean.getCode() != 0) {
            if (buyBookRespBean.getCode() == -3) {
                ToastUtil.show(getApplicationContext(), R.string.network_exception_tips);
            } else {
                ToastUtil.show(getApplicationContext(), "购买失败，请稍后再试");
            }
            buyInProgress = false;
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(),
                    getStatPageId(),
                    "wkr3501",
                    "wkr2701059",
                    bookId,
                    null,
                    System.currentTimeMillis(),
                    buildBuyStatJson(orderId, "" + ErrorCodeUtil.getErrorCode(buyBookRespBean), "" + totalPoints));
            return;
        }
        List<Integer> chapterIds = buyBookRespBean.getData().getChapter_ids();
        int price = countPriceForChapters(chapterIds);
        totalPay.setText(price + " 点");
        purchasedIds.addAll(chapterIds);
        if (!downloading) {
            startBatchDownload(chapterIds);
        } else {
            ToastUtil.show("购买成功", false);
        }
        StatReporter.getInstance().reportCustomEvent(getExtSourceId(),
                getStatPageId(),
                "wkr3501",
                "wkr2701059",
                bookId,
                null,
                System.currentTimeMillis(),
                buildBuyStatJson(orderId, "" + buyBookRespBean.getCode(), "" + totalPoints));
        if (AutoBuyChecker.isEnabled(ReaderConfig2.getInstance().getAutoBuyConfig()) && !ReaderConfig2.getInstance().isHandledAutoBuyByUser(bookId)) {
            if (UserManager.getNetworkMode() == 0 && !NetworkUtils.isNetworkAvailable(WKRApplication.getInstance())) {
                return;
            }
            BookReadStatusModel bookReadStatusModel = BookShelfDao.getInstance().getReadStatus(bookId);
            if (bookReadStatusModel != null && bookReadStatusModel.auto_buy <= 0) {
                BookRepository.getInstance().setAutoBuyDefault(bookId, 1);
                ToastUtil.show(R.string.show_auto_buy_tips);
                EventBus.getDefault().post(new AutoBuyChangeEvent(1, getBookId()));
            }
        }
    }

    /**
     * An OK result from the pay-way screen posts ChangeChoosePayEvent, which handlePriceChoose
     * turns into refreshPayWay.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 207) {//调起支付方式管理界面返回
            if (resultCode == RESULT_OK) {
                EventBus.getDefault().post(new ChangeChoosePayEvent());
            }
        }
    }

    /**
     * Back is swallowed while a buy or its download batch is in progress.
     */
    @Override
    public void onBackPressed() {
        if (!buyInProgress) {
            super.onBackPressed();
        }
    }

    /**
     * The filter action view's choice layout opens the filter popup through FilterClickListener,
     * which rotates this arrow and updates this label.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.download_chapter, menu);
        MenuItem menuItem = menu.findItem(R.id.action_filtrate);
        if (menuItem != null && menuItem.getActionView() != null) {
            TextView label = menuItem.getActionView().findViewById(R.id.tv);
            final ImageView arrow = menuItem.getActionView().findViewById(R.id.img);
            menuItem.getActionView().findViewById(R.id.choice_layout).setOnClickListener(new FilterClickListener(this, arrow, label));
        }
        return true;
    }

    /**
     * Dismisses the filter popup, clears the shared adapter cache and unregisters the background
     * callback registered in onInitContent.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (filterPopup != null) {
            filterPopup.dismiss();
        }
        AdapterCacheManager.getInstance().clear();
        ActivityLifecycleManager.getInstance(WKRApplication.getInstance()).unregister(appLifecycleCallback);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    /**
     * Resets the price view on each resume. After an external or H5 pay flow the order is polled
     * once; with an order pending and the confirm dialog open it is polled and the balance refresh
     * is skipped; otherwise only the balance is refreshed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (priceChooseView != null) {
            priceChooseView.resetPayState();
        }
        if (returningFromPay) {
            AccountManager.getInstance().pollOrderCheck(payWayCode, orderId, TAG, 0);
            returningFromPay = false;
            showLoading("", 0);
        } else {
            if (orderId != 0 && confirmDialog != null && confirmDialog.isShowing()) {
                AccountManager.getInstance().pollOrderCheck(payWayCode, orderId, TAG, 0);
                return;
            }
            refreshBalance();
        }
    }

    @Override
    public void openNetworkSettings(int color) {
        IntentUtil.openNetworkSetting(this, color, true);
    }

    @Override
    public void onRetry() {
        stateView.showLoading();
        requestChapterList(true);
    }

    /**
     * The requested color is ignored; the status bar is always set transparent.
     */
    @Override
    protected void setStatusBarColor(int color) {
        super.setStatusBarColor(R.color.transparent);
    }

    /**
     * Charge stat without a message.
     */
    private JSONObject buildChargeStat(long orderId, String code) {
        return buildChargeStatJson(orderId, code, null);
    }

    /**
     * The message key is added only when non-empty; chaptercount is the selection size at the time
     * of the call, and sourceid 3 and charge_source_id 5 match the values startCharge passes with
     * the charge request.
     */
    private JSONObject buildChargeStatJson(long orderId, String code, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderid", orderId);
            jsonObject.put("amount", "" + chargeAmount);
            jsonObject.put("status", code);
            jsonObject.put("charge_get_double", chargeGetDouble);
            if (!TextUtils.isEmpty(msg)) {
                jsonObject.put("message", msg);
            }
            jsonObject.put("payway", payWayCode);
            jsonObject.put("chaptercount", getSelectedChapterCount());
            jsonObject.put("sourceid", 3);
            jsonObject.put("charge_source_id", 5);
            jsonObject.put("is_quickpay", isQuickPay);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Buy stat; the amount is passed in as text, taken from totalPoints by the buy result handler.
     */
    private JSONObject buildBuyStatJson(long orderId, String code, String amount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderid", orderId);
            jsonObject.put("amount", amount);
            jsonObject.put("status", code);
            jsonObject.put("chaptercount", getSelectedChapterCount());
            jsonObject.put("sourceid", 3);
            jsonObject.put("charge_source_id", 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * payamount is left out when the amount is empty or the text "null", and paychannel when the
     * code is empty; privacy_check is 0 only when the privacy box is shown and unchecked.
     */
    private JSONObject buildPayStatJson(String paywayCode, String amount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("chaptercount", getSelectedChapterCount());
            if (!TextUtils.isEmpty(amount) && !"null".equals(amount)) {
                jsonObject.put("payamount", amount);
            }
            if (!TextUtils.isEmpty(paywayCode)) {
                jsonObject.put("paychannel", paywayCode);
            }
            jsonObject.put("charge_get_double", chargeGetDouble);
            jsonObject.put("privacy_check", priceChooseView.isPrivacyShown() && !priceChooseView.isPrivacyChecked() ? 0 : 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Without a network (and network mode 0) it reports a failed charge with order -1 and code -3
     * and stops. Otherwise it refreshes chargeGetDouble, sends the charge request tagged with TAG
     * so handleCharge picks up the response, adds the book to the shelf and keeps the amount for
     * later charge stats.
     */
    private void startCharge(double orderamount, int chargeReason) {
        if (UserManager.getNetworkMode() == 0 && !NetworkUtils.isNetworkAvailable(WKRApplication.getInstance())) {
            ToastUtil.show(WKRApplication.getInstance(), "加载失败，请检查网络后重试");
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(),
                    getStatPageId(),
                    "wkr3501",
                    "wkr2701016",
                    bookId,
                    null,
                    System.currentTimeMillis(),
                    buildChargeStat(-1, "-3"));
            return;
        }
        showLoading("", 0);
        chargeGetDouble = UserManager.getUserAccount().charge_get_double;
        priceChooseView.requestCharge(payWayCode, orderamount, chargeReason, 3, TAG, 5);
        PickupPresenter.getInstance().addToBookshelf(bookId, true, null, getExtSourceId(), getStatPageId(), false);
        chargeAmount = orderamount;
    }
}
