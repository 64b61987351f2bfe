package com.zennora.reader.bookstore.event;

import com.zennora.reader.event.BaseEvent;
import com.zennora.reader.item.BookStoreItem;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;
import java.util.List;

/**
 * Carries a book store list page: the response, its items ready for the list, and whether it
 * replaces the list.
 */
public class BookStoreListEvent extends BaseEvent<NewBookStoreListRespBean> {
    private List<BookStoreItem> formatDataList;
    private boolean refresh;

    public List<BookStoreItem> getFormatDataList() {
        return formatDataList;
    }

    public void setFormatDataList(List<BookStoreItem> formatDataList) {
        this.formatDataList = formatDataList;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }
}
