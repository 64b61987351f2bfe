/*
 * A non-cancellable reward popup that closes itself. showRewardDialog creates it, stores the image
 * URL, shows it and schedules dismissal 2000 ms later on a Handler. The first show runs onCreate,
 * which loads the prop image and plays the animation: the prop shrinks from 600 to 1000 ms and the
 * gift grows from 1000 to 1400 ms, inside the 2-second window. dismiss cancels any running
 * animation and removes all pending Handler callbacks, so a dismissal ends the timer.
 */
package com.zennora.reader.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zennora.reader.tianman.R;

public class RewardSuccessDialog extends Dialog {

    private ImageView propImage;
    private View giftImage;
    private DismissListener listener;

    private AnimatorSet animatorSet = null;
    private String imageUrl = null;
    /**
     * new Handler() binds to the looper of the thread running the constructor, so the dialog must
     * be built on a thread that has one, such as the main thread.
     */
    private Handler handler = null;
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            // The isShowing check means a dialog that is already closed does not call the listener
            // again. The listener runs before dismiss.
            if (isShowing()) {
                if (listener != null) {
                    listener.onDismiss();
                }
                dismiss();
            }
        }
    };

    public RewardSuccessDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        handler = new Handler();
    }

    public static void showRewardDialog(@NonNull Context context, @NonNull String imageUrl) {
        RewardSuccessDialog dialog = new RewardSuccessDialog(context);
        dialog.loadImageAndShow(imageUrl);
    }

    private void loadImageAndShow(@NonNull String imageUrl) {
        this.imageUrl = imageUrl;
        // In the showRewardDialog path, propImage is still null because onCreate has not run, so
        // this load is skipped and onCreate loads the stored imageUrl instead.
        if (!TextUtils.isEmpty(imageUrl) && propImage != null) {
            Glide.with(getContext()).load(imageUrl)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(propImage);
        }
        // show triggers onCreate on the first call, which starts the animations before the 2000 ms
        // timer is posted.
        show();
        handler.postDelayed(dismissRunnable, 2000);
    }

    private void playAnimations() {
        animatorSet = new AnimatorSet();
        // All four animators run in one set, and their start delays sequence them: the prop scales
        // to 0 first, then the gift scales up from 0.
        ObjectAnimator propScaleX = ObjectAnimator.ofFloat(propImage, View.SCALE_X, 1f, 0f);
        propScaleX.setStartDelay(600);
        propScaleX.setDuration(400);
        ObjectAnimator propScaleY = ObjectAnimator.ofFloat(propImage, View.SCALE_Y, 1f, 0f);
        propScaleY.setStartDelay(600);
        propScaleY.setDuration(400);
        ObjectAnimator giftScaleX = ObjectAnimator.ofFloat(giftImage, View.SCALE_X, 0f, 1f);
        giftScaleX.setStartDelay(1000);
        giftScaleX.setDuration(400);
        ObjectAnimator giftScaleY = ObjectAnimator.ofFloat(giftImage, View.SCALE_Y, 0f, 1f);
        giftScaleY.setStartDelay(1000);
        giftScaleY.setDuration(400);
        animatorSet.playTogether(propScaleX, propScaleY, giftScaleX, giftScaleY);
        animatorSet.start();
    }

    @Override
    public void dismiss() {
        // Any Throwable from the window dismissal is caught, so the animation cancel and the
        // callback removal below still run.
        try {
            super.dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        // Passing null removes every pending callback, including dismissRunnable, so a dismissal
        // before 2000 ms stops the timed listener call.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_reward_success_dialog);
        propImage = findViewById(R.id.iv_prop);
        giftImage = findViewById(R.id.iv_gift);
        // The scales are set here so the gift stays hidden and the prop stays full size during the
        // start delays, before their animators begin.
        propImage.setScaleX(1f);
        propImage.setScaleY(1f);
        giftImage.setScaleX(0f);
        giftImage.setScaleY(0f);

        // The image is loaded from the stored URL because, on a first show, this is the earliest
        // point at which propImage exists.
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(getContext()).load(imageUrl)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(propImage);
        }

        playAnimations();
    }

    public interface DismissListener {
        void onDismiss();
    }
}
