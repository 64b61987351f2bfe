package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BannerInfoBean;
import java.util.List;

public class EarnOnlineDetailRespBean extends BaseRespBean<EarnOnlineDetailRespBean.DataBean> {
    public static class DataBean {
        public List<BannerInfoBean> banner_list;
        public int online_amount;
        public int online_coin;
        public List<TaskInfo> task_list;
        public TreasureBoxInfo treasure_box_info;

        public static class TaskInfo {
            public String deep_link;
            public int is_close;
            public int prize_num;
            public int prize_type;
            public int slot_id;
            public int status;
            public int task_id;
            public int task_type;
            public String title;
            public String video_page_tips;
        }

        public static class TreasureBoxInfo {
            public long left_time;
            public String message;
        }
    }
}
