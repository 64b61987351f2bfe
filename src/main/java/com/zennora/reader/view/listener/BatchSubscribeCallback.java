package com.zennora.reader.view.listener;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * What the batch subscribe panel needs from its page and tells it: the page's activity and stat
 * codes, loading, the pay in progress, the chapters bought and when the panel went away.
 */
public interface BatchSubscribeCallback {
    Activity getActivity();

    String getStatPageId();

    String getStatSourceId();

    void onChaptersBought(List<Integer> chapters);

    void setPayInProgress(boolean inProgress);

    void showLoading(String message);

    void showVipPage();

    void onChapterReady(int chapterId);

    void dismissLoading();

    void startActivityForResult(Intent intent, int requestCode);

    void onHidden();

    void onBatchSuccess();
}
