package com.zennora.reader.bean;

import com.zennora.reader.database.model.FontInfoModel;

public class ReadFontNodeWraper {
    private FontInfoModel data;

    public ReadFontNodeWraper() {
    }

    public ReadFontNodeWraper(FontInfoModel data) {
        this.data = data;
    }

    public FontInfoModel getData() {
        return data;
    }
}
