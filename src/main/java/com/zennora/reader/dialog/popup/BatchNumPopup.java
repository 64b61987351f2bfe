package com.zennora.reader.dialog.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;

import java.util.List;

/**
 * The batch counts offered for a gift, shown above the anchor. A click closes the popup and
 * reports the picked count.
 */
public class BatchNumPopup extends PopupWindow {

    public interface OnBatchNumSelectListener {
        void onBatchNumSelected(int index, BatchNumItem bean);
    }

    private final Context context;
    private final LinearLayout container;
    private OnBatchNumSelectListener listener;

    public BatchNumPopup(Context context) {
        super(context);
        this.context = context;
        container = listContent(this, context);
    }

    /** Makes the popup a white column of rows, as wide and high as they are, closed by a touch outside. */
    static LinearLayout listContent(PopupWindow popup, Context context) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
        popup.setContentView(container);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable());
        return container;
    }

    public void setOnBatchNumSelectListener(OnBatchNumSelectListener listener) {
        this.listener = listener;
    }

    public void setItems(List<BatchNumItem> items) {
        container.removeAllViews();
        int padding = DensityUtil.dp2px(context, 10.0f);
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            final BatchNumItem item = items.get(i);
            TextView row = new TextView(context);
            row.setText(item.getValue());
            row.setTextSize(14);
            row.setTextColor(ContextCompat.getColor(context, R.color.gray_33));
            row.setGravity(Gravity.CENTER);
            row.setPadding(padding * 2, padding, padding * 2, padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onBatchNumSelected(index, item);
                    }
                }
            });
            container.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void show(View anchor) {
        container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        showAsDropDown(anchor, 0, -anchor.getHeight() - container.getMeasuredHeight());
    }
}
