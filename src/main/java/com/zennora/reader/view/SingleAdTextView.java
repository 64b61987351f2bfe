package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The title and description of a text ad, drawn onto a reader page. The page asks whether a tap
 * fell inside it, in page coordinates.
 */
public class SingleAdTextView extends LinearLayout {

    private final TextView titleView;
    private final TextView descriptionView;
    private int textColor;

    public SingleAdTextView(Context context) {
        this(context, null);
    }

    public SingleAdTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(titleView);
        descriptionView = new TextView(context);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        addView(descriptionView);
        setTextColorIfNeed(0xFF333333);
    }

    public void setContent(String title, String description) {
        titleView.setText(title);
        descriptionView.setText(description);
        descriptionView.setVisibility(description == null || description.isEmpty() ? GONE : VISIBLE);
    }

    /**
     * Follows the page's text colour; setting the colour it has already does nothing.
     */
    public void setTextColorIfNeed(int color) {
        if (color == textColor) {
            return;
        }
        textColor = color;
        titleView.setTextColor(color);
        descriptionView.setTextColor((color & 0x00FFFFFF) | 0x99000000);
    }

    public boolean isTouchInside(float x, float y) {
        return x >= getLeft() && x < getRight() && y >= getTop() && y < getBottom();
    }
}
