package com.zennora.reader.constant;

/**
 * The corner marks a book's mark value asks for. The lists try them in this order and show the
 * first that matches: the special (VIP) mark, then the primary, secondary and tertiary marks.
 */
public class BookMarkUtils {
    public static final int MARK_SPECIAL = 7;
    public static final int MARK_PRIMARY = 2;
    public static final int MARK_SECONDARY = 4;
    public static final int MARK_TERTIARY = 5;
    public static final int MARK_VIP_LIMIT = 8;
    public static final int MARK_CHARGE = 9;

    public static boolean isSpecialMark(int mark) {
        return mark == MARK_SPECIAL;
    }

    public static boolean isPrimaryMark(int mark) {
        return mark == MARK_PRIMARY;
    }

    public static boolean isSecondaryMark(int mark) {
        return mark == MARK_SECONDARY;
    }

    public static boolean isTertiaryMark(int mark) {
        return mark == MARK_TERTIARY;
    }

    public static boolean isVipLimitMark(int mark) {
        return mark == MARK_VIP_LIMIT;
    }

    public static boolean isChargeMark(int mark) {
        return mark == MARK_CHARGE;
    }

    /**
     * A server switch such as is_open: 1 is on.
     */
    public static boolean isFeatureOpen(int flag) {
        return flag == 1;
    }

    public static boolean isBoughtFlag(int hasBuy) {
        return hasBuy == 1;
    }
}
