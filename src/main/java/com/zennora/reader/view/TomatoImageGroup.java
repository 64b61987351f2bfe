package com.zennora.reader.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zennora.reader.constant.BookMarkUtils;
import com.zennora.reader.util.DeviceUtils;

/**
 * A book cover: the image at 3:4 when its height is left to it, the book's corner mark at the top
 * right and an optional tag icon at the top left.
 */
public class TomatoImageGroup extends FrameLayout {

    private final ImageView coverView;
    private final ImageView leftTagView;
    private final CornerMarkView cornerMarkView;
    private int cornerMarkVisibility = VISIBLE;

    public TomatoImageGroup(Context context) {
        this(context, null);
    }

    public TomatoImageGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverView.setBackgroundColor(0xFFF2F2F2);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        leftTagView = new ImageView(context);
        leftTagView.setVisibility(GONE);
        addView(leftTagView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        cornerMarkView = new CornerMarkView(context);
        cornerMarkView.setVisibility(GONE);
        addView(cornerMarkView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int height = MeasureSpec.getSize(widthMeasureSpec) * 4 / 3;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setCover(String url) {
        setCover(url, -1);
    }

    /**
     * @param mark the book's mark; one that asks for no corner mark (such as -1) hides it
     */
    public void setCover(String url, int mark) {
        Glide.with(getContext()).load(url).into(coverView);
        setMark(mark);
    }

    public void setCoverRes(int resId, int mark) {
        Glide.clear(coverView);
        coverView.setImageResource(resId);
        setMark(mark);
    }

    private void setMark(int mark) {
        int type = 0;
        if (BookMarkUtils.isSpecialMark(mark) && DeviceUtils.isSpecialMarkEnabled() && DeviceUtils.isSpecialMarkSupported()) {
            type = 7;
        } else if (BookMarkUtils.isPrimaryMark(mark)) {
            type = 2;
        } else if (BookMarkUtils.isSecondaryMark(mark)) {
            type = 4;
        } else if (BookMarkUtils.isTertiaryMark(mark)) {
            type = 5;
        }
        cornerMarkView.setMarkType(type);
        cornerMarkView.setVisibility(type != 0 && cornerMarkVisibility == VISIBLE ? VISIBLE : GONE);
    }

    public void setLeftTagIcon(String url) {
        if (TextUtils.isEmpty(url)) {
            Glide.clear(leftTagView);
            leftTagView.setVisibility(GONE);
            return;
        }
        leftTagView.setVisibility(VISIBLE);
        Glide.with(getContext()).load(url).into(leftTagView);
    }

    /**
     * Keeps the corner mark hidden (or lets it show again) for whatever cover is set later.
     */
    public void setCornermarkViewVisibility(int visibility) {
        cornerMarkVisibility = visibility;
        if (visibility != VISIBLE) {
            cornerMarkView.setVisibility(visibility);
        } else if (cornerMarkView.getMarkType() != 0) {
            cornerMarkView.setVisibility(VISIBLE);
        }
    }
}
