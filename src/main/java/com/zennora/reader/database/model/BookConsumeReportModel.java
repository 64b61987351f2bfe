package com.zennora.reader.database.model;

public class BookConsumeReportModel {
    private int _id;
    private int ad_id;
    private int is_on;

    public BookConsumeReportModel() {
    }

    public BookConsumeReportModel(int isOn, int adId) {
        this.is_on = isOn;
        this.ad_id = adId;
    }
}
