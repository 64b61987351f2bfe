package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.database.model.ThemeClassifyResourceModel;
import java.util.List;

public class ThemeListRespBean extends BaseRespBean<ThemeListRespBean.DataBean> {
    public static class DataBean {
        private List<ThemeClassifyResourceModel> items;

        public List<ThemeClassifyResourceModel> getItems() {
            return items;
        }

        public boolean hasData() {
            return items != null && !items.isEmpty();
        }
    }
}
