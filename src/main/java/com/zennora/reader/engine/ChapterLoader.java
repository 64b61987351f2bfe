package com.zennora.reader.engine;

import com.zennora.reader.config.StoragePaths;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.engine.config.ReadConfig;
import com.zennora.reader.mvp.model.BookReadModel;
import com.zennora.reader.mvp.model.RespBean.BookReadRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterTextAdInfoRespBean;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.ChapterDataManager;
import com.zennora.reader.network.Downloader;
import com.zennora.reader.network.service.BookService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the text of a book's chapters: from the chapter file when the chapter is free or bought
 * and was stored before, otherwise the server is asked, which answers locked chapters with their
 * preview and charges auto-buy chapters; the text of a readable chapter is then fetched from the
 * chapter's url (unless the answer carries it). Free and bought content is stored for the next load.
 */
public class ChapterLoader {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public interface ChapterLoadListener {
        void onChapterBought(BookChapterModel chapterModel, BookReadRespBean bookReadRespBean, boolean isBuy, long orderId, String pageCode, String posCode);

        void onChapterAutoBought(BookChapterModel chapter);
    }

    private final int bookId;
    private ChapterLoadListener listener;
    private final boolean lineMode;
    private volatile ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<Integer, BookReadModel.UnlockChaptersDialogOption> unlockOptions = new ConcurrentHashMap<>();
    private volatile int currentChapterId;
    private volatile boolean nightMode;

    public ChapterLoader(int bookId, ChapterLoadListener listener, boolean lineMode) {
        this.bookId = bookId;
        this.listener = listener;
        this.lineMode = lineMode;
    }

    public void setCurrentChapterId(int chapterId) {
        this.currentChapterId = chapterId;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public void putUnlockOption(int chapterId, BookReadModel.UnlockChaptersDialogOption option) {
        if (option != null) {
            unlockOptions.put(chapterId, option);
        }
    }

    public BookReadModel.UnlockChaptersDialogOption getUnlockOption(int chapterId) {
        return unlockOptions.get(chapterId);
    }

    private File chapterFile(int chapterId) {
        return new File(StoragePaths.getBookItemDir(bookId), chapterId + ".txt");
    }

    /**
     * Loads one chapter. Returns null only for a missing chapter.
     */
    public ChapterLayout load(int inApp, ReadConfig readConfig, BookChapterModel chapter, boolean isFast, int autoBuy, long seqId,
                              String loadMode, String loadDir, int chapterIndex, boolean showAd) {
        if (chapter == null) {
            return null;
        }
        ChapterLayout layout = new ChapterLayout(chapter);
        layout.config = readConfig;
        // The book's ad settings go with the chapter; its page and new-chapter ads only where the
        // loader says the chapter shows ads.
        if (readConfig != null) {
            layout.adConfig = readConfig.getAdConfig();
            if (showAd) {
                layout.pageAdInfo = readConfig.getPageAdInfo();
                layout.rewardSlot = readConfig.getNewChapterAdInfo();
                // The book's text link, underlined in the chapter's text where the split places it.
                ChapterTextAdInfoRespBean link = BookRepository.getInstance().fetchChapterTextAd(bookId);
                if (link.getCode() == 0) {
                    layout.underlineInfo = link.getData();
                }
            }
        }
        File file = chapterFile(chapter.id);
        if (file.exists() && (chapter.vip == 0 || chapter.buy == 1)) {
            try {
                layout.content = read(file);
                layout.pageType = 2;
                return layout;
            } catch (IOException e) {
                layout.exceptions.add(e);
            }
        }
        BookReadRespBean resp;
        try {
            resp = BookService.getInstance().readChapter(bookId, chapter.id, autoBuy);
        } catch (Exception e) {
            layout.exceptions.add(e);
            return layout;
        }
        if (resp == null) {
            return layout;
        }
        layout.response = resp;
        layout.pageType = 1;
        BookReadModel data = resp.getData();
        if (resp.getCode() != 0 || data == null) {
            return layout;
        }
        layout.content = data.getContent();
        layout.buyStatus = data.getChapter_has_buy();
        layout.payStatus = data.getVip() > 0 && data.getChapter_has_buy() <= 0 ? 1 : 0;
        boolean readable = data.getVip() == 0 || data.getChapter_has_buy() > 0;
        if (readable && layout.content != null && layout.content.length() > 0) {
            save(file, layout.content);
        } else if (readable && Downloader.getInstance().downloadChapter(bookId, chapter)) {
            // The answer only clears the chapter; its text is fetched from the chapter's url.
            try {
                layout.content = read(file);
            } catch (IOException e) {
                layout.exceptions.add(e);
            }
        }
        // A VIP chapter that was not bought before and comes back bought was charged by auto-buy.
        ChapterLoadListener current = listener;
        if (data.getVip() > 0 && chapter.buy != 1 && data.getChapter_has_buy() > 0 && current != null) {
            current.onChapterAutoBought(chapter);
            current.onChapterBought(chapter, resp, false, 0L, null, null);
        }
        return layout;
    }

    /**
     * Fetches the chapter after the current one in the background, so a page turn finds it stored.
     */
    public void preloadChapters(final int inApp, final ReadConfig readConfig, final int autoBuy) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BookChapterModel current = BookRepository.getInstance().getChapterWithNeighbors(bookId, currentChapterId);
                if (current == null) {
                    return;
                }
                BookChapterModel next = ChapterDataManager.getInstance().getChapterBySeqId(bookId, current.seq_id + 1);
                if (next != null && (next.vip == 0 || next.buy == 1) && !chapterFile(next.id).exists()) {
                    load(inApp, readConfig, next, false, autoBuy, 0L, null, null, 0, false);
                }
            }
        });
    }

    /**
     * Loads a chapter whose page is still empty, so the next build of it finds its text.
     */
    public void decodeChapter(final BookChapterModel chapter, final int inApp, final ReadConfig readConfig, final int autoBuy,
                              final int chapterId, int chapterConfig) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (chapter != null && chapterId == currentChapterId) {
                    load(inApp, readConfig, chapter, false, autoBuy, 0L, null, null, 0, false);
                }
            }
        });
    }

    /**
     * Drops the stored chapter files, so each chapter is asked for again, e.g. after auto-buy changed.
     */
    public void reloadChapters() {
        File[] files = new File(StoragePaths.getBookItemDir(bookId)).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public void invalidateChapter(int chapterId) {
        chapterFile(chapterId).delete();
    }

    public void cancelAll() {
        ExecutorService old = executor;
        executor = Executors.newSingleThreadExecutor();
        old.shutdownNow();
    }

    public void release() {
        listener = null;
        executor.shutdownNow();
    }

    private static String read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, UTF8);
        } finally {
            in.close();
        }
    }

    private static void save(File file, String content) {
        file.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(content.getBytes(UTF8));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            file.delete();
        }
    }
}
