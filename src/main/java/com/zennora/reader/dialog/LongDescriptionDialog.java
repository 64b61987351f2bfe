/*
 * Shows a long book description in a popup that only the close icon can dismiss. The layout is set
 * in the constructor, so showDescription can fill in the text before the dialog appears, but the
 * caller still has to call show(). The position passed in is kept, so the exposure report and the
 * close report carry the same value.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.view.MaxHeightScrollView;

public class LongDescriptionDialog extends Dialog implements View.OnClickListener {

    private TextView descriptionText;
    private int position;
    private ImageView closeIcon;

    public LongDescriptionDialog(@NonNull Context context) {
        super(context, R.style.MoreIntroSDialogStyle);
        setCanceledOnTouchOutside(false);
        initView(context);
    }

    private void initView(Context context) {
        setContentView(R.layout.dialog_book_long_description);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is 90 percent of the screen width; on a 1080-pixel-wide screen that is 972.
        lp.width = (int) (DensityUtil.getScreenWidth(context) * 0.9);
        window.setAttributes(lp);
        descriptionText = window.findViewById(R.id.tv_long_des);
        MaxHeightScrollView contentView = window.findViewById(R.id.sv_bg);
        closeIcon = window.findViewById(R.id.close_iv);
        closeIcon.setOnClickListener(this);
        // Returning true for the back key consumes it. Together with
        // setCanceledOnTouchOutside(false), this leaves the close icon as the only way out.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    /**
     * Sets the text and sends the exposure report only; it does not display the dialog.
     */
    public void showDescription(int position, String description) {
        this.position = position;
        descriptionText.setText(description);
        StatReporter.getInstance().reportShow(null, "wkr25", "wkr250132", "wkr25013205", -1, null, System.currentTimeMillis(), position, null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_iv) {
            dismiss();
            StatReporter.getInstance().reportNativeClick(null, "wkr25", "wkr250132", "wkr25013206", -1, null, System.currentTimeMillis(), position, null);
        }
    }
}
