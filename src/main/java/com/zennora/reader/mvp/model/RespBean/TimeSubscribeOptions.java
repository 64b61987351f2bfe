package com.zennora.reader.mvp.model.RespBean;

public class TimeSubscribeOptions {
    private int continue_buy;
    private String description;
    private int expire_time;
    private int id;
    private int point;
    private String support_pay_way;
    private String title;

    public int getContinue_buy() {
        return continue_buy;
    }

    public String getDescription() {
        return description;
    }

    public int getExpire_time() {
        return expire_time;
    }

    public int getId() {
        return id;
    }

    public int getPoint() {
        return point;
    }

    public String getSupport_pay_way() {
        return support_pay_way;
    }

    public String getTitle() {
        return title;
    }
}
