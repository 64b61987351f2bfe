/*
 * Shows an HTML message that the user has not read enough, with confirm and cancel buttons. The
 * constructor binds the views, so setContent and setListener can be chained before show. Each
 * button dismisses the dialog and then calls the matching listener method if one is set.
 */
package com.zennora.reader.dialog.cashout;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.tianman.R;
import com.zennora.reader.util.StringUtils;

public class ReadNotEnoughDialog extends Dialog implements View.OnClickListener {
    private TextView contentView;
    private TextView confirmView;
    private TextView cancelView;
    private ReadNotEnoughListener listener;

    public interface ReadNotEnoughListener {
        void onConfirmClick();

        void onCancelClick();
    }

    public ReadNotEnoughDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        initViews();
    }

    private void bindClickListeners() {
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    private void initViews() {
        setContentView(R.layout.dialog_read_not_enough);

        contentView = findViewById(com.wbl.ad.yzz.R.id.dialog_content);
        confirmView = findViewById(R.id.dialog_confirm);
        cancelView = findViewById(R.id.dialog_cancel);
        bindClickListeners();
    }

    /**
     * Null or empty content leaves the text untouched, so passing "" after an earlier message
     * keeps that message.
     */
    public ReadNotEnoughDialog setContent(String content) {
        if (!StringUtils.isEmpty(content)) {
            contentView.setText(Html.fromHtml(content));
        }
        return this;
    }

    public ReadNotEnoughDialog setListener(ReadNotEnoughListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // The cancel button is reported through onCancelClick after a plain dismiss. It does not
        // go through the Dialog cancel path or any OnCancelListener.
        switch (v.getId()) {
            case R.id.dialog_confirm:
                dismiss();
                if (listener != null) {
                    listener.onConfirmClick();
                }
                break;
            case R.id.dialog_cancel:
                dismiss();
                if (listener != null) {
                    listener.onCancelClick();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
