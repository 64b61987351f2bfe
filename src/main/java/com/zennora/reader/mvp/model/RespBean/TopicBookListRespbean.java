package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class TopicBookListRespbean extends BaseRespBean<TopicBookListRespbean.DataBean> {
    public static class DataBean {
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        public static class ItemsBean {
            private String author_name;
            private String cate1_name;
            private String cover;
            private String description;
            private String finish_cn;
            private int id;
            private int mark;
            private String name;
            private String word_count_cn;

            public String getAuthor_name() {
                return author_name;
            }

            public String getCate1_name() {
                return cate1_name;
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

            public int getId() {
                return id;
            }

            public int getMark() {
                return mark;
            }

            public String getName() {
                return name;
            }

            public String getWord_count_cn() {
                return word_count_cn;
            }
        }
    }
}
