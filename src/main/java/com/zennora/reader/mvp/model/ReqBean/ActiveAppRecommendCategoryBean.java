package com.zennora.reader.mvp.model.ReqBean;

public class ActiveAppRecommendCategoryBean {
    public static class DataBean {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
