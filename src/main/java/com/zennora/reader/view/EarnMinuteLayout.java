package com.zennora.reader.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.reader.bean.EarnCoinsGradeStepBean;

/**
 * One reading-time step of the coin dialog: the coins in a round badge over the minutes it takes.
 * An earned step is filled red, one still ahead is grey.
 */
public class EarnMinuteLayout extends LinearLayout {

    private final TextView goldText;
    private final TextView minuteText;
    private final GradientDrawable badge = new GradientDrawable();

    public EarnMinuteLayout(Context context) {
        this(context, null);
    }

    public EarnMinuteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
        badge.setShape(GradientDrawable.OVAL);
        goldText = new TextView(context);
        goldText.setGravity(Gravity.CENTER);
        goldText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        goldText.setBackground(badge);
        addView(goldText, new LayoutParams(size, size));
        minuteText = new TextView(context);
        minuteText.setGravity(Gravity.CENTER);
        minuteText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        minuteText.setTextColor(0xFF999999);
        addView(minuteText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bindStep(false, null);
    }

    public void bindStep(boolean earned, EarnCoinsGradeStepBean step) {
        goldText.setText(step == null ? "" : "+" + step.getGold());
        minuteText.setText(step == null ? "" : step.getTime() + "分钟");
        badge.setColor(earned ? 0xFFD33C33 : 0xFFE5E5E5);
        goldText.setTextColor(earned ? 0xFFFFFFFF : 0xFF666666);
    }
}
