package com.zennora.reader.bean;

public class SearchIndexObject {
    private int objectType;

    public SearchIndexObject() {
    }

    public SearchIndexObject(TYPE type) {
        this.objectType = type.getType();
    }

    public int getObjectType() {
        return objectType;
    }

    public void setObjectType(TYPE type) {
        this.objectType = type.getType();
    }

    public enum TYPE {
        SEARCH_HISTORY(1),
        SEARCH_HISTORY_TOMATO(2),
        SEARCH_BOOK_RECOMMEND_HEAD(3),
        SEARCH_BOOK_RECOMMEND_HEAD_NEW(4),
        SEARCH_RECOMMEND_BOOK(5),
        SEARCH_RECOMMEND_BOOK_NEW(6),
        SEARCH_SUGGEST_TAG(7),
        SEARCH_TAG_TOMATO(8),
        SEARCH_SUGGEST_NO_DATA(9),
        SEARCH_REC_BOOK_TOMATO(10);

        private final int type;

        private TYPE(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
