/*
 * A two-button confirm dialog with an optional title and message, reporting the result through
 * ConfirmListener. Its views are only created in onCreate, on the first show, so each text setter
 * stores its string in a field and also writes to the view if it exists; onCreate then applies the
 * stored strings. The ok button calls onConfirm. The cancel button, a touch outside or a cancel of
 * the dialog all call onCancel.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.StringUtils;

/**
 * 确认Dialog
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private TextView messageView;
    private TextView okView;
    private TextView cancelView;
    private ConfirmListener listener;

    private View nightModelView;

    public ConfirmDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        // A touch outside cancels the dialog, and the cancel listener below forwards that to
        // listener.onCancel. The cancel button instead goes through onClick, which calls dismiss
        // rather than cancel, so it reports onCancel only once.
        setCanceledOnTouchOutside(true);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }


    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    public ConfirmDialog setListener(ConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Before onCreate this only stores the text. Afterwards it updates the view text without
     * changing its visibility, so a message view hidden for empty text in onCreate stays hidden.
     */
    public ConfirmDialog setMessage(String message) {
        messageText = message;
        if (messageView != null) {
            messageView.setText(message);
        }
        return this;
    }

    private String messageText;

    public ConfirmDialog setTitle(String title) {
        titleText = title;
        // Before onCreate titleView is null, so the title is only stored and onCreate applies it
        // later.
        if (titleView == null) return this;
        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        return this;
    }

    private String titleText;

    private String okText;
    private String cancelText;

    @Override
    public void onClick(View v) {
        // The dialog is dismissed whatever was tapped; with no listener, nothing else happens.
        dismiss();

        if (listener == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.tv_cancel:
                listener.onCancel();
                break;
            case R.id.tv_ok:
                listener.onConfirm();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All views are looked up here, so every field view is null until the first show.
        setContentView(R.layout.dialog_search_book_report_success);

        titleView = findViewById(R.id.tv_title);
        messageView = findViewById(R.id.tv_message);
        okView = findViewById(R.id.tv_ok);
        okView.setOnClickListener(this);
        cancelView = findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);

        nightModelView = findViewById(R.id.night_model);
        // The overlay is set here because on the first show, show() runs before onCreate, when
        // nightModelView is still null.
        if (ReaderConfig2.getInstance().isNightMode()) {
            nightModelView.setVisibility(View.VISIBLE);
        } else {
            nightModelView.setVisibility(View.GONE);
        }

        // An empty title or message hides its view rather than leaving an empty gap.
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(messageText)) {
            messageView.setText(messageText);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }

        // The button labels keep their layout text unless a non-empty string is stored.
        if (!TextUtils.isEmpty(okText)) {
            okView.setText(okText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        }
    }

    @Override
    public void show() {
        // The guard skips the first show, before onCreate has run. Later shows refresh the overlay
        // before the window appears.
        if (nightModelView != null) {
            if (ReaderConfig2.getInstance().isNightMode()) {
                nightModelView.setVisibility(View.VISIBLE);
            } else {
                nightModelView.setVisibility(View.GONE);
            }
        }
        super.show();
    }
}
