/*
 * Shows a full-width bottom dialog when the user leaves the app, offering a book to keep reading
 * with its cover, name, author, read percentage and latest chapter. Call setConfig and setCallback
 * before the first show: the layout is inflated and filled only in onCreate, which reads both
 * fields at that point. Button clicks go straight to the callback without dismissing. Cancel and
 * dismiss events reach the same callback through listeners that hold it weakly.
 */
package com.zennora.reader.dialog.quit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.config.ThemeHelper;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.StringUtils;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

public class ExitToReadBookDialog extends Dialog implements View.OnClickListener {

    /**
     * Never assigned, so it stays false and a touch outside the dialog does not cancel it.
     */
    private boolean cancelOnTouchOutside;
    private QuitDialogCallback callback;

    /**
     * Supplies the title, the button labels and the book. If it or its book is null, onCreate
     * keeps the layout's own texts.
     */
    private ConfigRespBean.QuitAppDialogTypeConf config;

    /**
     * Keeps one digit after the point: 42 gives "42.0" and 0.5 gives "0.5".
     */
    private DecimalFormat percentFormat = new DecimalFormat("#0.0");

    public ExitToReadBookDialog(@NonNull Context context) {
        super(context, R.style.shelf_dialog);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
    }

    public ExitToReadBookDialog setConfig(ConfigRespBean.QuitAppDialogTypeConf config) {
        this.config = config;
        return this;
    }

    public void setCallback(QuitDialogCallback callback) {
        this.callback = callback;
    }

    /**
     * Neither button dismisses the dialog here; the callback decides. With no callback, a click
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            if(callback != null) callback.onCancelClick(this);

        }else if(v.getId() == R.id.tv_ok){
            if(callback != null) callback.onConfirm(this);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit_to_read_book);

        // Both listeners capture the callback as it is at this moment. A later setCallback changes
        // click handling but not these notifications.
        setOnCancelListener(new ExitToReadCancelListener(callback));
        setOnDismissListener(new ExitToReadDismissListener(callback));

        // A full width plus bottom gravity makes the dialog sit as a panel along the bottom edge.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setGravity(Gravity.BOTTOM);
            getWindow().setAttributes(wl);
        }

        TextView title = findViewById(R.id.tv_exit_title);

        ImageView ivCover = findViewById(R.id.iv_cover);
        TextView bookName = findViewById(R.id.tv_book_name);
        TextView tvInfo = findViewById(R.id.tv_info);
        TextView tvDesc = findViewById(R.id.txt_desc);
        TextView cancel = findViewById(R.id.tv_cancel);
        TextView okButton = findViewById(R.id.tv_ok);

        View nightLayer = findViewById(R.id.night_view);
        okButton.setBackground(ThemeHelper.getButtonBackground());

        cancel.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Book details are filled only when both the config and its book exist.
        if (config != null && config.getBook() != null) {
            title.setText(config.getPop_title());

            BookShelfModel book = config.getBook();

            // With no cover URL nothing is loaded. Otherwise the default cover shows until the
            // bitmap arrives, then the bitmap is center-cropped.
            if (!StringUtils.isEmpty(book.cover)) {
                Glide.with(getContext()).load(book.cover).asBitmap().centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_default_cover)
                        .into(ivCover);
            }

            if (!StringUtils.isEmpty(book.book_name)) {
                bookName.setVisibility(View.VISIBLE);
                bookName.setText(book.book_name);
            } else {
                bookName.setVisibility(View.GONE);
            }

            // Builds the info line as the author, then " | ", then a fixed read label and the
            // formatted percent. With no author and 42 percent, the line is only the label and
            // "42.0%".
            StringBuilder sb = new StringBuilder();
            if(!TextUtils.isEmpty(book.author_name)){
                sb.append(book.author_name);
                sb.append(" | ");
            }
            sb.append("已读").append(percentFormat.format(book.readed_percent)).append("%");

            tvInfo.setText(sb.toString());

            // The chapter row is prefixed with a fixed label and hidden entirely when there is no
            // chapter name.
            if (!StringUtils.isEmpty(book.last_update_chapter_name)) {
                tvDesc.setVisibility(View.VISIBLE);
                tvDesc.setText("连载至: " + book.last_update_chapter_name);
            } else {
                tvDesc.setVisibility(View.GONE);
            }

            cancel.setText(config.getBtn1_text());
            okButton.setText(config.getBtn2_text());
        }

        // Night mode is read once, when onCreate runs.
        boolean isNight = ReaderConfig2.getInstance().isNightMode();
        nightLayer.setVisibility(isNight ? View.VISIBLE : View.GONE);
    }


    /**
     * Holds the callback only weakly. If nothing else keeps the callback alive, the dismiss
     * notification is skipped.
     */
    private static class ExitToReadDismissListener implements DialogInterface.OnDismissListener {

        private final WeakReference<QuitDialogCallback> callbackRef;

        public ExitToReadDismissListener(QuitDialogCallback callback) {
            this.callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (callbackRef.get() != null && dialog instanceof Dialog) {
                callbackRef.get().onDismissed((Dialog) dialog);
            }
        }
    }


    private static class ExitToReadCancelListener implements DialogInterface.OnCancelListener {

        private final WeakReference<QuitDialogCallback> callbackRef;

        public ExitToReadCancelListener(QuitDialogCallback callback) {
            this.callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (callbackRef.get() != null && dialog instanceof Dialog) {
                callbackRef.get().onCanceled((Dialog) dialog);
            }
        }
    }
}
