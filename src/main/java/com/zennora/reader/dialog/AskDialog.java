/*
 * A yes/no dialog that shows a message, an optional description and OK and cancel buttons, and
 * reports the user's choice through Callback. Each setter stores its value and also writes it to
 * the view if onCreate has already run, so setters work both before and after the first show.
 * While the dialog is open it listens on EventBus for DialogMessageEvent, which replaces the OK
 * button's text. It registers in onCreate or show and unregisters in cancel and dismiss. A
 * night-mode overlay is matched to ReaderConfig2 on create and on every later show.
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

public class AskDialog extends Dialog implements View.OnClickListener {
    /**
     * onOk follows the OK button; onCancel follows the cancel button, back press or an outside
     * touch.
     */
    public interface Callback {
        void onOk();

        void onCancel();
    }

    /**
     * With a Callback2, the cancel button calls onExtra instead of onCancel. Back press and
     * outside touch still call onCancel.
     */
    public interface Callback2 extends Callback {
        void onExtra();
    }

    private String message;
    /**
     * A style resource for the message, applied only when positive; at 0 the layout's own style
     * stays.
     */
    private int textAppearance;
    private String okText;
    private String cancelText;

    private TextView messageText;
    private TextView okButton;
    private TextView cancelButton;
    private View nightModeView;
    private TextView descriptionText;
    private String description;

    /**
     * May be null, and every path that uses it checks for that first.
     */
    private Callback callback;

    public AskDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        setCanceledOnTouchOutside(true);
        // Back press and outside touch reach onCancel only through this listener; the buttons use
        // dismiss, which does not fire it, so a tap yields exactly one callback.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (AskDialog.this.callback != null) {
                    AskDialog.this.callback.onCancel();
                }
            }
        });
    }

    public AskDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * The view is null until onCreate; then the stored value is applied there instead.
     */
    public AskDialog setMessage(String message) {
        this.message = message;
        if (messageText != null) {
            messageText.setText(message);
        }
        return this;
    }

    public AskDialog setOkText(String text) {
        this.okText = text;
        if (okButton != null) {
            okButton.setText(text);
        }
        return this;
    }

    public AskDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        if (cancelButton != null) {
            cancelButton.setText(cancelText);
        }
        return this;
    }

    /**
     * Null or empty hides the description view entirely rather than leaving a blank line.
     */
    public AskDialog setDescription(String description) {
        this.description = description;
        if (descriptionText != null) {
            if (!TextUtils.isEmpty(description)) {
                descriptionText.setText(description);
                descriptionText.setVisibility(View.VISIBLE);
            } else {
                descriptionText.setVisibility(View.GONE);

            }
        }
        return this;
    }

    /**
     * Unregistering in both cancel and dismiss covers every close path and pairs with the register
     * in onCreate or show.
     */
    @Override
    public void cancel() {
        super.cancel();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the button can be changed directly; a null event or empty
     * text leaves the current label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handelUpdateButton(final DialogMessageEvent event) {

        if(okButton != null
                && event != null
                && !TextUtils.isEmpty(event.getMsg())) {
            okButton.setText(event.getMsg());
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing first also unregisters from EventBus, so the callback runs with the dialog
        // already closed.
        dismiss();
        if (callback == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_ask_ok:
                callback.onOk();
                break;
            case R.id.tv_ask_cancel:
                if (callback instanceof Callback2) {
                    ((Callback2) callback).onExtra();
                } else {
                    callback.onCancel();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored values are applied only when non-empty, so an empty value set before creation
        // keeps the layout's default text, while the same value set after creation clears it.
        setContentView(R.layout.dialog_ask);
        messageText = findViewById(R.id.tv_ask_message);
        okButton = findViewById(R.id.tv_ask_ok);
        okButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.tv_ask_cancel);
        cancelButton.setOnClickListener(this);


        nightModeView = findViewById(R.id.ask_night_model);
        descriptionText = findViewById(R.id.tv_ask_description);
        if (ReaderConfig2.getInstance().isNightMode()) {
            nightModeView.setVisibility(View.VISIBLE);
        } else {
            nightModeView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
        }
        if (textAppearance > 0) {
            TextViewCompat.setTextAppearance(messageText, textAppearance);
        }
        if (!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        if (!TextUtils.isEmpty(description)) {
            descriptionText.setText(description);
            descriptionText.setVisibility(View.VISIBLE);
        } else {
            descriptionText.setVisibility(View.GONE);
        }
        // Pairs with the unregister in cancel and dismiss.
        EventBus.getDefault().register(this);
    }

    @Override
    public void show() {
        try {
            // nightModeView is null before the first onCreate, so on a first show onCreate handles
            // the overlay and registration; on later shows onCreate does not run again, so this
            // block re-registers after the unregister done by the last dismiss.
            if (nightModeView != null) {
                if (ReaderConfig2.getInstance().isNightMode()) {
                    nightModeView.setVisibility(View.VISIBLE);
                } else {
                    nightModeView.setVisibility(View.GONE);
                }
                // EventBus rejects registering the same subscriber twice, hence the check.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
            }
            super.show();
        } catch (Throwable t) {
            // If showing fails, the registration is undone so the bus doesn't keep a dialog that
            // never appeared.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
    }
}
