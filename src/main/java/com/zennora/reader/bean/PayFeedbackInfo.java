package com.zennora.reader.bean;

import java.util.List;

public class PayFeedbackInfo {
    public List<FeedbackInfo> items;

    public static class FeedbackInfo {
        public String action_url;
        public int amount;
        public String button_text;
        public int buy_vip;
        public String description;
        public int option_type;
        public String title;
        public int type;
    }
}
