package com.zennora.reader.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.util.PrefsHelper;

/**
 * The page ad in its usual style. Style 5 (a preference) shows the close mark on the picture;
 * an ad whose landing page is preloaded offers "details" under its button.
 */
public class AdSingleNewPage extends AdSinglePageBase {

    private final android.widget.TextView detailView;

    public AdSingleNewPage(Context context) {
        this(context, null);
    }

    public AdSingleNewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        detailView = text(context, 12, 0xFF999999);
        detailView.setText("查看详情");
        detailView.setGravity(android.view.Gravity.CENTER);
        detailView.setPadding(0, dp(6), 0, 0);
        detailView.setVisibility(GONE);
        addView(detailView);
    }

    /**
     * Shows the "details" line when the ad's landing page is preloaded, in the page's colours.
     */
    public void setPreloadWeb(WFADRespBean.DataBean.AdsBean ad, boolean supportPreload, int backgroundColor, int titleColor, int contentColor) {
        this.ad = ad;
        detailView.setVisibility(supportPreload ? VISIBLE : GONE);
        detailView.setTextColor(contentColor);
    }

    public void applyStyle() {
        setVisiableWithImageCloseBtn(PrefsHelper.getReadAdSinglePageStyle() == 5);
    }

    /** Lays the ad out again after its content was set. */
    public void updateLayout() {
        requestLayout();
        if (getWidth() > 0) {
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            layout(getLeft(), getTop(), getRight(), getTop() + getMeasuredHeight());
        }
    }

    /** Where the close mark is, relative to the view; empty while it is hidden. */
    public Rect getCloseButtonClickArea() {
        Rect rect = locationOf(closeMark);
        return rect == null ? new Rect() : rect;
    }
}
