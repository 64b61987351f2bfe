package com.zennora.reader.mvp.model;

public class PayToFreeConfigBean {
    public GuideConfig guide_config;

    public static class GuideConfig {
        public int count_limit;
        public int style;
    }
}
