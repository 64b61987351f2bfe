/*
 * Generic confirm dialog whose texts, optional icon and one- or two-button layout come from
 * chained setters that only store values. updateViews copies the stored values into the views; it
 * runs in onCreate and again after every show, so changes made between shows appear on the next
 * show. Button clicks only forward to the listener and never dismiss the dialog, so the listener
 * decides whether it closes.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.tianman.R;

public class CommonDialog extends Dialog {

    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;
    private Button negativeButton;
    private Button positiveButton;
    private View divider;

    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    /**
     * -1 means no icon; any other value is used as a drawable resource id.
     */
    private int iconRes = -1;
    private boolean singleButton = false;

    /**
     * Also settable through setListener; while null, both buttons do nothing.
     */
    public CommonDialogListener listener;

    public CommonDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    private void bindListeners() {

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositive();
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegative();
                }
            }
        });


    }


    private void findViews() {
        negativeButton = findViewById(R.id.negtive);
        positiveButton = findViewById(R.id.positive);
        titleView = findViewById(com.kwad.sdk.R.id.title);
        messageView = findViewById(com.kwad.sdk.R.id.message);
        iconView = findViewById(com.kwad.sdk.R.id.image);
        divider = findViewById(R.id.column_line);
    }

    /**
     * Must run after findViews, since it writes to the looked-up views without null checks.
     */
    private void updateViews() {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // An empty message leaves the view's current text in place rather than clearing it.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }

        // Null or empty button texts fall back to fixed default labels.
        if (!TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
        } else {
            positiveButton.setText("确定");
        }

        if (!TextUtils.isEmpty(negativeText)) {
            negativeButton.setText(negativeText);
        } else {
            negativeButton.setText("取消");
        }

        if (iconRes != -1) {
            iconView.setImageResource(iconRes);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }

        // Single-button mode hides the negative button together with its divider, leaving only the
        // positive button.
        if (singleButton) {
            divider.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }

    }

    public CommonDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public CommonDialog setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public CommonDialog setListener(CommonDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public CommonDialog setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public CommonDialog setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
        return this;
    }

    public CommonDialog setTitleText(String title) {
        this.title = title;
        return this;
    }

    public interface CommonDialogListener {
        void onNegative();

        void onPositive();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        // Outside taps do not close it; the back key still cancels by default.
        setCanceledOnTouchOutside(false);
        findViews();
        updateViews();
        bindListeners();

        // Night overlay is decided once here, not on later shows.
        if(ReaderConfig2.getInstance().isNightMode()){
            findViewById(R.id.night_view).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.night_view).setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        // On first show super.show() has already run onCreate, so the views exist when updateViews
        // runs here.
        super.show();
        updateViews();
    }
}
