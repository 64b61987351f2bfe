package com.zennora.reader.subscribe.callback;

import java.util.List;

/**
 * The screen hosting a subscription fragment.
 */
public interface SubscribePresenter {

    void showLoading(boolean cancelable, String message);

    void updateLoadingText(String message);

    void hideLoading();

    void onChaptersSubscribed(List<Integer> chapterIds);

    void onChapterDownloaded(int chapterId);

    void finish();
}
