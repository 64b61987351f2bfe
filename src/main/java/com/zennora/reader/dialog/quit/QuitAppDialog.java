/*
 * Shows a full-width bottom dialog when the user quits, built from a config in one of two layouts:
 * a large image for quit type 7 with an icon, or an optional small icon with up to two text lines.
 * setConfig and setCallback must come before the first show, because onCreate reads them.
 * setLoadingState must come after it, because the button and progress views are found in onCreate.
 * Taps on the buttons, the content or the cover go to the callback, which decides whether to
 * close. Back presses are ignored for a while after each show.
 */
package com.zennora.reader.dialog.quit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.StringUtils;

import java.lang.ref.WeakReference;

public class QuitAppDialog extends Dialog implements View.OnClickListener {

    /**
     * Time of the latest show in milliseconds. It is set in the constructor, reset in show, and
     * compared in onKeyDown.
     */
    private long showTime;
    /**
     * Never assigned, so it stays false and touches outside the dialog do not cancel it.
     */
    private boolean cancelOnTouchOutside;
    private QuitDialogCallback callback;
    
    private TextView okButton;
    private ProgressBar loadingBar;

    private ConfigRespBean.QuitAppDialogTypeConf config;
    
    public QuitAppDialog(@NonNull Context context) {
        super(context, R.style.shelf_dialog);
        showTime = System.currentTimeMillis();
        setCanceledOnTouchOutside(cancelOnTouchOutside);
    }

    /**
     * True only while the dialog is showing and the config picks the large-image layout. That
     * layout needs quit type 7 and a non-empty icon, the same test onCreate uses.
     */
    public boolean isCoverStyle() {
        return (config != null
                && config.getQuit_type() == 7
                && !TextUtils.isEmpty(config.getIcon())
                && isShowing());
    }

    public QuitAppDialog setConfig(ConfigRespBean.QuitAppDialogTypeConf config) {
        this.config = config;
        return this;
    }

    public void setCallback(QuitDialogCallback callback) {
        this.callback = callback;
    }

    /**
     * State 1 shows the progress bar and a loading label on the ok button. Any other value hides
     * the bar and restores the config's second button text; with no config, the current text
     * stays.
     */
    public void setLoadingState(int state) {
        if (state == 1) {
            loadingBar.setVisibility(View.VISIBLE);
            okButton.setText(R.string.loading);
        } else {
            loadingBar.setVisibility(View.GONE);
            if (config != null) {
                okButton.setText(config.getBtn2_text());
            }
        }
    }

    /**
     * Position 0 means either content container was tapped, and 1 means the small cover was
     * tapped. No click dismisses the dialog by itself.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            if(callback != null) callback.onCancelClick(this);

        }else if(v.getId() == R.id.tv_ok){
            if(callback != null) callback.onConfirm(this);

        }else if(v.getId() == R.id.ll_middle_container
                || v.getId() == R.id.ll_middle_container_ex) {
            if(callback != null) callback.onContentClick(this, 0);

        }else if (v.getId() == R.id.iv_cover) {
            if(callback != null) callback.onContentClick(this, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit_common);

        // The listeners capture the callback now. A later setCallback reaches clicks but not
        // cancel or dismiss notifications.
        setOnCancelListener(new QuitAppCancelListener(callback));
        setOnDismissListener(new QuitAppDismissListener(callback));

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setGravity(Gravity.BOTTOM);
            getWindow().setAttributes(wl);
        }

        TextView title = findViewById(R.id.tv_exit_reminder);

        LinearLayout llMiddleContainer = findViewById(R.id.ll_middle_container);
        FrameLayout llMiddleContainerEx = findViewById(R.id.ll_middle_container_ex);
        ImageView ivCover = findViewById(R.id.iv_cover);
        ImageView ivCoverEx = findViewById(R.id.iv_cover_ex);
        TextView tvExitTitle = findViewById(R.id.tv_exit_title);
        TextView tvExitSubTitle = findViewById(R.id.tv_exit_subtitle);

        okButton = findViewById(R.id.tv_ok);
        loadingBar = findViewById(R.id.pb_loading);
        TextView cancel = findViewById(R.id.tv_cancel);

        View nightLayer = findViewById(R.id.night_view);

        llMiddleContainer.setOnClickListener(this);
        llMiddleContainerEx.setOnClickListener(this);
        ivCover.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancel.setOnClickListener(this);

        if (config != null) {
            title.setText(config.getPop_title());
            // Large-image style hides the text container and loads the icon without the center
            // crop used for the small cover. It also sets the ok text to 20 sp.
            if (config.getQuit_type() == 7
                    && !TextUtils.isEmpty(config.getIcon())) {
                llMiddleContainer.setVisibility(View.GONE);
                llMiddleContainerEx.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(config.getIcon()).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(ivCoverEx);

                okButton.setTextSize(20);

            } else {
                llMiddleContainer.setVisibility(View.VISIBLE);
                llMiddleContainerEx.setVisibility(View.GONE);

                if (!StringUtils.isEmpty(config.getIcon())) {
                    ivCover.setVisibility(View.VISIBLE);
                    Glide.with(getContext()).load(config.getIcon()).centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(ivCover);
                } else {
                    ivCover.setVisibility(View.GONE);
                }

                if (!StringUtils.isEmpty(config.getText1())) {
                    // Limits a long first line to two lines.
                    tvExitTitle.setMaxLines(2);
                    tvExitTitle.setVisibility(View.VISIBLE);
                    tvExitTitle.setText(config.getText1());
                } else {
                    tvExitTitle.setVisibility(View.GONE);
                }

                if (!StringUtils.isEmpty(config.getText2())) {
                    tvExitSubTitle.setVisibility(View.VISIBLE);
                    tvExitSubTitle.setText(config.getText2());
                } else {
                    tvExitSubTitle.setVisibility(View.GONE);
                }

                okButton.setTextSize(16);

            }


            cancel.setText(config.getBtn1_text());
            okButton.setText(config.getBtn2_text());
            // The progress bar starts hidden until setLoadingState asks for it.
            loadingBar.setVisibility(View.GONE);
        }


        boolean isNight = ReaderConfig2.getInstance().isNightMode();
        nightLayer.setVisibility(isNight ? View.VISIBLE : View.GONE);
    }

    /**
     * If the back press comes within the threshold of showTime, returning true consumes it.
     * Otherwise the dialog is dismissed directly rather than canceled, so onDismissed fires but
     * onCanceled does not from this path. For example, with a threshold of 2000, a press 1500 ms
     * after show is ignored and one at 2500 ms closes. Other keys get the normal Dialog handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Swallow back presses that come too soon after the dialog was shown
            if (System.currentTimeMillis() - showTime <= ReaderConfigUtil.getVideoRewardThreshold()) {
                       return true;
            }
            dismiss();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Resetting the time after super.show makes the back-press delay count from each showing, not
     * from construction.
     */
    @Override
    public void show() {
        super.show();
        showTime = System.currentTimeMillis();
    }

    /**
     * Holds the callback weakly. If no other object keeps it alive, the dismiss notification is
     * skipped.
     */
    private static class QuitAppDismissListener implements DialogInterface.OnDismissListener {

        private final WeakReference<QuitDialogCallback> callbackRef;

        public QuitAppDismissListener(QuitDialogCallback callback) {
            this.callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (callbackRef.get() != null && dialog instanceof Dialog) {
                callbackRef.get().onDismissed((Dialog) dialog);
            }
        }
    }


    /**
     * Holds the callback weakly in the same way, for the notification raised when the dialog is
     * canceled.
     */
    private static class QuitAppCancelListener implements DialogInterface.OnCancelListener {

        private final WeakReference<QuitDialogCallback> callbackRef;

        public QuitAppCancelListener(QuitDialogCallback callback) {
            this.callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (callbackRef.get() != null && dialog instanceof Dialog) {
                callbackRef.get().onCanceled((Dialog) dialog);
            }
        }
    }
}
