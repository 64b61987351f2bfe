package com.zennora.reader.view.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Card animations of the lottery: a flip turns the card edge-on, lets the callback put the prize
 * on its face, and turns it back.
 */
public class AnimationHelper {

    private static final long HALF_FLIP = 200;

    public interface AnimationCallback {
        /** The card is edge-on: its face may change now. */
        void onFlip();
    }

    public static void flip(final View card, int delayMs, final AnimationCallback callback) {
        card.setCameraDistance(8000 * card.getResources().getDisplayMetrics().density);
        ObjectAnimator away = ObjectAnimator.ofFloat(card, View.ROTATION_Y, 0f, 90f);
        away.setDuration(HALF_FLIP);
        away.setStartDelay(Math.max(0, delayMs));
        away.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onFlip();
                }
                ObjectAnimator back = ObjectAnimator.ofFloat(card, View.ROTATION_Y, -90f, 0f);
                back.setDuration(HALF_FLIP);
                back.start();
            }
        });
        away.start();
    }
}
