package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.ChannelBean;
import java.util.List;

public class CategoryRespBean extends BaseRespBean<CategoryRespBean.DataBean> {
    public static class DataBean {
        private List<ChannelBean> cate;
        private int cate_id;
        private LikeBean like;

        public List<ChannelBean> getCate() {
            return cate;
        }

        public int getCate_id() {
            return cate_id;
        }

        public LikeBean getLike() {
            return like;
        }

        public static class LikeBean {
            private List<GuessLikeBean> list;

            public List<GuessLikeBean> getList() {
                return list;
            }
        }
    }

    public static class GuessLikeBean {
        private GuessLikeCateBean cate;

        public GuessLikeCateBean getCate() {
            return cate;
        }
    }

    public static class GuessLikeCateBean {
        private int cate_id;
        private int channelId;
        private String cover;
        private int level;
        private String name;
        private int parent_id;
        private int type;

        public int getCate_id() {
            return cate_id;
        }

        public int getChannelId() {
            return channelId;
        }

        public String getCover() {
            return cover;
        }

        public int getLevel() {
            return level;
        }

        public String getName() {
            return name;
        }

        public int getParent_id() {
            return parent_id;
        }

        public int getType() {
            return type;
        }
    }
}
