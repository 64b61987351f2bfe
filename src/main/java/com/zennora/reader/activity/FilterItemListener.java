/*
 * Applies the filter option picked in the popup: each index calls one selection method on the
 * activity and sets the toolbar label to match.
 */
package com.zennora.reader.activity;

import com.zennora.reader.dialog.popup.OptionsPopup;

class FilterItemListener implements OptionsPopup.OnItemClickListener {

    final FilterClickListener clickListener;

    FilterItemListener(FilterClickListener filterClickListener) {
        this.clickListener = filterClickListener;
    }

    @Override
    public void onItemClick(int index) {
        // Index 0 clears the filter and restores the default label; 1, 2 and 3 select all, all
        // free and all bought chapters and show that option's name.
        switch (index) {
            case 1:
                this.clickListener.activity.selectAll();
                this.clickListener.label.setText("全选");
                return;
            case 0:
                this.clickListener.activity.clearFilter();
                this.clickListener.label.setText("筛选");
                return;
            case 2:
                this.clickListener.activity.selectAllFree();
                this.clickListener.label.setText("所有免费");
                return;
            case 3:
                this.clickListener.activity.selectAllPaid();
                this.clickListener.label.setText("所有购买");
            default:
        }
    }
}
