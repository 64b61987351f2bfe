/*
 * Confirm/cancel dialog with a title, a message, two buttons and an optional countdown that
 * confirms on its own when it reaches zero. Setters store their values and, once onCreate has
 * found the views, also push them straight to the views; onCreate replays every stored value, so
 * setters may be called before or after show. The countdown is one CountdownTask reposted every
 * second on a main-looper Handler: losing window focus pauses it, regaining focus restarts it, and
 * dismissal clears it. Results go to the AskDialogCallback: onCancel for the cancel button or a
 * cancel, onConfirm with false for a tap on the root, and onConfirm with true for a timeout.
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

/**
 * 请求信息
 * 1.标题  2.信息  3.确定  4.取消
 */
public class AskInfoDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives the outcome; it may stay null, in which case clicks and timeouts only dismiss the
     * dialog.
     */
    private AskDialogCallback listener;
    private String titleText;
    private String contentText;
    private String confirmText;
    private String cancelText;
    /**
     * Seconds left; zero or less hides the timer. CountdownTask decrements it and resetCountdown
     * forces it to zero.
     */
    private int countdownSeconds;
    private TextView titleTv;
    private TextView contentTv;
    private ViewGroup cancelLayout;
    private TextView cancelTv;
    private TextView confirmTv;
    private FrameLayout timeLayout;
    private TextView timeTv;
    /**
     * Never assigned, so the constructor passes its default false and taps outside the dialog do
     * not cancel it.
     */
    private boolean canceledOnTouchOutside;
    /**
     * Created by the first updateCountdown call with a positive count and reused after that.
     */
    private CountdownTask countdownTask=null;
    /**
     * Bound to the main looper so the task's view updates and its dismiss run on the UI thread.
     */
    private Handler handler=new Handler(Looper.getMainLooper());

    public AskInfoDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        // The cancel path (back key or cancel()) reports to the callback; a plain dismiss() does
        // not pass through here.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(listener!=null){
                    listener.onCancel(dialog);
                }
            }
        });
    }

    /**
     * Runs on dismissal. Zeroing the count and dropping the pending post stop the ticking, and
     * clearing the pause flag keeps a later resumeCountdown from reposting the task.
     */
    private void resetCountdown(){
        if(countdownTask!=null){
            countdownSeconds=0;
            countdownTask.setPaused(false);
            handler.removeCallbacks(countdownTask);
        }
    }

    /**
     * Shows the current count and schedules the first tick one second later; the task then keeps
     * itself going. Example: with 3, the timer shows 3, then 2 and 1 at one-second steps, and on
     * the third tick the dialog closes and confirms.
     */
    private void updateCountdown(){
        if(countdownSeconds<=0){
            timeLayout.setVisibility(View.GONE);
            return;
        }
        timeTv.setText(String.valueOf(countdownSeconds));
        timeLayout.setVisibility(View.VISIBLE);
        if(countdownTask==null){
            countdownTask=new CountdownTask();
        }
        handler.postDelayed(countdownTask, 1000);
    }

    public AskInfoDialog setCancelText(String cancelText) {
        if(StringUtils.isEmpty(cancelText)){
            cancelText="";
        }
        this.cancelText = cancelText;
        if(cancelTv!=null){
            cancelTv.setText(this.cancelText);
        }
        return this;
    }

    public AskInfoDialog setListener(AskDialogCallback listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Null or empty becomes "" and hides the title with INVISIBLE, which keeps its layout space.
     */
    public AskInfoDialog setTitle(String title) {
        if(StringUtils.isEmpty(title)){
            title="";
        }
        this.titleText = title;
        if(titleTv!=null){
            titleTv.setText(this.titleText);
            if(StringUtils.isEmpty(this.titleText)){
                titleTv.setVisibility(View.INVISIBLE);
            }
        }
        return this;
    }

    public AskInfoDialog setConfirmText(String confirmText) {
        if(StringUtils.isEmpty(confirmText)){
            confirmText="";
        }
        this.confirmText = confirmText;
        if(confirmTv!=null){
            confirmTv.setText(this.confirmText);
        }
        return this;
    }

    /**
     * Before onCreate, timeLayout is null, so the value is only stored; the countdown starts when
     * onCreate replays it.
     */
    public AskInfoDialog setCountdown(int secs) {
        this.countdownSeconds = secs;
        if(timeLayout!=null){
            updateCountdown();
        }
        return this;
    }

    public AskInfoDialog setContent(String content) {
        if(StringUtils.isEmpty(content)){
            content="";
        }
        this.contentText = content;
        if (contentTv!=null){
            contentTv.setText(this.contentText);
            if(StringUtils.isEmpty(this.contentText)){
                contentTv.setVisibility(View.INVISIBLE);
            }
        }
        return this;
    }

    /**
     * Dismisses first on every click, which also stops the countdown through the dismiss listener.
     * dismiss() does not fire the cancel listener, so the cancel button reaches onCancel only
     * through the explicit call below.
     */
    @Override
    public void onClick(View v) {
        dismiss();
        if(listener==null){
            return;
        }
        switch (v.getId()){
            case R.id.fl_cancel:
                listener.onCancel(this);
                break;
            // A tap anywhere on the root layout counts as confirmation. It is reported with false
            // to tell it apart from a timeout.
            case R.id.rl_root:
                listener.onConfirm(this,false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_video_ask_info_style_2);


        // Stretches the window to full width and centres it.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setGravity(Gravity.CENTER);

            getWindow().setAttributes(params);
        }

        View rootLayout = findViewById(R.id.rl_root);

        View bgIv = findViewById(R.id.iv_bg);
        titleTv = findViewById(R.id.tv_title);
        contentTv = findViewById(R.id.tv_content);

        View buttonGroupLayout=findViewById(R.id.ll_button_group);
        cancelLayout = findViewById(R.id.fl_cancel);
        ViewGroup confirmLayout = findViewById(R.id.fl_confirm);

        cancelTv = findViewById(R.id.tv_cancel);
        confirmTv = findViewById(R.id.tv_confirm);
        timeLayout=findViewById(R.id.fl_time);
        timeTv=findViewById(R.id.tv_time);
        ViewGroup contentGroupLayout = findViewById(R.id.ll_content_group);

        // Sizes the background to the screen width, with a height 1.041 times that. The other two
        // blocks are placed from this height, so it must be computed first. Example: a width of
        // 1080 px gives a height of 1124.
        RelativeLayout.LayoutParams bgLayoutParams = (RelativeLayout.LayoutParams)bgIv.getLayoutParams();
        bgLayoutParams.width= DensityUtil.getScreenWidth(getContext());
        bgLayoutParams.height= (int)(1.041*bgLayoutParams.width);
        bgIv.setLayoutParams(bgLayoutParams);

        RelativeLayout.LayoutParams btnGroupLayoutParams = (RelativeLayout.LayoutParams)buttonGroupLayout.getLayoutParams();
        btnGroupLayoutParams.width=bgLayoutParams.width;
        // 12% of the background height, e.g. 0.12 × 1124 = 134 px after truncation.
        btnGroupLayoutParams.bottomMargin=(int)(0.12*bgLayoutParams.height);
        buttonGroupLayout.setLayoutParams(btnGroupLayoutParams);

        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams)contentGroupLayout.getLayoutParams();
        // Places the text block 38.9% of the way down the background, e.g. 0.389 × 1124 = 437 px.
        contentLayoutParams.topMargin=(int)(0.389f*bgLayoutParams.height);
        contentGroupLayout.setLayoutParams(contentLayoutParams);


        // The views now exist, so replaying the stored values pushes them onto the views and
        // starts any pending countdown.
        setTitle(this.titleText);
        setContent(this.contentText);
        setConfirmText(this.confirmText);
        setCancelText(this.cancelText);
        setContent(this.contentText);
        setCountdown(this.countdownSeconds);
        rootLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        // Every dismissal, whether by button, timeout or cancel, stops the countdown.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resetCountdown();
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Losing focus only raises the flag, so the next tick returns without reposting and the chain
     * stops. Regaining focus restarts it with a fresh one-second delay.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(!hasFocus){
            if(countdownTask!=null){
                countdownTask.setPaused(true);
            }
        }else{
            if(countdownTask!=null){
                countdownTask.resumeCountdown();
            }
        }
    }

    /**
     * Self-reposting one-second tick. Each run either stops on the pause flag, counts down and
     * reposts, or finishes at zero.
     */
    private class CountdownTask implements Runnable{
        private boolean paused;
        public void setPaused(boolean paused) {
            this.paused = paused;
        }
        public void resumeCountdown(){
            if(paused){
                paused=false;
                // Removes any tick still queued from before the pause, so only one chain runs.
                handler.removeCallbacks(countdownTask);
                handler.postDelayed(countdownTask, 1000);
            }
        }

        @Override
        public void run() {
            if(paused){
                return;
            }
            countdownSeconds--;
            // At zero, the dialog is dismissed if still showing, which also resets the countdown
            // through the dismiss listener. The callback then gets an automatic confirmation with
            // true. Exceptions from dismiss are caught, so the callback is still made.
            if(countdownSeconds<=0){
                try{
                    if(AskInfoDialog.this.isShowing()){
                        AskInfoDialog.this.dismiss();
                    }
                }catch(Throwable e){
                    e.printStackTrace();
                }
                if(listener!=null){
                    listener.onConfirm(AskInfoDialog.this,true);
                }
                return;
            }
            timeTv.setText(String.valueOf(countdownSeconds));
            handler.postDelayed(countdownTask, 1000);
        }
    }
}
