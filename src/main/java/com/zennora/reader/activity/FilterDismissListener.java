/*
 * Turns the filter arrow back to its resting angle when the filter popup closes, reversing the
 * rotation started on open.
 */
package com.zennora.reader.activity;

import android.widget.PopupWindow;

class FilterDismissListener implements PopupWindow.OnDismissListener {

    final FilterClickListener clickListener;

    FilterDismissListener(FilterClickListener filterClickListener) {
        this.clickListener = filterClickListener;
    }

    @Override
    public void onDismiss() {
        this.clickListener.activity.rotateArrow(this.clickListener.arrow, true);
    }
}
