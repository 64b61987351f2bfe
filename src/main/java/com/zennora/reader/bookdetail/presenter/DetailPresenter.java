package com.zennora.reader.bookdetail.presenter;

import android.os.Handler;
import android.os.Looper;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bookdetail.adapter.DetailAdapter;
import com.zennora.reader.bookdetail.api.BookDetailEntry;
import com.zennora.reader.bookdetail.model.DetailStringHolder;
import com.zennora.reader.bookdetail.model.GenericItemHolder;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.BookDetailRespBean;
import com.zennora.reader.mvp.model.RespBean.RecommendBookRespBean;
import com.zennora.reader.mvp.presenter.BasePresenter;
import com.zennora.reader.network.service.BookService;
import com.zennora.reader.tianman.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a book's detail and the books recommended with it off the main thread, and hands the
 * detail page its rows: the introduction, the read row, the way to the comments and the
 * recommended books. The read row shows the progress anew when the page comes back.
 */
public class DetailPresenter extends BasePresenter<BookDetailListView> {
    private static final int RECOMMEND_COUNT = 6;

    private final BookDetailEntry.DetailParams params;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BookDetailRespBean.DataBean book;
    private List<BookInfoBean> recommends;
    private boolean paused;

    public DetailPresenter(BookDetailListView view, BookDetailEntry.DetailParams params) {
        super(view);
        this.params = params;
    }

    public void init() {
        load();
    }

    public void reload() {
        load();
    }

    public void onPause() {
        paused = true;
    }

    /**
     * Back from reading, the book's progress may have moved: the detail is read again.
     */
    public void onResume() {
        if (paused && book != null) {
            load();
        }
        paused = false;
    }

    private void load() {
        final int bookId = params.mBookId;
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                final BookDetailRespBean detail = BookService.getInstance().cache(0).getBookDetail(bookId, 0, null);
                final RecommendBookRespBean recommend = BookService.getInstance().cache(600).getRecommendBook(bookId, 0, RECOMMEND_COUNT);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(detail, recommend);
                    }
                });
            }
        });
    }

    private void onLoaded(BookDetailRespBean detail, RecommendBookRespBean recommend) {
        if (mView == null) {
            return;
        }
        mView.hideLoading();
        if (detail.getCode() != 0 || !detail.hasData()) {
            if (book == null) {
                mView.showSubscribeError();
            }
            return;
        }
        book = detail.getData();
        if (recommend.getCode() == 0 && recommend.hasData() && recommend.getData().getItems() != null) {
            recommends = recommend.getData().getItems();
        }
        mView.showBookInfo(book);
        mView.showTabs(buildRows());
    }

    private List<GenericItemHolder> buildRows() {
        List<GenericItemHolder> rows = new ArrayList<>();
        rows.add(row(DetailAdapter.TYPE_DESCRIPTION, book, 0));
        rows.add(row(DetailAdapter.TYPE_READ, book, 0));
        rows.add(row(DetailAdapter.TYPE_TITLE, new DetailStringHolder(text(R.string.comment)), 0));
        rows.add(row(DetailAdapter.TYPE_COMMENT_MORE, null, 0));
        if (recommends != null && !recommends.isEmpty()) {
            rows.add(row(DetailAdapter.TYPE_TITLE, new DetailStringHolder(text(R.string.recommend_end_similar)), 0));
            for (int i = 0; i < recommends.size(); i++) {
                rows.add(row(DetailAdapter.TYPE_BOOK, recommends.get(i), i));
            }
        }
        return rows;
    }

    private static String text(int resId) {
        return WKRApplication.getInstance().getString(resId);
    }

    private static GenericItemHolder row(int viewType, Object value, int position) {
        GenericItemHolder<Object> holder = new GenericItemHolder<>();
        holder.setItemViewType(viewType);
        holder.setValue(value);
        holder.setPosition(position);
        return holder;
    }
}
