/*
 * Shows an Alipay cash-out dialog with three actions: close, cash out, or use another account. The
 * constructor inflates the layout and wires the clicks, so setAccount and setListener can be
 * chained before show. Each click dismisses the dialog first and then reports the action to the
 * optional listener.
 */
package com.zennora.reader.dialog.cashout;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.tianman.R;

public class AlipayCashOutDialog extends Dialog implements View.OnClickListener {
    private View closeButton;
    private TextView alipayAccountView;
    private TextView cashOutView;
    private TextView otherAccountView;
    private CashOutListener listener;

    /**
     * Each callback fires after the dialog is already dismissed, so an implementation can open a
     * follow-up screen without closing this one.
     */
    public interface CashOutListener {
        void onCloseClick();

        void onCashOut();

        void onOtherAccountClick();
    }

    public AlipayCashOutDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        initViews();
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(this);
        cashOutView.setOnClickListener(this);
        otherAccountView.setOnClickListener(this);
    }

    /**
     * Runs from the constructor, so every view field is assigned before any setter can be called.
     */
    private void initViews() {
        setContentView(R.layout.dialog_alipay_cash_out);

        closeButton = findViewById(R.id.dialog_close);
        alipayAccountView = findViewById(R.id.dialog_alipay_account);
        cashOutView = findViewById(R.id.dialog_cash_out);
        otherAccountView = findViewById(R.id.dialog_cash_out_other_account);
        bindClickListeners();
    }

    /**
     * A null or empty account keeps the text the layout supplies. Returns this so calls can chain.
     */
    public AlipayCashOutDialog setAccount(String alipayAccount) {
        if (!TextUtils.isEmpty(alipayAccount)) {
            alipayAccountView.setText(alipayAccount);
        }
        return this;
    }

    public AlipayCashOutDialog setListener(CashOutListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Other view ids are ignored. With no listener set, a click still dismisses the dialog.
        switch (v.getId()) {
            case R.id.dialog_close:
                dismiss();
                if (listener != null) {
                    listener.onCloseClick();
                }
                break;
            case R.id.dialog_cash_out:
                dismiss();
                if (listener != null) {
                    listener.onCashOut();
                }
                break;
            case R.id.dialog_cash_out_other_account:
                dismiss();
                if (listener != null) {
                    listener.onOtherAccountClick();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
