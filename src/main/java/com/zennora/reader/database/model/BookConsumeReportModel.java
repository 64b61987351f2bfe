package com.zennora.reader.database.model;

public class BookConsumeReportModel {
    public BookConsumeReportModel() {
    }

    public BookConsumeReportModel(int arg0, int arg1) {
    }
}
