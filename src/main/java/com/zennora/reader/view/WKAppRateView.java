package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * "Rate the app": an icon, a line of text and five stars. Tapping the n-th star lights the stars
 * up to it and tells the listener the rating n.
 */
public class WKAppRateView extends LinearLayout {

    public interface RateChangeListener {
        void onRateChanged(float rate);
    }

    private static final int STAR_COUNT = 5;

    private final ImageView iconView;
    private final TextView nameText;
    private final TextView[] stars = new TextView[STAR_COUNT];
    private RateChangeListener rateChangeListener;

    public WKAppRateView(Context context) {
        this(context, null);
    }

    public WKAppRateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(16);
        setPadding(padding, dp(10), padding, dp(10));
        iconView = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(dp(20), dp(20));
        iconParams.rightMargin = dp(10);
        addView(iconView, iconParams);
        nameText = new TextView(context);
        nameText.setTextColor(0xFF333333);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(nameText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        for (int i = 0; i < STAR_COUNT; i++) {
            final int rate = i + 1;
            TextView star = new TextView(context);
            star.setText("★");
            star.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            star.setPadding(dp(2), 0, dp(2), 0);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRate(rate);
                    if (rateChangeListener != null) {
                        rateChangeListener.onRateChanged(rate);
                    }
                }
            });
            stars[i] = star;
            addView(star);
        }
        showRate(0);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void showRate(int rate) {
        for (int i = 0; i < STAR_COUNT; i++) {
            stars[i].setTextColor(i < rate ? 0xFFF9AD30 : 0xFFDDDDDD);
        }
    }

    public void setRateInfo(String iconUrl, String name) {
        Glide.with(getContext()).load(iconUrl).into(iconView);
        nameText.setText(name);
    }

    public void setRateChangeListener(RateChangeListener listener) {
        this.rateChangeListener = listener;
    }
}
