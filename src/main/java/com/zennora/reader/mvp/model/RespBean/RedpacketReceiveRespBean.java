package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.RedpactReaderBean;
import java.util.List;

public class RedpacketReceiveRespBean extends BaseRespBean<RedpacketReceiveRespBean.DataBean> {
    public static class DataBean {
        public int gain_best_all;
        public int gain_num_all;
        public int gain_point_all;
        public List<RedpactReaderBean> items;
    }
}
