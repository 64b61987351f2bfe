package com.zennora.reader.mvp.presenter;

import com.zennora.reader.bean.NodeDataWraper;
import com.zennora.reader.bookstore.event.BookStoreListEvent;
import com.zennora.reader.item.BookStoreItem;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.BookStoreTabListRespBean;
import com.zennora.reader.mvp.model.RespBean.NewBookStoreListRespBean;
import com.zennora.reader.network.service.BookService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The bookstore's data: its channel tabs (kept once loaded), the search box words, and the pages
 * of a channel's list. A page is one section of the store, turned into the rows the store's list
 * shows: the section itself for the types drawn as one row (banner, menus, book list ...), else a
 * title row (999), one row per entry, then a row to swap the entries (998) when the section offers
 * one.
 */
public class BookStoreDataManager extends BasePresenter {
    private static final int VIEW_TYPE_TITLE = 999;
    private static final int VIEW_TYPE_REPLACE = 998;
    /** The types whose holders in BookStoreAdapter2 draw the whole section as one row. */
    private static final List<Integer> SECTION_ROW_TYPES = Arrays.asList(1, 2, 15, 16, 19, 20, 21, 22, 23, 24, 25, 32, 34, 41, 43);
    private static BookStoreDataManager instance;

    private volatile BookStoreTabListRespBean cachedTabList;

    private BookStoreDataManager() {
    }

    public static BookStoreDataManager getInstance() {
        if (instance == null) {
            synchronized (BookStoreDataManager.class) {
                if (instance == null) {
                    instance = new BookStoreDataManager();
                }
            }
        }
        return instance;
    }

    public BookStoreTabListRespBean getCachedTabList() {
        return cachedTabList;
    }

    public void requestTabList(final String tag, final String channelFlag, final String modelStyle) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BookStoreTabListRespBean respBean = BookService.getInstance().getBookStoreTabList(channelFlag, modelStyle);
                if (respBean.getCode() == 0 && respBean.hasData()) {
                    cachedTabList = respBean;
                }
                respBean.setTag(tag);
                postEvent(respBean);
            }
        });
    }

    public void requestSearchBox() {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BaseRespBean respBean = BookService.getInstance().cache(600).getSearchBox();
                if (respBean.getCode() == 0 && !respBean.hasData()) {
                    respBean.setCode(-1);
                }
                postEvent(respBean);
            }
        });
    }

    /**
     * One page of the channel's list, posted as BookStoreListEvent tagged with the caller's tag;
     * the first page replaces the list.
     */
    public void requestBookStoreList(final String tag, final String listKey, final int page, final String abid, final String modelStyle,
                                     final boolean forLockMall, final String eStr, final int rankCount, final int requestType,
                                     final int weekCurrentClick, final int weekPreClick, final int weekPre2Click) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                NewBookStoreListRespBean respBean = BookService.getInstance().getBookStoreList(listKey, page, abid, modelStyle,
                        forLockMall ? 1 : 0, eStr, rankCount, requestType, weekCurrentClick, weekPreClick, weekPre2Click);
                BookStoreListEvent event = new BookStoreListEvent();
                event.setCode(respBean.getCode());
                event.setMessage(respBean.getMessage());
                event.setTag(tag);
                event.setRefresh(page <= 1);
                if (respBean.getCode() == 0 && respBean.hasData()) {
                    event.setData(respBean);
                    event.setFormatDataList(formatSection(respBean.getData()));
                }
                postEvent(event);
            }
        });
    }

    /**
     * The user picked a book of an H5 section; the server records it for the section.
     */
    public void requestH5Book(final String listKey, final int h5Id) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                BookService.getInstance().pickH5Book(listKey, h5Id);
            }
        });
    }

    private List<BookStoreItem> formatSection(NewBookStoreListRespBean.DataBean section) {
        List<BookStoreItem> rows = new ArrayList<>();
        if (section == null) {
            return rows;
        }
        int viewType = section.getView_type();
        section.setItemViewType(viewType);
        if (SECTION_ROW_TYPES.contains(viewType)) {
            rows.add(section);
            return rows;
        }
        NodeDataWraper<NewBookStoreListRespBean.DataBean> title = new NodeDataWraper<>(section);
        title.setItemViewType(VIEW_TYPE_TITLE);
        rows.add(title);
        List<NewBookStoreListRespBean.ListBean> list = section.getList();
        List<BookStoreItem> entries = buildSubList(viewType, section.getSectionKey(), list, list == null ? 0 : list.size());
        section.setSubList(entries);
        rows.addAll(entries);
        if (section.getHas_refresh_btn_text() != null && !section.getHas_refresh_btn_text().isEmpty()) {
            NodeDataWraper<NewBookStoreListRespBean.DataBean> replace = new NodeDataWraper<>(section);
            replace.setItemViewType(VIEW_TYPE_REPLACE);
            rows.add(replace);
        }
        return rows;
    }

    /**
     * One row per entry of a section, of the section's type, at most count of them.
     */
    public List<BookStoreItem> buildSubList(int viewType, String sectionKey, List<NewBookStoreListRespBean.ListBean> list, int count) {
        List<BookStoreItem> rows = new ArrayList<>();
        if (list == null) {
            return rows;
        }
        for (int i = 0; i < list.size() && i < count; i++) {
            NewBookStoreListRespBean.ListBean entry = list.get(i);
            if (entry == null) {
                continue;
            }
            entry.setView_type(viewType);
            entry.setSectionKey(sectionKey);
            entry.setPosition(i);
            rows.add(entry);
        }
        return rows;
    }
}
