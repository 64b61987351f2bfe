package com.zennora.reader.bean;

import com.zennora.reader.mvp.model.BookInfoBean;

public class SearchRecommendBookBean extends SearchIndexObject {
    private BookInfoBean book_info;
    private String keyword;
    public String tips;

    public BookInfoBean getBook_info() {
        return book_info;
    }

    public String getKeyword() {
        return keyword;
    }
}
