package com.zennora.reader.network;

import com.zennora.reader.config.StoragePaths;
import com.zennora.reader.dao.BookDetailDao;
import com.zennora.reader.event.DownloadProgressEvent;
import com.zennora.reader.mvp.model.RespBean.BookDownloadRespBean;
import com.zennora.reader.network.service.ServiceGenerator;
import com.zennora.reader.server.BackendServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    private BackendServer server;
    private CountDownLatch done = new CountDownLatch(1);
    private final CountDownLatch holding = new CountDownLatch(1);
    private CountDownLatch release = new CountDownLatch(0);
    private BookDownloadRespBean result;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer();
        ServiceGenerator.setBaseUrl(server.start());
        if (StoragePaths.getCacheWorkDir() == null) {
            StoragePaths.initWorkDirs(false);
        }
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onBookDownloaded(BookDownloadRespBean answer) {
        result = answer;
        done.countDown();
    }

    /** Holds the download thread at a book's progress until the test releases it. */
    @Subscribe
    public void onProgress(DownloadProgressEvent progress) throws InterruptedException {
        holding.countDown();
        release.await();
    }

    @Test
    public void queuedBookHasItsReadableChaptersWrittenToTheBookFolder() throws Exception {
        Downloader.getInstance().push(102);
        assertTrue(done.await(20, TimeUnit.SECONDS));

        assertEquals(0, result.getCode());
        assertEquals(102, result.getData().getBookId());
        File free = new File(StoragePaths.getBookItemDir(102), "10201.txt");
        String text = new String(Files.readAllBytes(free.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.startsWith("亲爱的邻居"));
        // The second chapter is VIP and not bought: the stand-in refuses it and it is not fetched.
        assertFalse(new File(StoragePaths.getBookItemDir(102), "10202.txt").exists());
        assertEquals(2, BookDetailDao.forBook(102).getTotalChapterCount());
        assertEquals(1, BookDetailDao.forBook(102).countLocalChapters());
    }

    @Test
    public void bookCancelledAndAskedForAgainWhileWaitingIsDownloaded() throws Exception {
        release = new CountDownLatch(1);
        done = new CountDownLatch(2);
        Downloader.getInstance().push(101);
        assertTrue(holding.await(20, TimeUnit.SECONDS));
        // While 101 downloads, 102 waits its turn: cancelled, then asked for again.
        Downloader.getInstance().push(102);
        Downloader.getInstance().cancel(102);
        Downloader.getInstance().push(102);
        release.countDown();
        assertTrue(done.await(20, TimeUnit.SECONDS));

        assertEquals(0, result.getCode());
        assertEquals(102, result.getData().getBookId());
    }
}
