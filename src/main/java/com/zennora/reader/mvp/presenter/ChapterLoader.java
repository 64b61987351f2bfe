package com.zennora.reader.mvp.presenter;

import com.zennora.reader.dao.BookDetailDao;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.network.service.BookService;

import java.util.ArrayList;
import java.util.List;

/**
 * Buys a whole book (an epub sold as one) and records the purchase: the answer is posted as
 * BuyWholeBookRespBean tagged with the caller's tag; the server decides whether it is paid. Once
 * bought, every chapter of the book counts as bought locally.
 */
public class ChapterLoader extends BasePresenter {
    private static ChapterLoader instance;

    private ChapterLoader() {
    }

    public static ChapterLoader getInstance() {
        if (instance == null) {
            synchronized (ChapterLoader.class) {
                if (instance == null) {
                    instance = new ChapterLoader();
                }
            }
        }
        return instance;
    }

    public void loadChapter(final int bookId, final String tag, final String couponId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean respBean = BookService.getInstance().buyWholeBook(bookId, couponId);
                if (respBean.getCode() == 0 && !respBean.hasData()) {
                    respBean.setCode(-1);
                }
                if (respBean.getCode() == 0) {
                    markBought(bookId);
                }
                respBean.setTag(tag);
                postEvent(respBean);
            }
        });
    }

    /**
     * A purchase of the whole book went through elsewhere (its request or stat params given).
     */
    public void onBookBought(final int bookId, Object request) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                markBought(bookId);
                AccountManager.getInstance().loadAccountInfo(null);
            }
        });
    }

    private void markBought(int bookId) {
        List<BookChapterModel> chapters = BookDetailDao.forBook(bookId).getAllChapters();
        List<Integer> ids = new ArrayList<>();
        if (chapters != null) {
            for (BookChapterModel chapter : chapters) {
                ids.add(chapter.id);
            }
        }
        if (!ids.isEmpty()) {
            BookDetailDao.forBook(bookId).setChapterSubscribed(ids, 1);
        }
        BookShelfModel shelfBook = BookShelfDao.getInstance().getBook(bookId);
        if (shelfBook != null) {
            shelfBook.has_buy = 1;
            BookShelfDao.getInstance().save(shelfBook);
            PickupPresenter.getInstance().invalidateReadStatus(bookId);
        }
    }
}
