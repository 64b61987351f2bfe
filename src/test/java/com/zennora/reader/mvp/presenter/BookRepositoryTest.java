package com.zennora.reader.mvp.presenter;

import com.zennora.reader.mvp.model.RespBean.BookReadRespBean;
import com.zennora.reader.mvp.model.RespBean.BuyBookRespBean;
import com.zennora.reader.network.service.BookService;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Buying a paid chapter against the backend stand-in: refused while the balance is too low, and
 * readable once a paid order raised it.
 */
public class BookRepositoryTest extends BackendTest {

    private static final int BOOK = 102;
    private static final int PAID_CHAPTER = 10202;

    private BuyBookRespBean buy(final String tag) throws InterruptedException {
        BookRepository.getInstance().buyChapters(BOOK, Collections.singletonList(PAID_CHAPTER), tag);
        return probe.await(BuyBookRespBean.class, 5000, new EventProbe.Matcher<BuyBookRespBean>() {
            @Override
            public boolean matches(BuyBookRespBean event) {
                return tag.equals(event.getTag());
            }
        });
    }

    @Test
    public void paidChapterIsBoughtOnlyWithBalance() throws Exception {
        BuyBookRespBean refused = buy("first");
        assertNotNull(refused);
        assertNotEquals(0, refused.getCode());
        BookReadRespBean locked = BookService.getInstance().readChapter(BOOK, PAID_CHAPTER, 0);
        assertEquals(0, locked.getData().getChapter_has_buy());

        AccountManager.getInstance().chargeShort("10001", 1.0, true, 0, 6, "", "", "charge", BOOK, 0, 1, "", 0);
        assertNotNull(probe.await(com.zennora.reader.mvp.model.RespBean.ChargeRespBean.class, 5000, null));
        server.markOrderPaid(server.getOrderCodes().iterator().next());

        BuyBookRespBean bought = buy("second");
        assertNotNull(bought);
        assertEquals(0, bought.getCode());
        assertEquals(90, bought.getData().getBalance());
        assertEquals(1, BookService.getInstance().readChapter(BOOK, PAID_CHAPTER, 0).getData().getChapter_has_buy());
    }
}
