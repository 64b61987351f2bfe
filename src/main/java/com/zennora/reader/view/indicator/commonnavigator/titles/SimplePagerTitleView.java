package com.zennora.reader.view.indicator.commonnavigator.titles;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.zennora.reader.view.indicator.commonnavigator.abs.IPagerTitleView;

/**
 * A text tab: one colour and size while selected, another while not. The titles of the app's tab
 * strips are this with their own colours and sizes.
 */
public class SimplePagerTitleView extends TextView implements IPagerTitleView {

    private final int normalColor;
    private final int selectedColor;
    private final float normalSize;
    private final float selectedSize;
    private final boolean boldWhenSelected;

    public SimplePagerTitleView(Context context, int paddingDp, int normalColor, int selectedColor,
                                float normalSize, float selectedSize, boolean boldWhenSelected) {
        super(context);
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.normalSize = normalSize;
        this.selectedSize = selectedSize;
        this.boldWhenSelected = boldWhenSelected;
        setGravity(Gravity.CENTER);
        setSingleLine();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp, context.getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);
        onDeselected(0, 0);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, selectedSize);
        setTypeface(boldWhenSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(normalColor);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, normalSize);
        setTypeface(Typeface.DEFAULT);
    }
}
