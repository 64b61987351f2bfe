package com.zennora.reader.bean;

import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;

public class NewSubscribeConf {
    public ReadSubscribeTimeTipsBean read_subscribe_time_tips;
    public String subscribe_time_text;

    public static class ReadSubscribeTimeTipsBean {
        public ConfigRespBean.ReadVipTipsConfig tips_config;
    }
}
