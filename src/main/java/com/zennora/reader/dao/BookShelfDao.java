package com.zennora.reader.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennora.reader.database.ModelTable;
import com.zennora.reader.database.StoreHelper;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookConfigModel;
import com.zennora.reader.database.model.BookHistoryModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookShelfModel;

import java.util.List;

import static com.zennora.reader.database.ModelTable.args;

/**
 * The bookshelf, the reading position and settings of each book, and the browsing history, in
 * one database.
 */
public class BookShelfDao {

    private static final ModelTable<BookShelfModel> SHELF = new ModelTable<>("book_shelf", BookShelfModel.class, "book_id", false);
    private static final ModelTable<BookReadStatusModel> READ_STATUS = new ModelTable<>("read_status", BookReadStatusModel.class, "book_id", false);
    private static final ModelTable<BookHistoryModel> HISTORY = new ModelTable<>("book_history", BookHistoryModel.class, "book_id", false);
    private static final ModelTable<BookConfigModel> CONFIG = new ModelTable<>("book_config", BookConfigModel.class, "book_id", false);

    private static volatile BookShelfDao instance;

    private final SQLiteOpenHelper helper;

    private BookShelfDao() {
        helper = new StoreHelper("bookshelf.db", new ModelTable<?>[]{SHELF, READ_STATUS, HISTORY, CONFIG});
    }

    public static BookShelfDao getInstance() {
        if (instance == null) {
            synchronized (BookShelfDao.class) {
                if (instance == null) {
                    instance = new BookShelfDao();
                }
            }
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    // Shelf

    public List<BookShelfModel> getAllBooks() {
        return SHELF.query(db(), null, null, null, null);
    }

    public BookShelfModel getBook(int bookId) {
        return SHELF.queryOne(db(), "book_id=?", args(bookId), null);
    }

    /**
     * Adds the book to the shelf or rewrites its row.
     */
    public long save(BookShelfModel book) {
        return SHELF.save(db(), book);
    }

    public int deleteBook(int bookId) {
        return db().delete(SHELF.name, "book_id=?", args(bookId));
    }

    // Reading position

    public BookReadStatusModel getReadStatus(int bookId) {
        return READ_STATUS.queryOne(db(), "book_id=?", args(bookId), null);
    }

    public long saveReadStatus(BookReadStatusModel status) {
        return READ_STATUS.save(db(), status);
    }

    public void updateAutoBuy(int bookId, int autoBuy) {
        ContentValues values = new ContentValues();
        values.put("auto_buy", autoBuy);
        if (db().update(READ_STATUS.name, values, "book_id=?", args(bookId)) == 0) {
            BookReadStatusModel status = new BookReadStatusModel();
            status.book_id = bookId;
            status.auto_buy = autoBuy;
            saveReadStatus(status);
        }
    }

    /**
     * The chapters after the one the reader is on.
     */
    public int getUnreadChapterCount(int bookId) {
        BookReadStatusModel status = getReadStatus(bookId);
        BookDetailDao book = BookDetailDao.forBook(bookId);
        BookChapterModel current = status == null ? null : book.getChapterById(status.chapter_id);
        if (current == null) {
            return book.getTotalChapterCount();
        }
        return book.getChaptersFrom(current.seq_id + 1).size();
    }

    // History

    public List<BookHistoryModel> getAllBookHistory() {
        return HISTORY.query(db(), null, null, "time DESC", null);
    }

    public List<BookHistoryModel> getBookHistoryPage(int offset, int count) {
        return HISTORY.query(db(), null, null, "time DESC", offset + "," + count);
    }

    public BookHistoryModel getBookHistoryByBookId(int bookId) {
        return HISTORY.queryOne(db(), "book_id=?", args(bookId), null);
    }

    public BookHistoryModel getLastBookHistory() {
        return HISTORY.queryOne(db(), null, null, "time DESC");
    }

    public int getBookHistoryCount() {
        return HISTORY.count(db(), null, null);
    }

    public long saveBookHistory(BookHistoryModel history) {
        return HISTORY.save(db(), history);
    }

    public int updateShelfStatus(int bookId, int shelfStatus) {
        ContentValues values = new ContentValues();
        values.put("read_book_shelf_status", shelfStatus);
        return db().update(HISTORY.name, values, "book_id=?", args(bookId));
    }

    public void clearBookHistory() {
        db().delete(HISTORY.name, null, null);
    }

    // Settings of a book

    public BookConfigModel getBookConfig(int bookId) {
        return CONFIG.queryOne(db(), "book_id=?", args(bookId), null);
    }

    public long saveBookConfig(BookConfigModel config) {
        return CONFIG.save(db(), config);
    }
}
