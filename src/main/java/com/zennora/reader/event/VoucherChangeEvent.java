package com.zennora.reader.event;

/**
 * Posted when a voucher was gained (type 1) or used (type 2).
 */
public class VoucherChangeEvent {
    private int type;
    private String voucherId;

    public VoucherChangeEvent(int type, String voucherId) {
        this.type = type;
        this.voucherId = voucherId;
    }

    public int getType() {
        return type;
    }

    public String getVoucherId() {
        return voucherId;
    }
}
