package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennora.reader.ad.core.base.WXAdvNativeAd;

/**
 * A page ad from an ad SDK, shown as a real view over the reader page where the page left room
 * for it: title, text, picture, action button and, if the page asks for it, a close mark.
 */
public class AdSingleNewPageWithSDK extends FrameLayout {

    private final TextView titleView;
    private final TextView descView;
    private final ImageView imageView;
    private final TextView buttonView;
    private final ImageView closeView;

    public AdSingleNewPageWithSDK(Context context) {
        this(context, null);
    }

    public AdSingleNewPageWithSDK(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(16);
        column.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(0xFF333333);
        column.addView(titleView);
        descView = new TextView(context);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        descView.setTextColor(0xFF666666);
        column.addView(descView);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        column.addView(imageView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        buttonView = new TextView(context);
        buttonView.setGravity(Gravity.CENTER);
        buttonView.setTextColor(0xFFFFFFFF);
        buttonView.setBackgroundColor(0xFFD33C33);
        column.addView(buttonView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(40)));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        closeView = new ImageView(context);
        closeView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeView.setVisibility(GONE);
        addView(closeView, new LayoutParams(dp(24), dp(24), Gravity.TOP | Gravity.END));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void bindAd(WXAdvNativeAd ad, int adType) {
        titleView.setText(ad.getTitle());
        descView.setText(ad.getDesc());
        buttonView.setText(ad.getButtonText());
        buttonView.setVisibility(ad.getButtonText() == null || ad.getButtonText().isEmpty() ? GONE : VISIBLE);
        if (ad.getImages() != null && !ad.getImages().isEmpty()) {
            Glide.with(getContext()).load(ad.getImages().get(0).getImageUrl()).into(imageView);
        } else {
            imageView.setImageDrawable(null);
        }
    }

    public ImageView getIvClose() {
        return closeView;
    }

    public void setVisiableWithImageCloseBtn(boolean visible) {
        closeView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Takes the size the page left for the ad. */
    public void updateSize(int width, int height) {
        LayoutParams params = (LayoutParams) getLayoutParams();
        if (params == null) {
            return;
        }
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }
}
