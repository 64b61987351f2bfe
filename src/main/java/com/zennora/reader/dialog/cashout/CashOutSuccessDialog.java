/*
 * Shows the result of a successful cash-out as HTML text, with close and invite-friend buttons.
 * The constructor inflates and wires everything, so setContent and setListener can be chained
 * right after construction. Clicks dismiss first, then notify the optional listener.
 */
package com.zennora.reader.dialog.cashout;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.reader.tianman.R;
import com.zennora.reader.util.StringUtils;

public class CashOutSuccessDialog extends Dialog implements View.OnClickListener {
    private TextView contentView;
    private ImageView closeView;
    private TextView inviteView;
    private CashOutSuccessListener listener;

    public interface CashOutSuccessListener {
        void onCloseClick();

        void onInviteClick();
    }

    public CashOutSuccessDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        initViews();
    }

    private void bindClickListeners() {
        closeView.setOnClickListener(this);
        inviteView.setOnClickListener(this);
    }

    private void initViews() {
        setContentView(R.layout.dialog_cash_out_success);

        // The content id comes from a different package's R class. The inflated layout must
        // contain a view with that id, or contentView will be null.
        contentView = findViewById(com.wbl.ad.yzz.R.id.dialog_content);
        closeView = findViewById(R.id.dialog_close);
        inviteView = findViewById(R.id.dialog_invite_friend);
        bindClickListeners();
    }

    /**
     * Parses content as HTML, so markup in the string is shown styled. Null or empty input keeps
     * the current text.
     */
    public CashOutSuccessDialog setContent(String content) {
        if (!StringUtils.isEmpty(content)) {
            contentView.setText(Html.fromHtml(content));
        }
        return this;
    }

    public CashOutSuccessDialog setListener(CashOutSuccessListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close:
                dismiss();
                if (listener != null) {
                    listener.onCloseClick();
                }
                break;
            case R.id.dialog_invite_friend:
                dismiss();
                if (listener != null) {
                    listener.onInviteClick();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
