/*
 * Asks the user to confirm or decline, with an optional title and message, and reports the choice
 * through PermissionCallback. The setters chain and can be called before or after the view exists.
 * Before onCreate they only store the text, which onCreate then applies; afterwards they also
 * update the view. Tapping outside does nothing. The back key (through the cancel listener) and
 * the cancel button both end in onCancel, and the OK button ends in onConfirm.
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

public class PermissionAskDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private TextView messageView;
    private TextView okView;
    private TextView cancelView;
    private View nightModelView;
    private String title;
    private String message;
    private String okText;
    private String cancelText;
    private PermissionCallback callback;

    public PermissionAskDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        setCanceledOnTouchOutside(false);
        // Runs for cancel(), as from the back key, but not for the plain dismiss() in onClick, so
        // each path calls the callback once.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    public PermissionAskDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        if (cancelView != null) {
            cancelView.setText(cancelText);
        }
        return this;
    }

    public PermissionAskDialog setCallback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    public PermissionAskDialog setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
        return this;
    }

    public PermissionAskDialog setOkText(String okText) {
        this.okText = okText;
        if (okView != null) {
            okView.setText(okText);
        }
        return this;
    }

    public PermissionAskDialog setDialogTitle(String title) {
        this.title = title;
        if (titleView == null) {
            return this;
        }
        // An empty title hides the title view rather than leaving a blank line.
        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, so the dialog closes even when no callback is set.
        dismiss();
        if (callback == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_cancel:
                callback.onCancel();
                break;
            case R.id.tv_ok:
                callback.onConfirm();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission_ask);
        titleView = findViewById(R.id.tv_title);
        messageView = findViewById(R.id.tv_message);
        okView = findViewById(R.id.tv_ok);
        okView.setOnClickListener(this);
        cancelView = findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        nightModelView = findViewById(R.id.night_model);

        if (ReaderConfig2.getInstance().isNightMode()) {
            nightModelView.setVisibility(View.VISIBLE);
        }else {
            nightModelView.setVisibility(View.GONE);
        }

        // Title and message collapse when empty; the OK and cancel buttons keep the layout's text
        // unless a text was given.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }else{
            titleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }else {
            messageView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(okText)) {
            okView.setText(okText);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        }
    }

    @Override
    public void show() {
        // Null on the first show, where onCreate sets the overlay; later shows refresh it in case
        // night mode changed.
        if (nightModelView != null) {
            if (ReaderConfig2.getInstance().isNightMode()) {
                nightModelView.setVisibility(View.VISIBLE);
            } else {
                nightModelView.setVisibility(View.GONE);
            }
        }
        super.show();
    }

    public interface PermissionCallback {
        void onConfirm();

        void onCancel();
    }
}
