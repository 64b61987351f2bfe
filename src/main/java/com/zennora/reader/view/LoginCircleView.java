package com.zennora.reader.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.util.IntentUtil;

/**
 * The round "log in" bubble on the bookshelf: it shows the login tip and opens the login page
 * when tapped. The page code tells the login page where the user came from.
 */
public class LoginCircleView extends TextView {

    private String pageCode;

    public LoginCircleView(Context context) {
        this(context, null);
    }

    public LoginCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0xFFD33C33);
        setBackground(background);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.startLogin(getContext());
            }
        });
    }

    public void setPageCode(String pageCode) {
        this.pageCode = pageCode;
    }

    public void setLoginTips(String tips) {
        if (!TextUtils.isEmpty(tips)) {
            setText(tips);
        }
    }
}
