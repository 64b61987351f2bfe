package com.zennora.reader.mvp.model.RespBean;

public class DayRankChannelRespBean extends BaseRespBean<Object> {
    public static class DayRankChannelBean {
        private String title;
        private int type;

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }
    }
}
