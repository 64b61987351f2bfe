package com.zennora.reader.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

/**
 * A list whose rows open the list's context menu: the menu's info names the long-pressed row
 * (its adapter position and item id), as a ListView's does.
 */
public class ContextMenuRecyclerView extends RecyclerView {

    private AdapterView.AdapterContextMenuInfo contextMenuInfo;

    public ContextMenuRecyclerView(Context context) {
        super(context);
    }

    public ContextMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        int position = getChildAdapterPosition(originalView);
        if (position == NO_POSITION) {
            return false;
        }
        contextMenuInfo = new AdapterView.AdapterContextMenuInfo(originalView, position, getAdapter().getItemId(position));
        return super.showContextMenuForChild(originalView);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return contextMenuInfo;
    }
}
