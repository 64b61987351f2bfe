/*
 * Asks the user a question with OK and cancel buttons, an optional description line and a
 * night-mode overlay, and forwards the answer to an AskDialogListener. Text setters store their
 * value and apply it at once if the views exist. onCreate applies any non-empty stored value, so
 * setters work before or after the first show. Once created, the dialog is registered on the
 * default EventBus so that a DialogMessageEvent can replace the OK button text, and dismiss and
 * cancel unregister it.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.event.DialogMessageEvent;
import com.zennora.reader.tianman.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 询问弹窗
 */
public class ReadingPerfAskDialog extends Dialog implements View.OnClickListener {
    private TextView messageView;
    private String message;
    private String okText;
    private String cancelText;
    private AskDialogListener listener;
    private TextView okButton;
    private TextView cancelButton;
    private View nightModeView;
    /**
     * Applied to the message only when positive; at 0 the layout's own style stays.
     */
    private int textAppearance;
    private TextView descriptionView;
    private String description;

    public ReadingPerfAskDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        setCanceledOnTouchOutside(true);
        // Back press or an outside touch reports onCancel.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (ReadingPerfAskDialog.this.listener != null) {
                    ReadingPerfAskDialog.this.listener.onCancel();
                }
            }
        });
    }

    public ReadingPerfAskDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        if (cancelButton != null) {
            cancelButton.setText(cancelText);
        }
        return this;
    }

    /**
     * An empty or null value hides the description line instead of showing a blank one.
     */
    public ReadingPerfAskDialog setDescription(String description) {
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

    @Override
    public void cancel() {
        super.cancel();
        // Unregisters from the bus so a cancelled dialog stops receiving OK label updates.
        EventBus.getDefault().unregister(this);
    }

    public ReadingPerfAskDialog setListener(AskDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }

    public ReadingPerfAskDialog setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
        return this;
    }

    public ReadingPerfAskDialog setOkText(String okText) {
        this.okText = okText;
        if (okButton != null) {
            okButton.setText(okText);
        }
        return this;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handelUpdateButton(DialogMessageEvent dmEvent) {
        // An empty or missing message is ignored, keeping the current OK label.
        if (null != okButton && null != dmEvent && !TextUtils.isEmpty(dmEvent.getMsg())) {
            okButton.setText(dmEvent.getMsg());
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing first also unregisters from the bus, and it happens even when no listener is
        // set.
        dismiss();
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_ask_ok:
                listener.onOk();
                break;
            case R.id.tv_ask_cancel:
                // An AskCancelListener can tell the cancel button, which calls onCancelConfirmed,
                // from back or outside cancels, which call onCancel. A plain listener gets
                // onCancel for both.
                if (listener instanceof AskCancelListener) {
                    AskCancelListener askCancelListener = (AskCancelListener) listener;
                    askCancelListener.onCancelConfirmed();
                } else {
                    listener.onCancel();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reading_perf_ask);
        messageView = findViewById(R.id.tv_ask_message);
        okButton = findViewById(R.id.tv_ask_ok);
        okButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.tv_ask_cancel);
        cancelButton.setOnClickListener(this);
        nightModeView = findViewById(R.id.ask_night_model);
        descriptionView = findViewById(R.id.tv_ask_description);
        if (ReaderConfig2.getInstance().isNightMode()) {
            nightModeView.setVisibility(View.VISIBLE);
        } else {
            nightModeView.setVisibility(View.GONE);
        }
        // Only non-empty values replace the layout's defaults, so an unset OK or cancel text keeps
        // what the layout defines.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        if (textAppearance > 0) {
            TextViewCompat.setTextAppearance(messageView, textAppearance);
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
        // Registered last, so events arrive only after every view is bound.
        EventBus.getDefault().register(this);
    }

    @Override
    public void show() {
        // Any Throwable from toggling the overlay or from the base show is swallowed, so callers
        // never see a show failure.
        try {
            if (nightModeView != null) {
                if (ReaderConfig2.getInstance().isNightMode()) {
                    nightModeView.setVisibility(View.VISIBLE);
                } else {
                    nightModeView.setVisibility(View.GONE);
                }
            }
            super.show();
        } catch (Throwable throwable) {

        }
    }

    public interface AskDialogListener {
        void onOk();

        void onCancel();
    }

    public interface AskCancelListener extends AskDialogListener {
        void onCancelConfirmed();
    }
}
