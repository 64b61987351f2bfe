package com.zennora.reader.mvp.presenter;

import com.zennora.reader.network.service.BookService;

/**
 * Topics: the topic list (TopicRespBean), the books of a topic tab (TopicBookListRespbean) and a
 * topic's page (BookIndexRespBean tagged "topic_detail"). The cached variants may answer from the
 * HTTP cache, for a screen without network.
 */
public class TopicPresenter extends BasePresenter {
    private static final int CACHE_SECONDS = 24 * 3600;
    private static TopicPresenter instance;

    private TopicPresenter() {
    }

    public static TopicPresenter getInstance() {
        if (instance == null) {
            synchronized (TopicPresenter.class) {
                if (instance == null) {
                    instance = new TopicPresenter();
                }
            }
        }
        return instance;
    }

    private void topics(final int offset, final int limit, final int cacheSeconds) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                post(BookService.getInstance().cache(cacheSeconds).getTopicList(offset, limit), null);
            }
        });
    }

    public void fetchTopics(int offset, int limit) {
        topics(offset, limit, 0);
    }

    public void loadCachedTopics(int offset, int limit) {
        topics(offset, limit, CACHE_SECONDS);
    }

    private void topicBooks(final int page, final int tabKey, final int cacheSeconds) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                post(BookService.getInstance().cache(cacheSeconds).getTopicBookList(page, tabKey), null);
            }
        });
    }

    public void loadTopicBookList(int page, int tabKey) {
        topicBooks(page, tabKey, CACHE_SECONDS);
    }

    public void reloadTopicBookList(int page, int tabKey) {
        topicBooks(page, tabKey, 0);
    }

    private void topicDetail(final int topicId, final int cacheSeconds) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                post(BookService.getInstance().cache(cacheSeconds).getTopicDetail(topicId), "topic_detail");
            }
        });
    }

    public void loadTopicDetail(int topicId) {
        topicDetail(topicId, 0);
    }

    public void reloadTopicDetail(int topicId) {
        topicDetail(topicId, CACHE_SECONDS);
    }
}
