/*
 * Shows a two-button agreement prompt whose message, description and button labels come from
 * chainable setters. Each setter stores its value and, once onCreate has found the views, also
 * updates the view; onCreate then applies whatever was stored. Every button click dismisses first
 * and then routes to the AgreementListener, while back presses and outside taps go through the
 * cancel listener. From onCreate until dismiss or cancel, the dialog listens on EventBus for
 * DialogMessageEvent, whose text replaces the ok button label.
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
import com.zennora.reader.event.DialogMessageEvent;
import com.zennora.reader.tianman.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateAgreementDialog extends Dialog implements View.OnClickListener {

    private String message;

    private String okText;

    private String cancelText;

    private String description;

    private AgreementListener listener;

    private View nightModelView;

    private TextView messageView;

    private TextView descriptionView;

    private TextView okButton;

    private TextView cancelButton;

    public UpdateAgreementDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        setCanceledOnTouchOutside(true);
        // Back press or an outside touch counts as a cancel and reaches onCancel.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public UpdateAgreementDialog setCancelText(String text) {
        this.cancelText = text;
        if (cancelButton != null) {
            cancelButton.setText(text);
        }
        return this;
    }

    /**
     * A null or empty description hides the view instead of showing blank text.
     */
    public UpdateAgreementDialog setDescription(String description) {
        this.description = description;
        if (descriptionView != null) {
            if (!TextUtils.isEmpty(description)) {
                descriptionView.setText(description);
                descriptionView.setVisibility(View.VISIBLE);
            } else {
                descriptionView.setVisibility(View.GONE);
            }
        }
        return this;
    }

    /**
     * Unregisters from EventBus after the platform cancel, the same as dismiss does.
     */
    @Override
    public void cancel() {
        super.cancel();
        EventBus.getDefault().unregister(this);
    }

    public UpdateAgreementDialog setListener(AgreementListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }

    public UpdateAgreementDialog setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
        return this;
    }

    public UpdateAgreementDialog setOkText(String text) {
        this.okText = text;
        if (okButton != null) {
            okButton.setText(text);
        }
        return this;
    }

    /**
     * Ignored before onCreate has found the ok button and when the message is empty, so such an
     * event keeps the current label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handelUpdateButton(DialogMessageEvent event) {
        if (okButton == null || event == null || TextUtils.isEmpty(event.getMsg())) {
            return;
        }
        okButton.setText(event.getMsg());
    }

    /**
     * dismiss runs first, so the buttons close the dialog even with no listener. Because this is
     * dismiss and not cancel, the cancel listener is not triggered, and the cancel button reports
     * through the listener below instead.
     */
    @Override
    public void onClick(View v) {
        dismiss();

        if (this.listener == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.tv_ask_cancel) {
            // The cancel button calls onConfirm when the listener also implements
            // AgreementConfirmListener, and onCancel otherwise.
            if (listener instanceof AgreementConfirmListener) {
                ((AgreementConfirmListener) listener).onConfirm();
            } else {
                listener.onCancel();
            }
        } else if (id == R.id.tv_ask_ok) {
            listener.onOk();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_agreement_second);

        messageView = findViewById(R.id.tv_ask_message);
        okButton = findViewById(R.id.tv_ask_ok);
        okButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.tv_ask_cancel);
        cancelButton.setOnClickListener(this);
        nightModelView = findViewById(R.id.ask_night_model);
        descriptionView = findViewById(R.id.tv_ask_description);

        if (ReaderConfig2.getInstance().isNightMode()) {
            nightModelView.setVisibility(View.VISIBLE);
        } else {
            nightModelView.setVisibility(View.GONE);
        }

        // Empty stored texts leave the layout's own text in place.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }

        if (!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }

        if (!TextUtils.isEmpty(description)) {
            descriptionView.setText(description);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        // Registered last, so events posted before the first show do not reach handelUpdateButton.
        EventBus.getDefault().register(this);

    }

    /**
     * Refreshes the night overlay on later shows, when the views already exist. Any Throwable from
     * showing is swallowed, so a failed show leaves the dialog hidden without throwing to the
     * caller.
     */
    @Override
    public void show() {
        try {
            if (nightModelView != null) {
                if (ReaderConfig2.getInstance().isNightMode()) {
                    nightModelView.setVisibility(View.VISIBLE);
                } else {
                    nightModelView.setVisibility(View.GONE);
                }
            }
            super.show();
        } catch (Throwable throwable) {
        }
    }

    public interface AgreementListener {
        void onOk();

        void onCancel();
    }

    /**
     * A listener of this type gets onConfirm instead of onCancel from the cancel button, while
     * back presses and outside taps still call onCancel.
     */
    public interface AgreementConfirmListener extends AgreementListener {
        void onConfirm();
    }
}
