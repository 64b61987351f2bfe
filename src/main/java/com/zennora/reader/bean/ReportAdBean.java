package com.zennora.reader.bean;

import java.util.List;

public class ReportAdBean {
    private final List<String[]> adReports = new java.util.ArrayList<>();
    private final List<String[]> bookReports = new java.util.ArrayList<>();

    public void AddAdReport(String adId, String url, String title) {
        adReports.add(new String[]{adId, url, title});
    }

    public void AddBookReport(String bookId, String tags, String description) {
        bookReports.add(new String[]{bookId, tags, description});
    }
}
