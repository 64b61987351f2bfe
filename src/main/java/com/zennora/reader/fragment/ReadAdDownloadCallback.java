/*
 * Handles the two buttons of the ask dialog set up by ReadAdDownloadClickListener, reaching the
 * fragment and book id through that listener. Cancel only reports a native click. OK first starts
 * a reward video for the book, using the prize type and number captured when the callback was
 * created, and then reports a click for the other button.
 */
package com.zennora.reader.fragment;

import com.zennora.reader.dialog.AskDialog;
import com.zennora.reader.stat.StatReporter;

class ReadAdDownloadCallback implements AskDialog.Callback {

    ReadAdDownloadClickListener clickListener;
    int prizeType;
    int prizeNum;

    ReadAdDownloadCallback(ReadAdDownloadClickListener listener, int prizeType, int prizeNum) {
        this.clickListener = listener;
        this.prizeType = prizeType;
        this.prizeNum = prizeNum;
    }

    @Override
    public void onCancel() {
        StatReporter.getInstance().reportNativeClick(clickListener.fragment.getExtSourceId(), "wkr224", "wkr22401",
                "wkr2240101", clickListener.bookId, clickListener.fragment.query(), System.currentTimeMillis(), -1, null);
    }

    @Override
    public void onOk() {
        clickListener.fragment.showRewardVideo(1, prizeType, prizeNum, clickListener.bookId);

        StatReporter.getInstance().reportNativeClick(clickListener.fragment.getExtSourceId(), "wkr224", "wkr22401",
                "wkr2240102", clickListener.bookId, clickListener.fragment.query(), System.currentTimeMillis(), -1, null);
    }
}
