package com.zennora.reader.view.reader;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.reader.config.ReaderThemeHelper;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;
import com.zennora.reader.mvp.model.ChapterBannerBookModel;
import com.zennora.reader.mvp.model.RecommendItemBean;
import com.zennora.reader.mvp.model.RespBean.ReadBookInRespBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A whole reader page of recommended books, laid out off screen at the page's size and drawn onto
 * the page: a heading and a few books, each with its cover (a local file), title and author, in
 * the reader theme's colours. Each new bind of the same page moves on to the next books, so a
 * reader who comes back sees others; a flag marks books already on the shelf.
 */
public abstract class BaseSinglePageRecommendView extends LinearLayout {

    protected final TextView headingView;
    protected final LinearLayout itemsLayout;
    private int mainColor = 0xFF333333;
    private int minorColor = 0xFF999999;

    public BaseSinglePageRecommendView(Context context) {
        this(context, null);
    }

    public BaseSinglePageRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = dp(20);
        setPadding(padding, padding, padding, padding);
        headingView = new TextView(context);
        headingView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        headingView.setPadding(0, 0, 0, dp(12));
        addView(headingView);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(isGrid() ? HORIZONTAL : VERTICAL);
        addView(itemsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** How many books one page shows. */
    protected abstract int getItemsPerPage();

    /** Whether the books stand side by side (covers over titles) instead of one per row. */
    protected boolean isGrid() {
        return false;
    }

    protected void applyTheme(ThemeClassifyResourceModel theme) {
        mainColor = ReaderThemeHelper.getMainColor(theme);
        minorColor = ReaderThemeHelper.getMinorColor(theme);
        headingView.setTextColor(mainColor);
    }

    /**
     * The books of the model's list, the {@code layoutIndex}-th group of them.
     *
     * @param onShelfShown whether books already on the shelf say so
     */
    public void bindRecommend(ChapterBannerBookModel model, Point size, ThemeClassifyResourceModel theme, int layoutIndex, boolean onShelfShown) {
        applyTheme(theme);
        headingView.setText(TextUtils.isEmpty(model.getName()) ? "为你推荐" : model.getName());
        List<RecommendItemBean> items = model.getItems() == null ? new ArrayList<RecommendItemBean>() : model.getItems();
        itemsLayout.removeAllViews();
        int count = Math.min(getItemsPerPage(), items.size());
        int start = items.isEmpty() ? 0 : (layoutIndex * getItemsPerPage()) % items.size();
        for (int i = 0; i < count; i++) {
            RecommendItemBean item = items.get((start + i) % items.size());
            List<String> paths = item.getImageLocalPaths();
            String extra = onShelfShown && item.isHasShelf() ? "已在书架" : item.getBook_cate1();
            addItem(paths == null || paths.isEmpty() ? null : paths.get(0), item.getTitle(), item.getAuthor_name(), extra);
        }
    }

    /**
     * The book's long introduction; the page that shows it overrides this.
     */
    public void bindLongDescription(ChapterBannerBookModel model, Point size, ThemeClassifyResourceModel theme, int firstChapterSeq) {
        applyTheme(theme);
        headingView.setText(model.getName());
        itemsLayout.removeAllViews();
        addItem(null, model.getDescription(), model.getAuthor_name(), null);
    }

    /**
     * The books read by those who finished this one, the {@code layoutIndex}-th group of them.
     */
    public void bindReadIn(ReadBookInRespBean.DataBean data, Point size, ThemeClassifyResourceModel theme, int layoutIndex, boolean onShelfShown) {
        applyTheme(theme);
        headingView.setText("读过这本书的人还在读");
        itemsLayout.removeAllViews();
        List<ChapterBannerBookModel> books = data == null || data.getListl() == null ? new ArrayList<ChapterBannerBookModel>() : data.getListl();
        int count = Math.min(getItemsPerPage(), books.size());
        int start = books.isEmpty() ? 0 : (layoutIndex * getItemsPerPage()) % books.size();
        for (int i = 0; i < count; i++) {
            ChapterBannerBookModel book = books.get((start + i) % books.size());
            addItem(null, book.getName(), book.getAuthor_name(), book.getRec_reason());
        }
    }

    protected void addItem(String coverPath, String title, String author, String extra) {
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(isGrid() ? VERTICAL : HORIZONTAL);
        item.setGravity(isGrid() ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL);
        ImageView cover = new ImageView(getContext());
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cover.setBackgroundColor(0x11000000);
        if (coverPath != null) {
            cover.setImageBitmap(BitmapFactory.decodeFile(coverPath));
        }
        item.addView(cover, new LayoutParams(dp(60), dp(80)));
        LinearLayout texts = new LinearLayout(getContext());
        texts.setOrientation(VERTICAL);
        texts.setPadding(isGrid() ? 0 : dp(12), isGrid() ? dp(6) : 0, 0, 0);
        texts.addView(line(title, 15, mainColor));
        texts.addView(line(author, 12, minorColor));
        if (!TextUtils.isEmpty(extra)) {
            texts.addView(line(extra, 12, minorColor));
        }
        item.addView(texts);
        LayoutParams params = isGrid() ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1) : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.bottomMargin = dp(16);
        itemsLayout.addView(item, params);
    }

    private TextView line(String text, int sp, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setMaxLines(sp > 14 ? 2 : 1);
        return view;
    }
}
