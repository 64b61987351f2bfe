package com.zennora.reader.view.helper;

import android.app.Activity;
import android.content.Intent;

import com.zennora.reader.mvp.model.RespBean.BuyWholeBookRespBean;

/**
 * What the e-book purchase panel needs from its page and tells it: the page's activity and stat
 * codes, loading, the VIP page, the finished download and the bought book.
 */
public interface EpubSubscribeHelper {
    Activity getActivity();

    String getPageId();

    String getSourceId();

    void onDownloadComplete();

    void showLoading();

    void openVipPage();

    void hideLoading();

    void startActivityForResult(Intent intent, int requestCode);

    void onPanelHidden();

    void showLoadingTip(String message);

    void onWholeBookBought(BuyWholeBookRespBean.DataBean data, String requestTag);
}
