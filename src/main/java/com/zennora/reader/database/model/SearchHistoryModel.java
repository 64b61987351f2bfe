package com.zennora.reader.database.model;

public class SearchHistoryModel {
    public String keyword;
}
