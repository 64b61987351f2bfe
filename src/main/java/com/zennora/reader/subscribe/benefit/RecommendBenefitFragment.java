/*
 * Shows a list of subscription benefit offers, each either a point charge or a reward video, and
 * runs the payment flow that a point-charge offer starts. A charge click sends a charge request.
 * The tagged order response then either polls the order at once (quick pay) or starts a pay SDK
 * through ChargeHelper. SDK result events, the resume check or PayCheckDialog lead to an order
 * check. A checked state of 2 triggers a batch chapter subscription, whose result is reported to
 * the host. The fields orderId, payWay, chargeInfo, chargeData and quickPay carry one order
 * through these asynchronous steps. sessionTag and the application-wide mStartTimestamp make sure
 * only responses belonging to this instance's order are handled.
 */
package com.zennora.reader.subscribe.benefit;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.constant.PayResultCode;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.dialog.PayCheckDialog;
import com.zennora.reader.dialog.PayDiscountDialog;
import com.zennora.reader.event.AliPayEvent;
import com.zennora.reader.event.AutoBuyChangeEvent;
import com.zennora.reader.event.ChapterBatchDownloadEvent;
import com.zennora.reader.event.WeiXinPayEvent;
import com.zennora.reader.event.WifiPaySdkEvent;
import com.zennora.reader.fragment.BaseFragment;
import com.zennora.reader.mvp.VideoPageConfig;
import com.zennora.reader.mvp.model.BookReadModel;
import com.zennora.reader.mvp.model.RespBean.AdVideoConfInfo;
import com.zennora.reader.mvp.model.RespBean.BookReadRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterBatchBuyRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.OnePointChargeInfo;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.mvp.model.RespBean.SubscribeActivityInfo;
import com.zennora.reader.mvp.model.RespBean.SubscribeRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.presenter.AdCallback2;
import com.zennora.reader.mvp.presenter.AdManager;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.subscribe.SubscribeApi;
import com.zennora.reader.subscribe.adapter.BenefitAdapter;
import com.zennora.reader.subscribe.callback.SubscribeListener;
import com.zennora.reader.subscribe.callback.SubscribePresenter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ChargeHelper;
import com.zennora.reader.util.ErrorCodeUtil;
import com.zennora.reader.util.PayWayUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.WKLinearLayoutManager;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class RecommendBenefitFragment extends BaseFragment implements BenefitAdapter.BenefitClickListener {
    // Tag that matches responses to the requests made by this instance
    private final String sessionTag = "RecommendBenefitFragment" + System.currentTimeMillis() + "_" + System.identityHashCode(this);
    /**
     * Receives loading, empty-state, finish and chapter callbacks. It is cleared in onDestroy, so
     * every use checks it for null first.
     */
    private BenefitHost host;
    /**
     * Must be supplied through setData before the view is created; its activity list is what the
     * adapter displays.
     */
    private SubscribeRespBean.DataBean subscribeData;
    private SubscribeApi.Params params;
    private PayCheckDialog progressDialog;
    /**
     * Zero until handleChargeOrder stores the server order id. It is compared against
     * WKRApplication.mStartTimestamp to match pay SDK results to this order.
     */
    private long orderId;
    /**
     * The offer the user clicked. handleChargeCheck ignores events while it is null, and it
     * supplies the chapter count and points used for the batch subscription.
     */
    private OnePointChargeInfo chargeInfo;
    /**
     * Resolved on each charge click. Its code is passed to every order check and poll, and its
     * icon goes into the stat params.
     */
    private PayWaysBean payWay;
    private ChargeHelper payHelper;
    /**
     * Copied from the order's fast_pay value. A value of 1 skips the pay SDK and polls directly,
     * and it is also reported as is_quickpay.
     */
    private int quickPay;
    /**
     * Set from the pay result when the SDK asks for the order to be checked after the user
     * returns. onResume consumes it once.
     */
    private boolean queryOnResume;
    /**
     * The full order response, kept so showDiscountDialog can offer its discount_pay alternative
     * after a cancel or failure.
     */
    private ChargeRespBean.DataBean chargeData;

    public RecommendBenefitFragment() {
        new AtomicInteger(0);
    }

    /**
     * Stores params under the same key that onCreateView reads back, so the parameters are kept
     * when the framework recreates the fragment.
     */
    public static RecommendBenefitFragment newInstance(SubscribeApi.Params params) {
        Bundle args = new Bundle();
        args.putSerializable("ext_subscribe_params", params);
        RecommendBenefitFragment fragment = new RecommendBenefitFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // params is only replaced when the argument really is a Params instance. Otherwise
        // getParams later falls back to the current global params.
        if (getArguments() != null) {
            Serializable ext = getArguments().getSerializable("ext_subscribe_params");
            if (ext instanceof SubscribeApi.Params) {
                params = (SubscribeApi.Params) ext;
            }
        }
        return inflater.inflate(R.layout.layout_recommend_benefit, container, false);
    }


    @Override
    public void onDestroy() {
        // Releases the ad manager before the fragment is torn down, so a reward video still
        // loading does not call back into a dead fragment.
        AdManager.getInstance().release();
        super.onDestroy();
        host = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reached when the SDK asked for a check on return. The flag is cleared before polling so
        // a later resume does not start a second poll for the same order.
        if (queryOnResume) {
            queryOnResume = false;
            showLoading("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(payWay.getCode(), orderId, sessionTag, 0);
        } else {
            // Without the resume flag, it still polls when an order exists and the pay-check
            // dialog is open, for example when the user comes back while deciding whether they
            // paid.
            if (orderId > 0L && progressDialog != null && progressDialog.isShowing()) {
                AccountManager.getInstance().pollOrderCheck(payWay.getCode(), orderId, sessionTag, 0);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no data or an empty activity list, the host shows its empty state and no list is
        // built. This also keeps getActivities from being called on null data.
        if (subscribeData == null || subscribeData.getActivity() == null || subscribeData.getActivity().size() <= 0) {

            if (host != null) {
                host.showEmptyState();
            }
        } else {
            setupList(view);
        }
    }

    private void setupList(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // Disabling the animator keeps rows from animating while items are set or changed.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new WKLinearLayoutManager(getContext(), 1, false));
        BenefitAdapter adapter = new BenefitAdapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new ExposureScrollListener(new ExposureScrollListener.ScrollCallback() {
            @Override
            public void onItemExposed(int current) {

                // Exposure is only reported while the fragment is both visible and user-visible.
                // An item with a point charge is reported as such even if it also has a video
                // config.
                if (isVisible() && getUserVisibleHint()) {
                    if (adapter.getItem(current) != null) {
                        if (adapter.getItem(current).getOne_point_charge() != null) {

                            OnePointChargeInfo onePointChargeInfo = adapter.getItem(current).getOne_point_charge();
                            // JSONObject.put can throw, so the report is wrapped. A failed report
                            // is printed and never breaks scrolling.
                            try {
                                JSONObject objExt = new JSONObject();
                                objExt.put("chapterid", getParams().chapterid);
                                objExt.put("payamount", onePointChargeInfo.getReal_take_points());
                                objExt.put("rule_id", onePointChargeInfo.getAc_id());
                                objExt.put("rule_content_id", onePointChargeInfo.getAc_text_id());
                                StatReporter.getInstance().reportShow(getExtSourceId(), "wkr25", "wkr250116",
                                        "wkr25011602", getBookId(), query(), System.currentTimeMillis(), -1, objExt);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (adapter.getItem(current).getVideo_conf() != null) {
                            AdVideoConfInfo adVideoConfInfo = adapter.getItem(current).getVideo_conf();
                            try {
                                JSONObject objExt = new JSONObject();
                                objExt.put("chapterid", getParams().chapterid);
                                objExt.put("slot_id", adVideoConfInfo.getSlot_id());
                                StatReporter.getInstance().reportShow(getExtSourceId(), "wkr25", "wkr250116",
                                        "wkr25011601", getBookId(), query(), System.currentTimeMillis(), -1, objExt);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }


            }
        }));
        // The listener is attached before items are set, so clicks on the first rendered rows
        // already reach this fragment.
        adapter.setListener(this);

        adapter.setItems(getActivities());
    }

    @Nullable
    public List<SubscribeActivityInfo> getActivities() {
        return subscribeData.getActivity();
    }

    /**
     * Lazily falls back to SubscribeApi's current params when none came through the arguments, and
     * caches the result for later calls.
     */
    public SubscribeApi.Params getParams() {
        if (params == null) {
            params = SubscribeApi.getCurrentParams();
        }
        return params;
    }

    public void setHost(BenefitHost host) {

        this.host = host;
    }

    public void setData(SubscribeRespBean.DataBean subscribeData) {
        this.subscribeData = subscribeData;
    }

    @Override
    public void onPointChargeClick(int position, OnePointChargeInfo value) {
        // The default pay way is looked up on every click. With no pay way or no offer the click
        // is ignored and no loading is shown.
        payWay = PayWayUtil.getDefaultPayWay(getActivity(), null);
        if (payWay == null || value == null) {
            return;
        }
        showLoading(null);
        // All per-order state is reset before the request. Without this, an old orderId, quickPay
        // or discount from an earlier attempt could be matched by the event handlers or written
        // into stats.
        this.chargeInfo = value;
        orderId = 0;
        quickPay = 0;
        chargeData = null;
        // The response arrives asynchronously as a ChargeRespBean tagged with sessionTag and is
        // handled in handleChargeOrder.
        AccountManager.getInstance().charge(payWay.getCode(), value.getAmount(), true,
                0, 23, null, null,
                sessionTag, value.getOption_type(), 0, 0,
                0, "", 24, 0, 0, 0L);


        // The book is added to the shelf as soon as the charge starts, whatever the payment
        // outcome.
        PickupPresenter.getInstance().addToBookshelf(getParams().bookid, true, null, getExtSourceId(), getFromItemCode(), false);


        try {
            JSONObject objExt = new JSONObject();
            objExt.put("chapterid", getParams().chapterid);
            objExt.put("payamount", chargeInfo.getReal_take_points());
            objExt.put("rule_id", chargeInfo.getAc_id());
            objExt.put("rule_content_id", chargeInfo.getAc_text_id());
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), "wkr25", "wkr250116",
                    "wkr25011602", getBookId(), query(), System.currentTimeMillis(), -1, objExt);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoClick(int position, AdVideoConfInfo value) {
        if (value == null) {
            return;
        }
        // A listener registered for this book may handle the video ad itself. If it does, the host
        // is closed; otherwise the reward video is loaded here. The click is reported in both
        // cases.
        int bookId = getParams().bookid;

        SubscribeListener sub = SubscribeApi.getInstance().getSubscribeListener(bookId);
        boolean show = sub != null && sub.handleVideoAd(value);
        if (show) {
            if (host != null) {
                host.finish();
            }
        } else {
            loadRewardAd(value);
        }
        try {
            JSONObject objExt = new JSONObject();
            objExt.put("chapterid", getParams().chapterid);
            objExt.put("slot_id", value.getSlot_id());
            StatReporter.getInstance().reportNativeClick(getExtSourceId(), "wkr25", "wkr250116",
                    "wkr25011601", getBookId(), query(), System.currentTimeMillis(), -1, objExt);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    protected String getFromItemCode() {
        return null;
    }

    @Override
    protected boolean isStatEnabled() {
        return true;
    }

    @Override
    protected int getBookId() {
        return getParams().bookid;
    }


    /**
     * True when the fragment is hidden, detached or its activity is finishing. Event handlers use
     * it to stop before touching UI.
     */
    private boolean isActivityGone() {
        return isHidden() || getActivity() == null || getActivity().isFinishing();
    }

    private void showPayDialog() {
        if (isActivityGone()) {
            return;
        }

        // The dialog is created once and reused. Its listener reads payWay and orderId when
        // clicked, so it always acts on the latest order.
        if (progressDialog == null) {
            progressDialog = new PayCheckDialog(getActivity());
            progressDialog.setListener(new PayCheckDialog.PayCheckListener() {
                @Override
                public void onConfirm() {
                    // Confirm runs a single order check with the current order; the result comes
                    // back through handleChargeCheck.
                    showLoading("正在查询支付结果...");
                    AccountManager.getInstance().checkOrderOnce(payWay.getCode(), orderId,
                            0, sessionTag);
                }

                @Override
                public void onCancel() {
                    // Cancel offers the discount order if one exists. When showDiscountDialog
                    // returns false nothing further is shown.
                    showDiscountDialog();
                }
            });
        }
        progressDialog.setResultType(1);
        progressDialog.show();
    }

    /**
     * A checked state of 2 moves on to the chapter purchase. Any other state shows the pay-check
     * dialog so the user can confirm payment or cancel, and the state is reported.
     */
    private void handleChargeState(ChargeCheckRespBean event) {
        hideHostLoading();
        if (event != null && event.getData() != null && event.getData().getState() == 2) {
            handleChargeResult(event);
        } else {
            showPayDialog();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), "wkr25", "wkr250116",
                    "wkr2701017", getBookId(), query(), System.currentTimeMillis(),
                    buildStatParams("c_10001",
                            "state_" + (event.getData() == null ? "" : event.getData().getState()), false));
        }
    }

    /**
     * Dismisses the pay-check dialog, then buys the clicked offer's chapter count for its real
     * points, starting at the current chapter. The result arrives as a ChapterBatchBuyRespBean.
     * The discount dialog also calls this with its own check event.
     */
    private void handleChargeResult(ChargeCheckRespBean event) {
        Dialog dialog = progressDialog;
        if (dialog != null && dialog.isShowing()) {
            progressDialog.dismiss();
        }
        showLoading(null);
        BookRepository.getInstance().batchSubscribeChapters(getParams().bookid, getParams().chapterid,
                chargeInfo.getBuy_chapter_count(), chargeInfo.getReal_take_points(),
                0, sessionTag, getExtSourceId(), "wkr25", "wkr250116", "wkr25011602", "");


        // Only non-discount orders get this extra stat report.
        if (event.getData().isNotDiscountOrder()) {
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), "wkr25", "wkr250116",
                    "wkr2701017", getBookId(), query(), System.currentTimeMillis(),
                    buildStatParams(event.getCode() + "", null, false));

        }
    }

    /**
     * Returns false without showing anything when there is no order data, no discount offer, no
     * activity or the fragment is not visible. Before showing, it writes the current order id into
     * the discount data as last_order_id, so the discount order refers back to the order that
     * failed.
     */
    private boolean showDiscountDialog() {
        if (chargeData == null || chargeData.discount_pay == null || getActivity() == null || !isVisible()) {
            return false;
        }
        chargeData.discount_pay.last_order_id = chargeData.getOrder_id();
        PayDiscountDialog dialog = new PayDiscountDialog(getActivity());
        dialog.setDiscountData(chargeData.discount_pay);
        dialog.setSourceInfo(getFromItemCode(), "wkr25011602", getExtSourceId());
        dialog.setChargeCheckCallback(new PayDiscountDialog.ChargeCheckCallback() {
            @Override
            public void onChargeChecked(ChargeCheckRespBean event) {
                handleChargeResult(event);
            }
        });
        dialog.show();
        return true;
    }

    /**
     * Finishes the host activity only while it is still attached and not already finishing.
     */
    private void finishActivity() {
        if (isActivityGone()) {
            return;
        }
        getActivity().finish();
    }


    /**
     * A null message lets the host use its default loading text. The call is skipped when there is
     * no host.
     */
    private void showLoading(String msg) {
        if (host != null) {
            host.showLoading(false, msg);
        }
    }

    private void hideHostLoading() {
        if (host != null) {
            host.hideLoading();
        }
    }

    /**
     * Builds the stat payload from the current order fields. The discount flag picks the offer's
     * real points instead of its amount: handleBatchSubscribe passes true and the charge steps
     * pass false. The message is added only when it is non-empty. If a put fails, the partly
     * filled object is still returned.
     */
    private JSONObject buildStatParams(String o_result, String o_msg, boolean discount) {
        JSONObject objExt = new JSONObject();
        try {
            objExt.put("orderid", orderId);
            if (discount) {
                objExt.put("amount", chargeInfo.getReal_take_points());
            } else {
                objExt.put("amount", chargeInfo.getAmount());
            }
            objExt.put("status", o_result);
            if (!TextUtils.isEmpty(o_msg)) {
                objExt.put("message", o_msg);
            }
            objExt.put("payway", payWay.getIcon());
            objExt.put("status", o_result);
            objExt.put("source", "wkr25011602");
            objExt.put("sourceid", 23);
            objExt.put("charge_source_id", 24);
            objExt.put("rule_id", chargeInfo.getAc_id());
            objExt.put("rule_content_id", chargeInfo.getAc_text_id());
            objExt.put("is_quickpay", quickPay);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objExt;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBatchSubscribe(ChapterBatchBuyRespBean event) {
        // Only responses to this instance's batch request are handled, and only while the activity
        // is still usable.
        if (!sessionTag.equals(event.getTag()) || isActivityGone()) {
            return;
        }
        StatReporter.getInstance().reportCustomEvent(getExtSourceId(), "wkr25", "wkr250116",
                "wkr2701059", getBookId(), null, System.currentTimeMillis(),
                buildStatParams(String.valueOf(ErrorCodeUtil.getErrorCode(event)), null, true));
        // On success the host gets the purchased chapter ids. The loading stays visible here;
        // handleChapterBatchDownloadEvent hides it when its matching event arrives.
        if (event.getCode() == 0) {
            ToastUtil.show(R.string.subscribe_success);

            if (host != null && event.getData() != null) {
                host.onChaptersSubscribed((event.getData()).getChapter_ids());
            }
            // Auto-buy is only changed if the user has never set it for this book. The read-status
            // lookup runs on the thread pool because it reads the shelf database.
            if (!ReaderConfig2.getInstance().isHandledAutoBuyByUser(getParams().bookid)) {
                WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        BookReadStatusModel bookReadStatusModel = BookShelfDao.getInstance().getReadStatus(getParams().bookid);
                        // Auto-buy is switched on only when it is currently zero or below. The
                        // change is then posted so other screens can update.
                        if (bookReadStatusModel != null && bookReadStatusModel.auto_buy <= 0) {
                            BookRepository.getInstance().setAutoBuyDefault(getParams().bookid, 1);
                            ToastUtil.show(R.string.show_auto_buy_tips);
                            EventBus.getDefault().post(new AutoBuyChangeEvent(1, getParams().bookid));
                        }
                    }
                });
            }
        } else {
            ToastUtil.show(getString(R.string.subscribe_failed));
            hideHostLoading();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChapterBatchDownloadEvent(ChapterBatchDownloadEvent event) {
        // Both the session tag and the book id must match before loading is hidden and the
        // activity is finished.
        if (!sessionTag.equals(event.getTag())) {
            return;
        }

        if (event.getBookId() != getParams().bookid) {
            return;
        }
        hideHostLoading();
        finishActivity();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChapterDownload(BookReadRespBean event) {
        if (!sessionTag.equals(event.getTag())) {
            return;
        }

        // Failed downloads are ignored. A downloaded chapter is only forwarded when the params
        // name a real chapter, meaning chapterid above 0.
        if (event.getCode() != 0) {
            return;
        }

        BookReadModel bookReadModel = event.getData();
        if (bookReadModel != null && getParams().chapterid > 0) {

            if (host != null) {
                host.onChapterDownloaded(bookReadModel.getChapter_id());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean event) {
        // Events are ignored when no offer was clicked in this instance (chargeInfo null) or the
        // activity is gone.
        if (!sessionTag.equals(event.getTag()) || chargeInfo == null || isActivityGone()) {
            return;
        }

        // Code -3 shows the network tip. Code 1 shows no toast. Any other non-zero code shows the
        // generic charge-failed toast. Every error hides loading and is reported, with a fallback
        // message when the server sent none.
        if (event.getCode() != 0) {
            if (event.getCode() == -3) {
                ToastUtil.show(R.string.network_exception_tips);
            } else if (event.getCode() != 1) {
                ToastUtil.show("充值失败");
            }
            String errorMsg = event.getMessage();
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = "check charge from server failed";
            }

            hideHostLoading();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), "wkr25", "wkr250116",
                    "wkr2701017", getBookId(), query(), System.currentTimeMillis(),
                    buildStatParams(String.valueOf(ErrorCodeUtil.getErrorCode(event)), errorMsg, false));
            return;
        }

        // Code 0 means the check itself succeeded; whether the order is paid is decided by its
        // state in handleChargeState.
        handleChargeState(event);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeOrder(ChargeRespBean event) {
        if (!sessionTag.equals(event.getTag()) || isActivityGone()) {
            return;
        }

        // A successful order stores its id, the fast_pay flag and the whole response before
        // anything else, because every later handler and buildStatParams read these fields.
        if (event.getCode() == 0 && event.hasData()) {
            orderId = event.getData().getOrder_id();
            quickPay = event.getData().fast_pay;
            chargeData = event.getData();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), "wkr25", "wkr250116",
                    "wkr2701016", getBookId(), query(), System.currentTimeMillis(),
                    buildStatParams(String.valueOf(event.getCode()), event.getMessage(), false));


            // For quick pay no SDK is opened. mStartTimestamp is set to the order id and the order
            // is polled immediately.
            if (quickPay == 1) {
                WKRApplication.getInstance().mStartTimestamp = orderId;
                showLoading("正在查询支付结果...");
                AccountManager.getInstance().pollOrderCheck(payWay.getCode(), orderId,
                        sessionTag, 0);
                return;
            }

            if (payHelper == null) {
                payHelper = new ChargeHelper();
            }
            // Opens the pay SDK for the order. Loading is hidden afterwards because the user now
            // deals with the external pay screen.
            PayWayUtil.PayResult payResult = payHelper.startPay(getActivity(), event.getData());

            hideHostLoading();
            if (payResult.isStarted()) {


                // mStartTimestamp is only set when the SDK really started, so the SDK result
                // handlers below react only to this order. queryOnResume decides whether onResume
                // polls.
                WKRApplication.getInstance().mStartTimestamp = orderId;
                queryOnResume = payResult.checkOnResume;
            }
        } else {

            String msg = event.getMessage();
            // Failure toasts: -3 shows the network tip, 101023 shows the server message or a
            // default pay-error text, 1 is silent, and other codes show the server message or a
            // default retry text.
            if (event.getCode() == -3) {
                ToastUtil.show(WKRApplication.getInstance(), R.string.network_exception_tips);
            } else if (event.getCode() == 101023) {
                ToastUtil.show(WKRApplication.getInstance(),
                        TextUtils.isEmpty(msg) ? "请求支付异常，请选择其他支付方式" : msg);

            } else if (event.getCode() != 1) {
                ToastUtil.show(WKRApplication.getInstance(),
                        TextUtils.isEmpty(msg) ? "加载失败，请重试" : msg);
            }

            hideHostLoading();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), "wkr25", "wkr250116",
                    "wkr2701016", getBookId(), query(), System.currentTimeMillis(),
                    buildStatParams(String.valueOf(ErrorCodeUtil.getErrorCode(event)), null, false));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWeiXinPayEvent(WeiXinPayEvent event) {
        // Ignores SDK results that belong to another order, since mStartTimestamp is shared across
        // the whole application.
        if (WKRApplication.getInstance().mStartTimestamp != orderId) {
            return;
        }

        int tagResp = event.getTagResp();
        // Success polls the order; the final state arrives through handleChargeCheck. Cancel and
        // failure both cancel the order, hide loading, report and offer the discount. Only cancel
        // also shows a toast, and any other response code is ignored.
        if (tagResp == PayResultCode.WEIXIN_PAY_SUCCESS) {
            showLoading("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(payWay.getCode(), orderId,
                    sessionTag, 0);

            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), "wkr25", "wkr250116",
                    "wkr27010111", getBookId(), query(), System.currentTimeMillis(),
                    buildStatParams(event.getStatCode(), event.getStatMsg(), false));
        } else if (tagResp == PayResultCode.WEIXIN_PAY_CANCEL) {
            ToastUtil.show(getActivity(), R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            hideHostLoading();

            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), "wkr25", "wkr250116",
                    "wkr2701017", getBookId(), query(), System.currentTimeMillis(),
                    buildStatParams(event.getStatCode(), event.getStatMsg(), false));
            showDiscountDialog();
        } else if (tagResp == PayResultCode.WEIXIN_PAY_FAILURE) {
            AccountManager.getInstance().cancelCharge(orderId);
            hideHostLoading();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), "wkr25", "wkr250116",
                    "wkr2701017", getBookId(), query(), System.currentTimeMillis(),
                    buildStatParams(event.getStatCode(), event.getStatMsg(), false));
            showDiscountDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAliPaySdkEvent(AliPayEvent event) {
        // Same order matching as the WeiXinPayEvent handler. The three codes are handled the same
        // way, with fixed stat results "c_80002" for cancel and "c_80001" for failure.
        if (WKRApplication.getInstance().mStartTimestamp != orderId) {
            return;
        }

        if (PayResultCode.ALIPAY_SUCCESS == event.getCode()) {
            showLoading("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(payWay.getCode(), orderId,
                    sessionTag, 0);
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), "wkr25", "wkr250116",
                    "wkr27010111", getBookId(), query(), System.currentTimeMillis(),
                    buildStatParams("0", event.getStatCode(), false));
        } else if (PayResultCode.ALIPAY_CANCEL == event.getCode()) {
            ToastUtil.show(getActivity(), R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            hideHostLoading();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), "wkr25", "wkr250116",
                    "wkr2701017", getBookId(), query(), System.currentTimeMillis(),
                    buildStatParams("c_80002", event.getStatCode(), false));
            showDiscountDialog();
        } else if (PayResultCode.ALIPAY_FAILURE == event.getCode()) {
            AccountManager.getInstance().cancelCharge(orderId);
            hideHostLoading();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), "wkr25", "wkr250116",
                    "wkr2701017", getBookId(), query(), System.currentTimeMillis(),
                    buildStatParams("c_80001", event.getStatCode(), false));
            showDiscountDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiPaySdkEvent(WifiPaySdkEvent event) {
        // The result is read from the event's tag string rather than a code. Success, cancel and
        // failure follow the same steps as the other pay SDK handlers, and unknown tags are
        // ignored.
        if (WKRApplication.getInstance().mStartTimestamp != orderId) {
            return;
        }

        if ("wifi_sdk_pay_success".equals(event.getTag())) {
            showLoading("正在查询支付结果...");
            AccountManager.getInstance().pollOrderCheck(payWay.getCode(), orderId,
                    sessionTag, 0);

            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), "wkr25", "wkr250116",
                    "wkr27010111", getBookId(), query(), System.currentTimeMillis(),
                    buildStatParams("0", "wifi sdk pay success", false));
        } else if ("wifi_sdk_pay_cancel".equals(event.getTag())) {
            ToastUtil.show(getActivity(), R.string.cancel_charge);
            AccountManager.getInstance().cancelCharge(orderId);
            hideHostLoading();


            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), "wkr25", "wkr250116",
                    "wkr2701017", getBookId(), query(), System.currentTimeMillis(),
                    buildStatParams("c_70002", "wifi sdk pay cancel", false));
            showDiscountDialog();
        } else if ("wifi_sdk_pay_failure".equals(event.getTag())) {
            AccountManager.getInstance().cancelCharge(orderId);
            hideHostLoading();
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), "wkr25", "wkr250116",
                    "wkr2701017", getBookId(), query(), System.currentTimeMillis(),
                    buildStatParams("c_70001", "wifi sdk pay failed", false));
            showDiscountDialog();
        }
    }

    /**
     * Loads a reward video for the item's slot. The page config carries the item's closeable flag
     * and reward action type 0, which is reused when the reward is reported.
     */
    private void loadRewardAd(final AdVideoConfInfo value) {
        if (value == null) {
            return;
        }
        final VideoPageConfig config = new VideoPageConfig();
        config.setScenes(4);
        config.setIs_close(value.getCloseable());
        config.setRewardActionType(0);
        AdManager.getInstance().loadRewardVideo(getActivity(), value.getSlot_id(), 15, config, new AdCallback2.AdCallbackAdapter() {
            @Override
            public void onLoadFailed(final int globalAdStyle, final WFADRespBean.DataBean.AdsBean adData, final int event) {
                super.onLoadFailed(globalAdStyle, adData, event);
                // The retry toast is suppressed only when ad data exists and the event is 0; every
                // other combination counts as a failure.
                boolean success = adData != null && event == 0;
                if (!success) {
                    ToastUtil.show(R.string.retry_toast_tips);
                }
            }

            @Override
            public void onRewarded(WFADRespBean.DataBean.AdsBean adData, int type) {
                super.onRewarded(adData, type);


                // On reward, the exposure is reported with the same reward action type set in the
                // config, and then the host is closed.
                AdManager.getInstance().reportIndependentExpose(getParams().bookid, 0,
                        adData, PrefsHelper.getRewardVideoParam(), config.getRewardActionType());

                if (RecommendBenefitFragment.this.host != null) {
                    host.finish();
                }
            }
        });
    }

    /**
     * Adds the empty-state callback. The other host calls used here (showLoading, hideLoading,
     * finish, onChaptersSubscribed, onChapterDownloaded) must therefore come from
     * SubscribePresenter.
     */
    public interface BenefitHost extends SubscribePresenter {
        void showEmptyState();
    }
}
