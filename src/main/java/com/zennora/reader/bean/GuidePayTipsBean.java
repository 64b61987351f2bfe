package com.zennora.reader.bean;

import java.util.List;

public class GuidePayTipsBean {
    public List<GuideTipItem> items;

    public static class GuideTipItem {
        public int c_type;
    }
}
