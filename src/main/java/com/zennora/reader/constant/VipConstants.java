package com.zennora.reader.constant;

/**
 * The is_vip values under the names the pages use; the same as VipStatus.
 */
public class VipConstants {
    public static final int STATE_NORMAL = VipStatus.NORMAL;
    public static final int STATE_VIP = VipStatus.VIP;
    public static final int NOT_VIP = VipStatus.NORMAL;
    public static final int IS_VIP = VipStatus.VIP;
    public static final int VIP = VipStatus.VIP;
}
