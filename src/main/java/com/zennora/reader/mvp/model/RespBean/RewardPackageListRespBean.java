package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.GiftV2Bean;
import java.util.List;

public class RewardPackageListRespBean extends BaseRespBean<RewardPackageListRespBean.DataBean> {
    public static class DataBean {
        public List<Integer> batch_num_list;
        public String batch_tip;
        public List<GiftV2Bean> gift_list;
    }
}
