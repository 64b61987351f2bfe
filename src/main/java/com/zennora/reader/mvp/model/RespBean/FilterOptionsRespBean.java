package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.ChannelBean;
import java.util.List;

public class FilterOptionsRespBean extends BaseRespBean<FilterOptionsRespBean.DataBean> {
    public static class DataBean {
        public List<ChannelBean> channel_items;
    }
}
