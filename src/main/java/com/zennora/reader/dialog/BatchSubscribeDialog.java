/*
 * Shows an offer to unlock a run of upcoming chapters at a discounted price, starts a charge
 * through an in-app link, and then follows the purchase through EventBus results. showDialog puts
 * the option, ids and listener on a new instance. onViewCreated draws the prices and wires the
 * unlock button, which opens the charge link tagged "BATCH_SUBSCRIBE_DIALOG". A
 * ChargeCheckRespBean with that tag and state 2 starts batchSubscribeChapters under the same tag.
 * The matching ChapterBatchBuyRespBean is reported, may switch on auto buy for the book, and
 * closes the dialog. Events arrive only between register in onCreateView and unregister in
 * onDestroyView.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.common.AutoBuyChecker;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.event.AutoBuyChangeEvent;
import com.zennora.reader.mvp.model.BookReadModel;
import com.zennora.reader.mvp.model.RespBean.ChapterBatchBuyRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.MoneyUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.PayWayUtil;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * @Description 批量订阅弹窗
 */
public class BatchSubscribeDialog extends DialogFragment {

    /**
     * Set only by showDialog and read by the render code, the click handler, both event handlers
     * and the stat payloads.
     */
    private int bookId, chapterId;
    private String sourceTag;
    /**
     * The offer shown. Its amounts are in fen and its chapter count sets both the headline and the
     * purchase size.
     */
    private BookReadModel.UnlockChaptersDialogOption unlockOption;
    private BatchSubscribeListener listener;
    /**
     * Order id of the completed charge, stored by handleChargeCheck for the stat in
     * handleBatchSubscribe. It stays null if a batch result arrives before any charge result in
     * this instance.
     */
    private String orderId;

    public static void showDialog(FragmentManager fragmentManager,
                                  BookReadModel.UnlockChaptersDialogOption unlockOption,
                                  int bookId,
                                  int chapterId,
                                  String sourceTag,
                                  BatchSubscribeListener listener) {
        // With no option there is nothing to price, so the dialog is never shown.
        if (unlockOption == null) {
            return;
        }

        // The values live only in fields of this instance, not in the fragment arguments.
        // onViewCreated dismisses any instance whose unlockOption is null.
        BatchSubscribeDialog dialog = new BatchSubscribeDialog();
        dialog.unlockOption = unlockOption;
        dialog.listener = listener;
        dialog.bookId = bookId;
        dialog.chapterId = chapterId;
        dialog.sourceTag = sourceTag;
        dialog.show(fragmentManager, "BatchSubscribeDialog");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.IOSDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so the two @Subscribe handlers receive
        // results only while the view exists.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.dialog_batch_subscribe, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (unlockOption == null) {
            dismissAllowingStateLoss();
            return;
        }

        view.findViewById(com.shengpay.aggregate.R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        TextView tv_origin_price_text = view.findViewById(R.id.tv_origin_price_text);
        TextView tv_now_price_text = view.findViewById(R.id.tv_now_price_text);
        TextView tv_unlock_chapters_text = view.findViewById(R.id.tv_unlock_chapters_text);
        TextView tv_unlock_immediately_btn = view.findViewById(R.id.tv_unlock_immediately_btn);

        // The amount is converted from fen to yuan and formatted, then struck through across the
        // whole string.
        SpannableStringBuilder originPriceSpannable = new SpannableStringBuilder(
                getString(R.string.origin_price_yuan, String.valueOf(MoneyUtils.format(MoneyUtils.fenToYuan(unlockOption.getAmount())))));
        originPriceSpannable.setSpan(new StrikethroughSpan(), 0, originPriceSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_origin_price_text.setText(originPriceSpannable);

        SpannableStringBuilder nowPriceSpannable = new SpannableStringBuilder(
                getString(R.string.now_price_yuan, String.valueOf(MoneyUtils.format(MoneyUtils.fenToYuan(unlockOption.getDiscount_amount())))));
        // Size 30 dip and bold cover index 3 up to one before the end, leaving the first three
        // characters and the last one plain. A 9-character string styles indices 3 to 7. The
        // formatted text must be at least 4 characters long for this range to be valid.
        nowPriceSpannable.setSpan(new AbsoluteSizeSpan(30, true), 3, nowPriceSpannable.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        nowPriceSpannable.setSpan(new StyleSpan(Typeface.BOLD), 3, nowPriceSpannable.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_now_price_text.setText(nowPriceSpannable);

        // At 60 chapters or more the count is shown, bold from index 4 to one before the end. With
        // 80 the count text is used; with 45 the "all" text is used instead.
        if (unlockOption.getChapter_count() >= 60) {
            SpannableStringBuilder unlockNextChaptersSpannable = new SpannableStringBuilder(
                    getString(R.string.unlock_next_chapters, unlockOption.getChapter_count()));
            unlockNextChaptersSpannable.setSpan(new StyleSpan(Typeface.BOLD), 4, unlockNextChaptersSpannable.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_unlock_chapters_text.setText(unlockNextChaptersSpannable);
        } else {
            tv_unlock_chapters_text.setText(getString(R.string.unlock_next_chapters_all));
        }

        // Read once per view creation and captured by the click handler. When it is null, both
        // stat payloads simply leave out "payway".
        PayWaysBean payWayBean = PayWayUtil.getDefaultPayWay(getContext(), null);
        tv_unlock_immediately_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link carries the discounted amount in yuan and charge_success_tag
                // "BATCH_SUBSCRIBE_DIALOG", the same tag handleChargeCheck requires before it acts
                // on a charge result.
                String url = Uri.parse("wkwfreader://app/go/deepcharge").buildUpon()
                        .appendQueryParameter("amount", String.valueOf(MoneyUtils.fenToYuan(unlockOption.getDiscount_amount())))
                        .appendQueryParameter("source", "wkr25011201")
                        .appendQueryParameter("fromitemcode", "wkr25011201")
                        .appendQueryParameter("sourceid", String.valueOf(33))
                        .appendQueryParameter("charge_source_id", String.valueOf(String.valueOf(23)))
                        .appendQueryParameter("show_charge_result", "0")
                        .appendQueryParameter("charge_success_tag", "BATCH_SUBSCRIBE_DIALOG")
                        .toString();

                IntentUtil.openUrl(getContext(), url);

                // The link has already been opened at this point, so any failure while building or
                // sending the stat is only printed and does not affect the charge.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("amount", unlockOption.getDiscount_amount());
                    jsonObject.put("chapter_id", chapterId);
                    if (payWayBean != null) {
                        jsonObject.put("payway", payWayBean.getCode());
                    }
                    StatReporter.getInstance().reportNativeClick(sourceTag,
                            "wkr25",
                            "wkr250112",
                            "wkr25011201",
                            bookId, null,
                            System.currentTimeMillis(), -1, jsonObject);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        // A show event is reported on every view creation, with the same payload shape as the
        // click event.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("amount", unlockOption.getDiscount_amount());
            jsonObject.put("chapter_id", chapterId);
            if (payWayBean != null) {
                jsonObject.put("payway", payWayBean.getCode());
            }
            StatReporter.getInstance().reportShow(sourceTag,
                    "wkr25",
                    "wkr250112",
                    "wkr25011201",
                    bookId, null,
                    System.currentTimeMillis(), -1, jsonObject);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        AccountManager.getInstance().getCommonChargeActivity("", 0, 2);

        // onShow is raised only when the config check passes and a listener is set.
        if (ReaderConfigUtil.shouldNotifyShow()) {
            if (listener != null) {
                listener.onShow();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The feature is requested before super.onActivityCreated because the dialog receives its
        // content there, and window features must be requested before content is set.
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        super.onActivityCreated(savedInstanceState);

        // After super, the window gets a transparent background and a width of 286 dp converted to
        // pixels, with its height wrapping the content.
        if (window != null) {
            int dialogWidth = DensityUtil.dp2px(286.0F);
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Runs on every dismissal: the close icon, the end of handleBatchSubscribe, or a cancel.
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Other screens can post the same event type, so results without this dialog's tag are
     * ignored. Only code 0 with non-null data in state 2 goes on. Any other combination does
     * nothing and leaves the dialog open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean responseBean) {
        String successTag = responseBean.getTag();
        if (!"BATCH_SUBSCRIBE_DIALOG".equals(successTag)) {
            return;
        }

        if (responseBean.getCode() == 0) {
            if (responseBean.getData() != null) {
                if (responseBean.getData().getState() == 2) {
                    // Stored before the purchase starts so that handleBatchSubscribe can report
                    // it.
                    orderId = responseBean.getData().getOrder_id();

                    if (listener != null) {
                        listener.onCharging();
                    }

                    // Buys chapter_count chapters starting at chapterId for the discounted amount,
                    // tagged so that the result returns to handleBatchSubscribe.
                    BookRepository.getInstance().batchSubscribeChapters(bookId, chapterId,
                            unlockOption.getChapter_count(),
                            unlockOption.getDiscount_amount(),
                            2,
                            "BATCH_SUBSCRIBE_DIALOG",
                            sourceTag,
                            "wkr25",
                            "wkr250112",
                            "wkr25011201", "");
                }
            }
        }
    }

    /**
     * Runs for every tagged result, success or failure. onSubmitting and the stat come first, and
     * the dialog is dismissed at the end either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBatchSubscribe(ChapterBatchBuyRespBean responseBean) {
        String successTag = responseBean.getTag();
        if (!"BATCH_SUBSCRIBE_DIALOG".equals(successTag)) {
            return;
        }

        if (listener != null) {
            listener.onSubmitting();
        }

        // The payload carries the original amount (getAmount), not the discounted one, and records
        // the result code as "status".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderid", orderId);
            jsonObject.put("amount", unlockOption.getAmount());
            jsonObject.put("status", responseBean.getCode());
            jsonObject.put("source", "wkr25011201");
            jsonObject.put("chaptercount", unlockOption.getChapter_count());
            jsonObject.put("sourceid", 33);
            jsonObject.put("charge_source_id", 23);
            jsonObject.put("chapter", chapterId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sent even if building the JSON threw, in which case it carries only the fields put
        // before the failure.
        StatReporter.getInstance().reportCustomEvent(sourceTag,
                "wkr25",
                "wkr250112",
                "wkr2701059",
                bookId,
                null,
                System.currentTimeMillis(), jsonObject);

        // Only code 0 can switch on auto buy and raise onSuccess.
        if (responseBean.getCode() == 0) {
            // Both branches need auto buy enabled in the config and not yet handled by the user
            // for this book. The branch for mode 0 also needs an available network.
            if (UserManager.getAutoBuyMode() == 0) {
                if (AutoBuyChecker.isEnabled(ReaderConfig2.getInstance().getAutoBuyConfig())
                        && !ReaderConfig2.getInstance().isHandledAutoBuyByUser(bookId)) {
                    if (NetworkUtils.isNetworkAvailable(WKRApplication.getInstance())) {

                        // The read-status lookup runs on the app thread pool. Auto buy is set only
                        // when a status row exists with auto_buy of 0 or below. A tip is then
                        // shown and AutoBuyChangeEvent(1, bookId) is posted.
                        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                BookReadStatusModel status = BookShelfDao.getInstance().getReadStatus(bookId);
                                if (status != null && status.auto_buy <= 0) {
                                    BookRepository.getInstance().setAutoBuyDefault(bookId, 1);
                                    ToastUtil.show(R.string.show_auto_buy_tips);
                                    EventBus.getDefault().post(new AutoBuyChangeEvent(1, bookId));
                                }
                            }
                        });
                    }
                }
            } else {
                if (AutoBuyChecker.isEnabled(ReaderConfig2.getInstance().getAutoBuyConfig())
                        && !ReaderConfig2.getInstance().isHandledAutoBuyByUser(bookId)) {
                    WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            BookReadStatusModel status = BookShelfDao.getInstance().getReadStatus(bookId);
                            if (status != null && status.auto_buy <= 0) {
                                BookRepository.getInstance().setAutoBuyDefault(bookId, 1);
                                ToastUtil.show(R.string.show_auto_buy_tips);
                                EventBus.getDefault().post(new AutoBuyChangeEvent(1, bookId));
                            }
                        }
                    });
                }
            }

            if (listener != null) {
                listener.onSuccess();
            }
        }

        // Closes the dialog for any tagged result, which also triggers listener.onDismiss.
        dismissAllowingStateLoss();
    }

    /**
     * On a successful run the callbacks arrive as onShow (when allowed), onCharging, onSubmitting,
     * onSuccess, then onDismiss.
     */
    public interface BatchSubscribeListener {
        void onShow();
        void onDismiss();
        void onSubmitting();
        void onCharging();
        void onSuccess();
    }
}
