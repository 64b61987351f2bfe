package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class RankListRespBean extends BaseRespBean<RankListRespBean.DataBean> {
    public static class DataBean {
        private List<ItemsBean> items;
        private String update_text;

        public List<ItemsBean> getItems() {
            return items;
        }

        public String getUpdate_text() {
            return update_text;
        }

        public static class ItemsBean {
            private int audio_flag;
            private String author_name;
            private String cate1_name;
            private String cover;
            private String description;
            private String finish_cn;
            private int id;
            private int mark;
            private String name;
            private String rank_cn;
            private String score_text;
            private int word_count;
            private String word_count_cn;
            private String zhulang_icon;

            public int getAudio_flag() {
                return audio_flag;
            }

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

            public String getRank_cn() {
                return rank_cn;
            }

            public String getScore_text() {
                return score_text;
            }

            public int getWord_count() {
                return word_count;
            }

            public String getWord_count_cn() {
                return word_count_cn;
            }

            public String getZhulang_icon() {
                return zhulang_icon;
            }
        }
    }
}
