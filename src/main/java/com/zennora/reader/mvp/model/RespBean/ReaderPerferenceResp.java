package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class ReaderPerferenceResp extends BaseRespBean<ReaderPerferenceResp.Data> {
    public static class Data {
        private List<ListBeanX> list;
        private String subtitle;
        private String title;

        public List<ListBeanX> getList() {
            return list;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }

        public static class ListBeanX {
            private int id;
            private List<ListBean> list;
            private String name;

            public int getId() {
                return id;
            }

            public List<ListBean> getList() {
                return list;
            }

            public String getName() {
                return name;
            }

            public static class ListBean {
                private String name;
                private int process_id;

                public String getName() {
                    return name;
                }

                public int getProcess_id() {
                    return process_id;
                }
            }
        }
    }
}
