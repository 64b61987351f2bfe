/*
 * Bottom-anchored, full-width prompt whose close and confirm buttons, cancel and dismiss are all
 * forwarded to one BookshelfDialogListener. onCreate wraps the listener set before the first show
 * into the cancel and dismiss handlers, while button clicks read the listener field at click time.
 * On Android P each key event first sets the window's focus flag to true through reflection, then
 * dispatches normally.
 */
package com.zennora.reader.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;

import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.tianman.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class AddBookshelfDialog extends Dialog implements View.OnClickListener {

    /**
     * The constructor reads this after field initialisers have run, so touches outside the window
     * never cancel the dialog.
     */
    private boolean canceledOnTouchOutside = false;
    private BookshelfDialogListener listener;

    public AddBookshelfDialog(@NonNull Context context) {
        super(context, R.style.shelf_dialog);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    /**
     * Must be called before the first show for cancel and dismiss callbacks, because onCreate
     * copies the listener into those handlers once; later calls only change where clicks go.
     */
    public void setListener(BookshelfDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // The reflection runs on API 28 only; any failure, such as an absent field, is printed and
        // the event still goes to the default dispatch.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            try {
                //Android P 上通过反射将窗口焦点标记为 true
                ViewParent parent = getWindow().getDecorView().getParent();
                Field attachInfoField = parent.getClass().getDeclaredField("mAttachInfo");
                attachInfoField.setAccessible(true);
                //获取 mAttachInfo 对象
                Object attachInfo = attachInfoField.get(parent);
                Field field = attachInfo.getClass().getDeclaredField("mHasWindowFocus");
                field.setAccessible(true);
                //设置 mHasWindowFocus 的值为 true
                field.set(attachInfo, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        // Clicks on other views do nothing, and neither branch dismisses the dialog; closing is
        // left to the listener.
        if (v.getId() == R.id.iv_close) {
            if (listener != null) {
                listener.onCloseClick(this);
            }
        } else if (v.getId() == R.id.rfl_confirm) {
            if (listener != null) {
                listener.onConfirmClick(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_bookshelf_v2);

        // The wrappers hold only weak references, so they do not keep the listener reachable
        // themselves; a null listener makes both callbacks no-ops.
        setOnCancelListener(new CancelListener(listener));
        setOnDismissListener(new DismissListener(listener));

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setGravity(Gravity.BOTTOM);
            getWindow().setAttributes(lp);
        }

        View vConfirm = findViewById(R.id.rfl_confirm);
        View vClose = findViewById(R.id.iv_close);
        View vMask = findViewById(R.id.night_view);

        vClose.setOnClickListener(this);
        vConfirm.setOnClickListener(this);

        // The night-mode mask is chosen once at creation, so a mode change while the dialog exists
        // does not update it.
        vMask.setVisibility(ReaderConfig2.getInstance().isNightMode() ? View.VISIBLE : View.GONE);
    }

    /**
     * Forwards dismissal only while the referenced listener is still alive and the dialog is a
     * Dialog instance.
     */
    private static class DismissListener implements OnDismissListener {
        private final WeakReference<BookshelfDialogListener> listenerRef;

        public DismissListener(BookshelfDialogListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (listenerRef.get() != null && dialog instanceof Dialog) {
                listenerRef.get().onDismiss((Dialog) dialog);
            }
        }
    }

    private static class CancelListener implements OnCancelListener {
        private final WeakReference<BookshelfDialogListener> listenerRef;

        public CancelListener(BookshelfDialogListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (listenerRef.get() != null && dialog instanceof Dialog) {
                listenerRef.get().onCancel((Dialog) dialog);
            }
        }
    }
}
