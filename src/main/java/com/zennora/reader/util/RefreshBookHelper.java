package com.zennora.reader.util;

import com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean;

import java.util.List;

/**
 * The shelf's recommendation card shows one of its book lists at a time; "refresh" moves to the
 * next one, after the last back to the first.
 */
public class RefreshBookHelper {

    public static BookshelfRecommendRespBean.RefreshBookListBean nextBookList(BookshelfRecommendRespBean.DataBean card) {
        List<BookshelfRecommendRespBean.RefreshBookListBean> lists = card.getList();
        if (lists == null || lists.isEmpty()) {
            return card.getUsedBookdList();
        }
        int index = lists.indexOf(card.getUsedBookdList());
        return lists.get((index + 1) % lists.size());
    }
}
