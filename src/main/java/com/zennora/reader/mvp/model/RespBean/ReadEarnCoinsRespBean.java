package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class ReadEarnCoinsRespBean extends BaseRespBean<ReadEarnCoinsRespBean.DataBean> {
    public static class DataBean {
        private long read_book_time_day;
        private List<String> read_task_configs;

        public long getRead_book_time_day() {
            return read_book_time_day;
        }

        public List<String> getRead_task_configs() {
            return read_task_configs;
        }
    }
}
