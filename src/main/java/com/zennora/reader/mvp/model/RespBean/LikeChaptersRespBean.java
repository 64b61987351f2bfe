package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class LikeChaptersRespBean extends BaseRespBean<LikeChaptersRespBean.DataBean> {
    public static class DataBean {
        public List<Integer> chapter_ids;
    }
}
