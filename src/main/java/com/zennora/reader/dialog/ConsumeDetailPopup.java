/*
 * Shows a consume record's tip text in a full-width popup placed just above or just below a tapped
 * view, with an arrow on the side facing that view. setItem puts the record's tip into the
 * description view. showNearView then measures that text against the padded screen width and
 * stores its height in contentHeight. It picks a side from the anchor's screen Y, and getTipHeight
 * turns the stored height into the upward offset. setItem should run before showNearView, and
 * getTipHeight depends on the measurement done earlier in showNearView.
 */
package com.zennora.reader.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennora.reader.mvp.model.RespBean.PayHistoryRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.DensityUtil;

public class ConsumeDetailPopup extends PopupWindow {
    private View contentView;
    private View topArrowView;
    private View arrowView;
    private TextView descView;
    private Activity activity;
    private PayHistoryRespBean.DataBean.ItemsBean item;
    private int contentHeight;

    public ConsumeDetailPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        initView();
    }

    /**
     * Caps the measured text height at 140dp and adds 8dp, both branches adding the same amount.
     * For example, text measured at 200dp gives 148dp, and text at 60dp gives 68dp. It reads
     * contentHeight, so it is only meaningful after showNearView has measured the text.
     */
    private int getTipHeight() {
        int h;
        int pixel;
        if (contentHeight > DensityUtil.dp2px(activity, 140)) {
            h = DensityUtil.dp2px(activity, 140);
            pixel = DensityUtil.dp2px(activity, 8);
        } else {
            h = contentHeight;
            pixel = DensityUtil.dp2px(activity, 8);
        }

        return h + pixel;
    }

    /**
     * Subtracts consume_pop_padding from both sides of the screen width. The result bounds text
     * measurement, so lines wrap as they will inside the padded popup.
     */
    private int getMaxWidth() {
        int decorWidth = DensityUtil.getScreenWidth(activity);
        int padding = (int) activity.getResources().getDimension(R.dimen.consume_pop_padding);
        int maxWidth = decorWidth - padding * 2;
        return maxWidth;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pop_consume_detail_tip, null);
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(false);
        setBackgroundDrawable(new ColorDrawable());
        topArrowView = contentView.findViewById(R.id.arrow_iv_top);
        arrowView = contentView.findViewById(R.id.arrow_iv);
        descView = contentView.findViewById(R.id.desc_tv);
    }

    /**
     * The item must be non-null. A null tip leaves whatever text the view already held.
     */
    public void setItem(PayHistoryRespBean.DataBean.ItemsBean i) {
        item = i;
        if (item.getMsgTips() != null) {
            descView.setText(item.getMsgTips());
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    /**
     * Records the side chosen by the most recent showNearView call: true means above the anchor,
     * with the lower arrow visible.
     */
    boolean showAbove = true;

    public void showNearView(View tipView) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(getMaxWidth(), View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.AT_MOST);
        // Measuring before showing provides both the height for the offset and the line count for
        // the scrolling choice.
        descView.measure(widthSpec, heightSpec);
        int h = descView.getMeasuredHeight();
        // Multi-line text becomes scrollable and is reset to its top, so a reused popup never
        // opens part-way down. Single-line text drops scrolling.
        if (descView.getLineCount() > 1) {
            descView.setMovementMethod(ScrollingMovementMethod.getInstance());
            descView.scrollTo(0, 0);
        } else {
            descView.setMovementMethod(null);
        }
        contentHeight = h;
        int[] location = new int[2];
        tipView.getLocationOnScreen(location);
        int locationY = location[1];
        // An anchor whose top lies more than 250dp below the screen top gets the tip above it;
        // otherwise the tip goes below. At 3x density, 250dp is 750px, so an anchor at Y=600px
        // gets the tip below.
        if (locationY > DensityUtil.dp2px(activity, 250)) {
            showAbove = true;
        } else {
            showAbove = false;
        }
        if (showAbove) {
            topArrowView.setVisibility(View.INVISIBLE);
            arrowView.setVisibility(View.VISIBLE);
            // Lifts the popup by the capped text height plus 8dp, so its bottom lands near the
            // anchor's top edge.
            showAtLocation(tipView, Gravity.TOP, 0, locationY - getTipHeight());
        } else {
            topArrowView.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.INVISIBLE);
            // Starts the popup at the anchor's bottom edge, using the anchor's last measured
            // height.
            showAtLocation(tipView, Gravity.TOP, 0, locationY + tipView.getMeasuredHeight());
        }
    }

}
