/*
 * Shows a prompt built from the VIP slogan text and records whether the user ticked the
 * never-remind box. The constructor reads the slogan. onCreate turns each <d>...</d> pair into
 * bold colored text. show() raises a stored show counter and sends two exposure reports before
 * displaying. Both buttons dismiss the dialog and send a click report. The cancel button, back key
 * and outside touches persist the checkbox choice, while the confirm button calls the
 * OnConfirmListener instead. setReportData should run before show(), since every report reads
 * those fields.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BatchSubscribeDialog2 extends Dialog implements View.OnClickListener {

    private CheckBox neverRemindCheck;
    private String sourceId, pageCode, bookId, okPosition, cancelPosition;
    private View nightView;
    private TextView messageView;
    /**
     * Read once in the constructor. When it is empty, show() returns without displaying anything
     * and onCreate leaves the message view untouched.
     */
    private String tipText;
    private TextView cancelView;
    private TextView okView;
    private BatchSubscribeDialog2.OnConfirmListener confirmListener;

    public BatchSubscribeDialog2(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        tipText = ReaderConfigUtil.getVipBookSlogan();
        setCanceledOnTouchOutside(true);
        //取消弹窗时同样保存不再提醒的选择
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                saveNeverRemindChoice();
            }
        });
    }

    /**
     * Only ever writes true, so an unticked box leaves any earlier saved choice as it is.
     */
    private void saveNeverRemindChoice() {
        if (neverRemindCheck.isChecked()) {
            ReaderConfig.setBatchSubscribeVipNeverRemind(true);
        }
    }

    /**
     * Sends the checkbox state as noprompt 1 or 0. The null check matters because show() builds
     * this JSON before the first super.show(), when onCreate has not found the checkbox yet, so
     * the first exposure reports always say 0.
     */
    private JSONObject buildReportJson() {
        JSONObject json = new JSONObject();
        try {
            int noPrompt = neverRemindCheck != null && neverRemindCheck.isChecked() ? 1 : 0;
            json.put("noprompt", noPrompt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void setOnConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setReportData(String sourceId, String pageCode, String bookId, String okPosition, String cancelPosition) {
        this.sourceId = sourceId;
        this.pageCode = pageCode;
        this.bookId = bookId;
        this.okPosition = okPosition;
        this.cancelPosition = cancelPosition;
    }

    @Override
    public void onClick(View v) {
        // dismiss() does not fire the OnCancelListener, which is why the cancel branch saves the
        // choice itself.
        dismiss();
        switch (v.getId()) {
            case R.id.tv_ask_cancel:
                saveNeverRemindChoice();
                StatReporter.getInstance().reportNativeClick(sourceId, pageCode, bookId, cancelPosition, -1, null, System.currentTimeMillis(), -1, buildReportJson());
                break;
            case R.id.tv_ask_ok:
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                StatReporter.getInstance().reportNativeClick(sourceId, pageCode, bookId, okPosition, -1, null, System.currentTimeMillis(), -1, buildReportJson());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_batch_subscribe_vip_tips);
        messageView = findViewById(R.id.tv_dialog_message);
        neverRemindCheck = findViewById(R.id.cb_dialog_never_remind);
        cancelView = findViewById(R.id.tv_ask_cancel);
        okView = findViewById(R.id.tv_ask_ok);
        nightView = findViewById(R.id.v_night_model);
        // The overlay is set here for the first display and again in show() for later ones,
        // because onCreate runs only once per instance.
        if (ReaderConfig2.getInstance().isNightMode()) {
            nightView.setVisibility(View.VISIBLE);
        } else {
            nightView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(tipText)) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(tipText.replace("<d>", "").replace("</d>", ""));
            try {
                // Opening-tag positions come from a string with the closing tags removed, so only
                // earlier opening tags shift them; the closing tags on the next line work the same
                // way.
                List<Integer> start = StringUtils.getAllIndexes(tipText.replace("</d>", ""), "<d>");
                List<Integer> end = StringUtils.getAllIndexes(tipText.replace("<d>", ""), "</d>");
                for (int i = 0; i < start.size(); i++) {
                    // Each earlier tag of the same kind adds its own length, so i times the tag
                    // length is subtracted. For "Read <d>free</d> now", the opening tag is at 5
                    // and the closing tag at 9 in their half-stripped strings, giving 5 to 9,
                    // which is "free" in "Read free now".
                    int s = start.get(i) - i * "<d>".length();
                    int e = end.get(i) - i * "</d>".length();
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.color_2A2A2A)), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                messageView.setText(spannableStringBuilder);
            } catch (Throwable e) {
                e.printStackTrace();
                messageView.setText(spannableStringBuilder);
            }
        }

        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);
    }

    @Override
    public void show() {
        // Raised on every call, before the empty-slogan check, so calls that show nothing are
        // counted too.
        ReaderConfig.setBatchSubscribeVipShowCount(ReaderConfig.getBatchSubscribeVipShowCount() + 1);
        if (TextUtils.isEmpty(tipText))
            return;
        // Null on the first call, before onCreate has run; onCreate sets the overlay itself then.
        if (nightView != null) {
            if (ReaderConfig2.getInstance().isNightMode()) {
                nightView.setVisibility(View.VISIBLE);
            } else {
                nightView.setVisibility(View.GONE);
            }
        }
        StatReporter.getInstance().reportShow(sourceId, pageCode, bookId, okPosition, -1, null, System.currentTimeMillis(), -1, buildReportJson());
        StatReporter.getInstance().reportShow(sourceId, pageCode, bookId, cancelPosition, -1, null, System.currentTimeMillis(), -1, buildReportJson());
        super.show();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
