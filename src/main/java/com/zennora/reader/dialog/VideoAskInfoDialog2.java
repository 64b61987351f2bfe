/*
 * Shows a prompt with a title, content, confirm text and an optional countdown that confirms
 * automatically when it runs out. The setters store their values and, once onCreate has found the
 * views, also apply them at once. onCreate reapplies the stored values, so the setters work before
 * or after show. Tapping the root confirms with false and the close view cancels; a countdown
 * reaching zero dismisses and confirms with true. CountDownTask ticks on a main-thread handler. It
 * pauses when the window loses focus, restarts on refocus and stops on dismiss.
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

public class VideoAskInfoDialog2 extends Dialog implements View.OnClickListener {
    private String title;
    private String content;
    private String confirmText;
    private boolean cancelable;
    private TextView confirmView;
    private TextView contentView;
    private int countDown;
    private TextView timeView;
    private FrameLayout timeContainer;
    private TextView titleView;
    private ViewGroup confirmContainer;
    private AskDialogCallback listener;
    private CountDownTask countDownTask = null;
    private Handler handler = new Handler(Looper.getMainLooper());

    public VideoAskInfoDialog2(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        // cancelable still holds its default false here, so touches outside never cancel the
        // dialog.
        setCanceledOnTouchOutside(cancelable);
        // A back-key cancel is forwarded to the listener's onCancel.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (VideoAskInfoDialog2.this.listener != null) {
                    VideoAskInfoDialog2.this.listener.onCancel(dialog);
                }
            }
        });
    }

    /**
     * Acts only once a task exists. It zeroes the count, clears the paused flag and removes any
     * pending tick.
     */
    private void stopCountDown() {
        if (countDownTask != null) {
            countDown = 0;
            countDownTask.setPaused(false);
            handler.removeCallbacks(countDownTask);
        }
    }

    /**
     * A count of 0 or less hides the timer. Otherwise it shows the number and schedules a tick in
     * one second, removing any pending tick first so repeated calls never run two chains.
     */
    private void startCountDown() {
        if (countDown <= 0) {
            timeContainer.setVisibility(View.GONE);
        } else {
            timeView.setText(String.valueOf(countDown));
            timeContainer.setVisibility(View.VISIBLE);
            if (countDownTask == null) {
                countDownTask = new CountDownTask();
            }
            handler.removeCallbacks(countDownTask);
            handler.postDelayed(countDownTask, 1000);
        }
    }

    public VideoAskInfoDialog2 setListener(AskDialogCallback listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Null or empty text becomes "". An empty title is hidden with INVISIBLE, so it keeps its
     * space in the layout.
     */
    public VideoAskInfoDialog2 setTitle(String title) {
        if (StringUtils.isEmpty(title)) {
            title = "";
        }
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
            if (StringUtils.isEmpty(title)) {
                titleView.setVisibility(View.INVISIBLE);
            }
        }
        return this;
    }

    public VideoAskInfoDialog2 setConfirmText(String confirmText) {
        if (StringUtils.isEmpty(confirmText)) {
            confirmText = "";
        }
        this.confirmText = confirmText;
        if (confirmView != null) {
            confirmView.setText(confirmText);
        }
        return this;
    }

    /**
     * Before onCreate this only stores the value. Afterwards it restarts the countdown from the
     * new value.
     */
    public VideoAskInfoDialog2 setCountDown(int countDown) {
        this.countDown = countDown;
        if (timeContainer != null) {
            startCountDown();
        }
        return this;
    }

    public VideoAskInfoDialog2 setContent(String content) {
        if (StringUtils.isEmpty(content)) {
            content = "";
        }
        this.content = content;
        if (contentView != null) {
            contentView.setText(content);
            if (StringUtils.isEmpty(content)) {
                contentView.setVisibility(View.INVISIBLE);
            }
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        // dismiss runs first, and its dismiss listener stops the countdown before any callback.
        dismiss();
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            // false marks a confirm made by the user, as opposed to the true sent when the
            // countdown finishes.
            case R.id.rl_root:
                listener.onConfirm(this, false);
                break;
            case R.id.iv_close:
                listener.onCancel(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_ask_info_style_5);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialogWindow.setGravity(Gravity.CENTER);
            getWindow().setAttributes(params);
        }
        View rootView = findViewById(R.id.rl_root);
        View bgView = findViewById(R.id.iv_bg);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        confirmContainer = findViewById(R.id.fl_confirm);
        confirmView = findViewById(R.id.tv_confirm);
        timeContainer = findViewById(R.id.fl_time);
        timeView = findViewById(R.id.tv_time);
        View closeView = findViewById(R.id.iv_close);
        closeView.setOnClickListener(this);
        ViewGroup contentGroup = findViewById(R.id.ll_content_group);
        // All sizes come from the screen width. With a width of 1080px, the background is 962px
        // high and the content box is 575 by 487 at left margin 182 and top margin 170. The
        // confirm box is 692 wide at left margin 189.
        RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) bgView.getLayoutParams();
        bgParams.width = DensityUtil.getScreenWidth(getContext());
        bgParams.height = (int) (bgParams.width * 0.891f);
        bgView.setLayoutParams(bgParams);
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentGroup.getLayoutParams();
        contentParams.width = (int) (bgParams.width * 0.533f);
        contentParams.height = (int) (contentParams.width * 0.848f);
        contentParams.leftMargin = (int) (bgParams.width * 0.169f);
        contentParams.topMargin = (int) (bgParams.height * 0.177f);
        contentGroup.setLayoutParams(contentParams);

        RelativeLayout.LayoutParams confirmParams = (RelativeLayout.LayoutParams) confirmContainer.getLayoutParams();
        confirmParams.width = (int) (bgParams.width * 0.641f);
        confirmParams.leftMargin = (int) (bgParams.width * 0.175f);
        confirmContainer.setLayoutParams(confirmParams);

        // Applies the values stored before the views existed. setCountDown also starts the timer.
        setTitle(title);
        setContent(content);
        setConfirmText(confirmText);
        setContent(content);
        setCountDown(countDown);

        rootView.setOnClickListener(this);
        // Every dismissal, whether from a click or from the countdown, stops the ticks.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopCountDown();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // While paused, run returns without rescheduling, so the chain ends. Regaining focus
        // restarts it with a full one-second delay.
        if (!hasFocus) {
            if (countDownTask != null) {
                countDownTask.setPaused(true);
            }
        } else {
            if (countDownTask != null) {
                countDownTask.resume();
            }
        }
    }

    @Override
    public void show() {
        super.show();
    }

    private class CountDownTask implements Runnable {

        private boolean paused;

        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        /**
         * Does nothing unless the task is paused, so gaining focus never adds a second chain to
         * one already running.
         */
        public void resume() {
            if (paused) {
                //重置计时开始时间
                this.paused = false;
                handler.removeCallbacks(countDownTask);
                handler.postDelayed(countDownTask, 1000);
            }
        }

        @Override
        public void run() {
            if (paused) {
                return;
            }
            // Starting from 3, ticks show 2, then 1, and the third tick reaches 0. That tick
            // dismisses and calls onConfirm with true, about three seconds after the start.
            countDown--;
            if (countDown <= 0) {
                try {
                    // The isShowing check and the catch cover a tick that lands after the window
                    // is gone.
                    if (VideoAskInfoDialog2.this.isShowing()) {
                        VideoAskInfoDialog2.this.dismiss();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (VideoAskInfoDialog2.this.listener != null) {
                    VideoAskInfoDialog2.this.listener.onConfirm(VideoAskInfoDialog2.this, true);
                }
            } else {
                timeView.setText(String.valueOf(countDown));
                handler.postDelayed(countDownTask, 1000);
            }

        }
    }
}
