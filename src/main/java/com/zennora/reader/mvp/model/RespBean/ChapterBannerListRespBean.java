package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.ChapterBannerBanModel;

public class ChapterBannerListRespBean extends BaseRespBean<ChapterBannerListRespBean.DataBean> {
    public static class DataBean {
        private ChapterBannerBanModel chapter_end_bak;

        public ChapterBannerBanModel getChapter_end_bak() {
            return chapter_end_bak;
        }
    }
}
