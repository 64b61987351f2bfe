package com.zennora.reader.mvp.model.RespBean;

public class RecommendSimilarRespBean extends BaseRespBean<RecommendSimilarRespBean.DataBean> {
    private int bookid;

    public int getBookid() {
        return bookid;
    }

    public void setBookid(int bookid) {
        this.bookid = bookid;
    }

    public static class DataBean {
        public static class ItemsBean {
            private String author_name;
            private String cover;
            private int id;
            private int mark;
            private String name;

            public String getAuthor_name() {
                return author_name;
            }

            public String getCover() {
                return cover;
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
        }
    }
}
