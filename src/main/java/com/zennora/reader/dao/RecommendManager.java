package com.zennora.reader.dao;

import com.zennora.reader.bean.NodeDataWraper;
import com.zennora.reader.database.ModelTable;
import com.zennora.reader.database.StoreHelper;
import com.zennora.reader.database.model.RecommendModel;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.RecommendBookRespBean;
import com.zennora.reader.network.service.BookService;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static com.zennora.reader.database.ModelTable.args;

/**
 * The books recommended after a book ends, and the recommendation ids of books added to the shelf
 * from a recommendation, kept so later reports can name the recommendation.
 */
public class RecommendManager {

    /**
     * Books a page of the recommendation asks for.
     */
    private static final int PAGE_SIZE = 9;

    private static final ModelTable<RecommendModel> RECOMMEND = new ModelTable<>("recommend", RecommendModel.class, "book_id", false);

    private static volatile RecommendManager instance;

    private final StoreHelper helper = new StoreHelper("recommend.db", new ModelTable<?>[]{RECOMMEND});
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private RecommendManager() {
    }

    public static RecommendManager getInstance() {
        if (instance == null) {
            synchronized (RecommendManager.class) {
                if (instance == null) {
                    instance = new RecommendManager();
                }
            }
        }
        return instance;
    }

    public long add(RecommendModel model) {
        return RECOMMEND.save(helper.getWritableDatabase(), model);
    }

    public RecommendModel getRecommend(int bookId) {
        return RECOMMEND.queryOne(helper.getWritableDatabase(), "book_id=?", args(bookId), null);
    }

    /**
     * Fetches a page of the books recommended after bookId; the answer is posted as a
     * RecommendBookRespBean.
     */
    public void loadRecommend(final int bookId, final int page) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(BookService.getInstance().getRecommendBook(bookId, page * PAGE_SIZE, PAGE_SIZE));
            }
        });
    }

    /**
     * The list rows of a page: on the first page a header row (type 7) with the recommendation,
     * then a row (type 6) for each book. A page without books has no rows.
     */
    public List<NodeDataWraper> buildNodeList(RecommendBookRespBean answer, int page) {
        List<NodeDataWraper> nodes = new ArrayList<>();
        RecommendBookRespBean.DataBean data = answer.getData();
        if (data == null || data.getItems() == null || data.getItems().isEmpty()) {
            return nodes;
        }
        if (page == 0) {
            NodeDataWraper header = new NodeDataWraper(data);
            header.setItemViewType(7);
            nodes.add(header);
        }
        for (BookInfoBean book : data.getItems()) {
            NodeDataWraper node = new NodeDataWraper(book);
            node.setItemViewType(6);
            nodes.add(node);
        }
        return nodes;
    }
}
