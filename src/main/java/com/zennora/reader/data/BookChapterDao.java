package com.zennora.reader.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennora.reader.config.StoragePaths;
import com.zennora.reader.database.ModelTable;
import com.zennora.reader.database.StoreHelper;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookmarkModel;

import java.util.ArrayList;
import java.util.List;

import static com.zennora.reader.database.ModelTable.args;

/**
 * The chapters and bookmarks of one book, kept in that book's own database.
 */
public class BookChapterDao {

    protected static final ModelTable<BookDetailModel> DETAIL = new ModelTable<>("book_detail", BookDetailModel.class, "id", false);
    protected static final ModelTable<BookChapterModel> CHAPTER = new ModelTable<>("chapter", BookChapterModel.class, "id", false);
    protected static final ModelTable<BookmarkModel> BOOKMARK = new ModelTable<>("bookmark", BookmarkModel.class, "id", true);

    protected final int bookId;
    protected final SQLiteOpenHelper helper;

    protected BookChapterDao(int bookId) {
        this.bookId = bookId;
        this.helper = new StoreHelper(StoragePaths.getBookDbPath(bookId), new ModelTable<?>[]{DETAIL, CHAPTER, BOOKMARK},
                "CREATE TABLE IF NOT EXISTS hot_chapter (chapter_id INTEGER PRIMARY KEY)",
                "CREATE TABLE IF NOT EXISTS chapter_like (chapter_id INTEGER PRIMARY KEY, liked INTEGER)");
    }

    protected SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    // Chapters

    public BookChapterModel getChapterById(int chapterId) {
        return CHAPTER.queryOne(db(), "id=?", args(chapterId), null);
    }

    public BookChapterModel getChapterBySeq(int seqId) {
        return CHAPTER.queryOne(db(), "seq_id=?", args(seqId), null);
    }

    /**
     * The first VIP chapter not bought yet, from seqId on.
     */
    public BookChapterModel getChapterAtOrAfter(int seqId) {
        return CHAPTER.queryOne(db(), "seq_id>=? AND vip>0 AND buy<1", args(seqId), "seq_id");
    }

    /**
     * The chapters from seqId to the end, in reading order.
     */
    public List<BookChapterModel> getChaptersFrom(int seqId) {
        return CHAPTER.query(db(), "seq_id>=?", args(seqId), "seq_id", null);
    }

    /**
     * count chapters from offset in reading order; a count of 0 takes all of them.
     */
    public List<BookChapterModel> queryChapters(int offset, int count) {
        String limit = count > 0 ? offset + "," + count : offset > 0 ? offset + ",-1" : null;
        return CHAPTER.query(db(), null, null, "seq_id", limit);
    }

    public List<BookChapterModel> getAllChapters() {
        return queryChapters(0, 0);
    }

    /**
     * The previous chapter, the chapter at seqId and the next one, at most count of them.
     */
    public List<BookChapterModel> queryNeighbors(int seqId, int count) {
        List<BookChapterModel> list = new ArrayList<>();
        BookChapterModel previous = CHAPTER.queryOne(db(), "seq_id<?", args(seqId), "seq_id DESC");
        BookChapterModel self = getChapterBySeq(seqId);
        BookChapterModel next = CHAPTER.queryOne(db(), "seq_id>?", args(seqId), "seq_id");
        for (BookChapterModel model : new BookChapterModel[]{previous, self, next}) {
            if (model != null && list.size() < count) {
                list.add(model);
            }
        }
        return list;
    }

    /**
     * The ids of count chapters in reading order, starting with chapterId.
     */
    public List<Integer> getChapterIdsRange(int chapterId, int count) {
        List<Integer> ids = new ArrayList<>();
        BookChapterModel first = getChapterById(chapterId);
        if (first == null || count <= 0) {
            return ids;
        }
        Cursor cursor = db().query("chapter", new String[]{"id"}, "seq_id>=?", args(first.seq_id), null, null, "seq_id", String.valueOf(count));
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    /**
     * The chapters from chapterId to the end; all of them when chapterId is not stored.
     */
    public int countChaptersFrom(int chapterId) {
        BookChapterModel first = getChapterById(chapterId);
        return first == null ? getTotalChapterCount() : CHAPTER.count(db(), "seq_id>=?", args(first.seq_id));
    }

    public int getTotalChapterCount() {
        return CHAPTER.count(db(), null, null);
    }

    public int getPageCount() {
        return getTotalChapterCount();
    }

    public int countLocalChapters() {
        return CHAPTER.count(db(), "downloaded>0", null);
    }

    public int getUndownloadedCount() {
        return CHAPTER.count(db(), "downloaded<1", null);
    }

    public boolean hasLocalChapters() {
        return countLocalChapters() > 0;
    }

    public int getChapterSeq(int chapterId) {
        BookChapterModel chapter = getChapterById(chapterId);
        return chapter == null ? 0 : chapter.seq_id;
    }

    /**
     * The name of the latest chapter.
     */
    public String getChapterTitle() {
        BookChapterModel last = CHAPTER.queryOne(db(), null, null, "seq_id DESC");
        return last == null ? null : last.name;
    }

    public BookChapterModel getSignedChapter() {
        return CHAPTER.queryOne(db(), "sign_key IS NOT NULL AND sign_key!=''", null, "seq_id");
    }

    public long insertChapter(BookChapterModel chapter) {
        return CHAPTER.save(db(), chapter);
    }

    /**
     * Saves a whole catalogue in one transaction.
     */
    public void insertChapters(List<BookChapterModel> chapters) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (BookChapterModel chapter : chapters) {
                CHAPTER.save(db, chapter);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rows for chapters known only by id; rows already there stay as they are.
     */
    public void insertChapterIds(List<Integer> chapterIds) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (Integer id : chapterIds) {
                ContentValues values = new ContentValues();
                values.put("id", id);
                db.insertWithOnConflict("chapter", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int updateChapter(int chapterId, ContentValues values) {
        return db().update("chapter", values, "id=?", args(chapterId));
    }

    /**
     * Marks the chapter's text as downloaded.
     */
    public int updateChapterStatus(int chapterId) {
        ContentValues values = new ContentValues();
        values.put("downloaded", 1);
        return updateChapter(chapterId, values);
    }

    private void setBuy(List<Integer> chapterIds, int buy) {
        if (chapterIds == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("buy", buy);
        for (Integer id : chapterIds) {
            updateChapter(id, values);
        }
    }

    public void setChapterSubscribed(List<Integer> chapterIds, int buy) {
        setBuy(chapterIds, buy);
    }

    public void unlockChapters(List<Integer> chapterIds, int buy) {
        setBuy(chapterIds, buy);
    }

    public void setHotChapterIds(List<Integer> chapterIds) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.delete("hot_chapter", null, null);
            if (chapterIds != null) {
                for (Integer id : chapterIds) {
                    ContentValues values = new ContentValues();
                    values.put("chapter_id", id);
                    db.insertWithOnConflict("hot_chapter", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public boolean getHotChapterFlag(int chapterId) {
        Cursor cursor = db().query("hot_chapter", null, "chapter_id=?", args(chapterId), null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    public void setChapterLiked(List<Integer> chapterIds, int liked) {
        if (chapterIds == null) {
            return;
        }
        for (Integer id : chapterIds) {
            ContentValues values = new ContentValues();
            values.put("chapter_id", id);
            values.put("liked", liked);
            db().insertWithOnConflict("chapter_like", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public int getLikeCount() {
        Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM chapter_like WHERE liked>0", null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    // Bookmarks

    /**
     * Every mark, those flagged deleted but not yet confirmed by the server too, newest first
     * (the bookmark list's order 1).
     */
    public List<BookmarkModel> getAllBookmarks() {
        return BOOKMARK.query(db(), null, null, "create_dt DESC, id DESC", null);
    }

    public List<BookmarkModel> getBookmarksForChapter(int chapterId) {
        return BOOKMARK.query(db(), "chapter_id=? AND deleted=0", args(chapterId), "offset", null);
    }

    public BookmarkModel getBookmark(int chapterId, int offset) {
        return BOOKMARK.queryOne(db(), "chapter_id=? AND offset=?", args(chapterId, offset), null);
    }

    public long insert(BookmarkModel bookmark) {
        return BOOKMARK.insert(db(), bookmark);
    }

    public int update(BookmarkModel bookmark) {
        return BOOKMARK.update(db(), bookmark, "id=?", args(bookmark.id));
    }

    public int setBookmarkDeleted(int bookId, int chapterId, int offset, int deleted) {
        ContentValues values = new ContentValues();
        values.put("deleted", deleted);
        return db().update("bookmark", values, "book_id=? AND chapter_id=? AND offset=?", args(bookId, chapterId, offset));
    }

    public int removeBookmark(int bookId, int chapterId, int offset) {
        return db().delete("bookmark", "book_id=? AND chapter_id=? AND offset=?", args(bookId, chapterId, offset));
    }

    public void clearBookmarks() {
        db().delete("bookmark", null, null);
    }
}
