/*
 * Shows an update prompt whose title, body and button labels can be set through chained setters
 * before show(). The constructor inflates the layout and binds the views at once, so the setters
 * only store strings and show() copies them into the views afterwards. Unset or empty values fall
 * back to string resources. Clicks on close, confirm and cancel are only forwarded to the optional
 * UpdateDialogListener, which has to dismiss the dialog itself because none of the three handlers
 * do.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.tianman.R;

public class AppUpdateDialog extends Dialog {

    private ImageView closeButton;
    private TextView titleView;
    private TextView contentView;
    private TextView cancelButton;

    private TextView confirmButton;
    /**
     * Public, and read by the click handlers at click time, so it may be assigned or replaced
     * after construction; while it is null, clicks do nothing.
     */
    public UpdateDialogListener listener;


    private String content;
    private String cancelText;
    private String confirmText;
    private String title;



    /**
     * Views are bound here rather than in onCreate, so refreshTexts can run right away with the
     * default strings before any setter has been called.
     */
    public AppUpdateDialog(Context context) {
        super(context, R.style.IOSDialogStyle);
        initViews();
    }

    private void bindClickListeners() {
        this.closeButton.setOnClickListener(new CloseClickListener());
        this.confirmButton.setOnClickListener(new ConfirmClickListener());
        this.cancelButton.setOnClickListener(new CancelClickListener());
    }

    private void initViews() {
        setContentView(R.layout.dialog_app_update);
        this.closeButton = findViewById(com.shengpay.aggregate.R.id.iv_close);
        this.titleView = findViewById(R.id.tv_update_title);
        this.contentView = findViewById(R.id.tv_update_content);
        TextView wifiRemind = findViewById(R.id.tv_wifi_remind);
        this.cancelButton = findViewById(R.id.tv_cancel);
        this.confirmButton = findViewById(com.wbl.ad.yzz.R.id.tv_confirm);
        ImageView ivRocket = findViewById(R.id.iv_rocket);
        // Touches outside the window do not close it.
        setCanceledOnTouchOutside(false);
        bindClickListeners();
        refreshTexts();
        // The night overlay is chosen once, at construction; show() does not re-check it, so a
        // later change of night mode is not reflected.
        if (ReaderConfig2.getInstance().isNightMode()) {
            findViewById(R.id.night_view).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.night_view).setVisibility(View.GONE);
        }
    }

    /**
     * Called at construction and again on each show(). An empty or null title, confirm text or
     * cancel text is replaced by the matching string resource, while empty content leaves whatever
     * the content view already holds, initially the layout's own text.
     */
    private void refreshTexts() {
        if (TextUtils.isEmpty(this.title)) {
            this.titleView.setText(WKRApplication.getInstance().getString(R.string.app_update_default_title));
        } else {
            this.titleView.setText(this.title);
        }
        if (!TextUtils.isEmpty(this.content)) {
            this.contentView.setText(this.content);
        }
        if (TextUtils.isEmpty(this.confirmText)) {
            this.confirmButton.setText(WKRApplication.getInstance().getString(R.string.app_update_confirm));
        } else {
            this.confirmButton.setText(this.confirmText);
        }
        if (TextUtils.isEmpty(this.cancelText)) {
            this.cancelButton.setText(WKRApplication.getInstance().getString(R.string.app_update_cancel));
        } else {
            this.cancelButton.setText(this.cancelText);
        }
    }

    /**
     * The setters only store the value; it reaches the views on the next show().
     */
    public AppUpdateDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public AppUpdateDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public AppUpdateDialog setListener(UpdateDialogListener updateDialogListener) {
        this.listener = updateDialogListener;
        return this;
    }

    public AppUpdateDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public AppUpdateDialog setTitleText(String titleText) {
        this.title = titleText;
        return this;
    }

    /**
     * super.show() runs first, then the texts set since construction are pushed into the views.
     */
    public void show() {
        super.show();
        refreshTexts();
    }

    /**
     * Each of the three handlers looks up the listener when clicked and does nothing if it is
     * null.
     */
    class CloseClickListener implements View.OnClickListener {
        CloseClickListener() {
        }

        public void onClick(View v) {
            if (AppUpdateDialog.this.listener != null) {
                AppUpdateDialog.this.listener.onCloseClick();
            }
        }
    }

    class ConfirmClickListener implements View.OnClickListener {
        ConfirmClickListener() {
        }

        public void onClick(View v) {
            if (AppUpdateDialog.this.listener != null) {
                AppUpdateDialog.this.listener.onConfirmClick();
            }
        }
    }

    class CancelClickListener implements View.OnClickListener {
        CancelClickListener() {
        }

        public void onClick(View v) {
            if (AppUpdateDialog.this.listener != null) {
                AppUpdateDialog.this.listener.onCancelClick();
            }
        }
    }

    public interface UpdateDialogListener {
        void onCancelClick();

        void onConfirmClick();

        void onCloseClick();
    }
}
