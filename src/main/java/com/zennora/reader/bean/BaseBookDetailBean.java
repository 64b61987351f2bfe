package com.zennora.reader.bean;

import java.io.Serializable;

public class BaseBookDetailBean implements Serializable {
    private int dataType;
    private Object objectData;

    public int getDataType() {
        return dataType;
    }

    public Object getObjectData() {
        return objectData;
    }

    public enum TYPE {
        BOOK_DETAIL_CHAPTER(1),
        BOOK_DETAIL_RECOMMEND_TITLE(2),
        BOOK_DETAIL_RECOMMEND_BOOK(3),
        BOOK_DETAIL_COMMENT_TITLE(4),
        BOOK_DETAIL_COMMENT_ITEM(5);

        private final int type;

        private TYPE(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
