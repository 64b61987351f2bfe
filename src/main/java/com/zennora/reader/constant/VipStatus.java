package com.zennora.reader.constant;

/**
 * The is_vip values of the account's vip_info.
 */
public class VipStatus {
    public static final int NORMAL = 0;
    public static final int VIP = 1;
    public static final int EXPIRED = 2;
}
