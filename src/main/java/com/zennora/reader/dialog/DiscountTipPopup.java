/*
 * Shows a popup above an anchor view that breaks a price into its original total, the VIP, batch
 * and voucher reductions, and the final amount, with an arrow pointing at the anchor. Callers
 * store amounts with setDiscounts and setBatchDiscount, then call showAtAnchor. That call
 * refreshes every text and row visibility through updatePrices, places the window from the
 * anchor's screen position, and lets a posted task slide the arrow under the anchor's center once
 * the popup has been laid out. Night mode is re-read on every refresh to pick drawables and
 * colors.
 */
package com.zennora.reader.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.UserManager;

/**
 * 展示阅读器多种折扣信息
 */
public class DiscountTipPopup extends PopupWindow {

    private View contentView;
    private View contentBgView;
    private View vipContentView;
    private View batchContentView;
    private View voucherContentView;
    private TextView originPriceValue;
    private TextView vipDiscountPriceName;
    private TextView vipDiscountPriceValue;
    private TextView batchDiscountPriceName;
    private TextView batchDiscountPriceValue;
    private TextView voucherDiscountPriceValue;
    private TextView realPriceValue;
    private ImageView arrowImage;


    /**
     * Screen x of the anchor's horizontal center. showAtAnchor sets it, and the posted arrow task
     * reads it later; before the first show it is 0.
     */
    private int arrowX;
    private int totalPoints;//原价（总价）
    private int vipReducePoints;//Vip 减免的金额
    private int batchReducePoints;//批量购买 减免的价格
    private int batchDiscountRate;//批量购买折扣
    private int voucherReducePoints;//代金券 减免金额

    /**
     * The constructor builds the popup completely; prices stay at zero until setters and
     * showAtAnchor run.
     */
    public DiscountTipPopup(Activity context) {
        super(context);
        initView(context);
    }

    private void initView(Activity context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pop_discount_tip, null);
        setContentView(contentView);
        // Fixed 180 dp width. showAtAnchor uses the same value to place the window left of the
        // arrow.
        setWidth(DensityUtil.dp2px(180.0F));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable();
        // Sets a drawable as the background, so the popup has a background and no theme default.
        setBackgroundDrawable(dw);
        // Not focusable, so the popup does not take input focus from the window underneath.
        setFocusable(false);

        vipContentView = contentView.findViewById(R.id.ll_vip_content);
        contentBgView = contentView.findViewById(R.id.ll_content_bg);

        batchContentView = contentView.findViewById(R.id.ll_batch_content);
        voucherContentView = contentView.findViewById(R.id.ll_voucher_content);

        originPriceValue = contentView.findViewById(R.id.tv_origin_price_value);
        vipDiscountPriceName = contentView.findViewById(R.id.tv_vip_discount_price_name);
        vipDiscountPriceValue = contentView.findViewById(R.id.tv_vip_discount_price_value);

        batchDiscountPriceName = contentView.findViewById(R.id.tv_batch_discount_price_name);
        batchDiscountPriceValue = contentView.findViewById(R.id.tv_batch_discount_price_value);

        voucherDiscountPriceValue = contentView.findViewById(R.id.tv_voucher_discount_price_value);

        realPriceValue = contentView.findViewById(R.id.tv_real_price_value);

        arrowImage = contentView.findViewById(R.id.iv_bottom_arrow);

        // Fills the views once with the zero defaults and applies the current theme.
        updatePrices();
    }

    /**
     * Only stores the amounts; nothing on screen changes until the next showAtAnchor.
     */
    public void setDiscounts(int totalPoints, int vipReducePoints, int voucherReducePoints) {
        this.totalPoints = totalPoints;
        this.vipReducePoints = vipReducePoints;
        this.voucherReducePoints = voucherReducePoints;
    }

    public void setBatchDiscount(int batchDiscountRate, int batchReducePoints) {
        this.batchDiscountRate = batchDiscountRate;
        this.batchReducePoints = batchReducePoints;
    }

    /**
     * Refreshes the content before placing it. updatePrices posts the arrow task, which runs after
     * this method has assigned arrowX.
     */
    public void showAtAnchor(View anchor) {
        updatePrices();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        arrowX = location[0] + anchor.getMeasuredWidth() / 2;
        // Vertical offset in dp: 66 for the fixed rows plus 23 for each reduction above zero. With
        // VIP and voucher reductions and no batch reduction, 66 + 23 + 23 = 112 dp above the
        // anchor's top.
        int contentHeight = 66;
        if (vipReducePoints > 0) {
            contentHeight += 23;
        }
        if (batchReducePoints > 0) {
            contentHeight += 23;
        }

        if (voucherReducePoints > 0) {
            contentHeight += 23;
        }
        // Left edge sits two thirds of the popup width left of the anchor center. Integer division
        // happens before multiplying: if the width is 540 px, that is 540 / 3 * 2 = 360 px left of
        // arrowX.
        showAtLocation(anchor, Gravity.START | Gravity.TOP, arrowX - DensityUtil.dp2px(180.0F) / 3 * 2, location[1] - DensityUtil.dp2px(contentHeight));
    }

    private void updatePrices() {
        // Returns if the views are not bound yet, so no setter of TextViews runs on null.
        if (originPriceValue == null) {
            return;
        }
        originPriceValue.setText(contentView.getResources().getString(R.string.point_format, totalPoints));
        if (vipReducePoints != 0) {
            vipDiscountPriceValue.setText(contentView.getResources().getString(R.string.reduce_point_format, vipReducePoints));
            // The VIP rate comes from the current user account, not from the stored fields.
            int showDiscountRate = UserManager.getUserAccount().getVipDiscountRate();
            // A rate divisible by 10 is shown divided by 10, so 80 becomes 8 while 85 stays 85.
            // The batch rate below uses the same rule.
            if (showDiscountRate % 10 == 0) {
                showDiscountRate = showDiscountRate / 10;
            }
            vipDiscountPriceName.setText(contentView.getResources().getString(R.string.vip_discount_describe, showDiscountRate));
            vipContentView.setVisibility(View.VISIBLE);
        } else {
            vipContentView.setVisibility(View.GONE);
        }

        if (batchReducePoints > 0) {
            batchDiscountPriceValue.setText(contentView.getResources().getString(R.string.reduce_point_format, batchReducePoints));
            int showDiscountRate = batchDiscountRate;
            if (showDiscountRate % 10 == 0) {
                showDiscountRate = showDiscountRate / 10;
            }
            batchDiscountPriceName.setText(contentView.getResources().getString(R.string.batch_discount_describe, showDiscountRate));
            batchContentView.setVisibility(View.VISIBLE);
        } else {
            batchContentView.setVisibility(View.GONE);
        }

        if (voucherReducePoints != 0) {//代金券价格展示
            voucherDiscountPriceValue.setText(contentView.getResources().getString(R.string.reduce_point_format, voucherReducePoints));
            voucherContentView.setVisibility(View.VISIBLE);
        } else {
            voucherContentView.setVisibility(View.GONE);
        }

        // Final amount is the total minus all three reductions. For 100 total, 20 VIP, 0 batch and
        // 10 voucher, this shows 70.
        realPriceValue.setText(contentView.getResources().getString(R.string.point_format, totalPoints - vipReducePoints - batchReducePoints - voucherReducePoints));

        // Posted so it runs after layout, when contentView's screen position and the arrow's
        // measured width are known. The left margin puts the arrow's center at arrowX relative to
        // the popup's left edge.
        arrowImage.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                contentView.getLocationOnScreen(location);
                int left = arrowX - location[0] - arrowImage.getMeasuredWidth() / 2;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) arrowImage.getLayoutParams();
                layoutParams.leftMargin = left;
                arrowImage.setLayoutParams(layoutParams);
            }
        });
        applyTheme();
    }

    /**
     * Called at the end of each updatePrices, so a mode change is picked up on the next show.
     */
    private void applyTheme() {
        if (arrowImage == null) {
            return;
        }
        if (ReaderConfig2.getInstance().isNightMode()) {
            arrowImage.setBackgroundResource(R.drawable.ic_discount_pop_arrow_night);
            contentBgView.setBackgroundResource(R.drawable.bg_discount_popup_night);
            realPriceValue.setTextColor(realPriceValue.getResources().getColor(R.color.color_872721));
        } else {
            arrowImage.setBackgroundResource(R.drawable.ic_discount_pop_arrow);
            contentBgView.setBackgroundResource(R.drawable.bg_discount_popup);
            realPriceValue.setTextColor(realPriceValue.getResources().getColor(R.color.red_main));
        }
    }
}
