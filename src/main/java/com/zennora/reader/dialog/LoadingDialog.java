/*
 * Shows a loading popup with an optional text label and a night-mode overlay; touches outside
 * never close it, and the constructor flag decides whether back cancels it. The show methods store
 * the text in message before calling show(). The first show() runs onCreate, which reads message
 * to set up the label, and on later calls the views already exist and are updated directly.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.tianman.R;

public class LoadingDialog extends Dialog {
    private TextView loadingText;
    /**
     * Last text given to a show method; onCreate applies it, which is how text set before the
     * first display reaches the label.
     */
    private String message = null;
    private View loadingView;

    public LoadingDialog(@NonNull Context context) {
        this(context, false);
    }

    public LoadingDialog(@NonNull Context context, boolean cancelable) {
        super(context,R.style.IOSDialogStyle);
        setCanceledOnTouchOutside(false);
        setCancelable(cancelable);

    }

    public void showLoading() {
        // Null until the first show() has run onCreate; the stored message field covers that case.
        if (loadingText != null) {
            if (!TextUtils.isEmpty("\u6b63\u5728\u52a0\u8f7d\uff0c\u8bf7\u7a0d\u5019")) {
                loadingText.setText("\u6b63\u5728\u52a0\u8f7d\uff0c\u8bf7\u7a0d\u5019");
                loadingText.setVisibility(View.VISIBLE);
            } else {
                loadingText.setVisibility(View.GONE);
            }
            // Repeats the night-mode choice made in onCreate, because onCreate runs only once per
            // instance.
            if (ReaderConfig2.getInstance().isNightMode()) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.INVISIBLE);
            }
        }
        this.message = "\u6b63\u5728\u52a0\u8f7d\uff0c\u8bf7\u7a0d\u5019";
        show();
    }

    /**
     * An empty or null message hides the label rather than showing blank text.
     */
    public void showLoadingWithMessage(String message) {
        if (loadingText != null) {
            if (!TextUtils.isEmpty(message)) {
                loadingText.setText(message);
                loadingText.setVisibility(View.VISIBLE);
            } else {
                loadingText.setVisibility(View.GONE);
            }
            if (ReaderConfig2.getInstance().isNightMode()) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.INVISIBLE);
            }
        }
        this.message = message;
        show();
    }

    /**
     * Like the show methods, this makes the label visible again. Before onCreate it does nothing
     * and does not store the message.
     */
    public void setMessage(String message){
        if (loadingText != null){
            if (!TextUtils.isEmpty(message)){
                loadingText.setText(message);
                loadingText.setVisibility(View.VISIBLE);
            }
            else{
                loadingText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ios_dialog_loading);
        loadingText = findViewById(R.id.txt_loading);
        loadingView = findViewById(R.id.night_model);
        // The label is shown only when a message was stored before this first display; otherwise
        // it is hidden.
        if (!TextUtils.isEmpty(message)) {
            if (loadingText.getVisibility() != View.VISIBLE){
                loadingText.setVisibility(View.VISIBLE);
            }
            loadingText.setText(message);
        } else {
            loadingText.setVisibility(View.GONE);
        }
        if (ReaderConfig2.getInstance().isNightMode()) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

}
