/*
 * Callbacks through which the add-to-bookshelf prompt reports its dismissal, cancellation and
 * button clicks.
 */
package com.zennora.reader.dialog2;

import android.app.Dialog;

public interface BookshelfDialogListener {

    void onDismiss(Dialog dialog);

    void onCancel(Dialog dialog);

    void onCloseClick(Dialog dialog);

    void onConfirmClick(Dialog dialog);
}
