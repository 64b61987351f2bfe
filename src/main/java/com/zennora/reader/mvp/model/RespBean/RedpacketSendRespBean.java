package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.RedpactReaderBean;
import java.util.List;

public class RedpacketSendRespBean extends BaseRespBean<RedpacketSendRespBean.DataBean> {
    public static class DataBean {
        public List<RedpactReaderBean> items;
        public int send_num_all;
        public int send_point_all;
    }
}
