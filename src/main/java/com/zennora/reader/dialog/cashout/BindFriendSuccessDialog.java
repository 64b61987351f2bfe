/*
 * Shows a success dialog after a friend is bound, with an amount line, an invite button and a
 * close icon. Views are found and clicks wired in the constructor, so setAmount and setListener
 * work before show. A click dismisses the dialog and then, if a listener is set, reports close or
 * invite.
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

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.StringUtils;

public class BindFriendSuccessDialog extends Dialog implements View.OnClickListener {
    private ImageView closeView;
    private TextView amountView;
    private TextView inviteView;
    private BindFriendListener listener;

    public interface BindFriendListener {
        void onCloseClick();

        void onInviteClick();
    }

    public BindFriendSuccessDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        initViews();
    }

    private void bindClickListeners() {
        closeView.setOnClickListener(this);
        inviteView.setOnClickListener(this);
    }

    private void initViews() {
        setContentView(R.layout.dialog_bind_friend_success);

        amountView = findViewById(R.id.dialog_tv_amount);
        inviteView = findViewById(R.id.dialog_tv_invite);
        closeView = findViewById(R.id.dialog_iv_close);
        bindClickListeners();
    }

    /**
     * Passes content as the single argument to a format string resource read from the application,
     * then renders the result as HTML. Null or empty content returns early and keeps the layout's
     * text.
     */
    public BindFriendSuccessDialog setAmount(String content) {
        if (StringUtils.isEmpty(content)) {
            return this;
        }
        amountView.setText(Html.fromHtml(String.format(WKRApplication.getInstance().getString(R.string.bind_friend_dialog_amount), content)));
        return this;
    }

    public BindFriendSuccessDialog setListener(BindFriendListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Only the close icon and the invite view have this handler, so other ids fall through.
        switch (v.getId()) {
            case R.id.dialog_iv_close:
                dismiss();
                if (listener != null) {
                    listener.onCloseClick();
                }
                break;
            case R.id.dialog_tv_invite:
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
