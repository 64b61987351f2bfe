/*
 * Shows a generic consent dialog with title, message, ok and cancel buttons, an agreement checkbox
 * and a link to the service agreement. Text setters store values and update views only once
 * onCreate has bound them, and onCreate applies whatever was stored, so calling them before or
 * after showing both work. One onClick handles the link, cancel and ok by view id; ok only
 * confirms when the checkbox is checked. Canceling by back press reaches the listener through the
 * OnCancelListener set in the constructor.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.activity.WebViewActivity;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;

public class UserPermissionDialog extends Dialog implements View.OnClickListener {
    private String title;
    private String message;
    private String okText;
    private String cancelText;

    private TextView titleView;
    private TextView messageView;
    private TextView okView;
    private TextView cancelView;
    private TextView serviceAgreementView;

    private AppCompatCheckBox agreeCheckBox;

    private PermissionListener listener;

    public UserPermissionDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        setCanceledOnTouchOutside(false);
        // Back press cancels the dialog and reaches here; the cancel button calls onCancel itself
        // and then dismiss(), which does not fire this listener, so onCancel runs once.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public UserPermissionDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        if (cancelView != null) {
            cancelView.setText(cancelText);
        }
        return this;
    }

    public UserPermissionDialog setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }

        return this;
    }

    public UserPermissionDialog setOkText(String okText) {
        this.okText = okText;
        if (okView != null) {
            okView.setText(okText);
        }
        return this;
    }

    /**
     * An empty or null title hides the title view instead of showing a blank line.
     */
    public UserPermissionDialog setDialogTitle(String title) {
        this.title = title;
        if (titleView == null) {
            return this;
        }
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
        // When no listener is set, every click is ignored, including the agreement link and the
        // buttons.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_service_agreement:
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("wkwfreader.intent.extra.WEBVIEW_URL", "https://reader.example/static/user_agreement.html");
                intent.putExtra("wkwfreader.intent.action.SKIP_WELCOME", true);
                getContext().startActivity(intent);
                break;
            case R.id.tv_cancel:
                listener.onCancel();
                dismiss();
                break;
            case R.id.tv_ok:
                // Without the checkbox checked the dialog stays open and a toast asks the user to
                // check and agree to the service agreement.
                if (agreeCheckBox.isChecked()) {
                    listener.onConfirm();
                    dismiss();
                } else {
                    ToastUtil.show("请勾选并同意《服务协议》");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_permission_ask);
        titleView = findViewById(R.id.tv_title);
        messageView = findViewById(R.id.tv_message);
        okView = findViewById(R.id.tv_ok);
        agreeCheckBox = findViewById(R.id.service_selected);
        serviceAgreementView = findViewById(R.id.tv_service_agreement);
        serviceAgreementView.setOnClickListener(this);

        okView.setOnClickListener(this);
        cancelView = findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // An empty message hides its view so the layout has no gap.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_message).setVisibility(View.GONE);
        }

        // Empty ok and cancel texts keep the labels the layout defines.
        if (!TextUtils.isEmpty(okText)) {
            okView.setText(okText);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    public interface PermissionListener {
        void onConfirm();

        void onCancel();
    }
}
