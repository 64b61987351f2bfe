package com.zennora.reader.bean;

public class ReportAdBean {
    public void AddAdReport(String arg0, String arg1, String arg2) {
        // TODO
    }

    public void AddBookReport(String arg0, String arg1, Object arg2) {
        // TODO
    }
}
