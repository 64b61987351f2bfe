/*
 * Receives clicks and dismiss or cancel events from the quit dialogs, each passing the dialog that
 * raised it.
 */
package com.zennora.reader.dialog.quit;

import android.app.Dialog;

public interface QuitDialogCallback {
    void onDismissed(Dialog dialog);
    void onCanceled(Dialog dialog);
    void onContentClick(Dialog dialog, int position);
    void onConfirm(Dialog dialog);
    void onCancelClick(Dialog dialog);
}
