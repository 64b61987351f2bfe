package com.zennora.reader.mvp.presenter;

import com.zennora.reader.network.service.BookService;

/**
 * A book's comments: the paged list of the comment screen, a new comment, and the list of the
 * reader's comment dialog (tagged with the book id).
 */
public class CommentPresenter extends BasePresenter {
    private static final int CACHE_SECONDS = 300;
    private static CommentPresenter instance;

    private CommentPresenter() {
    }

    public static CommentPresenter getInstance() {
        if (instance == null) {
            synchronized (CommentPresenter.class) {
                if (instance == null) {
                    instance = new CommentPresenter();
                }
            }
        }
        return instance;
    }

    /**
     * Answers CommentPageRespBean. useCache lets a first page or a next page come from the cache;
     * a refresh asks the server and its answer replaces the cached page.
     */
    public void loadComments(final int bookId, final int offset, final int limit, final boolean useCache) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BookService service = BookService.getInstance();
                post((useCache ? service.cache(CACHE_SECONDS) : service.refresh(CACHE_SECONDS)).getCommentPage(bookId, offset, limit), bookId);
            }
        });
    }

    /**
     * Answers CommentAddRespBean.
     */
    public void addComment(final int bookId, final int rating, final String content) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                post(BookService.getInstance().addComment(bookId, rating, content), bookId);
            }
        });
    }

    /**
     * Answers NewCommentListRespBean tagged with the book id.
     */
    public void requestCommentList(final int bookId, final int offset, final int limit) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                post(BookService.getInstance().getNewCommentList(bookId, offset, limit), bookId);
            }
        });
    }
}
