package com.zennora.reader.event;

/**
 * Asks to buy with coupons for the screen that the tag names, or to charge first when the
 * balance is short.
 */
public class OneCouponBuyEvent {
    private String tag;
    private int coupon;
    private String actionId;
    private String wkReadKey;
    private String sourceType;

    public OneCouponBuyEvent(String tag, int coupon, String actionId, String wkReadKey, String sourceType) {
        this.tag = tag;
        this.coupon = coupon;
        this.actionId = actionId;
        this.wkReadKey = wkReadKey;
        this.sourceType = sourceType;
    }

    public String getTag() {
        return tag;
    }

    public int getCoupon() {
        return coupon;
    }

    public String getActionId() {
        return actionId;
    }

    public String getWkReadKey() {
        return wkReadKey;
    }

    public String getSourceType() {
        return sourceType;
    }
}
