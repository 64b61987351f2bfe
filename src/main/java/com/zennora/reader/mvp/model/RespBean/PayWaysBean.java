package com.zennora.reader.mvp.model.RespBean;

import java.io.Serializable;

public class PayWaysBean implements Serializable {
    private String code;
    private String description;
    private String icon;
    public int is_h5;
    private String name;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
