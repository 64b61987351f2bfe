package com.zennora.reader.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennora.reader.tianman.R;

/**
 * The bubble under the rank's "?" icon that says how the rank list is made; a tap outside closes
 * it.
 */
public class RankExplainPopup extends PopupWindow {

    public RankExplainPopup(Context context) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView text = new TextView(context);
        text.setText(R.string.reward_rank_100_tips);
        text.setTextColor(0xFFFFFFFF);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        text.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(padding / 2f);
        text.setBackground(background);
        setContentView(text);
        setOutsideTouchable(true);
        setFocusable(true);
    }
}
