package com.zennora.reader.mvp.model;

import com.zennora.reader.mvp.model.RespBean.BaseRespBean;

public class AudioBookFreeTimeBean extends BaseRespBean<AudioBookFreeTimeBean.DataBean> {
    public static class DataBean {
        private int remain_duration;

        public int getRemain_duration() {
            return remain_duration;
        }
    }
}
