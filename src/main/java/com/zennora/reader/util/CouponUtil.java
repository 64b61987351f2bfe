package com.zennora.reader.util;

import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.RespBean.VipListRespBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Vouchers: which fit a purchase and which saves the most. A voucher takes amount points off a
 * purchase of at least condition points, for scene 0 (any), 1 (VIP) or 2 (chapters), until its
 * end time (server seconds). A VIP purchase is priced by its item, a chapter purchase by points.
 */
public class CouponUtil {

    public static final int SCENE_VIP = 1;
    public static final int SCENE_CHAPTER = 2;

    private static int price(int scene, int points, VipListRespBean.DataBean.VipItemsBean vipItem) {
        return scene == SCENE_VIP && vipItem != null ? vipItem.getReal_price() : points;
    }

    public static boolean isCouponApplicable(int scene, int points, VipListRespBean.DataBean.VipItemsBean vipItem, CouponBean coupon) {
        if (coupon == null) {
            return false;
        }
        if (coupon.scene != 0 && coupon.scene != scene) {
            return false;
        }
        long now = ServerTimeManager.getInstance().getServerTime() / 1000;
        if (coupon.end_time > 0 && coupon.end_time < now) {
            return false;
        }
        int price = price(scene, points, vipItem);
        return price > 0 && price >= coupon.condition;
    }

    public static List<CouponBean> getAvailableCoupons(int scene, int points, VipListRespBean.DataBean.VipItemsBean vipItem, List<CouponBean> coupons) {
        List<CouponBean> available = new ArrayList<>();
        if (coupons != null) {
            for (CouponBean coupon : coupons) {
                if (isCouponApplicable(scene, points, vipItem, coupon)) {
                    available.add(coupon);
                }
            }
        }
        return available;
    }

    /**
     * What the voucher takes off the price: its amount, at most the price itself.
     */
    public static int getCouponDiscount(int price, CouponBean coupon) {
        if (coupon == null || price <= 0) {
            return 0;
        }
        return Math.min(coupon.amount, price);
    }

    /**
     * The fitting voucher that saves the most; of equal ones the first. Null when none fits.
     */
    public static CouponBean pickBestCoupon(int scene, int points, VipListRespBean.DataBean.VipItemsBean vipItem, List<CouponBean> coupons) {
        int price = price(scene, points, vipItem);
        CouponBean best = null;
        int bestDiscount = 0;
        for (CouponBean coupon : getAvailableCoupons(scene, points, vipItem, coupons)) {
            int discount = getCouponDiscount(price, coupon);
            if (best == null || discount > bestDiscount) {
                best = coupon;
                bestDiscount = discount;
            }
        }
        return best;
    }
}
