package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class ActiveAppRecommendBookRespBean extends BaseRespBean<Object> {
    public static class ActiveAppRecommendBookInfo {
        private String book_score_cn;
        private List<TagModel> book_tags;
        private String btn_txt;
        private String cate1_name;
        private String cate2_name;
        private int channel_id;
        private String cover;
        private String description;
        private String finish_cn;
        private String id;
        private String name;
        private String read_status_cn;

        public String getBook_score_cn() {
            return book_score_cn;
        }

        public List<TagModel> getBook_tags() {
            return book_tags;
        }

        public String getBtn_txt() {
            return btn_txt;
        }

        public String getCate1_name() {
            return cate1_name;
        }

        public String getCate2_name() {
            return cate2_name;
        }

        public int getChannel_id() {
            return channel_id;
        }

        public String getCover() {
            return cover;
        }

        public String getDescription() {
            return description;
        }

        public String getFinish_cn() {
            return finish_cn;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getRead_status_cn() {
            return read_status_cn;
        }
    }
}
