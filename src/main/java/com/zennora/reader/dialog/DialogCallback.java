package com.zennora.reader.dialog;

import android.app.Dialog;

/**
 * dialog callback
 */
public interface DialogCallback {
    /**
     * dialog action callback
     */
    void onDialogAction(Dialog dialog);
}
