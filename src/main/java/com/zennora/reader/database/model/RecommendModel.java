package com.zennora.reader.database.model;

public class RecommendModel {
    private int book_id;
    private String cpack;
    private String upack;

    public RecommendModel() {
    }

    public RecommendModel(int bookId, String cpack, String upack) {
        this.book_id = bookId;
        this.cpack = cpack;
        this.upack = upack;
    }

    public String getCpack() {
        return cpack;
    }

    public String getUpack() {
        return upack;
    }
}
