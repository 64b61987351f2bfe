package com.zennora.reader.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.tianman.R;

/**
 * The reading-coins pill on the reader page. Its colours follow the reader background (six
 * backgrounds, each with its own set) or night mode; refreshTheme picks them again after the
 * reader's theme changed.
 */
public class EarnCoinsLayout extends LinearLayout {

    private static final int[] TRACK = {R.color.earn_coins_progress_bg_color_1, R.color.earn_coins_progress_bg_color_2,
            R.color.earn_coins_progress_bg_color_3, R.color.earn_coins_progress_bg_color_4,
            R.color.earn_coins_progress_bg_color_5, R.color.earn_coins_progress_bg_color_6};
    private static final int[] TEXT = {R.color.earn_coins_progress_text_color_1, R.color.earn_coins_progress_text_color_2,
            R.color.earn_coins_progress_text_color_3, R.color.earn_coins_progress_text_color_4,
            R.color.earn_coins_progress_text_color_5, R.color.earn_coins_progress_text_color_6};

    private final GradientDrawable background = new GradientDrawable();
    private final TextView coinsText;

    public EarnCoinsLayout(Context context) {
        this(context, null);
    }

    public EarnCoinsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        background.setCornerRadius(100);
        setBackground(background);
        coinsText = new TextView(context);
        coinsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        coinsText.setText("¥");
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        coinsText.setPadding(padding, 0, padding, 0);
        addView(coinsText);
        refreshTheme();
    }

    public void refreshTheme() {
        Resources res = getResources();
        if (ReaderConfig2.getInstance().isNightMode()) {
            background.setColor(res.getColor(R.color.earn_coins_progress_bg_color_night));
            coinsText.setTextColor(res.getColor(R.color.earn_coins_progress_text_color_night));
            return;
        }
        int index = Math.max(0, Math.min(TRACK.length - 1, ReaderConfig2.getInstance().getReaderBackground()));
        background.setColor(res.getColor(TRACK[index]));
        coinsText.setTextColor(res.getColor(TEXT[index]));
    }
}
