/*
 * Full-width prompt with a title, body text, confirm area and a seconds badge that counts down and
 * confirms automatically at zero. Title, content, confirm text and seconds set before onCreate are
 * only stored; onCreate replays every setter so the values reach the views and the timer starts. A
 * CountdownTask on the main-thread handler ticks each second, pauses when the window loses focus,
 * resumes when it returns and is stopped by the dismiss listener. The callback gets
 * onConfirm(false) for a tap on the root, onConfirm(true) on timeout and onCancel for the close
 * icon or a cancel.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennora.reader.mvp.presenter.callback.AskDialogCallback;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.StringUtils;

public class VideoAskInfoDialog extends Dialog implements View.OnClickListener {
    private AskDialogCallback callback;
    private int countdownSeconds;
    private TextView titleView;
    private TextView contentView;
    private String confirmText;
    private String title;
    private String content;
    private TextView confirmView;
    private FrameLayout timeLayout;
    private TextView timeView;
    /**
     * Created on the first non-zero start and reused, so removeCallbacks always targets the single
     * pending tick.
     */
    private CountdownTask countdown = null;
    private boolean cancelable;
    private Handler handler = new Handler(Looper.getMainLooper());

    public VideoAskInfoDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        setCanceledOnTouchOutside(cancelable);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel(dialog);
                }
            }
        });
    }

    /**
     * Zeroing the seconds and clearing paused keeps a later focus regain from reposting a tick
     * through resume.
     */
    private void stopCountdown() {
        if (countdown != null) {
            countdownSeconds = 0;
            countdown.setPaused(false);
            handler.removeCallbacks(countdown);
        }
    }

    /**
     * Removing any pending tick before posting keeps one chain running; without it two calls would
     * decrement twice per second.
     */
    private void startCountdown() {
        // Zero or negative hides the badge and posts nothing, so no automatic confirm happens.
        if (countdownSeconds <= 0) {
            timeLayout.setVisibility(View.GONE);
        } else {
            timeView.setText(String.valueOf(countdownSeconds));
            timeLayout.setVisibility(View.VISIBLE);
            if (countdown == null) {
                countdown = new CountdownTask();
            }
            handler.removeCallbacks(countdown);
            handler.postDelayed(countdown, 1000);
        }
    }

    public VideoAskInfoDialog setCallback(AskDialogCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Null or empty becomes an empty string; once the view exists an empty title is made
     * INVISIBLE, which keeps its space so the layout does not shift.
     */
    public VideoAskInfoDialog setTitleText(String title) {
        if(StringUtils.isEmpty(title)) {
            title = "";
        }
        this.title = title;
        if (titleView != null) {
            titleView.setText(this.title);
            if(StringUtils.isEmpty(this.title)) {
                this.titleView.setVisibility(View.INVISIBLE);
            }
        }
        return this;
    }

    /**
     * Before onCreate the view is null and the value is only stored.
     */
    public VideoAskInfoDialog setConfirmText(String confirmText) {
        if(StringUtils.isEmpty(confirmText)) {
            confirmText = "";
        }
        this.confirmText = confirmText;
        if (confirmView != null) {
            confirmView.setText(this.confirmText);
        }
        return this;
    }

    /**
     * After onCreate this restarts the countdown from the new value; before it, onCreate does the
     * start.
     */
    public VideoAskInfoDialog setCountdownSeconds(int countdownSeconds) {
        this.countdownSeconds = countdownSeconds;
        if (timeLayout != null) {
            startCountdown();
        }
        return this;
    }

    /**
     * Same rule as the title: empty text is stored as an empty string and, once the view exists,
     * hidden with INVISIBLE so its space remains.
     */
    public VideoAskInfoDialog setContent(String content) {
        if(StringUtils.isEmpty(content)) {
            content = "";
        }
        this.content = content;
        if (contentView != null) {
            contentView.setText(this.content);
            if(StringUtils.isEmpty(this.content)) {
                this.contentView.setVisibility(View.INVISIBLE);
            }
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first also stops the countdown through the dismiss listener, so the timeout
        // cannot confirm again.
        dismiss();
        if (callback == null) {
            return;
        }
        int id = v.getId();
        // Close icon maps to onCancel and the root view to onConfirm with false for a user tap;
        // any other id only dismisses.
        if (id != com.shengpay.aggregate.R.id.iv_close) {
            if (id == R.id.rl_root) {
                callback.onConfirm(this, false);
            }
        } else {
            callback.onCancel(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_video_ask_info_style_3);
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialogWindow.setGravity(Gravity.CENTER);
            this.getWindow().setAttributes(params);
        }

        View rl_root = findViewById(R.id.rl_root);

        View iv_bg = findViewById(R.id.iv_bg);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(com.shengpay.aggregate.R.id.tv_content);
        View ll_button_group = findViewById(R.id.ll_button_group);
        ViewGroup fl_confirm = findViewById(R.id.fl_confirm);
        confirmView = findViewById(com.wbl.ad.yzz.R.id.tv_confirm);
        timeLayout = findViewById(R.id.fl_time);
        timeView = findViewById(R.id.tv_time);
        findViewById(com.shengpay.aggregate.R.id.iv_close).setOnClickListener(this);
        ViewGroup ll_content_group = findViewById(R.id.ll_content_group);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_bg.getLayoutParams();
        layoutParams.width = DensityUtil.getScreenWidth(getContext());
        // Height is 1.041 of the screen width: on a 1080 px screen 1124 px, giving a 692 px wide
        // button group, a 134 px bottom margin and a 404 px top margin for the text group.
        layoutParams.height = (int) (layoutParams.width * 1.041d);
        iv_bg.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams btnGroupParams = (RelativeLayout.LayoutParams) ll_button_group.getLayoutParams();
        btnGroupParams.width = (int) (layoutParams.width * 0.641f);
        btnGroupParams.bottomMargin = (int) (layoutParams.height * 0.12d);
        ll_button_group.setLayoutParams(btnGroupParams);

        RelativeLayout.LayoutParams contentGroupParams = (RelativeLayout.LayoutParams) ll_content_group.getLayoutParams();
        contentGroupParams.topMargin = (int) (layoutParams.height * 0.36f);
        ll_content_group.setLayoutParams(contentGroupParams);

        // Replays values stored before the views existed; setCountdownSeconds here starts the
        // timer.
        setTitleText(title);
        setContent(content);
        setConfirmText(confirmText);
        setContent(content);
        setCountdownSeconds(countdownSeconds);

        rl_root.setOnClickListener(this);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopCountdown();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A paused tick returns without reposting, ending the chain; resume then starts a fresh
        // one, so the remaining seconds survive while another window has focus.
        if (!hasFocus) {
            if (countdown != null) {
                countdown.setPaused(true);
            }
        } else {
            if (countdown != null) {
                countdown.resume();
            }
        }
    }

    @Override
    public void show() {
        super.show();
    }

    private class CountdownTask implements Runnable {
        private boolean paused;

        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        public void resume() {
            if(paused) {
                paused = false;
                handler.removeCallbacks(countdown);
                handler.postDelayed(countdown, 1000);
            }
        }

        @Override
        public void run() {
            if (paused) {
                return;
            }
            // Starting at 3, ticks show 2 and 1, and the third reaches 0, dismisses and calls
            // onConfirm with true about 3 seconds after the start.
            countdownSeconds--;
            if (countdownSeconds <= 0) {
                // Guarded because the window may already be gone when the delayed tick runs.
                try {
                    if (isShowing()) {
                        dismiss();
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
                if (callback != null) {
                    callback.onConfirm(VideoAskInfoDialog.this, true);
                }
            } else {
                timeView.setText(String.valueOf(countdownSeconds));
                handler.postDelayed(countdown, 1000);
            }
        }
    }
}
