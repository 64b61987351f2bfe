package com.zennora.reader.network;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zennora.reader.config.StoragePaths;
import com.zennora.reader.dao.BookDetailDao;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.event.DownloadProgressEvent;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.BookDownloadRespBean;
import com.zennora.reader.network.service.BookService;
import com.zennora.reader.network.service.ServiceGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Downloads books for reading offline, one book at a time in the order they were pushed: the
 * catalogue is fetched and saved, then the text of every chapter that may be read (free or
 * bought) is written to the book's folder as <chapter id>.txt. Progress is posted as
 * DownloadProgressEvent, the end as a BookDownloadRespBean (on failure its tag is the book id).
 */
public class Downloader {

    private static final Downloader instance = new Downloader();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Set<Integer> queued = Collections.synchronizedSet(new HashSet<Integer>());
    private final Set<Integer> cancelled = Collections.synchronizedSet(new HashSet<Integer>());

    public static Downloader getInstance() {
        return instance;
    }

    /**
     * Queues the book; a book already queued is not queued twice, and its cancel is taken back.
     */
    public void push(final int bookId) {
        cancelled.remove(bookId);
        if (!queued.add(bookId)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int code = cancelled.contains(bookId) ? -1 : downloadBook(bookId);
                    JsonObject json = new JsonObject();
                    json.addProperty("code", code);
                    if (code == 0) {
                        JsonObject data = new JsonObject();
                        data.addProperty("bookId", bookId);
                        json.add("data", data);
                    }
                    BookDownloadRespBean result = new Gson().fromJson(json, BookDownloadRespBean.class);
                    if (code != 0) {
                        result.setTag(bookId);
                    }
                    EventBus.getDefault().post(result);
                } finally {
                    queued.remove(bookId);
                }
            }
        });
    }

    /**
     * Stops the book's download before its next chapter.
     */
    public void cancel(int bookId) {
        if (queued.contains(bookId)) {
            cancelled.add(bookId);
        }
    }

    /**
     * Answers 0 when every readable chapter is on the device, else the failure's code.
     */
    private int downloadBook(int bookId) {
        BookDetailDao dao = BookDetailDao.forBook(bookId);
        BaseRespBean<List<BookChapterModel>> catalogue = BookService.getInstance().getBookDetailChapter(bookId);
        if (catalogue.getCode() == 0 && catalogue.hasData()) {
            List<BookChapterModel> chapters = catalogue.getData();
            for (BookChapterModel chapter : chapters) {
                BookChapterModel stored = dao.getChapterById(chapter.id);
                if (stored != null && stored.downloaded > 0) {
                    chapter.downloaded = stored.downloaded;
                }
            }
            dao.insertChapters(chapters);
        } else if (dao.getTotalChapterCount() == 0) {
            return catalogue.getCode() == 0 ? -1 : catalogue.getCode();
        }

        List<BookChapterModel> chapters = dao.getAllChapters();
        int total = chapters.size();
        int done = 0;
        for (BookChapterModel chapter : chapters) {
            if (cancelled.contains(bookId)) {
                return -1;
            }
            done++;
            if (chapter.downloaded > 0 || (chapter.vip > 0 && chapter.buy < 1)) {
                continue;
            }
            if (!downloadChapter(bookId, chapter)) {
                return BookService.NETWORK_ERROR;
            }
            EventBus.getDefault().post(new DownloadProgressEvent(bookId, done * 100 / total));
        }
        return 0;
    }

    /**
     * Writes the chapter's text, from the chapter's url, to the book's folder and marks the
     * chapter downloaded. A relative url is read against the server's base URL.
     */
    public boolean downloadChapter(int bookId, BookChapterModel chapter) {
        String url = chapter.url;
        if (url == null || url.isEmpty()) {
            return false;
        }
        HttpUrl httpUrl = HttpUrl.parse(url.startsWith("http") ? url : ServiceGenerator.getBaseUrl() + url);
        if (httpUrl == null) {
            return false;
        }
        File file = new File(StoragePaths.getBookItemDir(bookId), chapter.id + ".txt");
        File part = new File(file.getPath() + ".part");
        Request request = new Request.Builder().url(httpUrl).cacheControl(new CacheControl.Builder().noStore().build()).build();
        try (Response response = ServiceGenerator.getClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return false;
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            part.delete();
            return false;
        }
        if (!part.renameTo(file)) {
            part.delete();
            return false;
        }
        BookDetailDao.forBook(bookId).updateChapterStatus(chapter.id);
        chapter.downloaded = 1;
        return true;
    }
}
