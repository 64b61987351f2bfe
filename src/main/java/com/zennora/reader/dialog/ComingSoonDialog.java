/*
 * Shows a titled confirm/cancel dialog whose text is supplied at show time through
 * showWithContent, with listener callbacks for showing, confirming and cancelling. An outside
 * touch does not close it, and both buttons notify the listener before dismissing.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.tianman.R;

public class ComingSoonDialog extends Dialog {
    private TextView cancelButton;
    private TextView okButton;
    private TextView messageView;
    private ComingSoonListener listener;
    private View nightModeView;
    private TextView titleView;

    public ComingSoonDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        // Back press can still cancel the dialog, since cancelable keeps its default. No cancel
        // listener is set, so that path calls no listener method.
        setCanceledOnTouchOutside(false);
    }

    public ComingSoonDialog setListener(ComingSoonListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * onShow fires before the window appears. super.show then runs onCreate on the first call, so
     * the title and message views exist by the time their text is set. Calling the inherited show
     * directly leaves both texts unset.
     */
    public void showWithContent(String title, String content) {
        if (listener != null) {
            listener.onShow();
        }
        super.show();
        titleView.setText(title);
        messageView.setText(content);
        if (ReaderConfig2.getInstance().isNightMode()) {
            nightModeView.setVisibility(View.VISIBLE);
        } else {
            nightModeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vipexpired_comingsoon_dialog);
        cancelButton = findViewById(R.id.cancel);
        okButton = findViewById(R.id.ok);
        messageView = findViewById(R.id.msg);
        nightModeView = findViewById(R.id.night_model);
        titleView = findViewById(R.id.title);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
        if (ReaderConfig2.getInstance().isNightMode()) {
            nightModeView.setVisibility(View.VISIBLE);
        } else {
            nightModeView.setVisibility(View.GONE);
        }
    }

    public interface ComingSoonListener {
        void onConfirm();

        void onCancel();

        void onShow();
    }
}
