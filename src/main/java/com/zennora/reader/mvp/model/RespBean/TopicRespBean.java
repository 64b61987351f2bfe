package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.bean.TopicInfoModel;
import java.util.List;

public class TopicRespBean extends BaseRespBean<TopicRespBean.DataBean> {
    public static class DataBean {
        private List<TopicInfoModel> items;

        public List<TopicInfoModel> getItems() {
            return items;
        }
    }
}
