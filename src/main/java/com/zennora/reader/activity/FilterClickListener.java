/*
 * Opens the chapter filter popup from the toolbar action view. Taps are ignored until the activity
 * has shown its chapters and while a pay panel animation runs. The popup is created once on the
 * activity and reused, but its four items and both listeners are set again on every open; the
 * listeners reach the activity, arrow and label through this object.
 */
package com.zennora.reader.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.reader.dialog.popup.BatchNumItem;
import com.zennora.reader.dialog.popup.OptionsPopup;

import java.util.ArrayList;
import java.util.List;

class FilterClickListener implements View.OnClickListener {

    final DownloadActivity activity;
    final ImageView arrow;
    final TextView label;

    FilterClickListener(DownloadActivity activity, ImageView arrow, TextView label) {
        this.activity = activity;
        this.arrow = arrow;
        this.label = label;
    }


    @Override
    public void onClick(View v) {
        if (!activity.chaptersLoaded) {
            return;
        }
        if (activity.animating) {
            return;
        }
        activity.rotateArrow(this.arrow, false);
        if (activity.filterPopup == null) {
            activity.filterPopup = new OptionsPopup(activity, 1, 0);
        }
        // The item indices 0 to 3 are the ones FilterItemListener switches on, so any reordering
        // must change both.
        List<BatchNumItem> items = new ArrayList<>();
        items.add(new BatchNumItem(0, "无"));
        items.add(new BatchNumItem(1, "全选"));
        items.add(new BatchNumItem(2, "所有免费"));
        items.add(new BatchNumItem(3, "所有购买"));
        activity.filterPopup.setItems(items);
        activity.filterPopup.setOnItemClickListener(new FilterItemListener(this));
        activity.filterPopup.setOnDismissListener(new FilterDismissListener(this));
        activity.filterPopup.show(v);
    }
}
