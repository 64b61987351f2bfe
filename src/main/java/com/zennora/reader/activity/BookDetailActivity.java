package com.zennora.reader.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zennora.reader.bookdetail.NewBookDetailActivity;
import com.zennora.reader.bookdetail.api.BookDetailEntry;

/**
 * A book's page opened by its link (bookid, name, from ...) or by the book's id ("book_id"). The
 * link's values are injected into the fields below.
 */
@Route(path = "/go/bookdetail")
public class BookDetailActivity extends NewBookDetailActivity {

    public int bookId;
    public String bookName;
    public int closeDetailFlag;
    public String userVoucherId;
    public String upackRecId;
    public String cpackUniRecId;
    public String fromSource;
    public String webUrl;
    public int webType;
    public boolean isRecommend;

    @Override
    protected BookDetailEntry.DetailParams buildParams() {
        bookId = getIntent().getIntExtra("book_id", 0);
        ARouter.getInstance().inject(this);
        return new BookDetailEntry.Builder(bookId)
                .setBookName(bookName)
                .setFrom(fromSource)
                .setUpackRecId(upackRecId)
                .setCpackUniRecId(cpackUniRecId)
                .setUserVoucherId(userVoucherId)
                .setInvokeUrl(webUrl)
                .setExtsourceid(getExtSourceId())
                .setPagecode(getPageCode())
                .build().getParams();
    }
}
