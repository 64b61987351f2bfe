package com.zennora.reader.view.reader;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.reader.config.ReaderThemeHelper;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;
import com.zennora.reader.mvp.model.ChapterBannerBookModel;

/**
 * The head of a long-introduction page, set in the text flow: the book's name, its author and its
 * one-line recommendation, in the reader theme's colours.
 */
public class BookLongDescriptionHeadLayout extends LinearLayout {

    private final TextView nameView;
    private final TextView authorView;
    private final TextView recommendView;

    public BookLongDescriptionHeadLayout(Context context) {
        this(context, null);
    }

    public BookLongDescriptionHeadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        nameView = line(context, 20);
        nameView.setTypeface(Typeface.DEFAULT_BOLD);
        authorView = line(context, 13);
        recommendView = line(context, 15);
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        recommendView.setPadding(0, gap, 0, gap);
    }

    private TextView line(Context context, int sp) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        addView(view);
        return view;
    }

    public void bindData(ChapterBannerBookModel model, ThemeClassifyResourceModel theme) {
        int mainColor = ReaderThemeHelper.getMainColor(theme);
        int minorColor = ReaderThemeHelper.getMinorColor(theme);
        nameView.setText(model.getName());
        nameView.setTextColor(mainColor);
        authorView.setText(model.getAuthor_name());
        authorView.setTextColor(minorColor);
        String recommend = model.getOneword_recommend_content();
        recommendView.setText(recommend);
        recommendView.setTextColor(mainColor);
        recommendView.setVisibility(TextUtils.isEmpty(recommend) ? GONE : VISIBLE);
    }
}
