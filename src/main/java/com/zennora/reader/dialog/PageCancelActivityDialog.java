/*
 * Shows a charge offer built from a CancelCharge model and hands the purchase off to a deep-charge
 * URL. Callers configure it through chained setters. show then runs applyChargeRules to compute
 * amounts and points, and may count on a background thread the chapters those points unlock; it
 * then binds the template texts, reports exposure and registers on EventBus. The confirm button
 * opens a URL tagged with TAG, and a matching successful ChargeCheckRespBean marks the dialog paid
 * and dismisses it. On dismiss it unregisters, posts a PageCancelActivityEvent when nothing was
 * paid and tells the ChargeListener the outcome.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.dao.BookDetailDao;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.event.PageCancelActivityEvent;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.CommonChargeActivityRespBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.MoneyUtils;
import com.zennora.reader.util.PayWayUtil;

import java.math.BigDecimal;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PageCancelActivityDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = PageCancelActivityDialog.class.getSimpleName();
    private ImageView closeImage;
    private TextView confirmButton;
    private TextView titleView;
    private TextView tipsView;
    private TextView confirmTipView;
    private View nightModeView;
    private ImageView iconView;
    /**
     * applyChargeRules writes the computed amount, real_amount, give_point and gain_point back
     * into this model, so the text templates and the charge URL read those results.
     */
    private CommonChargeActivityRespBean.DataBean.CancelCharge cancelCharge;
    private ChargeListener chargeListener;
    private Context context;
    /**
     * Selects sourceid 36 for scene 1 and 37 otherwise, and is also passed to reporting and to the
     * dismiss event.
     */
    private int scene;
    private int showChargeResult;
    private String sourcePage;
    private String fromItemCode;
    private String pageId;
    private double amount;
    /**
     * Reset to false on each show and set only by a successful charge check; the dismiss listener
     * reads it to decide what to post and report.
     */
    private boolean paid;
    private int gainPoint;
    /**
     * Number of chapters the gained points unlock; 0 makes the <chapters> placeholder vanish. It
     * is written only on the main thread.
     */
    private int chapterCount;
    private int bookId;
    private int chapterId;
    private int chargeItemId;
    public PageCancelActivityDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        setCanceledOnTouchOutside(false);
        this.context = context;
    }

    /**
     * Returns false, so show aborts with onError, when no offer is set or a non-zero type has a
     * non-positive amount. Type 0 keeps the model's own values; types 1 and 2 overwrite them from
     * amount and gainPoint.
     */
    private boolean applyChargeRules(){
        chapterCount = 0;
        if(cancelCharge != null) {
            // Every type other than 0 needs a positive amount
            if (cancelCharge.type != 0 && amount <= 0) {
                return false;
            }
            if (cancelCharge.type == 1) {
                cancelCharge.amount = amount;
                // Type 1 charges a discounted price: the amount is rounded half-up to cents,
                // multiplied by rate, then divided by 100 and rounded up to cents. For example,
                // amount 9.99 and rate 85 give 849.15 / 100 = 8.4915, which becomes 8.50.
                cancelCharge.real_amount = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(cancelCharge.rate)).divide(new BigDecimal(100), 2, BigDecimal.ROUND_UP).doubleValue();
                cancelCharge.gain_point = gainPoint;
            }
            if (cancelCharge.type == 2) {
                cancelCharge.amount = amount;
                cancelCharge.real_amount = amount;
                // Type 2 charges the full amount and adds bonus points: the amount times rate,
                // truncated to an int. Amount 6 with rate 10 gives 60 bonus points, so a gainPoint
                // of 600 becomes 660.
                cancelCharge.give_point = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(cancelCharge.rate)).intValue();
                cancelCharge.gain_point = gainPoint + cancelCharge.give_point;
            }
            // Counting runs only when a book and chapter are set, buy_vip is 0 and the amount is
            // 0.01; otherwise chapterCount stays at the 0 set above.
            if (bookId > 0 && chapterId > 0 && cancelCharge.buy_vip == 0 && cancelCharge.amount == 0.01) {
                // Count how many following chapters the gained points can unlock
                WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<BookChapterModel> pChapterList = BookDetailDao.forBook(bookId).getChaptersFrom(chapterId);
                        if(pChapterList == null) {
                            return;
                        }
                        int totalPoint = 0;
                        int count = 0;
                        for (BookChapterModel pChapter : pChapterList) {
                            if(pChapter == null) {
                                continue;
                            }
                            // Chapters are counted until the running price total reaches
                            // gain_point, and the chapter that crosses it is included. With
                            // gain_point 100 and prices 30, 40, 50, 60, the totals go 30, 70, 120,
                            // so the count is 3. Null entries add nothing.
                            if(totalPoint >= cancelCharge.gain_point) {
                                break;
                            }
                            totalPoint = totalPoint + pChapter.price;
                            count = count + 1;
                        }
                        final int finalCount = count;
                        // The count is applied on the main handler because refreshTexts touches
                        // views. It can arrive after the dialog is already showing, in which case
                        // the button and tips are redrawn at that point.
                        WKRApplication.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                chapterCount = finalCount;
                                refreshTexts();
                            }
                        });
                    }
                });
            }
            return true;
        }
        return false;
    }

    /**
     * Starts the charge and leaves the dialog open; nothing happens when there is no offer or no
     * default pay way.
     */
    private void openDeepCharge(){
        if(cancelCharge == null) {
            return;
        }
        PayWaysBean payWaysBean = null;
        if(cancelCharge.is_continue_buy == 1) {
            payWaysBean = PayWayUtil.getDefaultPayWay(context, null);
        } else {
            payWaysBean = PayWayUtil.getDefaultPayWay(context, null);
        }
        if(payWaysBean == null) {
            return;
        }
        String url = "wkwfreader://app/go/deepcharge";
        int sourceId = 37;
        if(scene == 1) {
            sourceId = 36;
        }
        // appendQueryParameter encodes each value, so the nested deep_charge_params URL travels as
        // a single parameter. charge_success_tag carries TAG, which handleChargeCheck matches to
        // recognise results meant for this dialog.
        Uri.Builder builder = Uri.parse(url).buildUpon()
                .appendQueryParameter("amount", String.valueOf(cancelCharge.amount))
                .appendQueryParameter("source", "wkr25013502")
                .appendQueryParameter("fromitemcode", "wkr25013502")
                .appendQueryParameter("sourceid", String.valueOf(sourceId))
                .appendQueryParameter("option_type", String.valueOf(cancelCharge.option_type))
                .appendQueryParameter("pay_way", payWaysBean.getCode())
                .appendQueryParameter("buy_vip", String.valueOf(cancelCharge.buy_vip))
                .appendQueryParameter("rate_amount", String.valueOf(cancelCharge.real_amount))
                .appendQueryParameter("charge_success_tag", TAG)
                .appendQueryParameter("action_type", String.valueOf(cancelCharge.activity_type))
                .appendQueryParameter("deep_charge_params", "wkwfreader://app/go/charge?" + cancelCharge.charge_params)
                .appendQueryParameter("use_params", String.valueOf(1))
                .appendQueryParameter("show_charge_result", String.valueOf(showChargeResult))
                .appendQueryParameter("charge_item_id", String.valueOf(chargeItemId));
        url = builder.toString();
        IntentUtil.openUrl(context, url);
    }

    // Shrinks the confirm button text until it fits the maximum width
    private int fitTextSize(String s){
        // Starts at size 16 and steps down one size while the measured width is at least 212dp. If
        // the text still does not fit at size 0, it returns 16. The size is applied to the button
        // before each measurement because measureText uses the button's paint.
        int maxWidth = DensityUtil.dp2px(212.0F);
        confirmButton.setTextSize(16);
        int actualWidth = (int) confirmButton.getPaint().measureText(s);
        int size = 16;
        while (maxWidth <= actualWidth) {
            size = size - 1;
            confirmButton.setTextSize(size);
            actualWidth = (int) confirmButton.getPaint().measureText(s);
            if(size <= 0) {
                size = 16;
                break;
            }
        }
        return size;
    }
    /**
     * Any failure, including a null offer, is printed, and the object filled so far is returned
     * instead of an exception being thrown.
     */
    private JSONObject buildStatParams() {
        JSONObject extJson = null;
        try {
            extJson = new JSONObject();
            extJson.put("rule_id", cancelCharge.ac_id);
            extJson.put("rule_content_id", cancelCharge.ac_text_id);
            extJson.put("fromitemcode", fromItemCode);
        } catch (Throwable throwable){
            throwable.printStackTrace();
        }
        return extJson;
    }
    /**
     * Dismisses instead of binding when no offer is set. It is called from onCreate on the first
     * show and from show on later ones, so the texts reflect the latest applyChargeRules results.
     */
    private void bindData(){
        if(cancelCharge == null) {
            dismiss();
            return;
        }
        String title = cancelCharge.title;
        if(!TextUtils.isEmpty(title)) {
            title = title.replace("<real_amount>", MoneyUtils.format(cancelCharge.real_amount));
            title = title.replace("<get_point>", MoneyUtils.format(cancelCharge.gain_point));
            title = title.replace("<give_point>", MoneyUtils.format(cancelCharge.give_point));
            // The <red> index is taken before that marker is removed and the </red> index after,
            // so both point into the final text. For example, "Pay <red>6</red> now" gives start 4
            // and end 5, which colours just "6".
            int redStart = title.indexOf("<red>");
            title = title.replace("<red>", "");
            int redEnd = title.indexOf("</red>");
            title = title.replace("</red>", "");
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(title);
            if(redStart >= 0 && redStart < redEnd) {
                spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.red_main)), redStart, redEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            titleView.setText(spannableStringBuilder);
        }
        refreshTexts();
        confirmTipView.setText(cancelCharge.button_tip);
        if(!TextUtils.isEmpty(cancelCharge.image_url)) {
            Glide.with(context).load(cancelCharge.image_url).asBitmap().into(iconView);
        }
        AccountManager.getInstance().reportChargeActivityShow(1, scene, cancelCharge.type, cancelCharge.buy_vip, cancelCharge.amount, cancelCharge.ac_id, chargeItemId);
    }

    /**
     * The night-mode overlay is shown or hidden from the reader configuration at creation; show
     * repeats this check for later displays.
     */
    private void initViews(){
        setContentView(R.layout.dialog_page_cancel_activity);

        closeImage = findViewById(com.shengpay.aggregate.R.id.iv_close);
        confirmButton = findViewById(com.wbl.ad.yzz.R.id.tv_confirm);
        titleView = findViewById(R.id.tv_page_cancel_title);
        tipsView = findViewById(R.id.tv_page_cancel_tips);
        confirmTipView = findViewById(R.id.tv_confirm_tip);
        nightModeView = findViewById(R.id.night_model);
        iconView = findViewById(R.id.iv_page_cancel_icon);

        if (ReaderConfig2.getInstance().isNightMode()) {
            nightModeView.setVisibility(View.VISIBLE);
        } else {
            nightModeView.setVisibility(View.GONE);
        }

        closeImage.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }
    /**
     * Logs one exposure for each tappable control, using the same item codes that onClick reports
     * for close and confirm.
     */
    private void reportExposure(){
        StatReporter.getInstance().reportShow(pageId, sourcePage, "wkr250135", "wkr25013502", -1, null, System.currentTimeMillis(), -1, buildStatParams());
        StatReporter.getInstance().reportShow(pageId, sourcePage, "wkr250135", "wkr25013501", -1, null, System.currentTimeMillis(), -1, buildStatParams());
    }

    /**
     * Rebuilds the button and tip texts from their templates and skips any template that is empty.
     * While chapterCount is 0, <chapters> is replaced by an empty string until the background
     * count arrives. The fitted size is applied before the text is set.
     */
    private void refreshTexts(){
        String button = cancelCharge.button_text;
        if(!TextUtils.isEmpty(button)) {
            button = button.replace("<real_amount>", MoneyUtils.format(cancelCharge.real_amount));
            button = button.replace("<get_point>", MoneyUtils.format(cancelCharge.gain_point));
            button = button.replace("<give_point>", MoneyUtils.format(cancelCharge.give_point));
            String chapterName = "";
            if(chapterCount > 0) {
                chapterName = context.getString(R.string.chapter_count_name, chapterCount);
            }
            button = button.replace("<chapters>", chapterName);
            confirmButton.setTextSize(fitTextSize(button));
            confirmButton.setText(button);
        }
        String tips = cancelCharge.tip;
        if(!TextUtils.isEmpty(tips)) {
            String chapterName = "";
            if(chapterCount > 0) {
                chapterName = context.getString(R.string.chapter_count_name, chapterCount);
            }
            tips = tips.replace("<chapters>", chapterName);
            tipsView.setText(tips);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean event) {
        if(TAG.equals(event.getTag()) && isShowing()) {
            if(event.getCode() == 0 && event.getData() != null) {
                if(event.getData().getState() == 2) {
                    paid = true;
                    if(chargeListener != null) {
                        chargeListener.onChargeSuccess(event, cancelCharge.buy_vip);
                    }
                    dismiss();
                }
            }
        }

    }

    /**
     * These setters return this for chaining and must be called before show, because
     * applyChargeRules, the charge URL and the reports read these fields from there on.
     */
    public PageCancelActivityDialog setBookChapter(int bookId, int chapterId) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        return this;
    }

    public PageCancelActivityDialog setChargeItemId(int chargeItemId) {
        this.chargeItemId = chargeItemId;
        return this;
    }
    public PageCancelActivityDialog setCancelCharge(@NonNull CommonChargeActivityRespBean.DataBean.CancelCharge cancelCharge) {
        this.cancelCharge = cancelCharge;
        return this;
    }
    public PageCancelActivityDialog setGainPoint(int gainPoint) {
        this.gainPoint = gainPoint;
        return this;
    }

    @Override
    public void onClick(View view) {
        String pSid = "wkr250135";
        String pSnid = "";
        switch (view.getId()) {
            case com.shengpay.aggregate.R.id.iv_close:
                pSnid = "wkr25013501";
                StatReporter.getInstance().reportNativeClick(pageId, sourcePage, pSid, pSnid, -1, null, System.currentTimeMillis(), -1, buildStatParams());
                dismiss();
                break;
            case com.wbl.ad.yzz.R.id.tv_confirm:
                pSnid = "wkr25013502";
                StatReporter.getInstance().reportNativeClick(pageId, sourcePage, pSid, pSnid, -1, null, System.currentTimeMillis(), -1, buildStatParams());
                openDeepCharge();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        bindData();
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventBus.getDefault().unregister(PageCancelActivityDialog.this);
                if(!paid) {
                    EventBus.getDefault().post(new PageCancelActivityEvent(1, scene));
                }
                if(chargeListener != null) {
                    chargeListener.onDismissed(paid);
                }
            }
        });
    }

    public PageCancelActivityDialog setChargeListener(ChargeListener chargeListener) {
        this.chargeListener = chargeListener;
        return this;
    }
    @Override
    public void show() {
        if(!applyChargeRules()){
            if(chargeListener != null) {
                chargeListener.onError();
            }
            return;
        }

        if(nightModeView != null) {
            if (ReaderConfig2.getInstance().isNightMode()) {
                nightModeView.setVisibility(View.VISIBLE);
            } else {
                nightModeView.setVisibility(View.GONE);
            }
            bindData();
        }
        paid = false;
        reportExposure();
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.show();
    }

    public PageCancelActivityDialog setAmount(double amount) {
        this.amount = amount;
        return this;
    }

    public PageCancelActivityDialog setScene(int scene) {
        this.scene = scene;
        return this;
    }

    public PageCancelActivityDialog setShowChargeResult(int showChargeResult) {
        this.showChargeResult = showChargeResult;
        return this;
    }

    public PageCancelActivityDialog setPageInfo(String sourcePage, String fromItemCode, String pageId ) {
        this.sourcePage = sourcePage;
        this.fromItemCode = fromItemCode;
        this.pageId = pageId;
        return this;
    }

    /**
     * onError comes from show when the rules fail, onChargeSuccess from a successful charge check,
     * and onDismissed after a dismissal of the created dialog, with whether it was paid.
     */
    public static interface ChargeListener {
        void onChargeSuccess(ChargeCheckRespBean respBean, int buyVip);
        void onDismissed(boolean paid);

        void onError();
    }
}
