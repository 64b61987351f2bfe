package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.reader.config.ReaderThemeHelper;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;
import com.zennora.reader.tianman.R;

/**
 * The tip on a reader page that points a reader to paying for what follows; its text takes the
 * reader theme's colour.
 */
public class GuidePayTipLayout extends LinearLayout {

    private final TextView tipText;

    public GuidePayTipLayout(Context context) {
        this(context, null);
    }

    public GuidePayTipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        tipText = new TextView(context);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tipText.setText(R.string.chapter_batch_subscribe_title);
        addView(tipText);
    }

    public void applyTheme(ThemeClassifyResourceModel theme) {
        tipText.setTextColor(ReaderThemeHelper.getMainColor(theme));
    }
}
