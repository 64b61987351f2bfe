package com.zennora.reader.mvp.presenter.callback;

import android.content.DialogInterface;

/**
 * The answer of an ask dialog: confirmed (byButton tells a tap from a timeout) or cancelled.
 */
public interface AskDialogCallback {

    void onConfirm(DialogInterface dialog, boolean byButton);

    void onCancel(DialogInterface dialog);
}
