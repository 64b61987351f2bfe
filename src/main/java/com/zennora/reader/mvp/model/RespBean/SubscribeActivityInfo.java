package com.zennora.reader.mvp.model.RespBean;

public class SubscribeActivityInfo {
    private String button_text;
    private String description;
    private String image;
    private String message;
    private OnePointChargeInfo one_point_charge;
    private String title;
    private AdVideoConfInfo video_conf;

    public String getButton_text() {
        return button_text;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getMessage() {
        return message;
    }

    public OnePointChargeInfo getOne_point_charge() {
        return one_point_charge;
    }

    public String getTitle() {
        return title;
    }

    public AdVideoConfInfo getVideo_conf() {
        return video_conf;
    }
}
