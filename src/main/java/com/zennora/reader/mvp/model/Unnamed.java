package com.zennora.reader.mvp.model;

import java.util.List;

public class Unnamed {
    public static class P2059Bean {
        private int money;
        private String tips;

        public int getMoney() {
            return money;
        }

        public String getTips() {
            return tips;
        }
    }

    public static class P2234Bean {
        public String btn_add_shelf_txt;
    }

    public static class P2310Bean {
        public List<ChapterBannerBookModel> list;
    }
}
