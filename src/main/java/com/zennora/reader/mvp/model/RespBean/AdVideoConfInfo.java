package com.zennora.reader.mvp.model.RespBean;

public class AdVideoConfInfo {
    private String button_text;
    private int closeable;
    private int prize_num;
    public int prize_type;
    private int slot_id;

    public String getButton_text() {
        return button_text;
    }

    public int getCloseable() {
        return closeable;
    }

    public int getPrize_num() {
        return prize_num;
    }

    public int getSlot_id() {
        return slot_id;
    }
}
