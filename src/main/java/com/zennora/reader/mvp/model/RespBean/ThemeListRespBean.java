package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.database.model.ThemeClassifyResourceModel;
import java.util.Collection;

public class ThemeListRespBean extends BaseRespBean<ThemeListRespBean.DataBean> {
    public static class DataBean {
        private Collection<? extends ThemeClassifyResourceModel> items;

        public Collection<? extends ThemeClassifyResourceModel> getItems() {
            return items;
        }

        public boolean hasData() {
            // TODO
            return false;
        }
    }
}
