package com.zennora.reader.bean;

import java.io.Serializable;
import java.util.List;

public class GuidePayPageBean {
    public List<GuidePageItem> items;

    public static class GuidePageBtnItem implements Serializable {
        public int amount;
        public int buy_vip;
        public int get_value;
        public int id;
        public int option_type;
        public String title;
    }

    public static class GuidePageItem implements Serializable {
        public List<GuidePageBtnItem> btns;
        public int c_type;
        public String guide_page_content;
        public String guide_page_title;
    }
}
