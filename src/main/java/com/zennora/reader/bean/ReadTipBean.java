package com.zennora.reader.bean;

import java.util.List;

public class ReadTipBean {
    private String bg_color;
    private int ecpm_min;
    private int status;
    private String text_color;
    private List<String> tip_list;

    public String getBg_color() {
        return bg_color;
    }

    public int getEcpm_min() {
        return ecpm_min;
    }

    public int getStatus() {
        return status;
    }

    public String getText_color() {
        return text_color;
    }

    public List<String> getTip_list() {
        return tip_list;
    }
}
