package com.zennora.reader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A settings row: icon, main text (a layout's android:text), then on the right a sub icon, a sub
 * text and an arrow. Asking for its switch turns the arrow into that switch. A thin line under the
 * row is drawn on request.
 */
public class CommonItemView extends LinearLayout {

    private final ImageView ivIcon;
    private final TextView mainText;
    private final ImageView ivSubIcon;
    private final TextView tvSubText;
    private final TextView arrowView;
    private final Paint linePaint = new Paint();
    private SwitchCompat switchCheck;
    private boolean bottomLineShow;

    public CommonItemView(Context context) {
        this(context, null);
    }

    public CommonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setWillNotDraw(false);
        int padding = dp(16);
        setPadding(padding, 0, padding, 0);
        setMinimumHeight(dp(52));
        linePaint.setColor(0xFFE5E5E5);

        ivIcon = new ImageView(context);
        ivIcon.setVisibility(GONE);
        LayoutParams iconParams = new LayoutParams(dp(20), dp(20));
        iconParams.rightMargin = dp(10);
        addView(ivIcon, iconParams);

        mainText = new TextView(context);
        mainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mainText.setTextColor(0xFF333333);
        mainText.setSingleLine();
        addView(mainText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        mainText.setText(a.getText(0));
        a.recycle();

        ivSubIcon = new ImageView(context);
        ivSubIcon.setVisibility(GONE);
        LayoutParams subIconParams = new LayoutParams(dp(16), dp(16));
        subIconParams.rightMargin = dp(4);
        addView(ivSubIcon, subIconParams);

        tvSubText = new TextView(context);
        tvSubText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tvSubText.setTextColor(0xFF999999);
        tvSubText.setSingleLine();
        addView(tvSubText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        arrowView = new TextView(context);
        arrowView.setText(">");
        arrowView.setTextColor(0xFFBBBBBB);
        arrowView.setPadding(dp(8), 0, 0, 0);
        addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public TextView getMainText() {
        return mainText;
    }

    public void setMainText(String text) {
        mainText.setText(text);
    }

    public TextView getTvSubText() {
        return tvSubText;
    }

    public ImageView getIvIcon() {
        return ivIcon;
    }

    public ImageView getIvSubIcon() {
        return ivSubIcon;
    }

    public CompoundButton getSwitchCheck() {
        if (switchCheck == null) {
            switchCheck = new SwitchCompat(getContext());
            addView(switchCheck, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            arrowView.setVisibility(GONE);
        }
        return switchCheck;
    }

    public void setBottomLineShow(boolean show) {
        bottomLineShow = show;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (bottomLineShow) {
            canvas.drawRect(getPaddingLeft(), getHeight() - 1, getWidth(), getHeight(), linePaint);
        }
    }
}
