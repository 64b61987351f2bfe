/*
 * Declares the callbacks a book detail screen implements to show tab items and book information,
 * hide its loading state and report a subscribe failure.
 */
package com.zennora.reader.bookdetail.presenter;

import com.zennora.reader.bookdetail.model.GenericItemHolder;
import com.zennora.reader.mvp.model.RespBean.BookDetailRespBean;

import java.util.List;

public interface BookDetailListView extends com.zennora.reader.mvp.BaseView {

    void hideLoading();

    void showTabs(List<GenericItemHolder> tabs);

    void showBookInfo(BookDetailRespBean.DataBean dataBean);

    void showSubscribeError();
}
