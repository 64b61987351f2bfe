package com.zennora.reader.mvp.model.RespBean;

public class OnePointChargeInfo {
    private int ac_id;
    private String ac_text_id;
    private double amount;
    private int buy_chapter_count;
    private int option_type;
    private int real_take_points;

    public int getAc_id() {
        return ac_id;
    }

    public String getAc_text_id() {
        return ac_text_id;
    }

    public double getAmount() {
        return amount;
    }

    public int getBuy_chapter_count() {
        return buy_chapter_count;
    }

    public int getOption_type() {
        return option_type;
    }

    public int getReal_take_points() {
        return real_take_points;
    }
}
