/*
 * Shows a non-focusable tip bubble above an anchor view, with its arrow shifted to point at the
 * anchor's horizontal center. setDesc stores the text, and showAtAnchor both fills it in and
 * places the window. The arrow offset is computed in a posted runnable, after the anchor center
 * has been recorded and the popup has a screen position.
 */
package com.zennora.reader.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;

public class FastPayTipPopup extends PopupWindow {

    private TextView descView;
    private View arrowView;
    private Context context;
    /**
     * Screen x of the anchor's center, set by showAtAnchor and read by the posted arrow runnable.
     */
    private int anchorCenterX;
    private View rootView;
    private String desc;


    public FastPayTipPopup(Context context) {
        super(context);
        this.context = context;
        initView();
    }


    /**
     * Runs before anchorCenterX is updated, but the runnable is only queued here, so it reads the
     * value set later in showAtAnchor. The margin is the anchor center minus the popup's left edge
     * minus half the arrow width: with the anchor center at 200, the popup at 120 and an arrow 20
     * wide, it is 70.
     */
    private void refreshDesc() {
        if (descView == null) {
            return;
        }
        descView.setText(desc);
        arrowView.post(new Runnable() {
            @Override
            public void run() {
                int[] r = new int[2];
                rootView.getLocationOnScreen(r);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) arrowView.getLayoutParams();
                params.leftMargin = anchorCenterX - r[0] - arrowView.getMeasuredWidth() / 2;
                arrowView.setLayoutParams(params);
            }
        });
    }


    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(R.layout.pop_fast_pay_tip, null);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);

        setBackgroundDrawable(new ColorDrawable());
        setFocusable(false);
        arrowView = rootView.findViewById(R.id.arrow_iv);
        descView = rootView.findViewById(R.id.desc_tv);


    }

    public void setDesc(String desc) {
        this.desc = desc;
    }


    /**
     * desc must be set beforehand because it is measured for the x offset. The x position is the
     * anchor center minus two thirds of the text width, using integer division (300 px of text
     * gives 300/3*2 = 200), minus 20dp; the y position is 40dp above the anchor's top.
     */
    public void showAtAnchor(View anchor) {
        refreshDesc();
        int[] r = new int[2];
        anchor.getLocationOnScreen(r);
        anchorCenterX = r[0] + anchor.getMeasuredWidth() / 2;
        showAtLocation(anchor, Gravity.START | Gravity.TOP, anchorCenterX -
                (int) descView.getPaint().measureText(desc) / 3 * 2 - DensityUtil.dp2px(20),
                (r[1] - DensityUtil.dp2px(40)));

    }
}
