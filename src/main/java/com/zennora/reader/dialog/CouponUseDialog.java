/*
 * Presents a bottom sheet of coupons; tapping a coupon or the not-use button reports the choice to
 * a listener and closes the sheet. setCouponData must run before show. The first show gets its
 * adapter from onCreate, and each later show builds a fresh adapter from the stored list and
 * selection. After layout the list scrolls to the selected coupon, and its height is capped at two
 * thirds of the screen. Once the window gains focus the measured height is pinned, so expanding
 * items scroll inside it, and dismiss undoes the pin.
 */
package com.zennora.reader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.reader.adapter.CouponAdapter;
import com.zennora.reader.adapter.CouponItemDecoration;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;

import java.util.List;

public class CouponUseDialog extends Dialog implements View.OnClickListener {
    private Activity activity;

    private RecyclerView recyclerView;
    /**
     * Shared by the adapters and the expand handlers. The expand check reads its size, so it must
     * be non-null once items can expand.
     */
    private List<CouponBean> coupons;
    private CouponBean selectedCoupon;
    private TextView notUseButton;
    private CouponSelectListener listener;
    private View nightModeView;

    public CouponUseDialog(@NonNull Activity context, CouponSelectListener listener) {
        super(context, R.style.coupon_use_dialog);
        activity = context;
        this.listener = listener;
    }

    /**
     * Matches by non-empty id rather than by identity: with ids a, b and c and a selected id of b,
     * it returns 1. A missing selection, a missing list or no match all give 0, the top of the
     * list.
     */
    private int getSelectedPosition() {
        if (selectedCoupon == null || coupons == null) return 0;
        for (int i = 0; i < coupons.size(); i++) {
            CouponBean bean = coupons.get(i);
            if (bean == null) continue;
            if (!TextUtils.isEmpty(bean.id) && bean.id.equals(selectedCoupon.id)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Posting defers the scroll until after the pending layout, so the expanded last item has its
     * new height before the list scrolls by one full list height.
     */
    private void scrollToBottom() {
        if (recyclerView == null) return;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollBy(0, recyclerView.getMeasuredHeight());
            }
        });
    }

    @Override
    public void dismiss() {
        // Restores WRAP_CONTENT so the next show measures afresh after onWindowFocusChanged pinned
        // a fixed height. Skipped when onCreate has not run, since recyclerView is then null.
        if (recyclerView != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            recyclerView.setLayoutParams(params);
        }
        super.dismiss();
    }

    public void setCouponData(List<CouponBean> coupons, CouponBean selectedCoupon) {
        this.coupons = coupons;
        this.selectedCoupon = selectedCoupon;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_not_use) {
            if (listener != null) {
                // A null coupon tells the listener that no coupon should be used.
                listener.onCouponSelected(null);
            }
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_coupon_use);
        // Width is set to the screen width taken from the activity, so the bottom sheet spans edge
        // to edge.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.width = DensityUtil.getScreenWidth(activity);
        getWindow().setAttributes(attrs);
        getWindow().setGravity(Gravity.BOTTOM);
        recyclerView = findViewById(R.id.rl_coupon_use);
        notUseButton = findViewById(R.id.tv_not_use);
        nightModeView = findViewById(R.id.night_model);
        if (ReaderConfig2.getInstance().isNightMode()) {
            nightModeView.setVisibility(View.VISIBLE);
        } else {
            nightModeView.setVisibility(View.GONE);
        }

        recyclerView.setLayoutManager(new CouponLayoutManager(getContext()));
        recyclerView.addItemDecoration(new CouponItemDecoration());
        CouponAdapter couponAdapter = new CouponAdapter(getContext(), coupons, selectedCoupon);
        couponAdapter.setOnCouponActionListener(new CouponAdapter.OnCouponActionListener() {
            @Override
            public void onExpand(int position) {
                // Only expanding the last item scrolls, since its extra content would otherwise
                // sit below the visible area.
                if (position == coupons.size() - 1) {
                    scrollToBottom();
                }
            }

            @Override
            public void onItemClick(CouponBean couponBean) {
                if (listener != null) {
                    listener.onCouponSelected(couponBean);
                }
                dismiss();
            }
        });
        recyclerView.setAdapter(couponAdapter);
        // Posted so the scroll runs once the adapter's items are laid out.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(getSelectedPosition());
            }
        });
        notUseButton.setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            return;
        }
        if (recyclerView == null) return;
        // Pins the current measured height, for example 1280 px on a 1920 px screen when the list
        // hits its cap. Later item expansion then scrolls within the list instead of growing the
        // sheet.
        int recyclerViewHeight = recyclerView.getMeasuredHeight();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        params.height = recyclerViewHeight;
        recyclerView.setLayoutParams(params);
    }

    @Override
    public void show() {
        if (nightModeView != null) {
            if (ReaderConfig2.getInstance().isNightMode()) {
                nightModeView.setVisibility(View.VISIBLE);
            } else {
                nightModeView.setVisibility(View.GONE);
            }
        }
        // After the first show the views already exist and onCreate does not run again. A fresh
        // adapter is bound here to pick up data passed through setCouponData since then.
        if (recyclerView != null) {
            CouponAdapter adapter = new CouponAdapter(getContext(), coupons, selectedCoupon);
            adapter.setOnCouponActionListener(new CouponAdapter.OnCouponActionListener() {
                @Override
                public void onExpand(int position) {
                    if (position == coupons.size() - 1) {
                        scrollToBottom();
                    }
                }

                @Override
                public void onItemClick(CouponBean couponBean) {
                    if (listener != null) {
                        listener.onCouponSelected(couponBean);
                    }
                    dismiss();
                }
            });
            recyclerView.setAdapter(adapter);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(getSelectedPosition());
                }
            });
        }
        super.show();
    }

    public interface CouponSelectListener {
        void onCouponSelected(CouponBean coupon);
    }

    private class CouponLayoutManager extends LinearLayoutManager {
        public CouponLayoutManager(Context context) {
            super(context);
        }

        // Limits the list height to two thirds of the screen
        @Override
        public void setMeasuredDimension(Rect childrenBounds, int wSpec, int hSpec) {
            // On a 1920 px tall screen this gives 1280, and AT_MOST lets a shorter list stay
            // smaller.
            int height = DensityUtil.getScreenHeight(CouponUseDialog.this.getContext()) * 2 / 3;
            super.setMeasuredDimension(childrenBounds, wSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        }
    }
}
