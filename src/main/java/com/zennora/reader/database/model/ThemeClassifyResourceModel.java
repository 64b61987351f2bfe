package com.zennora.reader.database.model;

import java.io.Serializable;

public class ThemeClassifyResourceModel implements Serializable {
    private String backgroundColor;
    private String controlColor;
    private String cover;
    private String divColor;
    private int id;
    private String imageFilePath;
    private String mainColor;
    private String minorColor;
    private String text;
    private String title;
    private String type;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getControlColor() {
        return controlColor;
    }

    public String getCover() {
        return cover;
    }

    public String getDivColor() {
        return divColor;
    }

    public int getId() {
        return id;
    }

    public String getImageFilePath() {
        return imageFilePath;
    }

    public String getMainColor() {
        return mainColor;
    }

    public String getMinorColor() {
        return minorColor;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
