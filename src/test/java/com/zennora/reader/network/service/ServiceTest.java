package com.zennora.reader.network.service;

import com.zennora.reader.mvp.model.RespBean.BookDetailRespBean;
import com.zennora.reader.mvp.model.RespBean.GDTDownloadRespBean;
import com.zennora.reader.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    private BackendServer server;
    private String baseUrl;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer();
        baseUrl = server.start();
        ServiceGenerator.setBaseUrl(baseUrl);
        ServiceGenerator.clearCache();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void cachedAnswerOutlivesTheServerButPlainCallsFail() {
        assertEquals(0, BookService.getInstance().cache(60).getBookDetail(103, 0, null).getCode());
        server.stop();

        assertEquals(0, BookService.getInstance().cache(60).getBookDetail(103, 0, null).getCode());
        BookDetailRespBean failed = BookService.getInstance().getBookDetail(103, 0, null);
        assertEquals(BaseService.NETWORK_ERROR, failed.getCode());
        assertEquals(-1, failed.getRealResponseCode());
    }

    @Test
    public void pathTheServerDoesNotServeIsANetworkError() {
        GDTDownloadRespBean answer = AdService.getInstance().reuestGuangDianTongDownloadData(baseUrl + "v1/no/such/path");
        assertEquals(BaseService.NETWORK_ERROR, answer.getCode());
        assertEquals(404, answer.getRealResponseCode());
    }

    @Test
    public void answerThatIsNotJsonIsAParseError() {
        String text = baseUrl + "v1/book/chapter/text?book_id=101&chapter_id=10101";
        GDTDownloadRespBean answer = AdService.getInstance().reuestGuangDianTongDownloadData(text);
        assertEquals(BaseService.PARSE_ERROR, answer.getCode());
        assertEquals(200, answer.getRealResponseCode());
    }
}
