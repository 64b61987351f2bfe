package com.zennora.reader.bean;

import java.util.List;

public class RewardVideoCancelBean {
    public List<RewardCancelItem> items;

    public static class RewardCancelItem {
        public int c_type;
    }
}
