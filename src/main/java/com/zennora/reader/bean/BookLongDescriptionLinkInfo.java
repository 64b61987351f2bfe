package com.zennora.reader.bean;

public class BookLongDescriptionLinkInfo {
    private String action;
    private int endIndex;
    private int startIndex;

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public String getAction() {
        return action;
    }
}
