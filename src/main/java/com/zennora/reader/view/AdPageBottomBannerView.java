package com.zennora.reader.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The banner ad at the foot of a reader page, drawn with the page: the ad's line, its action
 * button and a close mark. The page routes taps by the areas of these parts, in page coordinates
 * (the view is laid out where the page draws it).
 */
public class AdPageBottomBannerView extends LinearLayout {

    private final TextView titleView;
    private final TextView actionButton;
    private final TextView closeView;

    public AdPageBottomBannerView(Context context) {
        this(context, null);
    }

    public AdPageBottomBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setSingleLine();
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        actionButton = new TextView(context);
        actionButton.setTextColor(0xFFD33C33);
        actionButton.setPadding(padding, 0, padding, 0);
        addView(actionButton);
        closeView = new TextView(context);
        closeView.setText("✕");
        closeView.setPadding(padding, 0, 0, 0);
        addView(closeView);
    }

    public void setAd(String title, String button) {
        titleView.setText(title);
        actionButton.setText(button);
    }

    private Rect areaOf(View view) {
        if (view.getWidth() == 0) {
            return new Rect();
        }
        return new Rect(getLeft() + view.getLeft(), getTop() + view.getTop(), getLeft() + view.getRight(), getTop() + view.getBottom());
    }

    public Rect getAdClickArea() {
        return new Rect(getLeft(), getTop(), getRight(), getBottom());
    }

    public Rect getActionButtonClickArea() {
        return areaOf(actionButton);
    }

    public Rect getCloseButtonClickArea() {
        return areaOf(closeView);
    }
}
