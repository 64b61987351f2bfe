package com.zennora.reader.bean;

import java.util.List;

public class ReadBubbleBookLimitConfigBean {
    public List<Data> bookLimitList;

    public static class Data {
        public int bookId;
        private boolean effective;
        public long showTime;

        public boolean isEffective() {
            return effective;
        }
    }
}
