/*
 * Shows a purchase panel for a book that can offer batch chapter purchases, time-based membership
 * options, a one-point charge entry and a banner, and carries each purchase through to the end by
 * reacting to EventBus events. The host must call setSubscribeData before the view is created;
 * otherwise onViewCreated only reports onSubscribeDataMissing to the Callback. After that,
 * bindData uses the data's style value to decide which sections are visible. A click either buys
 * at once when the user's balance covers the price, or opens a charge flow tagged with one of the
 * three TAG constants. The @Subscribe handlers accept only events carrying those tags and then
 * continue the purchase, report the result or finish the activity. chargeSuccessTag, orderId,
 * payWay and the selected options are state shared between the click methods, these handlers and
 * the stat reports.
 */
package com.zennora.reader.subscribe.benefit;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennora.reader.adapter.DefaultBannerAdapter;
import com.zennora.reader.adapter.DefaultBannerAdapter.OnBannerClickListener;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.NewSubscribeConf;
import com.zennora.reader.config.User;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.dialog.PaySuccessDialog;
import com.zennora.reader.event.AutoBuyChangeEvent;
import com.zennora.reader.event.ChapterBatchDownloadEvent;
import com.zennora.reader.event.DownloadProgressEvent;
import com.zennora.reader.event.NewChargeSuccessEvent;
import com.zennora.reader.fragment.BaseFragment;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.mvp.model.BatchSubscribeDiscountBean;
import com.zennora.reader.mvp.model.BookReadModel;
import com.zennora.reader.mvp.model.RespBean.BookReadRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterBatchBuyRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterSubscribeOptions;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.DefaultBannerInfo;
import com.zennora.reader.mvp.model.RespBean.OnePointChargeInfo;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.mvp.model.RespBean.SubscribeRespBean;
import com.zennora.reader.mvp.model.RespBean.TimeSubscribeBuyRespBean;
import com.zennora.reader.mvp.model.RespBean.TimeSubscribeOptions;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.subscribe.SubscribeApi;
import com.zennora.reader.subscribe.SubscribeManager;
import com.zennora.reader.subscribe.adapter.ChapterSubscribeAdapter;
import com.zennora.reader.subscribe.adapter.ChapterSubscribeAdapter.ChapterClickListener;
import com.zennora.reader.subscribe.adapter.TimeSubscribeAdapter;
import com.zennora.reader.subscribe.adapter.TimeSubscribeAdapter.TimeClickListener;
import com.zennora.reader.subscribe.callback.SubscribePresenter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.MoneyUtils;
import com.zennora.reader.util.ErrorCodeUtil;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.PayWayUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.view.BannerView;
import com.zennora.reader.view.WKGridLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * @Description: 章节购买，分为章节购买、会员两种，在同一个界面，进行切换
 */
public class SubscribeFragment extends BaseFragment implements View.OnClickListener, ChapterClickListener, TimeClickListener, OnBannerClickListener {

    /**
     * Each tag has the class-load time appended, so its value differs from one process run to the
     * next. Handlers compare an event's tag with equals against these constants, and the differing
     * prefixes keep the three tags apart.
     */
    public  final static String TAG_CHAPTER_SUBSCRIBE = "CHAPTER_SUBSCRIBE" + System.currentTimeMillis();
    public  final static String TAG_TIME_SUBSCRIBE = "TIME_SUBSCRIBE" + System.currentTimeMillis();
    public  final static String TAG_ONE_POINT = "ONE_POINT" + System.currentTimeMillis();

    /**
     * Read once in initViews and used only by adjustAdLayout to work out how much room is left
     * below the ad view.
     */
    private int  screenHeight;
    private PaySuccessDialog balanceDialog;
    private ScrollView scrollView;
    private TextView balanceText;
    private TextView warningText;
    private TextView chapterTitleText;
    private TextView timeTitleText;
    private TextView downloadText;
    private TextView switchText;
    private TextView adReadText;
    private LinearLayout chapterLayout;
    private LinearLayout timeLayout;
    private RecyclerView chapterRecycler;
    private RecyclerView timeRecycler;
    private BannerView<DefaultBannerAdapter> bannerView;
    private ChapterSubscribeAdapter chapterAdapter;
    private TimeSubscribeAdapter timeAdapter;
    /**
     * Receives loading, progress and result calls. It is cleared in onDestroy, which is why every
     * use checks it for null first.
     */
    private Callback callback;
    /**
     * Filled from the arguments in onCreateView; getParams replaces a null value with
     * SubscribeApi.createParams().
     */
    private SubscribeApi.Params params;
    /**
     * Set only through setSubscribeData, never from the arguments Bundle, so a fragment rebuilt
     * from its arguments alone starts with this null and reports the data as missing.
     */
    private SubscribeRespBean.DataBean subscribeData;
    /**
     * Set by onChapterClick; buyChapterSubscribe and buildChapterBuyReport read it later,
     * including after a charge round-trip.
     */
    private ChapterSubscribeOptions selectedChapterOption;
    private TimeSubscribeOptions selectedTimeOption;
    /**
     * The default pay way, re-read in bindData, startOnePointCharge and onResume.
     * filterTimeOptions decides from it which continuous-purchase options to keep.
     */
    private PayWaysBean payWay;
    /**
     * Reset to 0 on each option click and set from NewChargeSuccessEvent, so a report carries an
     * order id only when a charge came before the purchase.
     */
    private long orderId;
    private View timeDividerView;
    private View adGotoReadView;
    private TextView onePointText;
    private ViewGroup switchLayout;
    /**
     * The tag of the flow started most recently. getChargeSourceId and buildBuyResultReport branch
     * on it.
     */
    private String chargeSuccessTag;

    /**
     * Stores params under the same key that onCreateView reads back; subscribeData still has to be
     * set separately with setSubscribeData.
     */
    public static SubscribeFragment newInstance(SubscribeApi.Params params) {
        Bundle args = new Bundle();
        args.putSerializable("ext_subscribe_params", params);
        SubscribeFragment fragment = new SubscribeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        Serializable obj = bundle.getSerializable("ext_subscribe_params");
        // Anything other than a Params leaves the field null, and getParams then falls back to
        // default params.
        if (obj instanceof SubscribeApi.Params) {
            this.params = (SubscribeApi.Params) obj;
        }
        return inflater.inflate(R.layout.fragment_subscribe, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 如果没有数据，就直接进行返回处理
        if (subscribeData == null) {
            if (callback != null) {
                callback.onSubscribeDataMissing();
            }
            return;
        }

        // The order matters: bindClickListeners and bindData use the views that initViews looks
        // up.
        initViews(view);
        bindClickListeners();
        bindData();
    }

    /**
     * Both option lists use a two-column grid with fixed size, no item animator and nested
     * scrolling turned off, so they scroll with the outer ScrollView. The adapters start without
     * options and are filled in bindData.
     */
    private void initViews(View view) {
        screenHeight = DensityUtil.getScreenHeight(getContext());
        scrollView = view.findViewById(R.id.scrollView);
        downloadText = view.findViewById(R.id.tv_download);
        bannerView = view.findViewById(R.id.bannerView);
        balanceText = view.findViewById(R.id.tv_balance);
        warningText = view.findViewById(R.id.tv_waring_info);
        chapterLayout = view.findViewById(R.id.ll_subscribe_chapter);
        // The title and the list are looked up inside their own section layouts, because those
        // layouts are what toggleSubscribeMode shows and hides.
        chapterTitleText = chapterLayout.findViewById(R.id.tv_title_chapter);
        chapterRecycler = chapterLayout.findViewById(R.id.recyclerView_chapter);
        chapterRecycler.setHasFixedSize(true);
        chapterRecycler.setLayoutManager(new WKGridLayoutManager(getContext(), 2));
        chapterRecycler.setItemAnimator(null);
        chapterRecycler.setNestedScrollingEnabled(false);
        chapterAdapter = new ChapterSubscribeAdapter(getContext(), null);

        timeDividerView = view.findViewById(R.id.view_line_time);
        timeLayout = view.findViewById(R.id.ll_subscribe_time);
        timeTitleText = timeLayout.findViewById(R.id.tv_title_time);
        timeRecycler = timeLayout.findViewById(R.id.recyclerView_time);
        timeRecycler.setLayoutManager(new WKGridLayoutManager(getContext(), 2));
        timeRecycler.setItemAnimator(null);
        timeRecycler.setHasFixedSize(true);
        timeRecycler.setNestedScrollingEnabled(false);
        timeAdapter = new TimeSubscribeAdapter(getContext(), null);

        switchLayout = view.findViewById(R.id.rl_tv_switch);
        switchText = view.findViewById(R.id.tv_switch);
        adGotoReadView = view.findViewById(R.id.rl_ad_goto_read);
        adReadText = view.findViewById(R.id.tv_ad_read);
        onePointText = view.findViewById(R.id.tv_one_point_activity);
    }

    private void bindData() {
        if (subscribeData == null) {
            return;
        }
        // The balance comes from the User singleton at bind time; the purchase handlers write it
        // again after a success.
        int balance = com.zennora.reader.config.User.getInstance().getBalance();
        balanceText.setText(String.valueOf(balance));

        // The warning text from config may be replaced further down when the book has no purchase
        // options.
        NewSubscribeConf newSubscribeConf = ReaderConfigUtil.getNewSubscribeConfig();
        if (newSubscribeConf != null) {
            warningText.setVisibility(View.VISIBLE);
            warningText.setText(StringUtils.formatText(newSubscribeConf.subscribe_time_text));
        } else {
            warningText.setVisibility(View.GONE);
        }

        int style = subscribeData.getStyle();

        // The banner appears only for a non-empty list; the fragment itself handles banner clicks
        // through onBannerClick.
        if (subscribeData.getBanner_list() != null && subscribeData.getBanner_list().size() > 0) {
            bannerView.setVisibility(View.VISIBLE);
            DefaultBannerAdapter adapter = new DefaultBannerAdapter(getContext(), subscribeData.getBanner_list());
            bannerView.setAdapter(adapter);
            adapter.setListener(this);
        } else {
            bannerView.setVisibility(View.GONE);
        }

        List<ChapterSubscribeOptions> chapterOptions = subscribeData.getChapter_options();
        chapterAdapter.setOptions(chapterOptions);
        chapterRecycler.setAdapter(chapterAdapter);
        chapterAdapter.setListener(this);

        // payWay has to be fetched before filterTimeOptions runs, because the filter reads it.
        payWay = PayWayUtil.getDefaultPayWay(getActivity(), null);
        List<TimeSubscribeOptions> timeOptions = subscribeData.getTime_options();
        timeOptions = filterTimeOptions(timeOptions);
        timeAdapter.setOptions(timeOptions);
        timeRecycler.setAdapter(timeAdapter);
        timeAdapter.setListener(this);

        chapterTitleText.setText(getResources().getString(R.string.chapter_subscribe));
        timeTitleText.setText(getResources().getString(R.string.time_subscribe));

        // With no purchase options, only the download button is shown, and the method returns
        // before adjustAdLayout runs.
        if (!subscribeData.hasSubscribeOptions()) {
            setDownloadVisible(true);
            setChapterVisible(false);
            setTimeVisible(false);
            updateSwitchView();
            adGotoReadView.setVisibility(View.GONE);
            warningText.setVisibility(View.VISIBLE);
            // Both branches set the same download text; only the warning message depends on
            // whether the free chapters are already downloaded.
            if (subscribeData.isFreeDownloaded()) {
                warningText.setText(R.string.all_free_chapter_downloaded);
                downloadText.setText(R.string.download_only);
            } else {
                warningText.setText(R.string.all_free_chapter);
                downloadText.setText(R.string.download_only);
            }
            return;
        } else {
            setDownloadVisible(false);
            // Style mapping: 0 shows chapters only, 1 shows time options only, 3 shows chapters
            // plus the one-point entry, and any other value shows both sections. For example,
            // style 2 shows both, and updateSwitchView then hides the switch.
            if (style == 0) {
                setChapterVisible(true);
                setTimeVisible(false);
                updateSwitchView();
            } else if (style == 1) {
                setChapterVisible(false);
                setTimeVisible(true);
                updateSwitchView();
            } else if (style == 3) {
                setChapterVisible(true);
                setTimeVisible(false);
                updateSwitchView();
                bindOnePointEntry();
            } else {
                setChapterVisible(true);
                setTimeVisible(true);
                updateSwitchView();
            }
        }
        adjustAdLayout();
    }

    // timeoption最多只有4条
    private List<TimeSubscribeOptions> filterTimeOptions(List<TimeSubscribeOptions> list) {
        // Keeps at most four non-null options in their original order. A continuous-purchase
        // option (continue_buy == 1) is dropped when the pay way is H5, or when the option's
        // supported pay ways are null or do not contain the pay way's icon value. A null list
        // gives an empty list. With a null payWay, isH5 is false. Example: six options where the
        // second is continuous and unsupported returns options 1, 3, 4 and 5.
        List<TimeSubscribeOptions> tmps = new ArrayList<>();
        if (list == null) {
            return tmps;
        }
        String payCode = payWay == null ? "" : payWay.getIcon();
        boolean isH5 = payWay != null && payWay.is_h5 == 1;
        for (TimeSubscribeOptions options : list) {
            if (options == null) {
                continue;
            }
            //连续购买项在h5支付或不支持当前支付方式时不予展示
            if (options.getContinue_buy() == 1 && (isH5 || (
                    options.getSupport_pay_way() == null ||
                            !options.getSupport_pay_way().contains(payCode)
            ))) {
                continue;
            }
            tmps.add(options);
            // The check comes after the add, so the fourth kept option ends the loop and later
            // options are never examined.
            if (tmps.size() >= 4) {
                break;
            }
        }
        return tmps;
    }

    /**
     * Only the switch and the ad-read views get their listener here. setDownloadVisible and
     * bindOnePointEntry attach the others, and updateSwitchView may remove the switch listener
     * again.
     */
    private void bindClickListeners() {
        switchText.setOnClickListener(this);
        adReadText.setOnClickListener(this);
    }

    /**
     * Dispatches by view id. Each case relies on a listener that was attached only when that view
     * is shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_download:
                // Download progress and completion come back as DownloadProgressEvent and
                // ChapterBatchDownloadEvent tagged TAG_CHAPTER_SUBSCRIBE; those handlers update
                // and hide this loading state.
                showLoading(null);
                BookRepository.getInstance().queueChapterDownload(getParams().bookid, TAG_CHAPTER_SUBSCRIBE);
                break;
            case R.id.tv_switch:
                toggleSubscribeMode();
                break;
            case R.id.tv_ad_read:
                if (callback != null) {
                    callback.onAdReadClick();
                }
                break;
            case R.id.tv_one_point_activity:
                startOnePointCharge();
                break;
        }
    }

    /**
     * Opens the charge page for the one-point offer, adds the book to the shelf and reports the
     * click. It does nothing unless both the offer info and a pay way exist. Success comes back as
     * a ChargeCheckRespBean tagged TAG_ONE_POINT, and handleChargeCheck then buys the offer's
     * chapters.
     */
    private void startOnePointCharge() {
        OnePointChargeInfo withdrawInfo = getOnePointChargeInfo();

        payWay = PayWayUtil.getDefaultPayWay(getActivity(), null);
        if (payWay == null || withdrawInfo == null) {
            return;
        }
        // This must be set before the URI is built, because getChargeSourceId reads it for the
        // sourceid parameter and returns 26 for this tag.
        chargeSuccessTag = TAG_ONE_POINT;
        String uri = Uri.parse("wkwfreader://app/go/deepcharge").buildUpon().
                appendQueryParameter("amount", String.valueOf(withdrawInfo.getAmount())).
                appendQueryParameter("source", "wkr1650102").
                appendQueryParameter("fromitemcode", "wkr1650102").
                appendQueryParameter("sourceid", String.valueOf(getChargeSourceId())).
                appendQueryParameter("charge_source_id", String.valueOf(String.valueOf(-1))).
                appendQueryParameter("show_charge_result", "0").
                appendQueryParameter("option_type", String.valueOf(withdrawInfo.getOption_type())).
                appendQueryParameter("charge_success_tag", chargeSuccessTag).
                appendQueryParameter("rule_id", String.valueOf(withdrawInfo.getAc_id())).
                appendQueryParameter("rule_content_id", String.valueOf(withdrawInfo.getAc_text_id())).toString();
        IntentUtil.openUrl(getContext(), uri);
        // The book is added to the shelf as soon as the charge page opens, before the charge
        // result is known.
        PickupPresenter.getInstance().addToBookshelf(getParams().bookid, true, null, getExtSourceId(), getStatCode(), false);

        // JSON errors are only printed, so a failed stat report cannot interrupt the charge flow
        // that has already started.
        try {
            JSONObject json = new JSONObject();
            json.put("chapterid", getParams().chapterid);
            json.put("payamount", withdrawInfo.getReal_take_points());
            json.put("rule_id", withdrawInfo.getAc_id());
            json.put("rule_content_id", withdrawInfo.getAc_text_id());
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), "wkr25", "wkr16501", "wkr1650102",
                    getBookId(), query(), System.currentTimeMillis(), -1, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换章节购买/会员
     */
    public void toggleSubscribeMode() {
        // Swaps which section is visible and labels the switch with the mode that is now hidden.
        // If neither section was visible, the chapter section is shown. updateSwitchView then
        // recomputes the switch visibility and listener.
        if (chapterLayout.getVisibility() == View.VISIBLE) {
            chapterLayout.setVisibility(View.GONE);
            timeLayout.setVisibility(View.VISIBLE);
            switchText.setText(getResources().getString(R.string.chapter_subscribe));
        } else {
            chapterLayout.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.GONE);
            switchText.setText(getResources().getString(R.string.time_subscribe));
        }
        updateSwitchView();
    }

    /**
     * Three cases. When both sections are visible, the switch is hidden and the divider shown.
     * When exactly one is visible, the switch names the other mode. When neither is visible, the
     * switch is removed completely.
     */
    private void updateSwitchView() {
        if (chapterLayout.getVisibility() == View.VISIBLE && timeLayout.getVisibility() == View.VISIBLE) {
            switchLayout.setVisibility(View.GONE);
            switchText.setOnClickListener(null);
            timeDividerView.setVisibility(View.VISIBLE);
            return;
        }
        // Style 3 uses INVISIBLE rather than GONE, so the switch keeps its space in the layout but
        // cannot be clicked.
        if (subscribeData != null && subscribeData.getStyle() == 3) {
            switchLayout.setVisibility(View.INVISIBLE);
            switchText.setOnClickListener(null);
        } else {
            switchLayout.setVisibility(View.VISIBLE);
            switchText.setOnClickListener(this);
        }

        if (chapterLayout.getVisibility() == View.VISIBLE) {
            switchText.setText(getResources().getString(R.string.time_subscribe));
            timeDividerView.setVisibility(View.GONE);
        } else if (timeLayout.getVisibility() == View.VISIBLE) {
            switchText.setText(getResources().getString(R.string.chapter_subscribe));
            timeDividerView.setVisibility(View.GONE);
        } else {
            timeDividerView.setVisibility(View.GONE);
            switchLayout.setVisibility(View.GONE);
            switchText.setOnClickListener(null);
        }
    }

    /**
     * Runs after the next layout pass, once the view positions are known. If more than 36dp
     * remains between the ad view's top and the screen bottom, the ad view becomes a 36dp strip
     * pinned to the bottom. Example at density 3: screenHeight 1920, scroll top 300, ad top 1000
     * gives an offset of 620, above 108, so topMargin = 512 and height = 108.
     */
    private void adjustAdLayout() {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // The fragment may be detached before the posted runnable runs; without a context
                // the layout is left untouched.
                if (getContext() == null) {
                    return;
                }
                int marginHeight36 = DensityUtil.dp2px(36.0f);
                Rect layoutVisibleRect = new Rect();
                scrollView.getGlobalVisibleRect(layoutVisibleRect);
                int top = layoutVisibleRect.top;

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adGotoReadView.getLayoutParams();
                int offset = screenHeight - top - adGotoReadView.getTop();
                if (offset > marginHeight36) {
                    // This replaces any existing top margin rather than adding to it.
                    params.topMargin = screenHeight - top - adGotoReadView.getTop() - marginHeight36;
                    params.height = marginHeight36;
                    adGotoReadView.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Finishes the host activity unless the fragment is hidden, detached or already finishing.
     */
    private void finishIfAlive() {
        if (isFragmentInvalid()) {
            return;
        }
        getActivity().finish();
    }

    /**
     * Applies the batch discount using integer division and then either buys at once or opens a
     * charge for the shortfall. Example: amount 250 at 80% gives a price of 200; with a balance of
     * 150 the charge is for 50. After a charge, NewChargeSuccessEvent with the same tag calls
     * buyChapterSubscribe. The click is reported in both cases.
     */
    @Override
    public void onChapterClick(int position, ChapterSubscribeOptions options) {
        if (options == null) {
            return;
        }
        // Clears the order id from any earlier charge so that it is not reported with this
        // purchase.
        orderId = 0L;
        selectedChapterOption = options;
        String tag = TAG_CHAPTER_SUBSCRIBE;
        chargeSuccessTag = tag;
        int discount = SubscribeManager.getInstance().getDiscountPercent(ReaderConfigUtil.getBatchSubscribeDiscounts(), selectedChapterOption.getChapter_count());
        // Integer division truncates: 99 * 85 / 100 gives 84, not 84.15. buyChapterSubscribe
        // repeats this same calculation.
        int price = options.getAmount() * discount / 100;
        boolean enough = com.zennora.reader.config.User.getInstance().getBalance() >= price;
        if (enough) {
            buyChapterSubscribe();
        } else {
            IntentUtil.startCharge(getActivity(), false, price - com.zennora.reader.config.User.getInstance().getBalance(), getParams().fromItemCode, tag, 24, String.valueOf(getParams().buttonType));
        }

        StatParams statParams = StatParams.create();
        statParams.put("fromitemcode", getParams().fromItemCode);
        statParams.put("buy_type", "1");
        statParams.put("buy_num", options.getChapter_count());
        reportBuyClick("wkr16501", "wkr1650101", statParams);
    }

    /**
     * Maps the current flow to the charge source id: the time tag gives 25, the one-point tag
     * gives 26, and anything else, including the chapter tag and null, gives -1.
     */
    private int getChargeSourceId() {
        if (TAG_TIME_SUBSCRIBE.equals(chargeSuccessTag)) {
            return 25;
        } else if (TAG_ONE_POINT.equals(chargeSuccessTag)) {
            return 26;
        } else {
            return -1;
        }
    }

    /**
     * A continuous-purchase option always opens the charge page, with the points converted to
     * money and the item id attached, whatever the balance. Other options follow the balance check
     * without any discount, charging options.getPoint() minus the balance when it falls short.
     * handleChargeCheck accepts the charge result under TAG_TIME_SUBSCRIBE.
     */
    @Override
    public void onTimeClick(int position, TimeSubscribeOptions options) {
        if (options == null) {
            return;
        }
        orderId = 0;   //重置充值成功得到的订单id
        selectedTimeOption = options;
        String tag = TAG_TIME_SUBSCRIBE;
        // This must be set before getChargeSourceId is called while building the URI, which then
        // yields 25.
        chargeSuccessTag = tag;
        if (options.getContinue_buy() == 1) {
            String uri = Uri.parse("wkwfreader://app/go/deepcharge").buildUpon()
                    .appendQueryParameter("amount", String.valueOf(MoneyUtils.pointsToAmount(selectedTimeOption.getPoint())))
                    .appendQueryParameter("source", getParams().fromItemCode)
                    .appendQueryParameter("fromitemcode", getParams().fromItemCode)
                    .appendQueryParameter("sourceid", String.valueOf(getChargeSourceId()))
                    .appendQueryParameter("charge_source_id", String.valueOf(String.valueOf(26)))
                    .appendQueryParameter("show_charge_result", "0")
                    .appendQueryParameter("buy_vip", "1")
                    .appendQueryParameter("charge_item_id", String.valueOf(options.getId()))
                    .appendQueryParameter("charge_success_tag", chargeSuccessTag).toString();
            IntentUtil.openUrl(getContext(), uri);
        } else {
            boolean enough = com.zennora.reader.config.User.getInstance().getBalance() >= options.getPoint();
            if (enough) {
                buyTimeSubscribe();
            } else {
                IntentUtil.startCharge(getActivity(), false, options.getPoint() - com.zennora.reader.config.User.getInstance().getBalance(), getParams().fromItemCode, tag, 25, String.valueOf(getParams().buttonType));
            }
        }
        StatParams statParams = StatParams.create();
        statParams.put("fromitemcode", getParams().fromItemCode);
        statParams.put("buy_type", "2");
        statParams.put("buy_num", options.getExpire_time());
        statParams.put("continue_buy", options.getContinue_buy());
        statParams.put("id", options.getId());
        reportBuyClick("wkr16501", "wkr1650101", statParams);
    }

    /**
     * Opens the banner's URL only when it is non-empty; a banner without a URL does nothing.
     */
    @Override
    public void onBannerClick(int position, DefaultBannerInfo data) {
        if (data == null) {
            return;
        }
        if (!StringUtils.isEmpty(data.getUrl())) {
            IntentUtil.openUrl(getContext(), data.getUrl());
        }
    }

    /**
     * Sends the batch purchase with the same discounted price that onChapterClick checked against
     * the balance. The discount flag is 1 only when a non-empty discount list exists. This runs
     * both directly and after a charge; the result arrives as a ChapterBatchBuyRespBean tagged
     * TAG_CHAPTER_SUBSCRIBE.
     */
    private void buyChapterSubscribe() {
        if (selectedChapterOption == null) {
            return;
        }

        showLoading(null);
        // The book is added to the shelf before the purchase request is sent.
        PickupPresenter.getInstance().addToBookshelf(getParams().bookid, true, null, getExtSourceId(), getStatCode(), getParams().uPackRecId, getParams().cPackUniRecId, false);
        int discount = SubscribeManager.getInstance().getDiscountPercent(ReaderConfigUtil.getBatchSubscribeDiscounts(), selectedChapterOption.getChapter_count());
        int price = selectedChapterOption.getAmount() * discount / 100;
        List<BatchSubscribeDiscountBean> discounts = ReaderConfigUtil.getBatchSubscribeDiscounts();
        int showDiscount = 0;
        if (discounts != null && !discounts.isEmpty()) {
            showDiscount = 1;
        }
        BookRepository.getInstance().batchSubscribeChapters(getParams().bookid, getParams().chapterid, selectedChapterOption.getChapter_count(), price, showDiscount, TAG_CHAPTER_SUBSCRIBE, getExtSourceId(), getStatCode()
                , getSourceCode(), getParams().fromItemCode, null);
    }


    /**
     * The result comes back to handleBuyTimeSubscribe as a TimeSubscribeBuyRespBean tagged
     * TAG_TIME_SUBSCRIBE.
     */
    private void buyTimeSubscribe() {
        if (selectedTimeOption == null) {
            return;
        }

        showLoading(null);
        AccountManager.getInstance().buyTimeSubscribe(selectedTimeOption.getId(), TAG_TIME_SUBSCRIBE);
    }

    private String getSourceCode() {
        return "";
    }

    @Override
    protected String getPageTitle() {
        return null;
    }

    @Override
    protected String getStatCode() {
        return "wkr165";
    }

    /**
     * A null params argument is replaced with an empty StatParams; the event is then reported
     * under the page's stat code together with the book id.
     */
    private void reportBuyExpose(String pageCode, String posCode, StatParams params) {
        if (params == null) {
            params = StatParams.create();
        }
        StatReporter.getInstance().reportShow(getExtSourceId(), getStatCode(), pageCode, posCode, getParams().bookid, query(), System.currentTimeMillis(), -1, params);
    }

    private void reportBuyClick(String pageCode, String posCode, StatParams params) {
        if (params == null) {
            params = StatParams.create();
        }
        StatReporter.getInstance().reportNativeClick(getExtSourceId(), getStatCode(), pageCode, posCode, getParams().bookid, query(), System.currentTimeMillis(), -1, params);
    }

    @Override
    protected boolean isStatEnabled() {
        return true;
    }

    /**
     * Lazily replaces a null params with SubscribeApi.createParams() and keeps that instance for
     * every later call.
     */
    public SubscribeApi.Params getParams() {
        if (params == null) {
            params = SubscribeApi.createParams();
        }
        return params;
    }

    /**
     * Has to be called before onViewCreated. Setting the data later does not rebind the views,
     * although onResume reads it when re-filtering time options.
     */
    public void setSubscribeData(SubscribeRespBean.DataBean subscribeData) {
        this.subscribeData = subscribeData;
    }

    @Override
    protected int getBookId() {
        return getParams().bookid;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /*-------------------------------------------事件监听-------------------------------------------*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBatchSubscribe(ChapterBatchBuyRespBean event) {
        // Handles results for both chapter purchases and one-point purchases, and reports each
        // with its own JSON. On success it refreshes the balance, passes the bought chapter ids to
        // the callback and turns on auto-buy in the background. For chapter purchases it also
        // shows the balance dialog. On failure it shows a toast and hides the loading state.
        if (!(TAG_CHAPTER_SUBSCRIBE.equals(event.getTag()) ||
                TAG_ONE_POINT.equals(event.getTag()))) {
            return;
        }
        JSONObject json;
        if (TAG_CHAPTER_SUBSCRIBE.equals(event.getTag())) {
            json = buildChapterBuyReport(String.valueOf(ErrorCodeUtil.getErrorCode(event)));
        } else {
            json = buildBuyResultReport(String.valueOf(ErrorCodeUtil.getErrorCode(event)), event.getMessage(), true);
        }
        StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getStatCode(), getSourceCode(), "wkr2701059", getParams().bookid, null, System.currentTimeMillis(), json);
        if (event.getCode() == 0) {
            int balance = com.zennora.reader.config.User.getInstance().getBalance();
            balanceText.setText(String.valueOf(balance));
            if (callback != null && event.getData() != null) {
                callback.onChaptersSubscribed(event.getData().getChapter_ids());
            }
            // The read-status lookup runs on the application thread pool rather than on the main
            // thread. Auto-buy is switched on only when a status row exists and its auto_buy is 0
            // or below.
            WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    BookReadStatusModel item = BookShelfDao.getInstance().getReadStatus(getParams().bookid);
                    if (item != null && item.auto_buy <= 0) {
                        BookRepository.getInstance().setAutoBuyDefault(getParams().bookid, 1);
                        ToastUtil.show(R.string.show_auto_buy_tips);
                        EventBus.getDefault().post(new AutoBuyChangeEvent(1, getParams().bookid));
                    }
                }
            });
            // The one-point flow skips the balance dialog and the ad-book call.
            if (TAG_CHAPTER_SUBSCRIBE.equals(event.getTag())) {
                showBalanceDialog();
                BookRepository.getInstance().retrySetAdBookSubscribe(getBookId(), 2, 1, 2);
            }
        } else {
            ToastUtil.show(getString(R.string.subscribe_failed));
            hideLoading();
        }
    }

    /**
     * Both amount and origin_price carry the undiscounted option amount. It relies on
     * selectedChapterOption, which onChapterClick sets before any chapter purchase is sent.
     */
    private JSONObject buildChapterBuyReport(String status) {
        JSONObject json = new JSONObject();
        try {
            json.put("button_type", getParams().buttonType);
            json.put("orderid", orderId);
            json.put("amount", selectedChapterOption.getAmount());
            json.put("origin_price", selectedChapterOption.getAmount());
            json.put("status", status);
            json.put("source", getParams().fromItemCode);
            json.put("chaptercount", selectedChapterOption.getChapter_count());
            json.put("sourceid", 24);
            json.put("charge_source_id", 25);
            json.put("chapter", getParams().chapterid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The amount and rule fields are added only for the one-point flow; sync picks
     * real_take_points over amount, and the only caller passes true. Any Throwable is printed and
     * the partly filled JSON is still returned.
     */
    private JSONObject buildBuyResultReport(String status, String message, boolean sync) {
        JSONObject json = new JSONObject();
        try {
            OnePointChargeInfo withdrawInfo = getOnePointChargeInfo();
            json.put("orderid", orderId);
            if (TAG_ONE_POINT.equals(chargeSuccessTag) &&
                    withdrawInfo != null) {
                if (sync) {
                    json.put("amount", withdrawInfo.getReal_take_points());
                } else {
                    json.put("amount", withdrawInfo.getAmount());
                }
            }
            if (!TextUtils.isEmpty(status)) {
                json.put("status", status);
            }
            if (!TextUtils.isEmpty(message)) {
                json.put("message", message);
            }
            if (!TextUtils.isEmpty(getParams().fromItemCode)) {
                json.put("source", getParams().fromItemCode);
            }
            json.put("button_type", getParams().buttonType);
            json.put("payway", getPayWayCode());
            json.put("sourceid", getChargeSourceId());
            json.put("charge_source_id", -1);
            if (TAG_ONE_POINT.equals(chargeSuccessTag) &&
                    withdrawInfo != null) {
                json.put("rule_id", withdrawInfo.getAc_id());
                json.put("rule_content_id", withdrawInfo.getAc_text_id());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns null if any link in the chain is missing, so callers check only the result.
     */
    private OnePointChargeInfo getOnePointChargeInfo() {
        if (subscribeData != null &&
                subscribeData.getOne_point_data() != null &&
                subscribeData.getOne_point_data().getOne_point_charge() != null) {
            return subscribeData.getOne_point_data().getOne_point_charge();
        }
        return null;
    }

    private String getOnePointDescription() {
        if (subscribeData != null &&
                subscribeData.getOne_point_data() != null) {
            return subscribeData.getOne_point_data().getDescription();
        }
        return null;
    }

    private String getPayWayCode() {
        return payWay == null ? "" : payWay.getCode();
    }

    /**
     * Updates the loading text only for download events that match both the tag and this book.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookDownloadProgress(DownloadProgressEvent event) {
        if (!TAG_CHAPTER_SUBSCRIBE.equals(event.getTag())) {
            return;
        }
        if (event.getBookId() == getParams().bookid) {
            showProgress(String.format(getResources().getString(R.string.downloading_progress), event.getProgress()));
        }
    }

    /**
     * Hides the loading state first, then on success refreshes the balance, makes the ad-book call
     * and finishes the activity. On failure it shows only a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBuyTimeSubscribe(TimeSubscribeBuyRespBean event) {
        if (!TAG_TIME_SUBSCRIBE.equals(event.getTag())) {
            return;
        }
        hideLoading();
        if (event.getCode() == 0) {
            ToastUtil.show(getString(R.string.subscribe_success));
            int balance = com.zennora.reader.config.User.getInstance().getBalance();
            balanceText.setText(String.valueOf(balance));
            BookRepository.getInstance().retrySetAdBookSubscribe(getBookId(), 2, -2, 2);
            finishIfAlive();
        } else {
            ToastUtil.show(getString(R.string.subscribe_failed));
        }
    }

    /**
     * 一点购及章节购全本下载完成
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChapterBatchDownloadEvent(ChapterBatchDownloadEvent event) {
        // Ends a chapter or one-point download. Only the chapter flow shows a toast, mapping code
        // 0 to done, -2 to no free or bought chapters, and anything else to failure. Both flows
        // hide the loading state and finish.
        if (!(TAG_CHAPTER_SUBSCRIBE.equals(event.getTag()) ||
                TAG_ONE_POINT.equals(event.getTag()))) {
            return;
        }
        if (event.getBookId() != getParams().bookid) {
            return;
        }
        if (TAG_CHAPTER_SUBSCRIBE.equals(event.getTag())) {
            if (event.getCode() == 0) {
                ToastUtil.show("下载完成");
            } else if (event.getCode() == -2) {
                ToastUtil.show("没有免费、已购买的章节");
            } else {
                ToastUtil.show("下载失败");
            }
        }
        hideLoading();
        finishIfAlive();
    }

    /**
     * Forwards a loaded chapter id to the callback only for a successful event that has data, and
     * only when the params name a chapter id above 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChapterDownload(BookReadRespBean event) {
        if (!(TAG_CHAPTER_SUBSCRIBE.equals(event.getTag()) ||
                TAG_ONE_POINT.equals(event.getTag()))) {
            return;
        }
        if (event.getCode() != 0) {
            return;
        }
        BookReadModel readModel = event.getData();
        if (readModel == null || getParams().chapterid <= 0) {
            return;
        }
        if (callback != null) {
            callback.onChapterDownloaded(readModel.getChapter_id());
        }
    }

    /**
     * 检查充值是否成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean event) {
        // Only state 2 with code 0 counts as a successful charge; any other result just hides the
        // loading state. For the one-point flow, success starts a batch purchase of the offer's
        // chapter count at real_take_points with no discount flag, and the result returns to
        // handleBatchSubscribe. For the time flow, success finishes the activity.
        if (!(TAG_TIME_SUBSCRIBE.equals(event.getTag()) || TAG_ONE_POINT.equals(event.getTag()))) {
            return;
        }
        // A hidden or finishing fragment drops the event here, before the loading state is
        // touched.
        if (isFragmentInvalid()) {
            return;
        }
        hideLoading();
        if (event.getCode() == 0 && event.getData() != null) {
            if (event.getData().getState() == 2) {//成功
                if (TAG_ONE_POINT.equals(event.getTag())) {
                    OnePointChargeInfo onePointChargeInfo = getOnePointChargeInfo();
                    if (onePointChargeInfo != null) {
                        showLoading(null);
                        BookRepository.getInstance().batchSubscribeChapters(getParams().bookid, getParams().chapterid, getOnePointChargeInfo().getBuy_chapter_count(),
                                getOnePointChargeInfo().getReal_take_points(), 0, TAG_ONE_POINT, getExtSourceId(),
                                "wkr25", "wkr250116",
                                "wkr1650102", "");
                    }
                } else {
                    ToastUtil.show(R.string.subscribe_success);
                    BookRepository.getInstance().retrySetAdBookSubscribe(getBookId(), 2, -2, 2);
                    finishIfAlive();
                }
            }
        }
    }

    /**
     * 充值中心充值
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNewChargeResult(NewChargeSuccessEvent event) {
        // After a charge made from the charge center, stores the order id for the report and
        // retries the purchase that was short of balance. The one-point tag is not handled here;
        // handleChargeCheck handles it.
        if (TAG_CHAPTER_SUBSCRIBE.equals(event.getTag())) {
            orderId = event.getOrderId();
            buyChapterSubscribe();
        } else if (TAG_TIME_SUBSCRIBE.equals(event.getTag())) {//时长购买会员
            orderId = event.getOrderId();
            buyTimeSubscribe();
        }
    }
    /*-------------------------------------------事件监听-------------------------------------------*/

    private boolean isFragmentInvalid() {
        // True when the fragment is hidden, has no activity, or its activity is finishing.
        return isHidden() || getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public void onResume() {
        super.onResume();
        //支付方式变化时刷新时长订阅选项
        PayWaysBean newPayWay = PayWayUtil.getDefaultPayWay(getActivity(), null);
        // Re-filters the time options when the default pay way changed while the fragment was
        // paused, so continuous-purchase options appear or disappear accordingly. The null data
        // and recycler checks cover a resume before the views were bound.
        if (payWay == null || TextUtils.isEmpty(payWay.getCode()) || !payWay.getCode().equals(newPayWay.getCode())) {
            payWay = newPayWay;
            SubscribeRespBean.DataBean data = subscribeData;
            if (data == null) {
                return;
            }
            if (timeRecycler == null) {
                return;
            }
            List<TimeSubscribeOptions> timeOptions = data.getTime_options();
            timeOptions = filterTimeOptions(timeOptions);
            if (timeRecycler.getAdapter() instanceof TimeSubscribeAdapter) {
                ((TimeSubscribeAdapter) timeRecycler.getAdapter()).setOptions(timeOptions);
                timeRecycler.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the callback turns any late event's loading and result calls into no-ops.
        callback = null;
        if (balanceDialog != null && balanceDialog.isShowing()) {
            balanceDialog.dismiss();
            balanceDialog = null;
        }
    }

    /*-------------------------------------------UI相关-------------------------------------------*/
    private void hideLoading() {
        // These UI helpers forward to the callback and do nothing when it is null.
        if (callback != null) {
            callback.hideLoading();
        }
    }

    private void showLoading(String title) {
        if (callback != null) {
            callback.showLoading(false, title);
        }
    }

    private void showProgress(String progress) {
        if (callback != null) {
            callback.updateLoadingText(progress);
        }
    }

    /**
     * The click listener is attached only while the button is visible, so a hidden button never
     * triggers a download.
     */
    public void setDownloadVisible(boolean visible) {
        downloadText.setVisibility(visible ? View.VISIBLE : View.GONE);
        downloadText.setOnClickListener(visible ? this : null);
    }

    /**
     * Reports an exposure every time the section is set visible. toggleSubscribeMode changes
     * visibility directly, so toggling reports nothing.
     */
    public void setChapterVisible(boolean visible) {
        chapterLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (chapterLayout.getVisibility() == View.VISIBLE) {
            StatParams statParams = StatParams.create();
            statParams.put("fromitemcode", getParams().fromItemCode);
            statParams.put("buy_type", "1");
            reportBuyExpose("wkr16501", "wkr1650101", statParams);
        }
    }

    public void setTimeVisible(boolean visible) {
        timeLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (timeLayout.getVisibility() == View.VISIBLE) {
            StatParams statParams = StatParams.create();
            statParams.put("fromitemcode", getParams().fromItemCode);
            statParams.put("buy_type", "2");
            reportBuyExpose("wkr16501", "wkr1650101", statParams);
        }
    }

    /**
     * Reuses a single dialog for the fragment's lifetime; onDestroy dismisses it.
     */
    private void showBalanceDialog() {
        if (isFragmentInvalid()) {
            return;
        }
        if (balanceDialog == null) {
            balanceDialog = new PaySuccessDialog(getActivity());
        }
        balanceDialog.showPoints(User.getInstance().getBalance());
    }

    /**
     * Hides the entry when there is no offer or when its ac_id is -1. Otherwise it shows the offer
     * description, makes the entry clickable and reports one exposure with the chapter, amount and
     * rule ids.
     */
    private void bindOnePointEntry() {
        OnePointChargeInfo onePointChargeInfo = getOnePointChargeInfo();
        if (onePointChargeInfo == null) {
            onePointText.setVisibility(View.GONE);
        } else {
            if (onePointChargeInfo.getAc_id() == -1) {
                onePointText.setVisibility(View.GONE);
            } else {
                onePointText.setVisibility(View.VISIBLE);
                onePointText.setText(getOnePointDescription());
                onePointText.setOnClickListener(this);
                try {
                    JSONObject json = new JSONObject();
                    json.put("chapterid", getParams().chapterid);
                    json.put("payamount", onePointChargeInfo.getReal_take_points());
                    json.put("rule_id", onePointChargeInfo.getAc_id());
                    json.put("rule_content_id", onePointChargeInfo.getAc_text_id());
                    StatReporter.getInstance().reportShow(getExtSourceId(), "wkr25", "wkr16501", "wkr1650102",
                            getBookId(), query(), System.currentTimeMillis(), -1, json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /*-------------------------------------------UI相关-------------------------------------------*/

    public interface Callback extends SubscribePresenter {
        void onSubscribeDataMissing();

        void onAdReadClick();
    }
}
