package com.zennora.reader.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zennora.reader.activity.DownloadManagerActivity;
import com.zennora.reader.download.DownloadHelper;
import com.zennora.reader.tianman.R;

/**
 * The download manager's two groups: the downloads still running (group 0) and the finished ones
 * (group 1), each row read from its cursor. In edit mode each row shows whether it is selected,
 * and a click on the row selects it or not.
 */
public class DownloadListAdapter extends BaseExpandableListAdapter {

    public interface ItemSelectionListener {
        boolean isSelected(DownloadManagerActivity.DownloadItem item);

        void setSelected(DownloadManagerActivity.DownloadItem item, boolean selected);
    }

    private final Context context;
    private final Cursor downloadingCursor;
    private final Cursor downloadedCursor;
    private final ItemSelectionListener downloadingListener;
    private final ItemSelectionListener downloadedListener;
    private boolean editMode;

    public DownloadListAdapter(Context context, Cursor downloadingCursor, Cursor downloadedCursor,
                               ExpandableListView listView, DownloadHelper downloadHelper,
                               ItemSelectionListener downloadingListener, ItemSelectionListener downloadedListener) {
        this.context = context;
        this.downloadingCursor = downloadingCursor;
        this.downloadedCursor = downloadedCursor;
        this.downloadingListener = downloadingListener;
        this.downloadedListener = downloadedListener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    private Cursor cursorOf(int group) {
        return group == 0 ? downloadingCursor : downloadedCursor;
    }

    @Override
    public int getGroupCount() {
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Cursor cursor = cursorOf(groupPosition);
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return cursorOf(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return toItem(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        DownloadManagerActivity.DownloadItem item = toItem(groupPosition, childPosition);
        return item == null ? childPosition : item.downloadId;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private DownloadManagerActivity.DownloadItem toItem(int group, int child) {
        Cursor cursor = cursorOf(group);
        if (cursor == null || !cursor.moveToPosition(child)) {
            return null;
        }
        DownloadManagerActivity.DownloadItem item = new DownloadManagerActivity.DownloadItem();
        item.downloadId = cursor.getLong(cursor.getColumnIndex("_id"));
        item.sourceDb = cursor.getInt(cursor.getColumnIndex("source_db"));
        return item;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null || convertView.findViewById(R.id.tv_title) == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_section_title, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(context.getString(groupPosition == 0
                ? R.string.download_group_downloading : R.string.download_group_downloaded, getChildrenCount(groupPosition)));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_download_manager, parent, false);
        }
        final Cursor cursor = cursorOf(groupPosition);
        final DownloadManagerActivity.DownloadItem item = toItem(groupPosition, childPosition);
        if (item == null) {
            return convertView;
        }
        String title = cursor.getString(cursor.getColumnIndex("title"));
        if (title == null) {
            title = cursor.getString(cursor.getColumnIndex("file_name"));
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(title);
        int status = cursor.getInt(cursor.getColumnIndex("dc_status"));
        long total = cursor.getLong(cursor.getColumnIndex("total_bytes"));
        long current = cursor.getLong(cursor.getColumnIndex("current_bytes"));
        String state;
        if (status == 200) {
            state = context.getString(R.string.download_state_done);
        } else if (status >= 400) {
            state = context.getString(R.string.download_state_failed);
        } else {
            state = Formatter.formatFileSize(context, Math.max(0, current)) + "/"
                    + (total > 0 ? Formatter.formatFileSize(context, total) : "--");
        }
        ((TextView) convertView.findViewById(R.id.tv_status)).setText(state);

        final ItemSelectionListener listener = groupPosition == 0 ? downloadingListener : downloadedListener;
        final CheckBox checkBox = convertView.findViewById(R.id.cb_select);
        checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        checkBox.setChecked(listener != null && listener.isSelected(item));
        if (editMode) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean selected = !checkBox.isChecked();
                    checkBox.setChecked(selected);
                    if (listener != null) {
                        listener.setSelected(item, selected);
                    }
                }
            });
        } else {
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        }
        return convertView;
    }
}
