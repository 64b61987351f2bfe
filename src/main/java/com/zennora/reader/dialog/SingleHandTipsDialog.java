/*
 * Shows a one-button tip that closes when the button is tapped. The night-mode overlay is chosen
 * once in onCreate, so it reflects the mode at the instance's first display only.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.tianman.R;

public class SingleHandTipsDialog extends Dialog implements View.OnClickListener {
    public SingleHandTipsDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_single_hand_tips);
        findViewById(R.id.tv_i_know).setOnClickListener(this);
        if (ReaderConfig2.getInstance().isNightMode()) {
            findViewById(R.id.night).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.night).setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
