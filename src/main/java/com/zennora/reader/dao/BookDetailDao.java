package com.zennora.reader.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.zennora.reader.config.StoragePaths;
import com.zennora.reader.data.BookChapterDao;
import com.zennora.reader.database.model.BookDetailModel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static com.zennora.reader.database.ModelTable.args;

/**
 * The local store of one book: its detail, chapters and bookmarks, in a database of its own
 * (StoragePaths.getBookDbPath). One instance a book.
 */
public class BookDetailDao extends BookChapterDao {

    private static final Map<Integer, BookDetailDao> instances = new HashMap<>();

    private volatile BookDetailModel detailCache;

    private BookDetailDao(int bookId) {
        super(bookId);
    }

    public static BookDetailDao forBook(int bookId) {
        synchronized (instances) {
            BookDetailDao dao = instances.get(bookId);
            if (dao == null) {
                dao = new BookDetailDao(bookId);
                instances.put(bookId, dao);
            }
            return dao;
        }
    }

    /**
     * Drops the local data of every book.
     */
    public static void clearAll() {
        resetAll();
        StoragePaths.clearBookData();
    }

    /**
     * Closes every open book database and forgets the instances.
     */
    public static void resetAll() {
        synchronized (instances) {
            for (BookDetailDao dao : instances.values()) {
                dao.helper.close();
            }
            instances.clear();
        }
    }

    public void open() {
        db();
    }

    public void clearCache() {
        detailCache = null;
    }

    /**
     * Deletes this book's database.
     */
    public void clearData() {
        synchronized (instances) {
            instances.remove(bookId);
        }
        detailCache = null;
        helper.close();
        SQLiteDatabase.deleteDatabase(new File(StoragePaths.getBookDbPath(bookId)));
    }

    public BookDetailModel getBookDetail(int bookId) {
        BookDetailModel detail = detailCache;
        if (detail == null) {
            detail = DETAIL.queryOne(db(), "id=?", args(bookId), null);
            detailCache = detail;
        }
        return detail;
    }

    public long saveDetail(BookDetailModel detail) {
        detailCache = null;
        return DETAIL.save(db(), detail);
    }

    public int updateBookDetail(int bookId, ContentValues values) {
        detailCache = null;
        return db().update(DETAIL.name, values, "id=?", args(bookId));
    }

    /**
     * 1 when some chapter of the book has its text on the device.
     */
    public int hasLocalCopy(int bookId) {
        return hasLocalChapters() ? 1 : 0;
    }
}
