package com.zennora.reader.database.model;

public class RecommendModel {
    private String cpack;
    private String upack;

    public RecommendModel() {
    }

    public RecommendModel(int arg0, String arg1, String arg2) {
    }

    public String getCpack() {
        return cpack;
    }

    public String getUpack() {
        return upack;
    }
}
