package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.ChapterBannerBookModel;
import java.util.List;

public class ReadBookInRespBean extends BaseRespBean<ReadBookInRespBean.DataBean> {
    public static class DataBean {
        public boolean isRefresh;
        private List<ChapterBannerBookModel> listl;

        public List<ChapterBannerBookModel> getListl() {
            return listl;
        }
    }
}
