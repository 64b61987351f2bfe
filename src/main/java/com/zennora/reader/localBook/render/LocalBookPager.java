/*
 * Turns a plain-text book file into paged, drawable chapters for a reader view and keeps the
 * reading position in step. openBook runs on the thread pool: when asked, or when the book has no
 * complete split, preprocessLocalBook cuts the file at title-like lines into numbered chapter
 * files and chapter records, blocking until enough chapters exist. openChapterAt then loads the
 * saved chapter, paginates it with paint metrics from loadDimensions and draws the matching page
 * onto the canvas the PageView supplies. Page turns move through the current ChapterLayout's pages
 * or switch chapters, drawing a one-page interim layout at once and replacing it with the real
 * layout built on a worker. loadedChapterId holds the id most recently asked for, so workers drop
 * stale layouts, and its monitor serializes chapter building; after turns and relayouts
 * saveReadStatus persists chapter, offset and percentage.
 */
package com.zennora.reader.localBook.render;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.ReaderThemeHelper;
import com.zennora.reader.config.StoragePaths;
import com.zennora.reader.dao.BookDetailDao;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.database.model.BookmarkModel;
import com.zennora.reader.database.model.FontInfoModel;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;
import com.zennora.reader.engine.PageSettings;
import com.zennora.reader.engine.TextLine;
import com.zennora.reader.event.BookOpenEvent;
import com.zennora.reader.mvp.presenter.BookBannerPresenter;
import com.zennora.reader.mvp.presenter.BookRepository;
import com.zennora.reader.mvp.presenter.ChapterDataManager;
import com.zennora.reader.mvp.presenter.FontDownloadManager;
import com.zennora.reader.mvp.presenter.PickupPresenter;
import com.zennora.reader.mvp.model.RespBean.AddOrDeleteBookRespBean;
import com.zennora.reader.mvp.model.RespBean.AddShelfCodeRespBean;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.stat.StatEventSink;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.EncodingDetector;
import com.zennora.reader.util.FileUtil2;
import com.zennora.reader.util.FontUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.TextUtils2;
import com.zennora.reader.util.UserManager;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * Acts as the PageStyle for its own PageRenderer pages: the getters below return fields filled by
 * loadDimensions, updateTitleSpacing and the theme code, so a change to those fields shows on the
 * next draw. State here is written from the thread pool, the static work thread and the main
 * thread. The chapter-building workers of the turn methods, openBook, applySettings and the two
 * work-thread tasks synchronize on loadedChapterId, while openChapterAt's worker and the
 * main-thread redraws do not take that lock.
 */
public class LocalBookPager implements PageRenderer.PageStyle {
    /**
     * Decoded chapter text keyed by chapter id, filled by readChapterText from pool threads, so
     * every access synchronizes on the array itself. Entries stay until releaseResources clears
     * them, so a relayout after a settings change reuses the text without reading the file again.
     */
    private SparseArray<String> chapterTextCache = new SparseArray<>();
    @ColorInt
    private int textColor;
    @ColorInt
    private int secondaryColor;
    @ColorInt
    private int backgroundColor;
    /**
     * Font size in pixels from the reader setting, unclamped; title text is 1.5 times this and the
     * spacing formulas scale from it. bodyTextSize is the same setting clamped to the integer
     * resource range, and smallTextSize is fixed at 10sp.
     */
    private float baseTextSize;
    private float bodyTextSize;
    private float smallTextSize;
    /**
     * Direction of the last turn: 1 after goToNextPage, -1 after goToPreviousPage, 0 until a turn
     * happens. onPageTurned passes it to recordProgress and getTurnDirection reports it to the
     * pages.
     */
    private int pageDirection = 0;

    /**
     * Fixed at 15sp in loadDimensions and used by style bit 128.
     */
    private float footerTextSize;

    /**
     * Fixed sizes of 18sp and 15sp for the centered styles, bits 32 and 64.
     */
    private float titleTextSize;
    private float subtitleTextSize;

    /**
     * horizontalPadding is taken off both sides for contentWidth and returned by getPaddingLeft;
     * verticalPadding is taken off top and bottom for contentHeight and returned by getContentTop.
     */
    private float horizontalPadding;
    private float verticalPadding;

    /**
     * Gap after a wrapped row that does not end its paragraph; paginate also adds it to the
     * page-end test. paragraphSpacingEnd is the gap after a paragraph's last row. Both come from
     * computeLineSpacing with the same level, with true and false respectively.
     */
    private float paragraphSpacing;
    private float paragraphSpacingEnd;
    /**
     * Title gaps from updateTitleSpacing: titleSpacingBefore follows a title row that wraps, and
     * titleSpacingAfter follows a title's last row and equals the title line height plus twice
     * titleSpacingBefore.
     */
    private float titleSpacingBefore;
    private float titleSpacingAfter;

    /**
     * Drawable text area: contentWidth is the view width less both horizontal paddings;
     * contentHeight is the view height less both vertical paddings, less the status bar height
     * when reading windowed and when the view fills the notch. paginate breaks rows at
     * contentWidth and pages at contentHeight.
     */
    private float contentWidth;
    private float contentHeight;

    /**
     * Metrics taken from textPaint in loadDimensions: title and body line heights are bottom minus
     * top for style flags 12 and 8, descentValue and ascentValue come from the body style, and
     * textHeight and textDescent from the small style 16.
     */
    private float titleLineHeight;
    private float bodyLineHeight;
    private float descentValue;
    private float textDescent;
    private float ascentValue;
    private float textHeight;

    /**
     * Page size from the PageView; refreshBackground replaces a non-positive value with the screen
     * size before creating the background bitmap.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Status bar height from DensityUtil; taken off contentHeight when windowed or when the notch
     * is filled, and returned by getBadgeGap.
     */
    private float statusBarHeight;
    private Paint textPaint;
    private Paint secondaryPaint;
    /**
     * Last style flags applied to each paint; applyTextPaintStyle and applySecondaryPaintStyle
     * compare against them and skip resetting size, alignment and color when asked for the same
     * flags again.
     */
    private int textStyleFlags;
    private int secondaryStyleFlags;
    /**
     * Background image of viewWidth by viewHeight painted by refreshBackground, shown first by
     * openBook and handed to pages through getBackgroundBitmap; releaseResources recycles it.
     */
    private Bitmap pageBitmap;
    /**
     * Current and previous chapter layouts and pages. The previous page is drawn on the buffer
     * canvas while the current one goes on the shown canvas, swapPageBuffers trades the two pages
     * back, and releasePreviousLayout frees the previous layout when a new chapter replaces it.
     */
    private ChapterLayout currentChapterLayout;
    private PageRenderer currentSegment;
    private ChapterLayout previousChapterLayout;
    private PageRenderer previousSegment;
    /**
     * Chapter model resolved by the last chapter change or open; the chapter workers read it when
     * they run, not when they are queued, so a later request's chapter is the one they build.
     */
    private BookChapterModel currentChapter = null;
    /**
     * Id of the chapter most recently requested. Each request sets it before queuing work, and
     * each worker compares it with its finished layout's chapterId and drops the layout on a
     * mismatch, so only the newest request reaches the screen. Its monitor is also the lock the
     * chapter workers hold and the wait/notify object between openBook's thread and the
     * preprocessing task.
     */
    private final AtomicInteger loadedChapterId = new AtomicInteger(0);
    /**
     * Set before a redraw that a worker waits for. endDraw and the early returns in
     * showChapterLayout clear it, which releases the spin loops in FontSizeTask and applySettings.
     */
    private final AtomicBoolean pendingLayout = new AtomicBoolean(false);
    /**
     * Battery level, scale and charging flag written by updateSelection; created on first use here
     * or in getReadProgress.
     */
    private PageSettings readerEngine;
    /**
     * Saved reading position: loaded on open, replaced when opening at another position, and
     * updated in place by saveReadStatus and applySettings.
     */
    private BookReadStatusModel readStatus;
    /**
     * Shelf record for the book; while it is null canGoNext and canGoPrevious refuse every turn
     * and openChapterAt shows only the placeholder layout.
     */
    private BookShelfModel bookShelfModel;
    private String filePath;
    /**
     * Highest and lowest chapter seq ids stored for the book, refreshed from ChapterDataManager
     * during and after preprocessing and on open. canGoNext stops at chapterTotal, canGoPrevious
     * stops at savedChapterSeq, and progress percentages divide by chapterTotal.
     */
    private int chapterTotal;
    private int savedChapterSeq;
    /**
     * Corner bitmap from the bookmark drawable, returned as the badge bitmap; scrollToPosition
     * animates by its height and returns early when it is missing or recycled.
     */
    private Bitmap bookmarkBitmap;

    /**
     * Splits the book file into chapters on a pool thread and blocks the calling thread in
     * loadedChapterId.wait() until that task first notifies. The caller may already hold the
     * monitor, as openBook does; wait releases every hold, which lets the task enter its
     * synchronized notify blocks. Because each notify needs the monitor the caller keeps until it
     * waits, a notify cannot arrive before the wait starts. The task notifies on a missing file,
     * an unsupported encoding, an exception, once enough chapters are stored, and again in
     * finally.
     */
    @WorkerThread
    private void preprocessLocalBook() {
        // An empty path returns before anything is queued, so the caller never waits.
        if (StringUtils.isEmpty(filePath)) {
            return;
        }
        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                if (!file.isFile() || !file.exists()) {
                    synchronized (loadedChapterId) {
                        loadedChapterId.notify();
                    }
                    return;
                }
                // Chapters stored by an earlier run are counted before splitting; the wake-up test
                // below compares against this count.
                chapterTotal = ChapterDataManager.getInstance().getMaxSeqId(bookId);
                InputStreamReader reader = null;
                BufferedReader bufferedReader = null;
                try {
                    // Only the encoding labels listed below are read; the Trad and Simp suffixes
                    // are cut to leave a charset name, so "UTF-8 (Simp)" opens as UTF-8 and
                    // "Unicode (Trad)" as Unicode. Any other label notifies the waiting caller and
                    // returns without splitting, leaving whatever chapters already exist.
                    String javaEncode = EncodingDetector.detect(file);
                    LogUtil.d("reader_dev", "javaEncode--->" + javaEncode);
                    switch (javaEncode) {
                        case "GB2312":
                        case "UTF-8":
                        case "UTF-8 (Trad)":
                        case "UTF-8 (Simp)":
                        case "ASCII":
                        case "GBK":
                        case "GB18030":
                        case "UTF-16":
                        case "Unicode":
                        case "Unicode (Trad)":
                        case "Unicode (Simp)":
                            reader = new InputStreamReader(new FileInputStream(file), javaEncode.replace(" (Trad)", "").replace(" (Simp)", ""));
                            break;
                        default:
                            synchronized (loadedChapterId) {
                                loadedChapterId.notify();
                            }
                            return;
                    }

                    bufferedReader = new BufferedReader(reader);
                    String line = "";
                    String chapterName = "";
                    int seq = 0;
                    int length = 0;
                    // canvasReleased records a stop caused by releaseResources, which skips the
                    // last chapter and the final shelf update; callerWoken records that the
                    // waiting caller has been notified.
                    boolean canvasReleased = false;
                    boolean callerWoken = false;
                    StringBuilder builder = new StringBuilder();
                    while ((line = bufferedReader.readLine()) != null) {
                        // releaseResources sets canvas to null, so a closed reader stops splitting
                        // at the next line.
                        if (canvas == null) {
                            canvasReleased = true;
                            break;
                        }
                        // The first line read names the first chapter whether or not it looks like
                        // a title; while the name is empty each following line replaces it.
                        if (StringUtils.isEmpty(chapterName)) {
                            chapterName = line;
                        }

                        // 遇到章节标题或本章已超过1000行时另起一章
                        if (isChapterTitle(line) || length > 1000) {
                            // A chapter is flushed only when text has gathered, so a title on the
                            // first line starts chapter 1 instead of writing an empty one. length
                            // counts only non-empty, non-title lines and is tested before it
                            // grows: after 1001 such lines the next line of any kind starts a new
                            // chapter and becomes its name. Each new chapter begins with the line
                            // that started it.
                            if (builder.length() != 0) {
                                // seq numbers chapters from 1 in file order and also becomes the
                                // chapter id in saveChapterFile.
                                seq = seq + 1;
                                saveChapterFile(builder, bookId, chapterName, seq);
                                builder.delete(0, builder.length());

                                // 处理到上次阅读的章节（至少10章）后先写入书架，并唤醒等待的线程
                                int needProcessCount = 10;
                                // The wake-up point is the saved chapter id or 10, whichever is
                                // larger: a saved chapter_id of 37 gives 37, while no status or a
                                // saved 4 gives 10.
                                if (readStatus != null && readStatus.chapter_id != 0) {
                                    needProcessCount = readStatus.chapter_id;
                                }
                                needProcessCount = needProcessCount < 10 ? 10 : needProcessCount;
                                // Once the caller has been woken, callerWoken is set. Every
                                // later chapter then takes this branch, so the loop makes no
                                // second shelf save and no second notify. If an earlier run
                                // stored at least
                                // needProcessCount chapters, the else branch fires on the first
                                // chapter.
                                if ((seq <= needProcessCount && chapterTotal < needProcessCount)
                                        || callerWoken) {
                                    // Every 200th chapter refreshes the stored bounds and the
                                    // view's progress, so a reader already woken sees the chapter
                                    // count grow while splitting continues.
                                    if (seq % 200 == 0) {
                                        savedChapterSeq = ChapterDataManager.getInstance().getMinSeqId(bookId);
                                        chapterTotal = ChapterDataManager.getInstance().getMaxSeqId(bookId);
                                        if (view != null && currentChapter != null) {
                                            view.updateProgress(chapterTotal, currentChapter.seq_id);
                                        }
                                    }
                                } else {
                                    // A shelf record marked not complete is saved before waking
                                    // the caller only when none is held yet, so openBook finds one
                                    // once its wait returns.
                                    if (bookShelfModel == null) {
                                        updateBookShelf(file.getName(), seq, chapterName, false);
                                    }
                                    synchronized (loadedChapterId) {
                                        loadedChapterId.notify();
                                    }
                                    callerWoken = true;
                                }
                            }
                            builder.append(line);
                            builder.append("\n");
                            chapterName = line;
                            length = 0;
                        } else if (!StringUtils.isEmpty(line)) {
                            length++;
                            builder.append(line);
                            builder.append("\n");
                        }
                    }

                    // After a full read the trailing text becomes the last chapter and the shelf
                    // record is saved as complete; after a stop by releaseResources neither
                    // happens.
                    if (!canvasReleased) {
                        if (builder.length() != 0) {
                            seq = seq + 1;
                            saveChapterFile(builder, bookId, chapterName, seq);
                        }
                        updateBookShelf(file.getName(), seq, chapterName, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    synchronized (loadedChapterId) {
                        loadedChapterId.notify();
                    }
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Whatever the outcome, bounds are reloaded from the stored chapters and the
                    // caller is notified once more; a notify with no waiting thread has no effect.
                    savedChapterSeq = ChapterDataManager.getInstance().getMinSeqId(bookId);
                    chapterTotal = ChapterDataManager.getInstance().getMaxSeqId(bookId);
                    if (view != null && currentChapter != null) {
                        view.updateProgress(chapterTotal, currentChapter.seq_id);
                    }
                    synchronized (loadedChapterId) {
                        loadedChapterId.notify();
                    }
                }
            }
        });
        // A single wait with no condition loop: the first notify from the task ends it, so the
        // caller resumes as soon as enough chapters exist, not when splitting ends.
        synchronized (loadedChapterId) {
            try {
                loadedChapterId.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the position of the current page; the argument is passed on as the scroll source, 1
     * for forward moves, -1 for backward ones and 0 for opens and swaps.
     */
    private void recordProgress(int How) {
        saveReadStatus(currentChapterLayout, currentSegment, How);
    }

    /**
     * Maps a spacing level to a multiplier; levels other than 1, 2, 4 and 5 give 1.0. Spacing mode
     * 0 uses one narrow table for both gaps, while other modes use a wider table chosen by the
     * flag: with the flag set, level 4 gives 1.5 and level 1 gives 0.05.
     */
    private float getFontScale(int fontSize, boolean isParagraphSpacing) {
        float scale = 1.0f;
        if (PrefsHelper.getSpacingMode() == 0) {
            switch (fontSize) {
                case 1:
                    scale = 0.8f;
                    break;
                case 2:
                    scale = 0.88f;
                    break;
                case 4:
                    scale = 1.12f;
                    break;
                case 5:
                    scale = 1.2f;
                    break;
                default:
                    break;
            }
        } else {
            if (isParagraphSpacing) {
                switch (fontSize) {
                    case 1:
                        scale = 0.05f;
                        break;
                    case 2:
                        scale = 0.5F;
                        break;
                    case 4:
                        scale = 1.5f;
                        break;
                    case 5:
                        scale = 1.8f;
                        break;
                    default:
                        break;
                }
            } else {
                switch (fontSize) {
                    case 1:
                        scale = 0.5F;
                        break;
                    case 2:
                        scale = 0.7F;
                        break;
                    case 4:
                        scale = 1.4f;
                        break;
                    case 5:
                        scale = 1.8f;
                        break;
                    default:
                        break;
                }
            }
        }
        return scale;
    }

    /**
     * Returns a gap in whole pixels, truncated before being widened back to float. Mode 1 with
     * baseTextSize 48 and level 3 gives a flagged gap of 48 x 0.3 = 14.4, so 14, and an unflagged
     * one of 48 x 1.05 = 50.4, so 50. Other modes subtract the line's own leading: with
     * bodyLineHeight 56 the result is 28.8 - 8 = 20.8, so 20, which means bodyLineHeight must be
     * current first.
     */
    private float computeLineSpacing(int fontSize, boolean isParagraphSpacing) {
        float scale = getFontScale(fontSize, isParagraphSpacing);
        float gap;
        if (PrefsHelper.getSpacingMode() == 1) {
            if (isParagraphSpacing) {
                gap = baseTextSize * 0.3f * scale;
            } else {
                gap = baseTextSize * 1.05f * scale;
            }
        } else {
            gap = baseTextSize * 0.6f * scale - (bodyLineHeight - baseTextSize);
        }
        return (int) gap;
    }

    /**
     * Derives the title gaps from a title size of 1.5 times baseTextSize and the current
     * titleLineHeight, so it must run after that height is measured. In mode 1 with baseTextSize
     * 48 and level 3 the size is 72, titleSpacingBefore is 21.6 and titleSpacingAfter is
     * titleLineHeight plus 43.2.
     */
    private void updateTitleSpacing() {
        float scale = getFontScale(ReaderConfig2.getInstance().getLineSpaceIndex(), true);
        float lineHeight = this.titleLineHeight;
        float titleSize = this.baseTextSize * 1.5f;
        if (PrefsHelper.getSpacingMode() == 1) {
            this.titleSpacingBefore = titleSize * 0.3f * scale;
        } else {
            this.titleSpacingBefore = (titleSize * 0.6f) * scale - (lineHeight - titleSize);
        }
        this.titleSpacingAfter = lineHeight + (this.titleSpacingBefore * 2.0f);
    }

    /**
     * Pattern.matches must match the whole line from its first character, so a line with leading
     * spaces never counts: "第十二章 重逢" matches, while "  第一章" and "序章" do not. The result both cuts
     * chapters in preprocessLocalBook and styles title rows in paginate; the pattern is compiled
     * on every call.
     */
    private boolean isChapterTitle(String line) {
        if (StringUtils.isEmpty(line)) {
            return false;
        }
        try {
            //匹配是否包含章节信息
            return Pattern.matches("第(.{1,9})(章|节|集|卷|部|篇|回).*", line);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void updateContentWidth(float padding) {
        this.contentWidth = this.viewWidth - (padding * 2.0f);
    }

    /**
     * Removes every leading ASCII space and U+3000 ideographic space, then puts two ideographic
     * spaces in front, so two ASCII spaces before "abc" become two ideographic ones. A line of
     * only such spaces becomes empty and gets no indent; null or empty input comes back unchanged.
     */
    private String indentParagraph(String paragraph) {
        if (TextUtils.isEmpty(paragraph)) {
            return paragraph;
        }
        StringBuilder builder = new StringBuilder(paragraph);
        while (builder.length() > 0) {
            char first = builder.charAt(0);
            if (first != ' ' && first != '　') {
                break;
            }
            builder.deleteCharAt(0);
        }
        if (builder.length() > 0) {
            builder.insert(0, "　");
            builder.insert(0, "　");
        }
        return builder.toString();
    }

    /**
     * Builds the full layout for one chapter, normally off the main thread. Typeface and every
     * metric are reset from the current settings first, so a layout reflects the settings at build
     * time. Text that is missing, unreadable or empty yields the one-page placeholder, and a null
     * chapter yields null, which every caller drops.
     */
    @WorkerThread
    private ChapterLayout loadChapterLayout(BookChapterModel chapter) {
        if (chapter == null) {
            return null;
        }
        applyTypeface(typeface);
        loadDimensions();
        String content = readChapterText(chapter);
        if (StringUtils.isEmpty(content)) {
            return emptyChapterLayout();
        }
        return paginate(chapter, content);
    }

    /**
     * Picks the page of a finished layout that holds the saved chapter_offset, draws it on the
     * shown canvas with the given source code and invalidates the view. With pages whose chapterId
     * to chapterOffset ranges are 0–300 and 301–600, offset 450 picks the second page, 900 (past
     * the last end) the last page, and -5 the first page. Returns false without drawing when there
     * is no view, page or canvas.
     */
    private boolean showChapterLayout(ChapterLayout chapterLayout, int from) {
        if (view == null || chapterLayout == null || chapterLayout.getPages() == null || chapterLayout.getPages().isEmpty()) {
            pendingLayout.set(false);
            return false;
        }
        // The page on screen before the switch becomes the previous page, so swapPageBuffers can
        // bring it back.
        previousChapterLayout = currentChapterLayout;
        previousSegment = currentSegment;

        boolean find = false;
        // A missing status counts as offset 0.
        int startOffset = readStatus == null ? 0 : readStatus.chapter_offset;
        //上次阅读点属于本章节范围内
        for (int i = 0; i < chapterLayout.getPages().size(); i++) {
            PageRenderer next = chapterLayout.getPages().get(i);
            if (startOffset >= next.chapterId && startOffset <= next.chapterOffset) {
                currentSegment = next;
                find = true;
                break;
            }
        }

        //上次阅读点超出了本章范围或者本次找不到合适页码则显示章节尾页或者首页
        if (currentSegment == null || !find) {
            if (startOffset > chapterLayout.getPages().get(chapterLayout.getPages().size() - 1).chapterOffset) {
                currentSegment = chapterLayout.getPages().get(chapterLayout.getPages().size() - 1);
            } else {
                currentSegment = chapterLayout.getPages().get(0);
            }
        }
        if (currentSegment == null || view == null || canvas == null) {
            pendingLayout.set(false);
            return false;
        }
        currentSegment.draw(canvas, true, from);
        view.invalidateView();
        return true;
    }

    //本地书章节文本按书id和章节id保存的文件路径
    private String chapterFilePath(int bookId, int chapterId) {
        return StoragePaths.getBookItemDir(bookId) + File.separator + chapterId + ".txt";
    }

    /**
     * Returns a chapter's text from the cache or from its file in the book's item directory,
     * decoding the bytes as UTF-8 and caching the result. A missing file or any error during the
     * read gives null, and a cached value that StringUtils.isEmpty rejects counts as a miss. The
     * path uses the bookId field with chapter.id, matching the names saveChapterFile writes.
     */
    private String readChapterText(BookChapterModel chapter) {
        if (chapter == null) {
            return null;
        }
        String cachedContent;
        synchronized (chapterTextCache) {
            cachedContent = chapterTextCache.get(chapter.id);
        }
        if (!StringUtils.isEmpty(cachedContent)) {
            return cachedContent;
        }
        String filePath = chapterFilePath(bookId, chapter.id);
        File file = new File(filePath);
        FileInputStream fileInputStream = null;
        if (!file.exists()) {
            return null;
        }
        try {
            int length = (int) file.length();
            fileInputStream = new FileInputStream(file);
            byte[] bytes = new byte[length];
            fileInputStream.read(bytes);
            cachedContent = new String(bytes, "UTF-8");
            synchronized (chapterTextCache) {
                chapterTextCache.put(chapter.id, cachedContent);
            }
        } catch (Throwable error) {
            return null;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Throwable error) {
                    error.printStackTrace();
                }
            }
        }
        return cachedContent;
    }

    /**
     * Warms the text cache on a pool thread with the chapter getCurrentChapterModel returns, the
     * same one goToNextPage moves to from the last page; only the raw text is read, no layout is
     * built.
     */
    private void preloadNextChapter() {
        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                BookChapterModel currentModel = getCurrentChapterModel();
                readChapterText(currentModel);
            }
        });
    }

    /**
     * Distance between the top and ascent lines in whole pixels; both lie above the baseline as
     * negative values, so top -60 and ascent -52 give 8. getBottomGap returns this value for the
     * body style.
     */
    private float getAscentOffset(Paint paint) {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        return metrics.ascent - metrics.top;
    }

    /**
     * Descent below the baseline in whole pixels, a positive value.
     */
    private float getDescentValue(Paint paint) {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        return metrics.descent;
    }

    /**
     * Returns the text unchanged when UserManager.getLanguage() is 1; for any other value the
     * whole chapter goes through TextUtils2.convert before pagination, so page offsets count
     * converted characters.
     */
    private String convertScript(String line) {
        String str = line;
        if (UserManager.getLanguage() == 1) {
            return str;
        } else {
            return TextUtils2.getInstance().convert(line);
        }
    }

    /**
     * Full line height from the font's top line to its bottom line: top -60 and bottom 15 give 75.
     * This value feeds both line heights and textHeight.
     */
    private float getTextHeight(Paint paint) {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        return (float) (metrics.bottom - metrics.top);
    }

    /**
     * Frees the previous chapter's layout before a new chapter replaces it, unless that layout has
     * the same chapterId as the current one. With no current layout the id is taken as -1, so any
     * previous layout is freed.
     */
    private void releasePreviousLayout() {
        int currentId = currentChapterLayout != null ? currentChapterLayout.chapterId : -1;
        if (previousChapterLayout != null && currentId != previousChapterLayout.chapterId) {
            previousChapterLayout.release();
        }
    }

    /**
     * Saves a shelf record marking the book as local and read, with the file name as title, a
     * fixed author label, the file path, the completion flag and the current time, then posts it
     * inside a sticky AddShelfCodeRespBean with code 0. Sticky EventBus posts also reach
     * subscribers that register later. this.bookShelfModel is set to the saved record, which the
     * paging checks need.
     */
    private void updateBookShelf(String fileName, int chapterTotal, String chapterName, boolean isPreprocessingComplete) {
        BookShelfModel currentBookShelfModel = BookShelfDao.getInstance().getBook(bookId);
        if (this.bookShelfModel == null) {
            currentBookShelfModel = new BookShelfModel();
        }
        currentBookShelfModel.book_id = bookId;
        currentBookShelfModel.book_name = fileName;
        currentBookShelfModel.author_name = "本地书籍";
        currentBookShelfModel.is_local_book = 1;
        currentBookShelfModel.local_book_resources_path = filePath;
        currentBookShelfModel.local_book_preprocessing_complete = isPreprocessingComplete ? 1 : 0;
        currentBookShelfModel.last_read_time = System.currentTimeMillis();
        currentBookShelfModel.is_readed = 1;
        currentBookShelfModel.disable_dl = 1;
        //保存到数据库
        BookShelfDao.getInstance().save(currentBookShelfModel);

        currentBookShelfModel.local_book_preprocessing_complete = 1;
        this.bookShelfModel = currentBookShelfModel;
        BaseRespBean<AddOrDeleteBookRespBean> baseRespBean = new AddShelfCodeRespBean();
        baseRespBean.setCode(0);
        baseRespBean.setCustomData(currentBookShelfModel);
        EventBus.getDefault().postSticky(baseRespBean);
    }

    /**
     * Non-positive seq values give null without a query; otherwise
     * ChapterDataManager.getNextChapter decides the result. getCurrentChapterModel is the only
     * caller.
     */
    private BookChapterModel getChapterById(int seq) {
        if (seq <= 0) {
            return null;
        }
        return ChapterDataManager.getInstance().getNextChapter(this.bookId, seq);
    }

    /**
     * Writes one chapter: a record whose id and seq_id both take the running seq, inserted through
     * BookDetailDao, then its text in the file chapterFilePath gives for that id. Local chapter
     * ids are therefore 1, 2, 3 and so on in file order. Empty text is skipped, and an exception
     * is printed and ignored, so a failure does not stop the split.
     */
    private void saveChapterFile(StringBuilder builder, int bookId, String chapterName, int seq) {
        if (builder == null || builder.length() == 0) {
            return;
        }
        try {
            BookChapterModel bookChapterModel = new BookChapterModel();
            bookChapterModel.id = seq;
            bookChapterModel.name = chapterName;
            bookChapterModel.seq_id = seq;
            LogUtil.d("reader_dev", "PreProcessingBook-->seqId=" + seq + ";chapterName=" + chapterName);
            BookDetailDao.forBook(this.bookId).insertChapter(bookChapterModel);
            FileUtil2.writeString(builder.toString(), chapterFilePath(bookId, bookChapterModel.id), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //读取本书保存的阅读进度（章节id、章节内偏移及章节名）
    private BookReadStatusModel loadReadStatus() {
        return BookRepository.getInstance().getReadStatusOrDefault(bookId, true);
    }

    //按正文宽度和页面高度将章节内容分页
    private ChapterLayout paginate(BookChapterModel chapter, String rawContent) {
        try {
            // Conversion happens before rows are measured, so the character offsets stored in
            // pages count converted text.
            String content = convertScript(rawContent);
            BufferedReader reader = new BufferedReader(new StringReader(content));
            String line;

            // globalOffset is where the page being filled starts and pageId is a running count of
            // characters placed so far, line breaks excluded. Each page is built with these two
            // values, and the next page starts at pageId + 1.
            int globalOffset = 0;
            int pageId = 0;
            // The first line of every chapter is styled as a title, matching preprocessLocalBook,
            // which begins each chapter file with the line that opened it.
            boolean isFirstLine = true;

            List<PageRenderer> segments = new ArrayList<>();
            List<TextLine> pageLines = new ArrayList<>();
            float currentHeight = 0f;

            while ((line = reader.readLine()) != null) {
                boolean isTitle = isChapterTitle(line) || isFirstLine;
                if (isFirstLine) {
                    isFirstLine = false;
                }

                // Only body lines with visible text get the two-space indent; title lines keep
                // their own spacing.
                if (!isTitle && line.trim().length() > 0) {
                    line = indentParagraph(line);
                }

                // Rows are measured with the secondary paint using flags 12 for titles and 8 for
                // body, the same flags loadDimensions used for titleLineHeight and bodyLineHeight,
                // so measured rows and line heights agree.
                applySecondaryPaintStyle((byte) ((isTitle ? 4 : 0) | 8));
                float lineHeight = isTitle ? titleLineHeight : bodyLineHeight;

                boolean startParagraph = true;
                // Each pass cuts one row from the remaining text. An empty line never enters, so
                // blank lines add no rows and no height, and the mark below falls on the previous
                // paragraph's last row again.
                while (line.length() > 0) {
                    int length = line.length();
                    // breakText counts how many leading characters fit within contentWidth: a
                    // 50-character line with 20 fitting per row gives rows of 20, 20 and 10, and
                    // pageId grows by all 50.
                    int charsCount = secondaryPaint.breakText(line, true, contentWidth, null);
                    pageId += charsCount;

                    // Besides the row text, the row gets isTitle, whether it is the line's first
                    // row, and whether it took all the text that was left, which holds only for
                    // the line's last row.
                    TextLine textLine = new TextLine(
                            line.substring(0, charsCount),
                            isTitle,
                            startParagraph,
                            length == charsCount,
                            -1, -1, -1, -1);
                    pageLines.add(textLine);

                    if (startParagraph) startParagraph = false;
                    line = line.substring(charsCount);

                    // A title's last row is followed by titleSpacingAfter and a wrapped title row
                    // by titleSpacingBefore; a body paragraph's last row by paragraphSpacingEnd
                    // and a wrapped body row by paragraphSpacing.
                    float lineSpacing = 0f;
                    if (line.length() <= 0) {
                        //当前行已到段末
                        if (isTitle) {
                            lineSpacing = titleSpacingAfter;
                        } else {
                            lineSpacing = paragraphSpacingEnd;
                        }
                    } else {
                        //当前行没到段末（同一段落）
                        if (isTitle) {
                            lineSpacing = titleSpacingBefore;
                        } else {
                            lineSpacing = paragraphSpacing;
                        }
                    }

                    currentHeight += lineHeight + lineSpacing;
                    // A page closes when one more row plus paragraphSpacing would not fit: with
                    // contentHeight 1600, lineHeight 56 and paragraphSpacing 20, a height of 1540
                    // after this row tests 1540 + 20 + 56 = 1616 > 1600 and ends the page. The
                    // test uses the body gap even for title rows.
                    boolean isPageEnd = (currentHeight + paragraphSpacing + lineHeight) > contentHeight;
                    if (isPageEnd) {
                        // The finished page takes the rows gathered so far with globalOffset and
                        // pageId as its bounds; paginate passes 2 in the slot where
                        // emptyChapterLayout passes -1 and createChapterLayout passes 0.
                        PageRenderer segment = new PageRenderer(
                                pageLines,
                                globalOffset,
                                pageId,
                                0f,
                                2,
                                1,
                                1,
                                1,
                                viewWidth,
                                viewHeight,
                                chapter.id,
                                bookId);

                        float contentHeight = computeSegmentOffset(segment, currentHeight, lineSpacing);
                        segment.setLineSpacing(contentHeight);

                        segments.add(segment);
                        pageLines = new ArrayList<>();
                        // 下一页的起始偏移
                        globalOffset = pageId + 1;
                        // Height restarts for the next page; a paragraph cut here continues there
                        // with startParagraph already false.
                        currentHeight = 0f;
                    }
                }

                //标记段落的最后一行
                if (pageLines.size() > 0) {
                    // Marks the last row of the line just processed; if that row closed a page,
                    // pageLines is empty and nothing is marked here.
                    TextLine lastLine = pageLines.get(pageLines.size() - 1);
                    lastLine.paragraphEnd = true;
                }
            }

            //最后一页
            if (pageLines.size() > 0) {
                PageRenderer segment = new PageRenderer(
                        pageLines,
                        globalOffset,
                        pageId,
                        0f,
                        2,
                        1,
                        1,
                        1,
                        viewWidth,
                        viewHeight,
                        chapter.id,
                        bookId);

                float lineSpacing = 0f;
                float contentHeight = computeSegmentOffset(segment, this.contentHeight, lineSpacing);
                segment.setLineSpacing(contentHeight);
                segments.add(segment);
            }


            // The layout takes the shelf record's book name, 1 and the book's chapter count, then
            // adopts the pages with this object as their style. Any exception while splitting or
            // building lands in the catch, which returns the placeholder layout.
            ChapterLayout chapterLayout = new ChapterLayout(
                    chapter,
                    bookId,
                    bookShelfModel.book_name,
                    1,
                    BookRepository.getInstance().getChapterCount(bookId));
            chapterLayout.setPages(segments, this);
            return chapterLayout;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return emptyChapterLayout();
    }

    private float computeSegmentOffset(PageRenderer currentSegment, float lineSpacing, float paragraphGap) {
        return 0;
    }

    /**
     * Configures textPaint for a style bit set; the first matching bit wins in the order 4, 16,
     * 32, 64, 128, 8, then none. Bit 4 is a title at 1.5 times baseTextSize when 8 is also set
     * (flags 12), else 1.5 times bodyTextSize; 16 is small text in the secondary color and default
     * typeface; 32 and 64 center text at the title and subtitle sizes; 128 is footer size; 8 alone
     * is baseTextSize; no bits is bodyTextSize. A previous style with bit 16 resets the typeface
     * first, even when the flags repeat.
     */
    private void applyTextPaintStyle(int flags) {
        if ((this.textStyleFlags & 16) > 0) {
            this.textPaint.setTypeface(FontUtil.getDefaultTypeface());
        }
        if (this.textStyleFlags == flags) {
            return;
        }
        this.textStyleFlags = flags;
        if ((flags & 4) > 0) {
            if (this.typeface == null) {
                this.textPaint.setTypeface(FontUtil.getTitleTypeface());
            } else {
                applyTypeface(this.typeface);
            }
            this.textPaint.setTextAlign(Paint.Align.LEFT);
            if ((this.textStyleFlags & 8) > 0) {
                this.textPaint.setTextSize(this.baseTextSize * 1.5f);
            } else {
                this.textPaint.setTextSize(this.bodyTextSize * 1.5f);
            }
            this.textPaint.setColor(this.textColor);
        } else if ((flags & 16) > 0) {
            this.textPaint.setTypeface(FontUtil.getDefaultTypeface());
            this.textPaint.setTextAlign(Paint.Align.LEFT);
            this.textPaint.setTextSize(this.smallTextSize);
            this.textPaint.setColor(this.secondaryColor);
        } else if ((flags & 32) > 0) {
            applyTypeface(this.typeface);
            this.textPaint.setTextAlign(Paint.Align.CENTER);
            this.textPaint.setTextSize(this.titleTextSize);
            this.textPaint.setColor(this.textColor);
        } else if ((flags & 64) > 0) {
            applyTypeface(this.typeface);
            this.textPaint.setTextAlign(Paint.Align.CENTER);
            this.textPaint.setTextSize(this.subtitleTextSize);
            this.textPaint.setColor(this.textColor);
        } else if ((flags & 128) > 0) {
            this.textPaint.setTypeface(FontUtil.getDefaultTypeface());
            this.textPaint.setTextAlign(Paint.Align.LEFT);
            this.textPaint.setTextSize(this.footerTextSize);
            this.textPaint.setColor(this.textColor);
        } else if ((flags & 8) > 0) {
            applyTypeface(this.typeface);
            this.textPaint.setTextAlign(Paint.Align.LEFT);
            this.textPaint.setTextSize(this.baseTextSize);
            this.textPaint.setColor(this.textColor);
        } else {
            applyTypeface(this.typeface);
            this.textPaint.setTextAlign(Paint.Align.LEFT);
            this.textPaint.setTextSize(this.bodyTextSize);
            this.textPaint.setColor(this.textColor);
        }
    }

    /**
     * One-page layout with no chapter and no rows, used when text is missing or layout fails; the
     * book name falls back to an empty string when no shelf record is held, and its page gets
     * chapter id 0.
     */
    private ChapterLayout emptyChapterLayout() {
        ChapterLayout cl = new ChapterLayout(
                null,
                bookId,
                bookShelfModel == null ? "" : bookShelfModel.book_name,
                0,
                0);

        PageRenderer segment = new PageRenderer(null, 0, 0, 0f, -1, 1, 1, 1, viewWidth, viewHeight, 0, bookId);
        float contentHeight = computeSegmentOffset(segment, 0f, 0f);
        segment.setLineSpacing(contentHeight);
        List<PageRenderer> segments = new ArrayList<>();
        segments.add(segment);

        cl.setPages(segments, this);
        return cl;
    }

    /**
     * Interim one-page layout for a chapter whose real layout is still being built: it has no
     * rows, carries savedChapterSeq and chapterTotal, and is drawn at once by the chapter-change
     * methods so the screen changes before the worker finishes. It reads bookShelfModel.book_name,
     * so a shelf record must be held.
     */
    private ChapterLayout createChapterLayout(BookChapterModel chapter) {
        ChapterLayout cl = new ChapterLayout(
                chapter,
                bookId,
                bookShelfModel.book_name,
                savedChapterSeq,
                chapterTotal);

        PageRenderer segment = new PageRenderer(
                null,
                0,
                0,
                0f,
                0,
                1,
                1,
                1,
                viewWidth,
                viewHeight,
                chapter.id,
                bookId);
        float contentHeight = computeSegmentOffset(segment, 0, 0);
        segment.setLineSpacing(contentHeight);

        List<PageRenderer> segments = new ArrayList<>();
        segments.add(segment);

        cl.setPages(segments, this);
        return cl;
    }

    /**
     * Same flag rules as applyTextPaintStyle for the measuring paint, with two differences: there
     * is no branch for bit 64, so such flags fall to the 8 or no-bit branch, and only the footer
     * branch sets a color.
     */
    private void applySecondaryPaintStyle(int flags) {
        if ((this.secondaryStyleFlags & 16) > 0) {
            this.secondaryPaint.setTypeface(FontUtil.getDefaultTypeface());
        }
        if (this.secondaryStyleFlags == flags) {
            return;
        }
        this.secondaryStyleFlags = flags;
        if ((flags & 4) > 0) {
            if (this.typeface == null) {
                this.secondaryPaint.setTypeface(FontUtil.getTitleTypeface());
            } else {
                applyTypeface(this.typeface);
            }
            this.secondaryPaint.setTextAlign(Paint.Align.LEFT);
            if ((this.secondaryStyleFlags & 8) > 0) {
                this.secondaryPaint.setTextSize(this.baseTextSize * 1.5f);
            } else {
                this.secondaryPaint.setTextSize(this.bodyTextSize * 1.5f);
            }
        } else if ((flags & 16) > 0) {
            this.secondaryPaint.setTypeface(FontUtil.getDefaultTypeface());
            this.secondaryPaint.setTextAlign(Paint.Align.LEFT);
            this.secondaryPaint.setTextSize(this.smallTextSize);
        } else if ((flags & 32) > 0) {
            applyTypeface(this.typeface);
            this.secondaryPaint.setTextAlign(Paint.Align.CENTER);
            this.secondaryPaint.setTextSize(this.titleTextSize);
        } else if ((flags & 128) > 0) {
            this.secondaryPaint.setTypeface(FontUtil.getDefaultTypeface());
            this.secondaryPaint.setTextAlign(Paint.Align.LEFT);
            this.secondaryPaint.setTextSize(this.footerTextSize);
            this.secondaryPaint.setColor(this.textColor);
        } else if ((flags & 8) > 0) {
            applyTypeface(this.typeface);
            this.secondaryPaint.setTextAlign(Paint.Align.LEFT);
            this.secondaryPaint.setTextSize(this.baseTextSize);
        } else {
            applyTypeface(this.typeface);
            this.secondaryPaint.setTextAlign(Paint.Align.LEFT);
            this.secondaryPaint.setTextSize(this.bodyTextSize);
        }
    }

    /**
     * Shared by every instance; SimpleDateFormat is not thread-safe, so saveReadStatus formats
     * inside a lock on it.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    /**
     * Canvases the PageView gave the constructor: canvas holds the shown page and bufferCanvas the
     * previous one. releaseResources sets both to null, and most drawing paths check for null
     * first.
     */
    private Canvas canvas;
    private Canvas bufferCanvas;
    private PageView view;

    /**
     * Typeface set on both paints. loadTypeface sets it to null when no custom font is chosen;
     * while it is null the title styles use FontUtil's title typeface, and applyTypeface replaces
     * null with the default.
     */
    private Typeface typeface;
    private int bookId;
    private ThemeClassifyResourceModel themeModel;

    /**
     * Static, so one work thread serves every pager: each constructor starts a new HandlerThread
     * and replaces the handler, and changeFontSize and reloadCurrentChapter start another if its
     * thread has died. Those two methods first drop queued messages, so only the newest font or
     * reload request runs. releaseResources quits its looper.
     */
    private static Handler workHandler = null;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Builds the pager for one book file. bookId is the absolute value of the path's hashCode, so
     * the same path always maps to the same id; an empty path gives 0, which openBook treats as
     * nothing to open, and a hash of Integer.MIN_VALUE stays negative under Math.abs. The theme is
     * set before refreshBackground reads it, and both paints exist before loadDimensions styles
     * them.
     */
    public LocalBookPager(String path, PageView pageView, ThemeClassifyResourceModel themeModel) {
        filePath = path;
        canvas = pageView.getShownCanvas();
        bufferCanvas = pageView.getAnimationCanvas();
        view = pageView;
        if (StringUtils.isEmpty(filePath)) {
            bookId = 0;
        } else {
            bookId = Math.abs(filePath.hashCode());
        }

        HandlerThread thread = new HandlerThread("local_book_work_handler");
        thread.start();
        workHandler = new Handler(thread.getLooper());

        viewWidth = pageView.getPageWidth();
        viewHeight = pageView.getPageHeight();
        setThemeModel(themeModel);
        refreshBackground(false);
        initTextPaint();
        initSecondaryPaint();
        loadDimensions();
        BitmapDrawable drawable = (BitmapDrawable) WKRApplication.getInstance().getResources().getDrawable(R.drawable.ic_bookmark_corner);
        if (drawable != null) {
            bookmarkBitmap = drawable.getBitmap();
        }
    }

    @Override
    public void beginDraw() {
    }

    @Override
    public void endDraw() {
        pendingLayout.set(false);
    }

    @Override
    public boolean isVerticalLayout() {
        return true;
    }

    /**
     * The gap getters below hand pages metric fields under other names, such as titleLineHeight
     * for getTopGap and paragraphSpacing for getLineGap; each returns the field as it stands, so
     * values follow the next loadDimensions or settings change.
     */
    @Override
    public float getTopGap() {
        return this.titleLineHeight;
    }

    @Override
    public float getBodyLineGap() {
        return this.titleSpacingBefore;
    }

    @Override
    public float getTitleGap() {
        return this.titleSpacingAfter;
    }

    @Override
    public float getHeaderGap() {
        return this.descentValue;
    }

    @Override
    public float getLineGap() {
        return this.paragraphSpacing;
    }

    @Override
    public float getParagraphEndGap() {
        return this.paragraphSpacingEnd;
    }

    @Override
    public float getBottomGap() {
        return this.ascentValue;
    }

    @Override
    public float getIconSpacing() {
        return this.textHeight;
    }

    @Override
    public float getIconWidth() {
        return this.batteryWidth;
    }

    @Override
    public float getIconHeight() {
        return this.batteryHeight;
    }

    @Override
    public float getPaddingBottom() {
        return this.textDescent;
    }

    @Override
    public float getBadgeGap() {
        return this.statusBarHeight;
    }

    @Override
    public float getParagraphGap() {
        return this.bodyLineHeight;
    }

    @Override
    public float getContentTop() {
        return verticalPadding;
    }

    @Override
    public Bitmap getBackgroundBitmap() {
        return pageBitmap;
    }

    /**
     * Half of what remains of verticalPadding after the small-text height: padding 60 and
     * textHeight 30 give 15.
     */
    @Override
    public float getFooterPadding() {
        return (getContentTop() - textHeight) / 2f;
    }

    @Override
    public float getPaddingLeft() {
        return horizontalPadding;
    }

    @Override
    public float getContentWidth() {
        return contentWidth;
    }

    @Override
    public float getStrokeWidth() {
        return batteryBorderWidth;
    }

    /**
     * True while the view fills the notch, the same condition that shortens contentHeight by the
     * status bar height.
     */
    @Override
    public boolean hasBadge() {
        return view != null && view.isNotchFillEnabled();
    }

    @Override
    public Bitmap getBadgeBitmap() {
        return bookmarkBitmap;
    }

    /**
     * Restyles and returns the one shared textPaint, so a caller must finish using it before
     * asking for another style; the cached flags make repeated requests for the same style cheap.
     */
    @Override
    public Paint getTextPaint(int textStyle) {
        applyTextPaintStyle(textStyle);
        return textPaint;
    }

    /**
     * Pages receive the secondary theme color here, not the main text color.
     */
    @Override
    public int getTextColor() {
        return secondaryColor;
    }

    @Override
    public String getPageCode() {
        if (view != null) {
            return this.view.getPageCode();
        }
        return null;
    }

    @Override
    public String getExtSourceId() {
        return view != null ? view.getExtSourceId() : null;
    }

    @Override
    public int getTurnDirection() {
        return pageDirection;
    }

    @Override
    public PageSettings getReadProgress() {
        if (readerEngine == null) {
            readerEngine = new PageSettings();
        }
        return readerEngine;
    }

    /**
     * Opens the book at a position. The background is shown at once; then a pool thread holding
     * the loadedChapterId lock loads the saved status, typeface and shelf record, splits the file
     * when renderNow is set, no shelf record exists, the record is not marked complete or no
     * chapters are stored, and hands over to openChapterAt. The passed position seeds the status
     * only when none is saved; openChapterAt applies a non-zero chapterId either way.
     */
    public void openBook(final int chapterId, final int chapterOffset, final boolean renderNow) {
        if (canvas != null) {
            canvas.drawBitmap(pageBitmap, 0f, 0f, null);
        }
        view.invalidateView();
        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (loadedChapterId) {
                    if (view == null) {
                        return;
                    }

                    if (bookId == 0) {
                        return;
                    }

                    view.showLoading();
                    //获取书籍上次阅读位置（位置信息包括章节ID和章节内相关的偏移量）
                    readStatus = loadReadStatus();
                    if (readStatus == null) {
                        readStatus = new BookReadStatusModel();
                        readStatus.book_id = bookId;
                        readStatus.chapter_id = chapterId;
                        readStatus.chapter_offset = chapterOffset;
                    }

                    //加载用户选择的字体
                    loadTypeface();

                    bookShelfModel = BookShelfDao.getInstance().getBook(bookId);
                    int chapterCount = BookRepository.getInstance().getChapterCount(bookId);
                    //要求重新预处理、书架无记录、预处理未完成或没有章节时需要预处理
                    if (renderNow || bookShelfModel == null
                            || bookShelfModel.local_book_preprocessing_complete != 1
                            || chapterCount <= 0) {
                        // Blocks this pool thread until the split reports enough chapters; the
                        // loadedChapterId lock is held throughout except during the wait itself.
                        preprocessLocalBook();
                        // updateBookShelf normally sets bookShelfModel during the split; this read
                        // covers a split that saved no record.
                        if (bookShelfModel == null) {
                            bookShelfModel = BookShelfDao.getInstance().getBook(bookId);
                        }
                    }
                    // Bounds are read after any split so canGoNext and canGoPrevious see the
                    // chapters just stored.
                    savedChapterSeq = ChapterDataManager.getInstance().getMinSeqId(bookId);
                    chapterTotal = ChapterDataManager.getInstance().getMaxSeqId(bookId);

                    openChapterAt(chapterId, chapterOffset);

                    //发送打开书籍事件
                    BookShelfModel tempbookShelfModel = PickupPresenter.getInstance()
                            .getShelfBook(bookId);
                    BookOpenEvent openEvent = new BookOpenEvent(bookId);
                    if (tempbookShelfModel != null) {
                        openEvent.setLastReadTime(tempbookShelfModel.last_read_time);
                    }
                    EventBus.getDefault().post(openEvent);
                }
            }
        });
    }

    /**
     * 向后滑动
     */
    public void goToNextPage() {
        if (!canGoNext()) {
            return;
        }
        pageDirection = 1;

        // When curPage has reached readPages the turn switches chapter: the next chapter is
        // resolved at once, an interim page is drawn over the old one, and a pool thread builds
        // the real layout and shows its first page only if loadedChapterId still names that
        // chapter. Otherwise curPage, counted from 1, is the list index of the next page: curPage
        // 3 picks index 3, page 4.
        if (currentSegment.curPage >= currentSegment.readPages) {
            currentChapter = getCurrentChapterModel();
            if (currentChapter == null) {
                if (view != null) {
                    view.hideLoading();
                }
                return;
            }
            // Marks this chapter as the latest request before any work is queued, so a worker
            // still building an older chapter discards its result.
            loadedChapterId.set(currentChapter.id);

            releasePreviousLayout();
            //获取当前和上一章布局的信息
            previousChapterLayout = currentChapterLayout;
            previousSegment = currentSegment;
            currentChapterLayout = createChapterLayout(currentChapter);
            currentSegment = currentChapterLayout.getPages().get(0);

            // The page being left goes on the buffer canvas and the new one on the shown canvas,
            // so both canvases hold the two sides of the turn.
            if (previousSegment != null && bufferCanvas != null) {
                previousSegment.draw(bufferCanvas, false, 0);
            }
            if (canvas != null && currentSegment != null) {
                currentSegment.draw(canvas, true, 0);
            }
            view.invalidateView();
            WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Holding the lock keeps this worker from building alongside another chapter
                    // worker; currentChapter is read here, when the worker runs.
                    synchronized (loadedChapterId) {
                        ChapterLayout chapterLayout = loadChapterLayout(currentChapter);
                        if (view == null || chapterLayout == null || loadedChapterId.get() != chapterLayout.chapterId) {
                            if (view != null) {
                                view.hideLoading();
                            }
                            return;
                        }
                        currentChapterLayout = chapterLayout;
                        currentSegment = currentChapterLayout.getPages().get(0);

                        if (canvas != null && currentSegment != null) {
                            currentSegment.draw(canvas, true, 0);
                        }
                        view.invalidateView();
                        view.hideLoading();
                        recordProgress(1);
                        if (view != null && currentChapterLayout != null) {
                            view.updatePageProgress(currentChapterLayout.chapterSeq, chapterTotal);
                            preloadNextChapter();
                        }
                    }
                }
            });
        } else {
            // The page being left is remembered so swapPageBuffers can restore it.
            previousSegment = currentSegment;
            //所获得的当前页数在0到总页数的范围内
            if (currentSegment.curPage >= 0 && currentSegment.curPage <= currentChapterLayout.getPages().size() - 1) {
                if (currentSegment.curPage >= 0 && currentSegment.curPage < currentChapterLayout.getPages().size()) {
                    currentSegment = currentChapterLayout.getPages().get(currentSegment.curPage);
                }
                if (bufferCanvas != null && previousSegment != null) {
                    previousSegment.draw(bufferCanvas, false, 0);
                }
                if (canvas != null && currentSegment != null) {
                    currentSegment.draw(canvas, true, 0);
                }
                view.invalidateView();
                recordProgress(1);
            }
        }
    }

    /**
     * 向前滑动
     */
    public void goToPreviousPage() {
        if (!canGoPrevious()) {
            return;
        }
        pageDirection = -1;
        // 当前页是章节的第一页时翻到前一章的最后一页
        if (currentSegment.curPage <= 1) {
            // getNextChapterModel asks ChapterDataManager.getPreviousChapter for the chapter
            // before the current seq.
            currentChapter = getNextChapterModel();
            if (currentChapter == null) {
                return;
            }
            loadedChapterId.set(currentChapter.id);
            releasePreviousLayout();
            //获取上一章和当前章节的 章节页布局对象
            previousChapterLayout = currentChapterLayout;
            previousSegment = currentSegment;
            currentChapterLayout = createChapterLayout(currentChapter);
            currentSegment = currentChapterLayout.getPages().get(0);

            if (previousSegment != null && bufferCanvas != null) {
                previousSegment.draw(bufferCanvas, false, 0);
            }
            if (canvas != null && currentSegment != null) {
                currentSegment.draw(canvas, true, 0);
            }
            view.invalidateView();
            WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (loadedChapterId) {
                        ChapterLayout chapterLayout = loadChapterLayout(currentChapter);
                        if (view == null || chapterLayout == null || loadedChapterId.get() != chapterLayout.chapterId) {
                            if (view != null) {
                                view.hideLoading();
                            }
                            return;
                        }
                        currentChapterLayout = chapterLayout;
                        // Once built, the earlier chapter opens on its last page, index
                        // getPageCount() - 1; a layout reporting no pages leaves the interim page
                        // on screen.
                        if (currentChapterLayout.getPageCount() >= 1 && currentChapterLayout.getPageCount() - 1 <= currentChapterLayout.getPages().size()) {
                            currentSegment = currentChapterLayout.getPages().get(currentChapterLayout.getPageCount() - 1);

                            if (canvas != null && currentSegment != null) {
                                currentSegment.draw(canvas, true, 0);
                            }
                            view.invalidateView();
                            view.hideLoading();
                            recordProgress(-1);

                            if (view != null && currentChapterLayout != null) {
                                view.updatePageProgress(currentChapterLayout.chapterSeq, chapterTotal);
                                preloadNextChapter();
                            }
                        }
                    }
                }
            });
        } else {
            // BookBannerPresenter is disabled on every backward turn within a chapter.
            BookBannerPresenter.getInstance().setEnabled(false);
            previousSegment = currentSegment;
            //页码从1开始，前一页的下标为 curPage - 2
            if ((currentSegment.curPage - 1) - 1 >= 0 && (currentSegment.curPage - 1) - 1 < currentChapterLayout.getPages().size()) {
                //（向前一页）切换当前页码
                currentSegment = currentChapterLayout.getPages().get((currentSegment.curPage - 1) - 1);
            }

            if (previousSegment != null && bufferCanvas != null) {
                previousSegment.draw(bufferCanvas, false, 0);
            }
            if (canvas != null && currentSegment != null) {
                //绘制该所获取（切换）的当前页面
                currentSegment.draw(canvas, true, 0);
            }
            view.invalidateView();
            //保存阅读进度
            recordProgress(-1);
        }
    }

    /**
     * Hit tests for touch handling: this one asks the current page's hitBattery, and the two below
     * ask a given page's hitRetry and hitSettings. A null page always misses.
     */
    public boolean isPointInSegment(float offsetX, float offsetY) {
        if (currentSegment == null) {
            return false;
        }
        return currentSegment.hitBattery(offsetX, offsetY);
    }

    public boolean isTouchInSegment(PageRenderer segment, float offsetX, float offsetY) {
        if (segment == null) {
            return false;
        }
        return segment.hitRetry(offsetX, offsetY);
    }

    public boolean isTouchInSegmentBody(PageRenderer segment, float offsetX, float offsetY) {
        if (segment == null) {
            return false;
        }
        return segment.hitSettings(offsetX, offsetY);
    }

    /**
     * Reloads the vertical padding and recomputes contentHeight: with viewHeight 2000, padding 50
     * and status bar 60, full screen gives 1900 and windowed 1840. Here the notch deduction
     * applies in both modes, while loadDimensions applies it only in full screen, and the next
     * loadDimensions call overwrites this value.
     */
    public void updateVerticalPadding() {
        this.verticalPadding = WKRApplication.getInstance().getResources().getDimension(R.dimen.read_vertical_padding_new);
        if (ReaderConfig2.getInstance().isFullScreenRead()) {
            contentHeight = viewHeight - verticalPadding * 2f;
        } else {
            contentHeight = viewHeight - statusBarHeight - verticalPadding * 2f;
        }

        if (view != null && view.isNotchFillEnabled()) {
            contentHeight -= getBadgeGap();
        }
    }

    /**
     * Writes the current page's position into readStatus, pushes it to the shelf presenter when
     * the book is on the shelf, and always persists it through BookRepository. Progress is by
     * chapter seq, not page: chapter 3 of 12 gives 25.0 and percent 25. With chapterTotal 0 the
     * float division gives infinity, or NaN for seq 0, which the int cast turns into
     * Integer.MAX_VALUE or 0. Null input returns without saving.
     */
    public void saveReadStatus(ChapterLayout chapterLayout, final PageRenderer segment, int scrollSource) {
        if (readStatus == null || chapterLayout == null || segment == null) {
            return;
        }
        // 章节id
        int seq_id = chapterLayout.chapterId;
        // 当前页在章节内的起始偏移
        int chapterOffset = segment.chapterId;
        // 按章节序号计算的阅读进度百分比
        final float progress = chapterLayout.chapterSeq * 100.0f / chapterTotal;

        String chapterName = chapterLayout.getChapterName();
        Date now = new Date();
        String nowTime;
        synchronized (DATE_FORMAT) {
            nowTime = DATE_FORMAT.format(now);
        }

        readStatus.chapter_id = seq_id;
        readStatus.chapter_offset = chapterOffset;
        readStatus.last_read_time = nowTime;
        readStatus.book_id = bookId;
        readStatus.chapter_name = chapterName;
        readStatus.percent = (int) progress;
        readStatus.setProgress(progress);
        readStatus.is_local_book = 1;

        if (PickupPresenter.getInstance().isOnShelf(bookId)) {
            // 当前页为本章最后一页时记录已读章节
            if (segment.curPage == segment.readPages) {
                readStatus.read_chapter_id = seq_id;
                PickupPresenter.getInstance().updateReadChapter(bookId, seq_id);
            }
            //更新书籍进度条数据
            PickupPresenter.getInstance().updateProgress(bookId, progress, readStatus.chapter_id, readStatus.chapter_name, chapterLayout.chapterSeq, segment.curPage, segment.readPages, chapterTotal);
        }

        BookRepository.getInstance().saveReadProgress(
                bookId,
                seq_id,
                chapterName,
                chapterOffset,
                (int) progress,
                nowTime,
                readStatus.read_chapter_id,
                progress,
                chapterLayout.chapterSeq,
                segment.curPage,
                segment.totalPages,
                chapterTotal,
                true,
                readStatus.ting_chapter_id,
                readStatus.ting_chapter_offset);
    }

    /**
     * True only when a current page exists and reports isCached.
     */
    public boolean isSegmentEnd() {
        if (currentSegment != null && currentSegment.isCached()) {
            return true;
        }
        return false;
    }

    /**
     * True once some chapter id has been requested and a chapter model is held; local chapter ids
     * start at 1, so 0 means nothing was requested yet.
     */
    public boolean isChapterLoaded() {
        return loadedChapterId.get() > 0 && currentChapter != null;
    }

    public BookReadStatusModel getReadStatus() {
        return readStatus;
    }

    public ChapterLayout getCurrentChapterLayout() {
        return currentChapterLayout;
    }

    public PageRenderer getCurrentSegment() {
        return currentSegment;
    }

    public BookChapterModel getCurrentChapter() {
        return currentChapter;
    }

    /**
     * Takes the first positive seq among the current layout, the current chapter and
     * savedChapterSeq, and asks getChapterById for the chapter that follows it: with the layout at
     * seq 7 the query is getNextChapter(bookId, 7). When all three are 0 or less the result is
     * null.
     */
    public BookChapterModel getCurrentChapterModel() {
        int prevSeq = 0;
        if (currentChapterLayout != null) {
            prevSeq = currentChapterLayout.chapterSeq;
        }
        if (prevSeq <= 0 && currentChapter != null) {
            prevSeq = currentChapter.seq_id;
        }

        if (prevSeq <= 0) {
            prevSeq = this.savedChapterSeq;
        }

        return getChapterById(prevSeq);
    }

    /**
     * Same seq fallback as getCurrentChapterModel, then ChapterDataManager.getPreviousChapter;
     * unlike that method a seq of 0 is still passed to the query.
     */
    public BookChapterModel getNextChapterModel() {
        int prevSeq = 0;
        if (currentChapterLayout != null) {
            prevSeq = currentChapterLayout.chapterSeq;
        }
        if (prevSeq <= 0 && currentChapter != null) {
            prevSeq = currentChapter.seq_id;
        }
        if (prevSeq <= 0) {
            prevSeq = this.savedChapterSeq;
        }
        return ChapterDataManager.getInstance().getPreviousChapter(bookId, prevSeq);
    }

    /**
     * Asks the current layout to remove the bookmark the three values describe, then redraws the
     * badge area if the mark lies on the current page. With chapterOffset -1 only tempEnd is
     * tested against the page's chapterId to chapterOffset range; otherwise the page must start at
     * or before chapterOffset and end at or after tempEnd. The animated path runs drawBadgeAt from
     * 0 to minus the bitmap height over 200 ms; the other redraws the area with drawBackground.
     * Both draw on the main thread.
     */
    public void scrollToPosition(final int tempStart, final int tempEnd, final int chapterOffset, final boolean animated) {
        if (canvas == null) {
            return;
        }
        if (bufferCanvas == null) {
            return;
        }
        if (view == null) {
            return;
        }
        if (bookmarkBitmap == null || bookmarkBitmap.isRecycled()) {
            return;
        }

        if (currentChapterLayout != null) {
            currentChapterLayout.removeBookmark(tempStart, tempEnd, chapterOffset);
        }

        if (currentSegment == null) {
            return;
        }

        //位置不在当前页范围内时不重绘
        if (chapterOffset == -1 && (tempEnd < currentSegment.chapterId || tempEnd > currentSegment.chapterOffset)) {
            return;
        } else if (chapterOffset != -1 && (currentSegment.chapterId > chapterOffset || currentSegment.chapterOffset < tempEnd)) {
            return;
        }

        if (animated) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ValueAnimator animator = ValueAnimator.ofInt(0, -bookmarkBitmap.getHeight());
                    animator.setDuration(200);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Each frame checks for a released pager and ends the animation
                            // instead of drawing on a null canvas.
                            if (currentSegment == null || textPaint == null || canvas == null) {
                                animation.end();
                                return;
                            }
                            int progress = (Integer) animation.getAnimatedValue();
                            Rect updateRect = currentSegment.drawBadgeAt(canvas, progress);
                            view.invalidateRect(currentSegment.getStartOffset(), updateRect);
                        }
                    });
                    animator.start();
                }
            });
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (canvas == null || view == null) {
                        return;
                    }
                    Rect updateRect = currentSegment.drawBackground(canvas);
                    view.invalidateRect(currentSegment.getStartOffset(), updateRect);
                }
            });
        }
    }

    /**
     * Stores the battery level, scale and charging state in readerEngine. Then, on the main thread, it redraws
     * the drawBattery area of the previous page on the buffer canvas and of the current page on
     * the visible canvas.
     */
    public void updateSelection(int state, int position, boolean showTips) {
        if (canvas == null) {
            return;
        }
        if (readerEngine == null) {
            readerEngine = new PageSettings();
        }
        // Values are stored before the post so the redraw queued below sees them.
        readerEngine.level = state;
        readerEngine.scale = position;
        readerEngine.charging = showTips;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (previousSegment != null && bufferCanvas != null) {
                    previousSegment.drawBattery(bufferCanvas, true);
                }
                if (currentSegment != null) {
                    Rect updateRect = currentSegment.drawBattery(canvas, true);
                    if (view != null) {
                        view.invalidateRect(currentSegment.getStartOffset(), updateRect);
                    }
                }
            }
        });

    }

    /**
     * Swaps the current and previous pages back. If the restored page's getStartOffset differs
     * from the current layout's chapterId, the previous layout becomes current again and its
     * progress is shown, and loadedChapterId is set so pending chapter workers drop their results.
     * A restored page whose status is 0 reloads its chapter through openChapterAt from offset 0;
     * any other page is redrawn with source 3 and the position saved.
     */
    @MainThread
    public void swapPageBuffers() {
        if (canvas == null) {
            return;
        }
        if (bufferCanvas == null) {
            return;
        }
        if (view == null) {
            return;
        }

        //交换当前页和上一页
        PageRenderer tmp = currentSegment;
        currentSegment = previousSegment;
        previousSegment = tmp;

        if (currentSegment == null || currentChapterLayout == null) {
            return;
        }

        if (currentSegment.getStartOffset() != currentChapterLayout.chapterId) {
            currentChapterLayout = previousChapterLayout;
            view.updatePageProgress(currentChapterLayout.chapterSeq, chapterTotal);
        }
        if (currentChapterLayout != null) {
            loadedChapterId.set(currentChapterLayout.chapterId);
        } else if (currentChapter != null) {
            loadedChapterId.set(currentChapter.id);
        }

        if (currentSegment != null && currentSegment.status == 0) {
            BookChapterModel model = BookRepository.getInstance().getChapterWithNeighbors(bookId, loadedChapterId.get());
            openChapterAt(model.id, 0);
        } else if (currentSegment != null && canvas != null) {
            currentSegment.draw(canvas, false, 3);

            if (view == null) {
                return;
            }
            view.invalidateView();
            view.hideLoading();

            recordProgress(0);

            if (view == null || currentChapterLayout == null) {
                return;
            }
        }
    }

    /**
     * Sets the chosen typeface, or the default for null, on both paints. If a paint rejects it,
     * that paint falls back to null and the saved font id becomes -1, which makes loadTypeface
     * choose no custom font on the next open.
     */
    public void applyTypeface(Typeface face) {
        if (face == null) {
            typeface = FontUtil.getDefaultTypeface();
        } else {
            typeface = face;
        }

        try {
            textPaint.setTypeface(typeface);
        } catch (Exception e) {
            textPaint.setTypeface(null);
            ReaderConfig2.getInstance().setReadFontStyleId(-1L);
        }
        try {
            secondaryPaint.setTypeface(typeface);
        } catch (Exception e) {
            secondaryPaint.setTypeface(null);
            ReaderConfig2.getInstance().setReadFontStyleId(-1L);
        }

    }

    /**
     * 刷新背景图
     */
    public void refreshBackground(boolean changeTextTypeface) {
        // Text colors come from the theme. The background bitmap is created once, at the page size
        // or the screen size when that is unknown, in RGB_565 without alpha, and repainted on
        // every call with the theme image stretched over it or, without a usable image, the theme
        // color. The view is told the color for its corner fill, and with changeTextTypeface true
        // the text style resets to 0 and the current page is redrawn with source 9.
        ThemeClassifyResourceModel themeModel = getThemeModel();
        this.textColor = ReaderThemeHelper.getMainColor(themeModel);
        this.secondaryColor = ReaderThemeHelper.getMinorColor(themeModel);

        ReaderThemeHelper.getDividerColor(themeModel);

        if (pageBitmap == null || pageBitmap.isRecycled()) {
            if (viewWidth <= 0) {
                viewWidth = DensityUtil.getScreenWidth(WKRApplication.getInstance());
            }
            if (viewHeight <= 0) {
                viewHeight = DensityUtil.getScreenHeight(WKRApplication.getInstance());
            }
            pageBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
        }

        Canvas background = new Canvas(pageBitmap);
        ReaderThemeHelper.BackgroundSpec backgroundSpec = ReaderThemeHelper.createBackground(themeModel);
        if (backgroundSpec.getBitmap() != null && !backgroundSpec.getBitmap().isRecycled()) {
            background.drawBitmap(backgroundSpec.getBitmap(), null, new Rect(0, 0, viewWidth, viewHeight), null);
        } else {
            background.drawColor(backgroundSpec.getColor());
        }
        backgroundColor = backgroundSpec.getColor();
        if (view != null) {
            view.onCornerFillColorChanged(backgroundColor);
        }

        if (changeTextTypeface && currentSegment != null && view != null && canvas != null) {
            applyTextPaintStyle(0);
            currentSegment.draw(canvas, false, 9);
            view.invalidateView();
        }
    }

    /**
     * Drops queued font and reload tasks so only this size is applied, restarts the work thread if
     * it has died, and queues a FontSizeTask whose constructor runs here and records the current
     * chapter id.
     */
    public void changeFontSize(float newSize) {
        workHandler.removeCallbacksAndMessages(null);
        if (!workHandler.getLooper().getThread().isAlive()) {
            HandlerThread thread = new HandlerThread("book_work_handler");
            thread.start();
            workHandler = new Handler(thread.getLooper());
        }
        workHandler.post(new FontSizeTask(newSize));
    }

    /**
     * Redraws the time area of the previous page on the buffer canvas and of the current page on
     * the shown canvas, on the main thread; only the current page's area is invalidated.
     */
    public void redrawSelection() {
        if (canvas == null) {
            return;
        }
        if (bufferCanvas == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (previousSegment != null) {
                    previousSegment.drawTime(bufferCanvas, true);
                }
                if (currentSegment != null) {
                    Rect updateRect = currentSegment.drawTime(canvas, true);
                    if (view != null) {
                        view.invalidateRect(currentSegment.getStartOffset(), updateRect);
                    }
                }
            }
        });
    }

    /**
     * Loads and shows a chapter on a pool thread. A chapterId of 0 resumes the saved status; a
     * non-zero one replaces the status unless it already names that chapter and offset: with
     * chapter 5 offset 120 saved, (8, 0) opens chapter 8 at 0, (5, 120) keeps the status and (0,
     * 40) opens chapter 5 at 120. A saved chapter_id of 0 falls back to the chapter found by
     * savedChapterSeq. Without a shelf record only the placeholder is built and progress shows 1
     * of 1.
     */
    public void openChapterAt(final int chapterId, final int chapterOffset) {
        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                view.showLoading();
                readStatus = loadReadStatus();
                if (readStatus == null) {
                    readStatus = new BookReadStatusModel();
                    readStatus.book_id = bookId;
                    readStatus.chapter_id = chapterId;
                    readStatus.chapter_offset = chapterOffset;
                }
                //指定位置开始
                if (chapterId != 0 && (readStatus.chapter_id != chapterId || readStatus.chapter_offset != chapterOffset)) {
                    readStatus = new BookReadStatusModel();
                    readStatus.book_id = bookId;
                    readStatus.chapter_id = chapterId;
                    readStatus.chapter_offset = chapterOffset;
                }
                ChapterLayout chapterLayout = null;

                if (bookShelfModel == null) {
                    //ChapterLayout布局是空的
                    chapterLayout = emptyChapterLayout();
                    if (view != null) {
                        view.updateProgress(1, 1);
                    }
                } else {
                    //指定位置开始阅读
                    if (chapterId != 0) {
                        currentChapter = BookRepository.getInstance().getChapterWithNeighbors(bookId, chapterId);
                    } else {
                        if (readStatus.chapter_id == 0) {
                            currentChapter = BookRepository.getInstance().getChapterWithNeighborsByOffset(bookId, savedChapterSeq);
                        } else {
                            currentChapter = BookRepository.getInstance().getChapterWithNeighbors(bookId, readStatus.chapter_id);
                        }
                    }

                    if (currentChapter == null) {
                        chapterLayout = emptyChapterLayout();
                    } else {
                        loadedChapterId.set(currentChapter.id);
                        chapterLayout = loadChapterLayout(currentChapter);
                        if (view != null) {
                            view.updateProgress(chapterTotal, currentChapter.seq_id);
                        }
                    }
                }


                // A layout whose chapter is no longer the latest request is dropped and the
                // loading view hidden.
                if (view == null || chapterLayout == null || loadedChapterId.get() != chapterLayout.chapterId) {
                    if (view != null) {
                        view.hideLoading();
                    }
                    return;
                }
                currentChapterLayout = chapterLayout;
                showChapterLayout(currentChapterLayout, 0);

                view.setPageAnimating(true);
                view.hideLoading();
                view.updatePageProgress(currentChapterLayout.chapterSeq, chapterTotal);
                recordProgress(0);

                preloadNextChapter();
            }
        });

    }

    /**
     * Moves to the chapter getCurrentChapterModel returns without the canGoNext check or a change
     * of pageDirection: the interim page is drawn at once and a pool thread replaces it with the
     * real first page, saving the position as a forward move.
     */
    public void openNextChapter() {
        if (view == null) {
            return;
        }
        currentChapter = getCurrentChapterModel();
        if (currentChapter == null) {
            if (view != null) {
                view.hideLoading();
            }
            return;
        }
        loadedChapterId.set(currentChapter.id);

        releasePreviousLayout();
        this.previousChapterLayout = currentChapterLayout;
        this.currentChapterLayout = createChapterLayout(currentChapter);
        this.previousSegment = currentSegment;
        this.currentSegment = this.currentChapterLayout.getPages().get(0);
        if (previousSegment != null && bufferCanvas != null) {
            previousSegment.draw(bufferCanvas, false, 0);
        }
        if (canvas != null) {
            currentSegment.draw(canvas, true, 0);
        }

        this.view.invalidateView();
        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (loadedChapterId) {
                    ChapterLayout chapterLayout = loadChapterLayout(currentChapter);
                    if (view == null || chapterLayout == null || loadedChapterId.get() != chapterLayout.chapterId) {
                        return;
                    }
                    currentChapterLayout = chapterLayout;
                    currentSegment = currentChapterLayout.getPages().get(0);

                    if (canvas != null) {
                        currentSegment.draw(canvas, true, 0);
                    }
                    view.invalidateView();
                    view.hideLoading();
                    recordProgress(1);

                    if (view != null && currentChapterLayout != null) {
                        view.updatePageProgress(currentChapterLayout.chapterSeq, chapterTotal);
                        preloadNextChapter();
                    }
                }
            }
        });
    }

    /**
     * Counterpart of openNextChapter for the chapter getNextChapterModel returns through
     * ChapterDataManager.getPreviousChapter; unlike goToPreviousPage it shows that chapter's first
     * page, and it saves the position as a backward move.
     */
    public void loadNextChapter() {
        if (view == null) {
            return;
        }
        currentChapter = getNextChapterModel();
        if (currentChapter == null) {
            if (view != null) {
                view.hideLoading();
            }
            return;
        }
        loadedChapterId.set(currentChapter.id);

        releasePreviousLayout();
        this.previousChapterLayout = currentChapterLayout;
        this.currentChapterLayout = createChapterLayout(currentChapter);
        this.previousSegment = currentSegment;
        this.currentSegment = this.currentChapterLayout.getPages().get(0);
        if (previousSegment != null && bufferCanvas != null) {
            previousSegment.draw(bufferCanvas, false, 0);
        }
        if (canvas != null) {
            currentSegment.draw(canvas, true, 0);
        }

        this.view.invalidateView();
        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (loadedChapterId) {
                    ChapterLayout chapterLayout = loadChapterLayout(currentChapter);
                    if (view == null || chapterLayout == null || loadedChapterId.get() != chapterLayout.chapterId) {
                        if (view != null) {
                            view.hideLoading();
                        }
                        return;
                    }
                    currentChapterLayout = chapterLayout;
                    if (currentChapterLayout.getPages() != null && currentChapterLayout.getPages().size() > 0) {
                        currentSegment = currentChapterLayout.getPages().get(0);
                    }

                    if (canvas != null && currentSegment != null) {
                        currentSegment.draw(canvas, true, 0);
                    }
                    view.invalidateView();
                    view.hideLoading();
                    recordProgress(-1);

                    if (view != null && currentChapterLayout != null) {
                        view.updatePageProgress(currentChapterLayout.chapterSeq, chapterTotal);
                        preloadNextChapter();
                    }
                }
            }
        });
    }

    /**
     * Adds the bookmark to the current layout and, when its offset falls in the current page's
     * chapterId to chapterOffset range, draws the badge and invalidates only the area drawBadge
     * returns.
     */
    public void drawBookmark(BookmarkModel bookmarkModel) {
        if (bookmarkModel == null) {
            return;
        }

        if (view == null) {
            return;
        }

        if (currentChapterLayout == null) {
            return;
        }

        currentChapterLayout.addBookmark(bookmarkModel);

        if (currentSegment == null) {
            return;
        }

        /**
         * 书签所在页是当前页时才绘制，绘制成功后刷新
         */
        if (bookmarkModel.offset >= currentSegment.chapterId
                && bookmarkModel.offset <= currentSegment.chapterOffset) {
            Rect updateRect = null;
            if (canvas != null) {
                updateRect = currentSegment.drawBadge(canvas);
            }
            if (updateRect != null) {
                view.invalidateRect(currentSegment.getStartOffset(), updateRect);
            }
        }
    }

    /**
     * Builds a bookmark for the current page, or null when there is no view, layout or page, or
     * the page status is -1 or 0. The offset is the page's chapterId, except that a first page
     * starting at 0 with later text gets 1: range 0 to 300 gives 1, range 301 to 600 gives 301.
     * The content is the page's summary.
     */
    public BookmarkModel createBookmark() {
        if (view == null) {
            return null;
        }
        if (currentChapterLayout == null) {
            return null;
        }

        if (currentSegment == null) {
            return null;
        }

        if (currentSegment.getStatus() == -1 || currentSegment.getStatus() == 0) {
            return null;
        }

        BookmarkModel bookmarkModel = new BookmarkModel();
        bookmarkModel.book_id = this.bookId;
        bookmarkModel.chapter_id = currentChapterLayout.chapterId;
        bookmarkModel.offset = (currentSegment.chapterId == 0 && currentSegment.chapterOffset > currentSegment.chapterId) ? 1 : currentSegment.chapterId;
        bookmarkModel.chapter_name = currentChapterLayout.getChapterName();
        bookmarkModel.content = currentSegment.getSummary();
        return bookmarkModel;
    }

    /**
     * Reopens the current chapter at offset 0 with a forced split of the book file; with no layout
     * the chapter id is 0, so the saved status decides where reading resumes.
     */
    public void refreshCurrentPage() {
        int curChapterId = currentChapterLayout != null ? currentChapterLayout.chapterId : 0;
        openBook(curChapterId, 0, true);
    }

    /**
     * Stops background work and frees drawing resources: queued work-thread and main-thread
     * messages are dropped and the work looper quits, which affects the shared static handler.
     * Nulling the canvases ends a running split at its next line and turns later draws into no-ops
     * where they check for null. The text cache is cleared, both layouts are released and the
     * background bitmap is recycled.
     */
    public void releaseResources() {
        workHandler.removeCallbacksAndMessages(null);
        Looper looper = workHandler.getLooper();
        if (looper != null && Looper.getMainLooper() != looper) {
            looper.quit();
        }

        mainHandler.removeCallbacksAndMessages(null);
        canvas = null;
        bufferCanvas = null;
        synchronized (chapterTextCache) {
            chapterTextCache.clear();
        }
        if (currentChapterLayout != null) {
            currentChapterLayout.release();
        }
        if (previousChapterLayout != null) {
            previousChapterLayout.release();
        }

        if (pageBitmap != null && !pageBitmap.isRecycled()) {
            pageBitmap.recycle();
        }
    }

    public void setThemeModel(ThemeClassifyResourceModel themeModel) {
        this.themeModel = themeModel;
    }

    public ThemeClassifyResourceModel getThemeModel() {
        return themeModel;
    }

    private float batteryBorderWidth;
    private float batteryWidth;
    private float batteryHeight;

    /**
     * A negative saved font id clears the typeface, so applyTypeface later picks the default. For
     * other ids the font's TTF file is loaded when it exists; an unknown font or a missing file
     * leaves the previous typeface in place, and a load failure clears it.
     */
    private void loadTypeface() {
        long fontId = ReaderConfig2.getInstance().getReadFontStyleId();
        if (fontId < 0) {
            typeface = null;
        } else {
            FontInfoModel font = FontDownloadManager.getInstance().getFontById(fontId);
            if (font != null && font.getId() != 0) {
                String path = font.getTTFFilePath();
                File file = new File(path);
                if (file.exists()) {
                    try {
                        Typeface typeface = Typeface.createFromFile(file);
                        this.typeface = typeface;
                    } catch (Exception e) {
                        e.printStackTrace();
                        typeface = null;
                    }
                }
            }
        }
    }

    /**
     * Main drawing paint with anti-aliasing, dithering and subpixel text; size, typeface,
     * alignment and color come from applyTextPaintStyle.
     */
    private void initTextPaint() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setDither(true);
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
    }

    /**
     * Recomputes every size and gap from resources and reader settings in an order that matters:
     * sizes first, then line heights measured with flags 12 and 8, small-text metrics with 16,
     * content height, then the title and paragraph gaps that read those heights, and finally
     * content width and battery size. bodyTextSize uses the setting clamped to the integer
     * resource range, while baseTextSize keeps the raw setting. textPaint is left in style 16.
     */
    private void loadDimensions() {
        Resources resources = WKRApplication.getInstance().getResources();

        this.horizontalPadding = resources.getDimension(R.dimen.read_horizontal_padding);
        this.verticalPadding = resources.getDimension(R.dimen.read_vertical_padding_new);
        resources.getDimension(R.dimen.read_status_margin_vertical);
        resources.getDimension(R.dimen.margin_or_padding_16);
        resources.getDimension(R.dimen.read_chapter_title_spacing_min);
        resources.getDimension(R.dimen.read_chapter_title_spacing_max);
        resources.getDimension(R.dimen.reading_min_text_size_new);
        resources.getDimension(R.dimen.reading_max_text_size);

        int fontSize = ReaderConfig2.getInstance().getFontSize();
        int bodyFontSize = fontSize;
        if (fontSize < resources.getInteger(R.integer.reading_min_unbought_text_sp_size)) {
            bodyFontSize = resources.getInteger(R.integer.reading_min_unbought_text_sp_size);
        } else if (fontSize > WKRApplication.getInstance().getResources().getInteger(R.integer.reading_max_unbought_text_sp_size)) {
            bodyFontSize = resources.getInteger(R.integer.reading_max_unbought_text_sp_size);
        }

        this.baseTextSize = DensityUtil.sp2px(fontSize);
        this.bodyTextSize = DensityUtil.sp2px(WKRApplication.getInstance(), bodyFontSize);
        this.footerTextSize = DensityUtil.sp2px(WKRApplication.getInstance(), 15f);
        this.smallTextSize = DensityUtil.sp2px(WKRApplication.getInstance(), 10f);
        this.titleTextSize = DensityUtil.sp2px(WKRApplication.getInstance(), 18f);
        this.subtitleTextSize = DensityUtil.sp2px(WKRApplication.getInstance(), 15f);
        applyTextPaintStyle(12);
        this.titleLineHeight = getTextHeight(textPaint);
        applyTextPaintStyle(8);
        this.bodyLineHeight = getTextHeight(textPaint);
        this.descentValue = getDescentValue(textPaint);
        this.ascentValue = getAscentOffset(textPaint);

        applyTextPaintStyle(16);
        this.textHeight = getTextHeight(textPaint);
        this.textDescent = getDescentValue(textPaint);

        statusBarHeight = DensityUtil.getStatusBarHeight(WKRApplication.getInstance());
        // In full screen only the paddings and, when the view fills the notch, the status bar
        // height are taken off; windowed reading always takes off the status bar height.
        if (ReaderConfig2.getInstance().isFullScreenRead()) {
            this.contentHeight = this.viewHeight - (verticalPadding * 2f);
            if (view != null && view.isNotchFillEnabled()) {
                this.contentHeight -= getBadgeGap();
            }
        } else {
            this.contentHeight = this.viewHeight - statusBarHeight - (verticalPadding * 2f);
        }

        updateTitleSpacing();
        int fontScaleIndex = ReaderConfig2.getInstance().getLineSpaceIndex();
        paragraphSpacing = computeLineSpacing(fontScaleIndex, true);
        paragraphSpacingEnd = computeLineSpacing(fontScaleIndex, false);

        updateContentWidth(horizontalPadding);

        // Battery stroke width from resources and a fixed 16 by 8 dp icon size, returned by
        // getStrokeWidth, getIconWidth and getIconHeight.
        batteryBorderWidth = resources.getDimension(R.dimen.reading_board_battery_border_width);
        batteryWidth = DensityUtil.dp2px(WKRApplication.getInstance(), 16.0f);
        batteryHeight = DensityUtil.dp2px(WKRApplication.getInstance(), 8.0f);
    }

    /**
     * Measuring paint for paginate's row breaking; applySecondaryPaintStyle sets its typeface and
     * size line by line.
     */
    private void initSecondaryPaint() {
        secondaryPaint = new Paint();
        textPaint.setAntiAlias(true);
        secondaryPaint.setTextAlign(Paint.Align.LEFT);
        secondaryPaint.setDither(true);
        secondaryPaint.setSubpixelText(true);
    }

    /**
     * True when the current layout's seq is above the lowest stored seq: with savedChapterSeq 1,
     * chapter 1 gives false and chapter 4 true. Without a shelf record, a positive lowest seq or a
     * positive current seq the result is false.
     */
    public boolean isAheadOfSavedPosition() {
        boolean isAheadOfSavedPosition = false;
        if (bookShelfModel != null && savedChapterSeq > 0) {
            int currentChapterSeq = 0;
            if (currentChapterLayout != null) {
                currentChapterSeq = currentChapterLayout.chapterSeq;
            }
            if (currentChapterSeq > 0) {
                if (currentChapterSeq <= savedChapterSeq) {
                    isAheadOfSavedPosition = false;
                } else {
                    isAheadOfSavedPosition = true;
                }
            }
        }
        return isAheadOfSavedPosition;
    }

    /**
     * True while the current chapter's seq is positive and below chapterTotal: with 12 chapters,
     * chapter 11 gives true and chapter 12 false.
     */
    public boolean isBehindTotal() {
        int currentChapterSeq = 0;
        boolean isBehindTotal = false;
        if (bookShelfModel != null && chapterTotal > 0) {
            if (currentChapterLayout != null) {
                currentChapterSeq = currentChapterLayout.chapterSeq;
            }
            if (currentChapterSeq > 0 && currentChapterSeq < chapterTotal) {
                isBehindTotal = true;
            }
        }
        return isBehindTotal;
    }

    /**
     * 当前页是否可以翻往下一页
     */
    public boolean canGoNext() {
        if (bookShelfModel == null || chapterTotal < 1 || currentChapterLayout == null
                || currentSegment == null) {
            return false;
        }
        // Once curPage has reached readPages a turn is allowed only while a later seq exists:
        // chapter 12 of 12 stops, chapter 11 continues. Missing state of any kind blocks the turn
        // above.
        int totalPages = currentSegment.readPages;
        if (currentSegment.curPage >= totalPages) {
            return (currentChapterLayout.chapterSeq < chapterTotal);
        } else {
            return true;
        }
    }

    /**
     * 当前页是否可以翻往上一页
     */
    public boolean canGoPrevious() {
        if (bookShelfModel == null || chapterTotal < 1 || currentChapterLayout == null
                || currentSegment == null) {
            return false;
        }
        // On page 1 or earlier the turn needs a chapter above the lowest stored seq.
        if (currentSegment.curPage <= 1) {
            return (currentChapterLayout.chapterSeq > savedChapterSeq) ? true : false;
        } else {
            return true;
        }
    }

    public int getMaxChapterSeqId() {
        return chapterTotal;
    }

    public int getBookId() {
        return bookId;
    }

    /**
     * A turn the reader made has ended on the current page: its position is saved.
     */
    public void onPageTurned() {
        recordProgress(pageDirection);
    }

    /**
     * The page view changed its turning mode: the current page is drawn again.
     */
    public void onPageModeChanged() {
        if (currentSegment != null && canvas != null && view != null) {
            currentSegment.draw(canvas, false, 0);
            view.invalidateView();
        }
    }

    /**
     * Rebuilds the current chapter's layout on the work thread. The constructor runs on the
     * caller's thread and stores the current layout's chapter id in loadedChapterId before
     * queuing, so a chapter worker already running for another id drops its result. run sets
     * pendingLayout and draws the matching page with source 2 but, unlike FontSizeTask, neither
     * waits for the flag to clear nor saves progress.
     */
    private class ChapterReloadTask implements Runnable {
        public ChapterReloadTask() {
            if (currentChapterLayout != null) {
                loadedChapterId.set(currentChapterLayout.chapterId);
            }
        }

        public void run() {
            synchronized (loadedChapterId) {
                if (view == null) {
                    return;
                }
                // Nothing is reloaded until a chapter has been opened.
                if (loadedChapterId.get() < 1 || currentChapter == null || currentChapterLayout == null) {
                    return;
                }
                view.showLoading();
                currentChapter = BookRepository.getInstance().getChapterWithNeighbors(bookId, loadedChapterId.get());
                ChapterLayout chapterLayout = loadChapterLayout(currentChapter);
                if (view == null || chapterLayout == null || chapterLayout.chapterId != loadedChapterId.get()) {
                    return;
                }
                currentChapterLayout = chapterLayout;
                pendingLayout.set(true);
                showChapterLayout(currentChapterLayout, 2);
                view.hideLoading();
            }
        }
    }

    /**
     * 重新加载当前章节
     */
    public void reloadCurrentChapter() {
        // Drops queued tasks so reloads and font changes do not pile up, restarting the thread if
        // it has died.
        workHandler.removeCallbacksAndMessages(null);
        if (!workHandler.getLooper().getThread().isAlive()) {
            HandlerThread thread = new HandlerThread("book_work_handler");
            thread.start();
            workHandler = new Handler(thread.getLooper());
        }
        workHandler.post(new ChapterReloadTask());
    }

    /**
     * 按设置变化更新排版参数，需要时重新排版当前章节
     */
    public void applySettings(final Intent intent) {
        // Reads settings from extras keyed by numbers as strings: "1" carries a spacing level
        // (default 3), "3" a full-screen flag (default true), "8" asks for a background refresh,
        // and "12" asks for a relayout with no other change. With only "8" present the current
        // page is redrawn with source 1; "1", "3" or "12" rebuild the current chapter under the
        // loadedChapterId lock. That rebuild calls loadDimensions, which recomputes spacing and
        // height from the stored settings.
        if (intent == null) {
            return;
        }
        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (loadedChapterId) {
                    boolean relayout;
                    if (intent.hasExtra(String.valueOf(1))) {
                        int spacingLevel = intent.getIntExtra(String.valueOf(1), 3);
                        paragraphSpacing = computeLineSpacing(spacingLevel, true);
                        paragraphSpacingEnd = computeLineSpacing(spacingLevel, false);
                        relayout = true;
                    } else {
                        relayout = false;
                    }
                    if (intent.hasExtra(String.valueOf(3))) {
                        if (intent.getBooleanExtra(String.valueOf(3), true)) {
                            contentHeight = viewHeight - verticalPadding * 2f;
                        } else {
                            contentHeight = viewHeight - statusBarHeight - verticalPadding * 2f;
                        }
                        if (view != null && view.isNotchFillEnabled()) {
                            contentHeight -= getBadgeGap();
                        }
                        relayout = true;
                    }
                    boolean backgroundChanged;
                    if (intent.hasExtra(String.valueOf(8))) {
                        refreshBackground(false);
                        backgroundChanged = true;
                    } else {
                        backgroundChanged = false;
                    }
                    if (!intent.hasExtra(String.valueOf(12)) && !relayout) {
                        if (backgroundChanged && currentSegment != null && canvas != null) {
                            currentSegment.draw(canvas, false, 1);
                        }
                        return;
                    }
                    if (currentChapter == null || view == null) {
                        return;
                    }
                    loadedChapterId.set(currentChapter.id);
                    currentChapter = BookRepository.getInstance().getChapterWithNeighbors(bookId, loadedChapterId.get());
                    ChapterLayout chapterLayout = loadChapterLayout(currentChapter);
                    if (view == null || chapterLayout == null || loadedChapterId.get() != chapterLayout.chapterId) {
                        return;
                    }
                    currentChapterLayout = chapterLayout;
                    // If the rebuilt chapter is not the one in the saved status, the status moves
                    // to that chapter's start.
                    if (readStatus.chapter_id != currentChapterLayout.chapterId) {
                        readStatus.chapter_id = currentChapterLayout.chapterId;
                        readStatus.chapter_offset = 0;
                        readStatus.chapter_name = currentChapter.name;
                    }
                    pendingLayout.set(true);
                    showChapterLayout(currentChapterLayout, 1);
                    // Polls every 2 ms until endDraw or an early return in showChapterLayout
                    // clears the flag, still holding the lock, so other chapter workers wait too;
                    // interrupts are ignored.
                    while (pendingLayout.get()) {
                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                        }
                    }
                    view.hideLoading();
                    view.updatePageProgress(currentChapterLayout.chapterSeq, chapterTotal);
                    recordProgress(1);
                    preloadNextChapter();
                }
            }
        });
    }

    /**
     * Applies a new base font size on the work thread. The constructor records the current chapter
     * id as ChapterReloadTask does. run stores the size in baseTextSize, remeasures title and body
     * heights and the body descent, updates width and title gaps, then rebuilds and shows the
     * chapter with source 2, waits for the draw to finish and saves the position as a forward
     * move.
     */
    private class FontSizeTask implements Runnable {
        private float fontSize;

        public FontSizeTask(float newSize) {
            this.fontSize = newSize;
            if (currentChapterLayout != null) {
                loadedChapterId.set(currentChapterLayout.chapterId);
            }
        }

        public void run() {
            synchronized (loadedChapterId) {
                if (view == null) {
                    return;
                }
                baseTextSize = this.fontSize;
                applyTextPaintStyle(12);
                titleLineHeight = getTextHeight(textPaint);
                applyTextPaintStyle(8);
                bodyLineHeight = getTextHeight(textPaint);
                descentValue = getDescentValue(textPaint);

                updateContentWidth(horizontalPadding);
                updateTitleSpacing();
                // Metrics change even when no chapter is open; only the rebuild is skipped.
                if (loadedChapterId.get() < 1 || currentChapter == null || currentChapterLayout == null) {
                    return;
                }
                view.showLoading();
                currentChapter = BookRepository.getInstance().getChapterWithNeighbors(bookId, loadedChapterId.get());
                ChapterLayout chapterLayout = loadChapterLayout(currentChapter);
                if (view == null || chapterLayout == null || chapterLayout.chapterId != loadedChapterId.get()) {
                    return;
                }
                currentChapterLayout = chapterLayout;
                pendingLayout.set(true);
                showChapterLayout(currentChapterLayout, 2);
                while (pendingLayout.get()) {
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException e) {

                    }
                }
                view.hideLoading();
                view.updatePageProgress(currentChapterLayout.chapterSeq, chapterTotal);

                recordProgress(1);

                preloadNextChapter();
            }
        }
    }

    /**
     * Callbacks into the hosting view. getShownCanvas and getAnimationCanvas are read only in the
     * constructor, so the view must supply them before the pager is built.
     */
    public interface PageView extends StatEventSink {

        Canvas getShownCanvas();

        Canvas getAnimationCanvas();

        int getPageWidth();

        int getPageHeight();

        void invalidateView();

        /**
         * Receives the page's getStartOffset and the area that changed.
         */
        void invalidateRect(int start, Rect rect);

        /**
         * Takes the total first and the current seq second, the reverse of updatePageProgress;
         * openChapterAt passes 1 and 1 when no shelf record exists.
         */
        void updateProgress(int total, int current);

        void showLoading();

        void hideLoading();

        void updatePageProgress(int current, int total);

        /**
         * When true, contentHeight loses the status bar height and hasBadge reports true.
         */
        boolean isNotchFillEnabled();

        /**
         * Gets the background color after every refreshBackground.
         */
        void onCornerFillColorChanged(@ColorInt int background);

        /**
         * openChapterAt sets it to true after showing a chapter.
         */
        void setPageAnimating(boolean animated);

    }

}
