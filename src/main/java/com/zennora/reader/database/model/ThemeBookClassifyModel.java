package com.zennora.reader.database.model;

public class ThemeBookClassifyModel {
    private int _id;
    private int themeId;
    private int userModify;

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public void setUserModify(int userModify) {
        this.userModify = userModify;
    }
}
