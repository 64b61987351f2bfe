/*
 * Declares what the book detail screen does for its presenter: loading and failure states, the
 * buy, coupon, VIP and chapter-content dialogs, recommendations, popups, shelf results and
 * download progress. The presenter checks isFinishing before acting on some background results.
 */
package com.zennora.reader.bookdetail.presenter;

import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.RespBean.AddShelfCodeRespBean;
import com.zennora.reader.mvp.model.RespBean.BookDetailRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterSubscribeFaceValueRespBean;
import com.zennora.reader.mvp.model.RespBean.PopOpRespBean;
import com.zennora.reader.mvp.model.RespBean.RecommendSimilarRespBean;
import com.zennora.reader.mvp.model.RespBean.VipListRespBean;

import java.util.List;

public interface BookDetailView extends com.zennora.reader.mvp.BaseView {

    void refreshAfterLogin();

    void onShelfDetailLoaded(AddShelfCodeRespBean bean);

    void onDownloadOnlyChanged();

    void showRecommendSimilar(RecommendSimilarRespBean bean);

    void showPopOp(BookDetailRespBean.DataBean bookDetail, PopOpRespBean.DataBean data);

    /**
     * vipRequestType is 1 for the batch VIP request, 2 for the whole-book one, and 0 when neither
     * tag matched.
     */
    void showVipList(BookDetailRespBean.DataBean bookDetailBean, VipListRespBean.DataBean dataBean,
        int vipRequestType);

    /**
     * The presenter passes its noUndownloadedChapters flag as hasNeedsBuyChapters; list is null
     * when no vouchers were loaded.
     */
    void showCouponList(BookDetailRespBean.DataBean bookDetailBean, List<CouponBean> list,
        int chapterId, String payFrom, boolean hasNeedsBuyChapters, String userVoucherId);

    void showSubscribeError();

    /**
     * chapterId is -1 when no read position is stored; list holds the chapters from the face
     * value's chapter onward.
     */
    void showChapterContent(BookDetailRespBean.DataBean bookDetailBean,
        ChapterSubscribeFaceValueRespBean.DataBean faceValue, boolean cacheEmpty, boolean tagAlreadyExists,
        List<BookChapterModel> list,  int chapterId, String payFrom, String userVoucherId);

    void showBuyChapterDialog(int bookId, String payFrom);

    boolean isFinishing();

    void onLoadFailed();


    void showLoading(String message);

    void hideLoading();

    void showFreeLimitTip(String payFrom);

    void updateDownloadProgress(BookDetailRespBean.DataBean bookDetail, int progress);

    void refreshSubscribeState(BookDetailRespBean.DataBean bookDetail);

    void showBuyConfirm();
}
