package com.zennora.reader.dialog.popup;

import android.content.Context;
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
 * A list of options dropped below an anchor. A click closes the popup and reports the row's
 * position. With mode 1 the picked row stays marked, starting from the given selected position.
 */
public class OptionsPopup extends PopupWindow {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final LinearLayout container;
    private final int mode;
    private int selectedPosition;
    private OnItemClickListener listener;

    public OptionsPopup(Context context) {
        this(context, 0, -1);
    }

    public OptionsPopup(Context context, int mode, int selectedPosition) {
        super(context);
        this.context = context;
        this.mode = mode;
        this.selectedPosition = selectedPosition;
        container = BatchNumPopup.listContent(this, context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<BatchNumItem> items) {
        container.removeAllViews();
        int padding = DensityUtil.dp2px(context, 12.0f);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            BatchNumItem item = items.get(i);
            TextView row = new TextView(context);
            row.setText(item.getName());
            row.setTextSize(15);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding * 2, padding);
            row.setCompoundDrawablePadding(padding / 2);
            if (item.getIconRes() != 0) {
                row.setCompoundDrawablesWithIntrinsicBounds(item.getIconRes(), 0, 0, 0);
            }
            row.setTextColor(ContextCompat.getColor(context,
                    mode == 1 && position == selectedPosition ? R.color.red_main : R.color.gray_33));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    for (int j = 0; j < container.getChildCount(); j++) {
                        ((TextView) container.getChildAt(j)).setTextColor(ContextCompat.getColor(context,
                                mode == 1 && j == selectedPosition ? R.color.red_main : R.color.gray_33));
                    }
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
            container.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
