package com.zennora.reader.mvp.model.RespBean;

import java.util.List;

public class EarnListRespBean extends BaseRespBean<EarnListRespBean.DataBean> {
    public static class DataBean {
        private List<ItemsBean> list;

        public List<ItemsBean> getList() {
            return list;
        }

        public boolean hasData() {
            return list != null && !list.isEmpty();
        }

        public static class ItemsBean {
            private String created;
            private int num;
            private String title;
            private int type;

            public String getCreated() {
                return created;
            }

            public int getNum() {
                return num;
            }

            public String getTitle() {
                return title;
            }

            public int getType() {
                return type;
            }
        }
    }
}
