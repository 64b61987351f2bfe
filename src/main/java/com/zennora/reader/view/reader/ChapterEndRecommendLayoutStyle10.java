package com.zennora.reader.view.reader;

import android.content.Context;
import android.graphics.Rect;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.reader.mvp.model.ChapterBannerBookModel;

import java.util.ArrayList;
import java.util.List;

/**
 * End-of-chapter recommendation style 10:
 * the cover left of the text, with the words readers search for it.
 */
public class ChapterEndRecommendLayoutStyle10 extends BaseChapterEndRecommendView {
    private final LinearLayout hotWordLayout;
    private final List<TextView> keyWordViews = new ArrayList<>();

    public ChapterEndRecommendLayoutStyle10(Context context) {
        super(context, 1, true);
        hotWordLayout = new LinearLayout(context);
        hotWordLayout.setOrientation(HORIZONTAL);
        addView(hotWordLayout, 1);
    }

    @Override
    public void setData(ChapterBannerBookModel model) {
        super.setData(model);
        hotWordLayout.removeAllViews();
        keyWordViews.clear();
        List<String> words = model.getSearchWords();
        if (words == null) {
            return;
        }
        for (String word : words) {
            TextView wordView = addWord(word);
            keyWordViews.add(wordView);
        }
    }

    private TextView addWord(String word) {
        TextView wordView = text(getContext(), 12);
        wordView.setText(word);
        wordView.setTextColor(tagView.getCurrentTextColor());
        wordView.setPadding(dp(8), dp(4), dp(8), dp(4));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = dp(6);
        params.topMargin = dp(6);
        hotWordLayout.addView(wordView, params);
        return wordView;
    }

    public Rect getHotWordLayoutLocation() {
        return locationOf(hotWordLayout);
    }

    public List<TextView> getKeyWordViewList() {
        return keyWordViews;
    }

    public Rect getKeyWordLocation(int index) {
        return index < 0 || index >= keyWordViews.size() ? null : locationOf(keyWordViews.get(index));
    }
}
