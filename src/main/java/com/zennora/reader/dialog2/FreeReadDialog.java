/*
 * Shows a free-reading prompt with a title, a subtitle built from a remaining count, and OK and
 * Cancel buttons. The setters write straight into the views and have no effect until onCreate has
 * built them, so they are meant to be called after the dialog is created or shown. Either button
 * notifies the FreeReadListener and then dismisses; touching outside and the back key are both
 * disabled.
 */
package com.zennora.reader.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.tianman.R;

public class FreeReadDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private TextView subTitleView;
    private TextView okButton;
    private TextView cancelButton;
    private FreeReadListener listener;
    private View nightModelView;

    public FreeReadDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        // Outside touches are ignored, and together with onBackPressed this leaves the buttons as
        // the user's way out.
        setCanceledOnTouchOutside(false);
    }

    private void bindListeners() {
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        subTitleView = findViewById(R.id.tv_sub_title);
        okButton = findViewById(R.id.tv_ok);
        cancelButton = findViewById(R.id.tv_cancel);
        // A view shown only in night mode, checked once when the views are built.
        nightModelView = findViewById(R.id.v_night_model);
        if (ReaderConfig2.getInstance().isNightMode()) {
            nightModelView.setVisibility(View.VISIBLE);
        }else {
            nightModelView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns this for chaining; before onCreate, cancelButton is null and the text is silently
     * dropped, as in the other setters.
     */
    public FreeReadDialog setCancelText(String cancelText) {
        if (cancelButton != null) {
            cancelButton.setText(cancelText);
        }
        return this;
    }

    /**
     * Puts leftCount into the free_read_dialog_subtitle format string, for example 2 fills its
     * placeholder, then parses the result as HTML so markup in the resource is styled; the string
     * is read through the application instance.
     */
    public FreeReadDialog setSubTitleCount(int leftCount) {
        if (subTitleView != null) {
            subTitleView.setText(Html.fromHtml(
                    String.format(WKRApplication.getInstance().getString(R.string.free_read_dialog_subtitle), leftCount)
            ));
        }
        return this;
    }

    public FreeReadDialog setOkText(String okText) {
        if (okButton != null) {
            okButton.setText(okText);
        }
        return this;
    }

    public void setListener(FreeReadListener listener) {
        this.listener = listener;
    }

    public FreeReadDialog setSubTitleVisibility(int visibility) {
        if (subTitleView != null) {
            subTitleView.setVisibility(visibility);
        }
        return this;
    }

    public FreeReadDialog setTitleText(CharSequence titleText) {
        if (titleView != null) {
            titleView.setText(titleText);
        }
        return this;
    }

    public FreeReadDialog setTitleVisibility(int visibility) {
        if (titleView != null) {
            titleView.setVisibility(visibility);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_cancel) {
            if (listener != null) {
                listener.onCancelClick();
            }
            // Dismissed after the callback, so the listener runs while the dialog is still
            // showing.
            dismiss();
            return;
        }
        if (viewId == R.id.tv_ok) {
            if (listener != null) {
                listener.onOkClick();
            }
            dismiss();
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reader_free);
        initViews();
        bindListeners();
    }

    /**
     * Leaving out the super call skips the default cancel on back.
     */
    @Override
    public void onBackPressed() {
        // The back key does not close this dialog
    }

    public interface FreeReadListener {

        void onOkClick();

        void onCancelClick();
    }
}
