package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class ReaderPerferenceResp extends BaseRespBean<ReaderPerferenceResp.Data> {
    public static class Data {
        private List<ListBeanX> list;
        private String subtitle;
        private String title;

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public List<ListBeanX> getList() {
            return list;
        }

        public static class ListBeanX {
            private int id;

            public int getId() {
                return id;
            }

            public static class ListBean {
                private int process_id;

                public int getProcess_id() {
                    return process_id;
                }
            }
        }
    }
}
