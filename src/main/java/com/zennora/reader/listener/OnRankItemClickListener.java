package com.zennora.reader.listener;

/**
 * A tap on a rank row: its index (negative for the header entries) and the row's action.
 */
public interface OnRankItemClickListener {
    void onItemClick(int index, int actionType, String actionUrl);
}
