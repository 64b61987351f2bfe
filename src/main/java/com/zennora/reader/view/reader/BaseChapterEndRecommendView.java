package com.zennora.reader.view.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.reader.mvp.model.ChapterBannerBookModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A book recommended at the end of a chapter, laid out off screen and drawn onto the page. The
 * styles differ in their pictures: the cover styles put the book's cover left of its text, the
 * picture styles put a row of the book's pictures over it. Pictures come as local files, ready
 * when the page is drawn. Colours follow the reader's theme; where buttons and words sit is
 * asked relative to the view to route taps.
 */
public abstract class BaseChapterEndRecommendView extends LinearLayout {

    protected final List<ImageView> imageViews = new ArrayList<>();
    protected final TextView titleView;
    protected final TextView infoView;
    protected final TextView contentView;
    protected final TextView tagView;
    protected final LinearLayout buttonRow;
    protected final View lineView;
    private final GradientDrawable background = new GradientDrawable();
    private int btnColor = 0xFFD33C33;

    /**
     * @param pictureCount how many pictures the style shows
     * @param coverStyle   whether the single picture is a cover left of the text
     */
    protected BaseChapterEndRecommendView(Context context, int pictureCount, boolean coverStyle) {
        super(context);
        setOrientation(VERTICAL);
        int padding = dp(12);
        setPadding(padding, padding, padding, padding);
        background.setCornerRadius(dp(8));
        setBackground(background);

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(coverStyle ? HORIZONTAL : VERTICAL);
        LinearLayout pictures = new LinearLayout(context);
        pictures.setOrientation(HORIZONTAL);
        for (int i = 0; i < pictureCount; i++) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams params = coverStyle ? new LayoutParams(dp(60), dp(80)) : new LayoutParams(0, dp(pictureCount == 1 ? 150 : 90), 1);
            if (i > 0) {
                params.leftMargin = dp(6);
            }
            pictures.addView(image, params);
            imageViews.add(image);
        }
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        if (coverStyle) {
            texts.setPadding(dp(10), 0, 0, 0);
        } else {
            pictures.setPadding(0, 0, 0, dp(8));
        }
        titleView = text(context, 16);
        titleView.setSingleLine();
        texts.addView(titleView);
        infoView = text(context, 12);
        texts.addView(infoView);
        contentView = text(context, 13);
        contentView.setMaxLines(3);
        texts.addView(contentView);
        tagView = text(context, 11);
        texts.addView(tagView);
        body.addView(pictures);
        body.addView(texts, new LayoutParams(coverStyle ? 0 : LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, coverStyle ? 1 : 0));
        addView(body);

        lineView = new View(context);
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineParams.topMargin = dp(8);
        addView(lineView, lineParams);
        buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(HORIZONTAL);
        buttonRow.setGravity(Gravity.END);
        addView(buttonRow);
    }

    protected int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    protected static TextView text(Context context, int sp) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return view;
    }

    /** Adds a button to the row under the book. */
    protected TextView addButton(String label) {
        TextView button = text(getContext(), 13);
        button.setText(label);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(12), dp(6), dp(12), dp(6));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(8);
        params.leftMargin = dp(8);
        buttonRow.addView(button, params);
        paintButton(button);
        return button;
    }

    private void paintButton(TextView button) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(dp(14));
        shape.setStroke(dp(1), btnColor);
        button.setBackground(shape);
        button.setTextColor(btnColor);
    }

    private static void setOrHide(TextView view, String text) {
        view.setText(text == null ? "" : text);
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setData(ChapterBannerBookModel model) {
        setOrHide(titleView, model.getName());
        setOrHide(infoView, model.getAuthor_name());
        setOrHide(contentView, model.getDescription());
        setOrHide(tagView, model.getRec_reason());
    }

    /**
     * @param paths the local files of the style's pictures, in order; missing ones stay empty
     */
    public void setImageBitmap(List<String> paths) {
        for (int i = 0; i < imageViews.size(); i++) {
            Bitmap bitmap = paths != null && i < paths.size() ? BitmapFactory.decodeFile(paths.get(i)) : null;
            imageViews.get(i).setImageBitmap(bitmap);
        }
    }

    public void setTextTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setInfoColor(int color) {
        infoView.setTextColor(color);
    }

    public void setContentColor(int color) {
        contentView.setTextColor(color);
    }

    public void setTagColor(int color) {
        tagView.setTextColor(color);
    }

    public void setBgColor(int color) {
        background.setColor(color);
    }

    public void setLineColor(int color) {
        lineView.setBackgroundColor(color);
    }

    public void setBtnColor(int color) {
        btnColor = color;
        for (int i = 0; i < buttonRow.getChildCount(); i++) {
            paintButton((TextView) buttonRow.getChildAt(i));
        }
    }

    /** Where a child is, relative to this view; null while it is not laid out. */
    protected Rect locationOf(View view) {
        if (view == null || view.getVisibility() != VISIBLE || view.getWidth() == 0) {
            return null;
        }
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        View current = view;
        while (current != this && current.getParent() instanceof View) {
            rect.offset(current.getLeft(), current.getTop());
            current = (View) current.getParent();
        }
        return rect;
    }
}
