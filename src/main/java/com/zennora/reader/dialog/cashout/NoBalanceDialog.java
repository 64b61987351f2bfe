/*
 * Tells the user the balance is too low, with an HTML message and a single confirm button. Views
 * are bound in the constructor. Confirming dismisses the dialog and then calls the optional
 * listener.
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

public class NoBalanceDialog extends Dialog implements View.OnClickListener {
    private TextView contentView;
    private TextView confirmView;
    private NoBalanceListener listener;

    public interface NoBalanceListener {
        void onConfirmClick();
    }

    public NoBalanceDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        initViews();
    }

    /**
     * Confirm is the only view wired for clicks here. No close view is looked up.
     */
    private void bindClickListeners() {
        confirmView.setOnClickListener(this);
    }

    private void initViews() {
        setContentView(R.layout.dialog_no_enough_balance);

        contentView = findViewById(com.wbl.ad.yzz.R.id.dialog_content);
        confirmView = findViewById(R.id.dialog_confirm);
        bindClickListeners();
    }

    /**
     * Null or empty content keeps the layout's default message. Otherwise the string is parsed as
     * HTML. Returns this for chaining.
     */
    public NoBalanceDialog setContent(String content) {
        if (!StringUtils.isEmpty(content)) {
            contentView.setText(Html.fromHtml(content));
        }
        return this;
    }
    public NoBalanceDialog setListener(NoBalanceListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_confirm:
                dismiss();
                if (listener != null) {
                    listener.onConfirmClick();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
