package com.zennora.reader.view.reader;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.zennora.reader.config.ReaderThemeHelper;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;
import com.zennora.reader.mvp.model.ChapterBannerBookModel;

/**
 * The page with a recommended book's long introduction: its heading, the introduction, a reader's
 * comment on it and the closing line that invites to read on.
 */
public class BookLongDescriptionLayout extends BaseSinglePageRecommendView {

    public BookLongDescriptionLayout(Context context) {
        super(context);
    }

    public BookLongDescriptionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getItemsPerPage() {
        return 1;
    }

    @Override
    public void bindLongDescription(ChapterBannerBookModel model, Point size, ThemeClassifyResourceModel theme, int firstChapterSeq) {
        applyTheme(theme);
        headingView.setText(TextUtils.isEmpty(model.getLong_description_title()) ? model.getName() : model.getLong_description_title());
        itemsLayout.removeAllViews();
        int mainColor = ReaderThemeHelper.getMainColor(theme);
        int minorColor = ReaderThemeHelper.getMinorColor(theme);
        addText(model.getDescription(), 16, mainColor);
        addText(model.getHot_comment_content(), 14, minorColor);
        addText(model.getLong_desc_finish_tips(), 14, minorColor);
    }

    private void addText(String text, int sp, int color) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setLineSpacing(0, 1.3f);
        view.setPadding(0, 0, 0, dp(12));
        itemsLayout.addView(view);
    }
}
