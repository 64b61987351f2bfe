package com.zennora.reader.mvp.presenter;

import com.zennora.reader.stat.StatReporter;

/**
 * Reports what happens in the dialog of books that search recommends before the user leaves.
 */
public class SearchPresenter {
    private static final String PAGE = "wkr60";
    private static final String POS = "wkr6005";

    private void show(String itemCode, int bookId) {
        StatReporter.getInstance().reportShow(null, PAGE, POS, itemCode, bookId, null, System.currentTimeMillis(), bookId, null);
    }

    private void click(String itemCode, int bookId) {
        StatReporter.getInstance().reportNativeClick(null, PAGE, POS, itemCode, bookId, null, System.currentTimeMillis(), bookId, null);
    }

    public void reportShow() {
        show("wkr600501", -1);
    }

    public void reportBookExposure(int bookId) {
        show("wkr600502", bookId);
    }

    public void reportBookClick(int bookId) {
        click("wkr600502", bookId);
    }

    public void reportGoOutClick() {
        click("wkr600503", -1);
    }
}
