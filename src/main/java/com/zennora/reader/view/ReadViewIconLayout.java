package com.zennora.reader.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.reader.config.ReaderThemeHelper;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;

/**
 * The row of small icons over the reader page; applying a theme tints them and their labels in
 * the theme's secondary text colour.
 */
public class ReadViewIconLayout extends LinearLayout {

    public ReadViewIconLayout(Context context) {
        this(context, null);
    }

    public ReadViewIconLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void applyTheme(ThemeClassifyResourceModel theme) {
        int color = ReaderThemeHelper.getMinorColor(theme);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageView) {
                ((ImageView) child).setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            }
        }
    }
}
