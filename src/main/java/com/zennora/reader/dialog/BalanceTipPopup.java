/*
 * Full-width, non-focusable popup that points at an anchor view with one of two arrow views.
 * showAtAnchor reads the anchor's position on screen and lines both arrows up horizontally with
 * the anchor's centre. It then shows the popup above the anchor using the lower arrow, or below it
 * using the upper arrow when the anchor lies within 80dp of the top of the screen.
 */
package com.zennora.reader.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;

public class BalanceTipPopup extends PopupWindow {

	private Activity activity;

	private View popupView;

	private View arrowTopView;
	private View arrowView;

	public BalanceTipPopup(Activity context) {
		super(context);
		this.activity = context;
		initView();
	}

	/**
	 * Distance the popup is raised above the anchor's top when shown above it. showAtAnchor takes
	 * it back down by 10dp, for a net 30dp.
	 */
	private int getArrowOffset() {
		return DensityUtil.dp2px(activity, 40.0F);
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = inflater.inflate(R.layout.pop_balance_tip, null);
		setContentView(popupView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(false);
		setBackgroundDrawable(new ColorDrawable());
		arrowView = popupView.findViewById(R.id.arrow_iv);
		arrowTopView = popupView.findViewById(R.id.arrow_iv_top);
	}

	public void showAtAnchor(View anchor) {
		int[] xy = new int[2];
		anchor.getLocationOnScreen(xy);
		int x = xy[0];
		int y = xy[1];
		// Show above the anchor when there is enough room, otherwise below it
		boolean showToolTip = (y > DensityUtil.dp2px(activity, 80.0F));

		// Margin that centres an 11dp span on the anchor. Worked example: anchor at x=100, width
		// 200, 11dp = 33px gives 100 + (200 - 33) / 2 = 100 + 83 = 183, using integer division.
		int left = x + (anchor.getMeasuredWidth() - DensityUtil.dp2px(activity, 11.0F)) / 2;
		// Both arrows get the same margin, so whichever one ends up visible points at the anchor.
		RelativeLayout.LayoutParams arrowTopLp = (RelativeLayout.LayoutParams) arrowTopView.getLayoutParams();
		arrowTopLp.leftMargin = left;
		arrowTopView.setLayoutParams(arrowTopLp);

		RelativeLayout.LayoutParams arrowLp = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
		arrowLp.leftMargin = left;
		arrowView.setLayoutParams(arrowLp);

		if (showToolTip) {
			arrowTopView.setVisibility(View.GONE);
			arrowView.setVisibility(View.VISIBLE);
			// The popup's top sits at y - 40dp + 10dp, which is 30dp above the anchor's top edge.
			showAtLocation(anchor, Gravity.TOP, 0, y - getArrowOffset() + DensityUtil.dp2px(activity, 10.0F));
		} else {
			arrowTopView.setVisibility(View.VISIBLE);
			arrowView.setVisibility(View.GONE);
			// The popup's top sits 10dp above the anchor's bottom edge.
			showAtLocation(anchor, Gravity.TOP, 0, y + anchor.getMeasuredHeight() - DensityUtil.dp2px(activity, 10.0F));
		}
	}
}
