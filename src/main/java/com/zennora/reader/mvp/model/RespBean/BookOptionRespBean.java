package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.SortsBean;
import java.util.List;

public class BookOptionRespBean extends BaseRespBean<BookOptionRespBean.DataBean> {
    public static class DataBean {
        private List<FiltersBean> filters;
        private List<SortsBean> sorts;

        public List<FiltersBean> getFilters() {
            return filters;
        }

        public List<SortsBean> getSorts() {
            return sorts;
        }

        public static class FiltersBean {
            private List<ItemsBean> items;
            private String name;
            private String parameter;

            public List<ItemsBean> getItems() {
                return items;
            }

            public String getName() {
                return name;
            }

            public String getParameter() {
                return parameter;
            }

            public static class ItemsBean {
                private String name;
                private String value;

                public String getName() {
                    return name;
                }

                public String getValue() {
                    return value;
                }
            }
        }
    }
}
