package com.zennora.reader.mvp.model.RespBean;

public class GainEarnOnlineTreasureBoxRespBean extends BaseRespBean<GainEarnOnlineTreasureBoxRespBean.DataBean> {
    public static class DataBean {
        public int get_online_coin;
        public int online_amount;
        public int online_coin;
        public EarnOnlineDetailRespBean.DataBean.TreasureBoxInfo treasure_box_info;
        public VideoInfoBean video_info;

        public static class VideoInfoBean {
            public int is_close;
            public String message;
            public int prize_num;
            public int prize_type;
            public int slot_id;
            public String video_page_tips;
        }
    }
}
