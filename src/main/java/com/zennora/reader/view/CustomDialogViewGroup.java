package com.zennora.reader.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A panel that slides up from the bottom over a dimmed page, like a dialog, and holds a fragment:
 * {@link #getContainerID()} is the id of the frame to put it in. Showing tells the listener
 * whether the frame already holds a view; dismissing slides it away and then tells the listener,
 * with {@code ready} true once the panel is out of sight. A tap on the dim area dismisses it.
 */
public class CustomDialogViewGroup extends FrameLayout {

    public interface OnShowOrHideListener {
        void onHide(boolean ready);

        void onShow(boolean hasView);
    }

    private final FrameLayout container;
    private OnShowOrHideListener onShowOrHideListener;
    private boolean showing;

    public CustomDialogViewGroup(Context context) {
        this(context, null);
    }

    public CustomDialogViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x80000000);
        setVisibility(GONE);
        container = new FrameLayout(context);
        container.setId(View.generateViewId());
        container.setClickable(true);
        container.setBackgroundColor(0xFFFFFFFF);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public int getContainerID() {
        return container.getId();
    }

    public void setOnShowOrHideListener(OnShowOrHideListener listener) {
        this.onShowOrHideListener = listener;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (showing) {
            return;
        }
        showing = true;
        setVisibility(VISIBLE);
        if (onShowOrHideListener != null) {
            onShowOrHideListener.onShow(container.getChildCount() > 0);
        }
        container.setTranslationY(getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels);
        container.animate().translationY(0).setDuration(250).setListener(null).start();
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        container.animate().translationY(container.getHeight()).setDuration(250).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                if (onShowOrHideListener != null) {
                    onShowOrHideListener.onHide(true);
                }
            }
        }).start();
    }
}
