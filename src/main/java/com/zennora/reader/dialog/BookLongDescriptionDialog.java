/*
 * Shows a book's long description in a dialog that is 90% of the screen width and closes on an
 * outside touch or a tap on its close icon. The constructor inflates the layout and looks up the
 * views, so setDescription and applyTheme can be called before show. Theming tints the scroll
 * area's rounded background with the theme background colour and sets the text to the theme's main
 * colour.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.reader.config.ReaderThemeHelper;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.view.MaxHeightScrollView;

public class BookLongDescriptionDialog extends Dialog implements View.OnClickListener {
    private ImageView closeView;
    private MaxHeightScrollView scrollView;
    private TextView descriptionView;

    public BookLongDescriptionDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        setCanceledOnTouchOutside(true);

        initViews(context);
    }

    /**
     * setContentView must come first, because the three views are then looked up through the
     * window and would be null without it.
     */
    private void initViews(Context context) {
        setContentView(R.layout.dialog_book_long_description);

        Window window = getWindow();
        // Only the width is changed on the window's attributes, and setAttributes writes them back
        // so the change takes effect.
        final WindowManager.LayoutParams lp = window.getAttributes();
        // Dialog takes 90% of the screen width
        lp.width = (int) (DensityUtil.getScreenWidth(context) * 0.9);
        window.setAttributes(lp);

        descriptionView = window.findViewById(R.id.tv_long_des);
        scrollView = window.findViewById(R.id.sv_bg);
        closeView = window.findViewById(R.id.close_iv);

        closeView.setOnClickListener(this);
    }

    public void setDescription(int bookId, String description) {
        descriptionView.setText(description);
    }

    public void applyTheme(ThemeClassifyResourceModel resourceModel) {
        ReaderThemeHelper.BackgroundSpec backgroundSpec = ReaderThemeHelper.createBackground(resourceModel);

        Drawable drawable = getContext().getResources().getDrawable(R.drawable.shape_corner_bg_f72d2d2d);
        // SRC_ATOP paints the theme colour only where the drawable is opaque, so the rounded shape
        // is kept while its colour is replaced.
        drawable.setColorFilter(backgroundSpec.getColor(), PorterDuff.Mode.SRC_ATOP);
        scrollView.setBackground(drawable);
        int mainColor = ReaderThemeHelper.getMainColor(resourceModel);
        descriptionView.setTextColor(mainColor);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:
                dismiss();
                break;
        }
    }
}
