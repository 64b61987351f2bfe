package com.zennora.reader.mvp.model.RespBean;

import java.util.Collection;

public class EarnListRespBean extends BaseRespBean<EarnListRespBean.DataBean> {
    public static class DataBean {
        private Collection<? extends ItemsBean> list;

        public Collection<? extends ItemsBean> getList() {
            return list;
        }

        public boolean hasData() {
            // TODO
            return false;
        }

        public static class ItemsBean {
            private String created;
            private int num;
            private String title;
            private int type;

            public String getTitle() {
                return title;
            }

            public String getCreated() {
                return created;
            }

            public int getType() {
                return type;
            }

            public int getNum() {
                return num;
            }
        }
    }
}
