package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.CategoryBean;
import java.util.List;

public class BookClassificationRespBean extends BaseRespBean<BookClassificationRespBean.DataBean> {
    public static class DataBean {
        private List<CategoryBean> catenav;
        private int channel_id;

        public List<CategoryBean> getCatenav() {
            return catenav;
        }

        public int getChannel_id() {
            return channel_id;
        }

        public boolean hasData() {
            return catenav != null && !catenav.isEmpty();
        }
    }
}
