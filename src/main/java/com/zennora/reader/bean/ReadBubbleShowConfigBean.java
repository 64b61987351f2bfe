package com.zennora.reader.bean;

import java.util.List;

public class ReadBubbleShowConfigBean {
    public List<Data> showList;

    public static class Data {
        public int bookId;
        private boolean effective;
        public long showTime;

        public boolean isEffective() {
            return effective;
        }
    }
}
