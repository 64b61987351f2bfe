/*
 * Decides whether the search screen may show a recommendation dialog, and preloads the recommended
 * books for it. loadRecommend fetches in the background only while shouldShowDialog holds, and
 * stores the built nodes in recommendList. canShowRecommendDialog later needs those same
 * conditions plus non-empty data. The operated flag, set by callers and cleared by clearOperated
 * or resetOperated, blocks both; increaseDialogCount raises the stored count that is compared with
 * the configured maximum.
 */
package com.zennora.reader.mvp.presenter;

import com.zennora.reader.bean.SearchNodeDataWraper;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.SearchRecommendBookModel;
import com.zennora.reader.mvp.model.RespBean.SearchRecommendResp;
import com.zennora.reader.network.service.SearchService;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchRecommendManager extends BasePresenter {
    private final static String TAG = "g1";
    private volatile static SearchRecommendManager instance;
    /**
     * Null until the first successful load. It is written on the background thread and read by
     * callers through getRecommendList.
     */
    private List<SearchNodeDataWraper> recommendList;
    private boolean operated = false;

    private SearchRecommendManager() {

    }

    public static SearchRecommendManager getInstance() {
        if (instance == null) {
            synchronized (SearchRecommendManager.class) {
                if (instance == null) {
                    instance = new SearchRecommendManager();
                }
            }
        }
        return instance;
    }

    public void setOperated(boolean operated) {
        this.operated = operated;
    }

    public void increaseDialogCount() {
        PrefsHelper.setSearchActivityRecommendDialogCount(PrefsHelper.getSearchActivityRecommendDialogCount() + 1);
    }

    public List<SearchNodeDataWraper> getRecommendList() {
        return recommendList;
    }

    public void loadRecommend() {
        if (!shouldShowDialog()) {
            return;
        }
        LogUtil.d(TAG, "请求数据!");
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // A bean with code 0 but no data or null items is changed to code -1, so the next
                // check treats it as a failure and recommendList keeps its previous value.
                BaseRespBean bean = SearchService.getInstance().cache(0).requestLimit(1).getSearchRecommend();
                LogUtil.d(TAG, "bean,getCode = " + bean.getCode());
                if (bean.getCode() == 0 && (!bean.hasData() || ((SearchRecommendResp.DataBean) bean.getData()).getItems() == null)) {
                    bean.setCode(-1);
                }
                if (bean.getCode() == 0) {
                    recommendList = buildNodes(((SearchRecommendResp.DataBean) bean.getData()).getItems());
                    LogUtil.d(TAG, "处理数据结果size = " + recommendList.size());
                }
            }
        });
    }

    /**
     * Every node gets item view type 1; a null or empty input gives an empty list, which
     * hasRecommendData then treats as no data.
     */
    private List<SearchNodeDataWraper> buildNodes(List<SearchRecommendBookModel> data) {
        if (data != null && data.size() > 0) {
            List<SearchNodeDataWraper> nodeWrapers = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                SearchNodeDataWraper nodeDataWraper = new SearchNodeDataWraper(data.get(i));
                nodeDataWraper.setItemViewType(1);
                nodeWrapers.add(nodeDataWraper);
            }
            return nodeWrapers;
        } else {
            return new ArrayList<>();
        }
    }

    public void clearOperated() {
        setOperated(false);
    }

    public void resetOperated() {
        setOperated(false);
    }

    public boolean isOperated() {
        return operated;
    }

    /**
     * Requires no user operation, the dialog switch equal to 1, and fewer dialogs shown than the
     * configured total. For example, with switch 1 and a total of 3, a count of 2 passes and a
     * count of 3 fails.
     */
    private boolean shouldShowDialog() {
        return !isOperated() && PrefsHelper.getSearchActivityRecommendDialogConf() == 1
                && PrefsHelper.getSearchActivityRecommendDialogCount() < PrefsHelper.getSearchActivityRecommendDialogSumNums();
    }

    private boolean hasRecommendData() {
        return getRecommendList() != null && getRecommendList().size() > 0;
    }

    public boolean canShowRecommendDialog() {
        LogUtil.d(TAG, "isHasOperatorWithSearchActivity() = " + isOperated());
        LogUtil.d(TAG, "hasSearchRecommencsData() = " + hasRecommendData());
        LogUtil.d(TAG, "SPUtils.getSearchActivityRecommendDialogConf() = " + PrefsHelper.getSearchActivityRecommendDialogConf());
        LogUtil.d(TAG, "SPUtils.getSearchActivityRecommendDialogSumNums() = " + PrefsHelper.getSearchActivityRecommendDialogSumNums());
        LogUtil.d(TAG, "SPUtils.getSearchActivityRecommendDialogCounts() = " + PrefsHelper.getSearchActivityRecommendDialogCount());
        //未操作标签或输入、弹窗开关开启、次数未满且有推荐数据时才展示
        return shouldShowDialog() && hasRecommendData();
    }

}
