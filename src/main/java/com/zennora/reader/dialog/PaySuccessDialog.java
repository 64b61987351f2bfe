/*
 * Shows a payment-success message with a title and a balance line whose amount is highlighted,
 * then closes itself after three seconds. showDialog stores the texts and calls show. Views exist
 * only after onCreate, so values set earlier are applied there, and again in onStart on every
 * show. The handler runs the auto-dismiss, which calls the close listener only if it fires while
 * the dialog is still visible. dismiss clears that post, so a manual close or a tap outside skips
 * the listener.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.tianman.R;

public class PaySuccessDialog extends Dialog {
    /**
     * Created without a looper, so it binds to the constructing thread, which must have one.
     */
    private Handler handler;
    private TextView titleView;
    private TextView messageView;
    private View nightModelView;
    private String title;
    /**
     * Default balance line; showDialog restores it whenever it is given an empty format.
     */
    private String balanceFormat = "账户余额 %s 点";
    private String amount="";
    private CloseListener closeListener;

    public PaySuccessDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        setCanceledOnTouchOutside(true);
        handler = new Handler();
    }

    private void refreshContent() {
        // Night mode shows an overlay view; INVISIBLE keeps the overlay's space when it is off.
        if (ReaderConfig2.getInstance().isNightMode()) {
            nightModelView.setVisibility(View.VISIBLE);
        } else {
            nightModelView.setVisibility(View.INVISIBLE);
        }

        // For example, amount 100 gives a 10-character line, and the span covers characters 5 to
        // 8, which are the digits. A custom format with a different tail shifts the highlight.
        String text = String.format(balanceFormat, amount);
        SpannableString spannableString = new SpannableString(text);
        // Highlights the amount, assuming the format ends with two characters after it
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(WKRApplication.getInstance(), R.color.red_main))
                , text.length() - amount.length() - 2, text.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageView.setText(spannableString);
    }

    /**
     * Passes a null title and format, so the defaults are used; any listener set earlier stays in
     * place.
     */
    @Deprecated
    public void showPoints(int points) {
        showDialog(points,null,null);
    }

    @Deprecated
    public void showPointsWithListener(int points, CloseListener listener) {
        // The listener also stays set for later calls.
        this.closeListener = listener;
        showDialog(points,null,null);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removes the pending auto-dismiss, so its listener call never happens.
        handler.removeCallbacksAndMessages(null);
    }

    @Deprecated
    public void showPointsWithFormat(int points, String balanceFormat) {
        showDialog(points,null,balanceFormat);
    }

    public void showDialog(int amount, @Nullable String title, @Nullable String balanceFormat) {
        this.amount = String.valueOf(amount);
        if (TextUtils.isEmpty(title)) {
            this.title = getContext().getString(R.string.pay_success);
        } else {
            this.title = title;
        }
        // Null before the first show; onCreate applies the stored title at that point.
        if (titleView != null) {
            this.titleView.setText(this.title);
        }

        if(TextUtils.isEmpty(balanceFormat)){
            this.balanceFormat = "账户余额 %s 点";
        }else{
            this.balanceFormat = balanceFormat;
        }
        if (this.messageView != null) {
            refreshContent();
        }
        show();
        // Each call replaces the pending auto-dismiss. dismiss() clears it.
        handler.removeCallbacks(dismissRunnable);
        handler.postDelayed(dismissRunnable, 3000);
    }

    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips both the dismiss and the listener if the dialog was already closed.
            if (isShowing()) {
                dismiss();
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_success_dialog);
        titleView = findViewById(R.id.tv_title);
        messageView = findViewById(R.id.tv_msg);
        nightModelView = findViewById(R.id.night_model);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText(R.string.pay_success);
        }
        refreshContent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-applied on every show, so a title or night mode changed between shows takes effect.
        if (!TextUtils.isEmpty(title)) {
            this.titleView.setText(this.title);
        } else {
            titleView.setText(R.string.pay_success);
        }
        refreshContent();
    }

    public  interface CloseListener{
        void onClose();
    }
}
