package com.zennora.reader.database.model;

public class OneKeyRecModel {
    private int has_click;

    public OneKeyRecModel() {
    }

    public OneKeyRecModel(int arg0, int arg1, int arg2) {
    }

    public int getHas_click() {
        return has_click;
    }
}
