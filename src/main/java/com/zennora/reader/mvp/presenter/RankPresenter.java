package com.zennora.reader.mvp.presenter;

import com.zennora.reader.mvp.model.RespBean.RewardRankRespBean;
import com.zennora.reader.mvp.model.RespBean.RewardBookRankRespBean;
import com.zennora.reader.network.service.BookService;

import java.util.ArrayList;
import java.util.List;

/**
 * The reward ranks: a book's fans, the fans of all books, the books, and the details of the
 * users and books that a rank lists by id. Each answer is posted tagged with the caller's tag.
 */
public class RankPresenter extends BasePresenter {
    private static RankPresenter instance;

    private RankPresenter() {
    }

    public static RankPresenter getInstance() {
        if (instance == null) {
            synchronized (RankPresenter.class) {
                if (instance == null) {
                    instance = new RankPresenter();
                }
            }
        }
        return instance;
    }

    /**
     * The fans rank of one book; answers RewardRankRespBean.
     */
    public void loadRankList(final int bookId, final int rankType, final int offset, final int limit, final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                post(BookService.getInstance().getRewardRank(bookId, rankType, offset, limit), tag);
            }
        });
    }

    /**
     * The book rank; answers RewardBookRankRespBean.
     */
    public void loadRankList(final int rankType, final int offset, final int limit, final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                post(BookService.getInstance().getRewardBookRank(rankType, offset, limit), tag);
            }
        });
    }

    /**
     * The fans rank over all books; answers RewardAllRankRespBean.
     */
    public void loadAllRankList(final int rankType, final int offset, final int limit, final String tag) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                post(BookService.getInstance().getRewardAllRank(rankType, offset, limit), tag);
            }
        });
    }

    /**
     * The users of a slice of a rank; answers RankUsersRespBean. The slice is copied, since
     * callers hand in a view of their list.
     */
    public void loadRankUsers(List<RewardRankRespBean.DataBean.SimpleUserRank> users, final String tag) {
        final List<RewardRankRespBean.DataBean.SimpleUserRank> copy = new ArrayList<>(users);
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                post(BookService.getInstance().getRankUsers(copy), tag);
            }
        });
    }

    /**
     * The books of a slice of the book rank; answers RankBooksRespBean.
     */
    public void loadRankBooks(List<RewardBookRankRespBean.DataBean.SimpleBookRank> books, final String tag) {
        final List<RewardBookRankRespBean.DataBean.SimpleBookRank> copy = new ArrayList<>(books);
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                post(BookService.getInstance().getRankBooks(copy), tag);
            }
        });
    }
}
