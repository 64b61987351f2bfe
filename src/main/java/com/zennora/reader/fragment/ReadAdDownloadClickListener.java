/*
 * Handles a click on a bookshelf book. It switches to the main tab and logs the click, then either
 * offers a watch-an-ad-to-download dialog or opens the book. The dialog path is taken only when
 * the book's read mode is not 2, the fragment has a download ad config, and the stored shown count
 * is below the config's count. A book that is already queued for download gets a toast instead.
 * The dialog is an AskDialog cached on the fragment, paired with a ReadAdDownloadCallback.
 */
package com.zennora.reader.fragment;

import android.view.View;

import com.zennora.reader.dialog.AskDialog;
import com.zennora.reader.engine.config.ReadConfig;
import com.zennora.reader.mvp.presenter.BookSubscribeManager;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.tracker.EventTracker;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ToastUtil;

class ReadAdDownloadClickListener implements View.OnClickListener {

    BookshelfFragment fragment;
    int bookId;

    ReadAdDownloadClickListener(BookshelfFragment fragment, int bookId) {
        this.fragment = fragment;
        this.bookId = bookId;
    }

    @Override
    public void onClick(View v) {
        fragment.gotoMainTab();

        EventTracker.getInstance().track("native", fragment.getExtSourceId(), fragment.getPageId(),
                "wkr104", "wx_user_event", bookId, fragment.query(), System.currentTimeMillis(),
                "wkr10404", null);

        StatReporter.getInstance().reportNativeClick(fragment.getExtSourceId(), fragment.getPageId(),
                "wkr104", "wkr10403", bookId,
                fragment.query(), System.currentTimeMillis(), -1, null);

        // For example, with a config count of 3 and a stored shown count of 3, the dialog is
        // skipped and the book opens through the else branch.
        if (new ReadConfig(bookId).getReadMode() != 2 && fragment.downloadAdConfig != null
                && PrefsHelper.getDownloadAdShownCount() < fragment.downloadAdConfig.getCount()) {
            if (BookSubscribeManager.getInstance().isDownloadQueued(bookId)) {
                ToastUtil.show(fragment.getString(R.string.has_join_download_list));
                return;
            }
            final int prizeType = fragment.downloadAdConfig.getPrize_type();
            final int prizeNum = fragment.downloadAdConfig.getPrize_num();
            // The dialog is built once and kept in shelfHelper for later clicks; its callback is
            // set on every click with this book and the current prize values.
            if (fragment.shelfHelper == null) {
                AskDialog askDialog = new AskDialog(fragment.getActivity());
                askDialog.setMessage(fragment.getString(R.string.read_ad_download_book_tips));
                askDialog.setOkText(fragment.getString(R.string.read_ad));
                askDialog.setCancelText(fragment.getString(R.string.read_ad_cancel));
                fragment.shelfHelper = askDialog;
            }
            fragment.shelfHelper.setCallback(new ReadAdDownloadCallback(this, prizeType, prizeNum));

            // Show events for both buttons are reported every time this branch runs, even when the
            // dialog is already on screen and show is skipped.
            StatReporter.getInstance().reportShow(fragment.getExtSourceId(), "wkr224", "wkr22401",
                    "wkr2240102", bookId, fragment.query(), System.currentTimeMillis(), -1, null);
            StatReporter.getInstance().reportShow(fragment.getExtSourceId(), "wkr224", "wkr22401",
                    "wkr2240101", bookId, fragment.query(), System.currentTimeMillis(), -1, null);
            if (!fragment.shelfHelper.isShowing()) {
                fragment.shelfHelper.show();
            }

        } else {
            // When the VIP subscription check passes, auto-buy is turned off and the book is not
            // opened. Otherwise the book opens and the fragment's alertDialog is dismissed.
            if (fragment.shouldShowVipSubscribe()) {
                fragment.setBookAutoBuy(false);
                return;
            }
            fragment.onCurrentBookClick();
            fragment.alertDialog.dismiss();
        }
    }
}
