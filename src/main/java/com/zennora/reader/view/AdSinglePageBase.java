package com.zennora.reader.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.reader.engine.PageItem;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

/**
 * A whole-page ad as the reader draws it onto a page: a header with the advertiser's icon, the
 * title and the ad source, the text, the picture (with a play mark for a video and, if asked, a
 * close mark), a line about the app for download ads and the action button. The page lays it out
 * off screen, draws it, and asks where its parts are (relative to the view) to route taps.
 */
public class AdSinglePageBase extends LinearLayout {

    protected final ImageView iconView;
    protected final TextView titleView;
    protected final TextView logoView;
    protected final TextView contentView;
    protected final FrameLayout imageFrame;
    protected final ImageView imageView;
    protected final TextView playMark;
    protected final TextView closeMark;
    protected final TextView appInfoView;
    protected final TextView buttonView;
    private final GradientDrawable buttonBackground = new GradientDrawable();
    private int imageRatioWidth = 16;
    private int imageRatioHeight = 9;
    private int imageMaxHeight = Integer.MAX_VALUE;
    private int alpha = 255;
    protected WFADRespBean.DataBean.AdsBean ad;

    public AdSinglePageBase(Context context) {
        this(context, null);
    }

    public AdSinglePageBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = dp(16);
        setPadding(padding, dp(12), padding, dp(12));

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(context);
        iconView.setVisibility(GONE);
        LayoutParams iconParams = new LayoutParams(dp(24), dp(24));
        iconParams.rightMargin = dp(8);
        header.addView(iconView, iconParams);
        titleView = text(context, 16, 0xFF333333);
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        logoView = text(context, 10, 0xFF999999);
        header.addView(logoView);
        addView(header);

        contentView = text(context, 14, 0xFF666666);
        contentView.setPadding(0, dp(6), 0, dp(6));
        addView(contentView);

        imageFrame = new FrameLayout(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(0xFFF2F2F2);
        imageFrame.addView(imageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        playMark = text(context, 28, 0xFFFFFFFF);
        playMark.setText("▶");
        playMark.setVisibility(GONE);
        imageFrame.addView(playMark, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        closeMark = text(context, 14, 0xFFFFFFFF);
        closeMark.setText("✕");
        closeMark.setPadding(dp(8), dp(4), dp(8), dp(4));
        closeMark.setVisibility(GONE);
        imageFrame.addView(closeMark, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        addView(imageFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        appInfoView = text(context, 11, 0xFF999999);
        appInfoView.setVisibility(GONE);
        appInfoView.setPadding(0, dp(6), 0, 0);
        addView(appInfoView);

        buttonView = text(context, 15, 0xFFFFFFFF);
        buttonView.setGravity(Gravity.CENTER);
        buttonBackground.setColor(0xFFD33C33);
        buttonBackground.setCornerRadius(dp(20));
        buttonView.setBackground(buttonBackground);
        LayoutParams buttonParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(40));
        buttonParams.topMargin = dp(10);
        addView(buttonView, buttonParams);
    }

    protected int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    protected static TextView text(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }

    private static void setOrHide(TextView view, String text) {
        view.setText(text == null ? "" : text);
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setAdTitle(String title) {
        setOrHide(titleView, title);
    }

    public void setAdContent(String content) {
        setOrHide(contentView, content);
    }

    public void setAdButton(String button) {
        setOrHide(buttonView, button);
    }

    public void setAdLogo(String logo) {
        setOrHide(logoView, logo);
    }

    public void setAdIcon(Bitmap icon) {
        iconView.setImageBitmap(icon);
        iconView.setVisibility(icon == null ? GONE : VISIBLE);
    }

    /**
     * @param rounded whether the picture gets rounded corners
     */
    public void setAdImage(Bitmap image, boolean rounded, WFADRespBean.DataBean.AdsBean ad) {
        this.ad = ad;
        if (image == null) {
            imageView.setImageDrawable(null);
        } else {
            imageView.setImageBitmap(image);
        }
        imageFrame.setClipToOutline(rounded);
        if (rounded) {
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(dp(6));
            imageFrame.setBackground(shape);
        } else {
            imageFrame.setBackground(null);
        }
    }

    /** Shows the play mark on the picture of a video that does not play by itself. */
    public void setAdVideoStartShow(boolean show) {
        playMark.setVisibility(show ? VISIBLE : GONE);
    }

    public void setVisiableWithImageCloseBtn(boolean visible) {
        closeMark.setVisibility(visible ? VISIBLE : GONE);
    }

    /** The line about a download ad's app; null hides it. */
    public void setAdAppVersionInfo(String appName) {
        setOrHide(appInfoView, appName);
    }

    public void setImageMaxHeight(int maxHeight) {
        imageMaxHeight = maxHeight > 0 ? maxHeight : Integer.MAX_VALUE;
    }

    /** The picture keeps this width to height ratio (within the maximum height). */
    public void setImageRatio(int width, int height) {
        if (width > 0 && height > 0) {
            imageRatioWidth = width;
            imageRatioHeight = height;
        }
    }

    public void setAdPaintColor(int backgroundColor, int titleColor, int contentColor) {
        setBackgroundColor(backgroundColor);
        titleView.setTextColor(titleColor);
        contentView.setTextColor(contentColor);
        logoView.setTextColor(contentColor);
        appInfoView.setTextColor(contentColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int imageHeight = Math.min(imageMaxHeight, (int) ((long) width * imageRatioHeight / imageRatioWidth));
        imageFrame.getLayoutParams().height = Math.max(0, imageHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** The bounds of a child, relative to this view. */
    protected Rect locationOf(View view) {
        if (view.getVisibility() != VISIBLE || view.getWidth() == 0) {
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

    public Rect getImageLocation() {
        return locationOf(imageFrame);
    }

    public Rect getBtnLocation() {
        return locationOf(buttonView);
    }

    public Rect getAdIconLocation() {
        return locationOf(iconView);
    }

    public Rect getAdAppVersionLocation() {
        return locationOf(appInfoView);
    }

    /** The bottom of what the ad shows, relative to the view; 0 before layout. */
    public int getRealBottom() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && child.getHeight() > 0) {
                return child.getBottom();
            }
        }
        return 0;
    }

    /** Whether the ad has something to show: a picture or a title. */
    public boolean isAdContentVisible() {
        return imageView.getDrawable() != null || titleView.getVisibility() == VISIBLE;
    }

    /**
     * Lays the ad out again in its bounds on the page after its content changed (a video's
     * progress), so the page's next draw shows the change.
     */
    public void syncVideoView(int bookId, int chapterId, Rect bounds, PageItem page) {
        if (bounds != null && !bounds.isEmpty()) {
            measure(MeasureSpec.makeMeasureSpec(bounds.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            layout(bounds.left, bounds.top, bounds.right, bounds.top + getMeasuredHeight());
        }
    }

    private void animateAlpha(int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** The ad fades in on the page it was drawn for. */
    public void playEnterAnimation(int bookId, int chapterId, PageItem page) {
        animateAlpha(0, 255);
    }

    public void playExitAnimation(PageItem page) {
        animateAlpha(alpha, 0);
    }

    @Override
    public void draw(Canvas canvas) {
        if (alpha >= 255) {
            super.draw(canvas);
            return;
        }
        int save = canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), alpha);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
