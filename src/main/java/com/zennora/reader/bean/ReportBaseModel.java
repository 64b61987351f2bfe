package com.zennora.reader.bean;

public class ReportBaseModel {
    private int bookid;
    private String extsourceid;
    private String pagecode;
    private String positioncode;
    private String query;

    public ReportBaseModel() {
    }

    public ReportBaseModel(String extsourceid, String pagecode, int bookid, String positioncode) {
        this.extsourceid = extsourceid;
        this.pagecode = pagecode;
        this.bookid = bookid;
        this.positioncode = positioncode;
    }

    public int getBookid() {
        return bookid;
    }

    public String getExtsourceid() {
        return extsourceid;
    }

    public String getPagecode() {
        return pagecode;
    }

    public String getQuery() {
        return query;
    }

    public static ReportBaseModel getDefault() {
        return new ReportBaseModel("", "", -1, "");
    }
}
