package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.zennora.reader.mvp.model.ReadConfigBean;

/**
 * The "become a VIP, read without ads" link under a page's ad, drawn onto the reader page. The
 * page asks whether a tap fell inside it, in page coordinates.
 */
public class VipAdTextLinkView extends TextView {

    private int textColor;

    public VipAdTextLinkView(Context context) {
        this(context, null);
    }

    public VipAdTextLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);
    }

    public void setData(ReadConfigBean.VipTextLinkData data) {
        setText(data == null ? "" : data.getText());
    }

    public void setTextColorIfNeed(int color) {
        if (color != textColor) {
            textColor = color;
            setTextColor(color);
        }
    }

    public boolean isTouchInside(float x, float y) {
        return x >= getLeft() && x < getRight() && y >= getTop() && y < getBottom();
    }
}
