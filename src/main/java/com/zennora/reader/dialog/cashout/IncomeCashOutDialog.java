/*
 * Shows a title and an HTML body about cashing out income, with close and confirm actions. Views
 * are bound in the constructor. setTitleAndContent fills only the values that are non-empty. Each
 * click dismisses the dialog before telling the optional listener which button was pressed.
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

public class IncomeCashOutDialog extends Dialog implements View.OnClickListener {
    private View closeView;
    private TextView titleView;
    private TextView contentView;
    private TextView confirmView;
    private IncomeCashOutListener listener;

    public interface IncomeCashOutListener {
        void onCloseClick();

        void onConfirmClick();
    }

    public IncomeCashOutDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        initViews();
    }

    private void bindClickListeners() {
        closeView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    private void initViews() {
        setContentView(R.layout.dialog_income_cash_out);

        closeView = findViewById(R.id.dialog_close);
        // Title and content ids resolve through another package's R class. The layout must use
        // those ids for both lookups to succeed.
        titleView = findViewById(com.wbl.ad.yzz.R.id.dialog_title);
        contentView = findViewById(com.wbl.ad.yzz.R.id.dialog_content);
        confirmView = findViewById(R.id.dialog_confirm);
        bindClickListeners();
    }

    /**
     * Each argument is checked on its own: ("Title", null) updates only the title and keeps the
     * layout's body. The title is set as plain text, while the content is parsed as HTML.
     */
    public IncomeCashOutDialog setTitleAndContent(String title, String content) {
        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!StringUtils.isEmpty(content)) {
            contentView.setText(Html.fromHtml(content));
        }
        return this;
    }

    public IncomeCashOutDialog setListener(IncomeCashOutListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Only the close and confirm views are registered, so taps elsewhere reach no handler.
        switch (v.getId()) {
            case R.id.dialog_close:
                dismiss();
                if (listener != null) {
                    listener.onCloseClick();
                }
                break;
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
