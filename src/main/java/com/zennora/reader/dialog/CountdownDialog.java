/*
 * A bottom-anchored, full-width dialog whose title, subtitle, countdown text and duration all come
 * from ReaderConfigUtil. The caller opens it with showWithBackground, which colors the lower panel
 * and a 72 dp strip above it, then starts a CountDownTimer that rewrites the time text each second
 * and closes the dialog at zero. The cancel button, back press or an outside touch cancel the
 * dialog and stop the timer.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.engine.BitmapUtils;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.ReaderConfigUtil;

import java.util.Locale;

public class CountdownDialog extends Dialog implements View.OnClickListener{

    private TextView mainTitleText;
    private TextView subTitleText;
    private TextView timeText;

    private RelativeLayout bottomLayout;
    private RelativeLayout cancelLayout;
    private ImageView backgroundImage;
    /**
     * Holds at most one timer; startCountdown cancels the previous one before replacing it.
     */
    private CountDownTimer countDownTimer;

    public CountdownDialog(@NonNull Context context) {
        super(context, R.style.bottom_pop_dialog_no_dim);
    }

    private void startCountdown() {
        // The config value is in seconds; the format string from config receives the seconds as a
        // string, so "5" is shown before the timer's first tick.
        int countdown = ReaderConfigUtil.getFreeFakePayPopCountDownTime() * 1000;
        int countSec = countdown / 1000;
        String time = String.format(Locale.getDefault(), ReaderConfigUtil.getFreeFakePaySubContent(), String.valueOf(countSec));
        timeText.setText(time);
        // With zero or a negative duration the text is shown but no timer starts, so the dialog
        // stays until the user closes it.
        if(countdown <= 0) {
            return;
        }
        if(countDownTimer != null ) {
            countDownTimer.cancel();
        }
        // The extra 100 ms keeps whole seconds under integer division despite tick delay: for 5 s
        // the timer runs 5100 ms and ticks at about 5100, 4100 … 1100 ms, showing 5, 4, 3, 2, 1,
        // then finishes 100 ms later.
        countdown += 100;

        countDownTimer = new CountDownTimer(countdown, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long countSec = millisUntilFinished/1000;
                String time = String.format(Locale.getDefault(), ReaderConfigUtil.getFreeFakePaySubContent(), String.valueOf(countSec));
                timeText.setText(time);
            }

            @Override
            public void onFinish() {
                // The dialog may already be closed by dismiss, which leaves the timer running, so
                // it is dismissed only if still showing.
                if(isShowing()) {
                    dismiss();
                }
            }
        };

        countDownTimer.start();

    }

    public void showWithBackground(int bgColor) {
        // Showing comes first because the views are looked up in onCreate, which runs on the first
        // show; before that bottomLayout and backgroundImage are null.
        super.show();
        // -2147483647 stands for the default reader background
        if(bgColor == -2147483647) {
            bgColor = getContext().getResources().getColor(R.color.reader_bg_default);
        }
        bottomLayout.setBackgroundColor(bgColor);

        // A strip as wide as the screen and 72 dp tall, built by BitmapUtils from the same color
        // as the panel below it.
        Bitmap bitmap = BitmapUtils.createAlphaBitmap(0,
                DensityUtil.getScreenWidth(getContext()),
                DensityUtil.dp2px(72), bgColor,null);
        backgroundImage.setImageBitmap(bitmap);

        startCountdown();
    }


    @Override
    public void cancel() {
        // The timer is stopped first so its onFinish cannot act on a cancelled dialog.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.cancel();
    }

    @Override public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel_btn:
                cancel();
                break;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_free_fake_pay_pop_v2_layout);
        setCanceledOnTouchOutside(true);
        // The window is widened to the full screen width and pinned to the bottom edge.
        if (getWindow() != null) {
            WindowManager.LayoutParams wlp = getWindow().getAttributes();
            wlp.width = DensityUtil.getScreenWidth(WKRApplication.getInstance());
            getWindow().setAttributes(wlp);
            getWindow().setGravity(Gravity.BOTTOM);
        }
        backgroundImage = findViewById(R.id.top_alpha_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
        cancelLayout = findViewById(R.id.cancel_btn);
        cancelLayout.setOnClickListener(this);
        mainTitleText = findViewById(R.id.main_title_tv);
        subTitleText = findViewById(R.id.sub_title_tv);
        timeText = findViewById(R.id.time_tv);

        mainTitleText.setText(ReaderConfigUtil.getFreeFakePayPopMainTitle());
        subTitleText.setText(ReaderConfigUtil.getFreeFakePaySubTitle());
        // Same initial text as startCountdown writes, so the time is visible before the timer
        // starts.
        int countdown = ReaderConfigUtil.getFreeFakePayPopCountDownTime() * 1000;
        int countSec = countdown / 1000;
        String time = String.format(Locale.getDefault(), ReaderConfigUtil.getFreeFakePaySubContent(), String.valueOf(countSec));
        timeText.setText(time);
    }
}
