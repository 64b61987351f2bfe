package com.zennora.reader.bean;

public class ReportBaseModel {
    private int bookid;
    private String extsourceid;
    private String pagecode;
    private String query;

    public ReportBaseModel() {
    }

    public ReportBaseModel(String arg0, String arg1, int arg2, String arg3) {
    }

    public String getExtsourceid() {
        return extsourceid;
    }

    public String getPagecode() {
        return pagecode;
    }

    public int getBookid() {
        return bookid;
    }

    public String getQuery() {
        return query;
    }

    public static ReportBaseModel getDefault() {
        // TODO
        return null;
    }
}
