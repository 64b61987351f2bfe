package com.zennora.reader.mvp.model;

public class RewardDialogInfoBean {
    private String cancel_text;
    private String message;
    private String sub_message;
    private String sub_title;
    private String title;

    public String getCancel_text() {
        return cancel_text;
    }

    public String getMessage() {
        return message;
    }

    public String getSub_message() {
        return sub_message;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getTitle() {
        return title;
    }
}
