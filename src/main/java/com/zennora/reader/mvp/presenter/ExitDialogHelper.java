package com.zennora.reader.mvp.presenter;

import android.app.Activity;
import android.app.Dialog;

import com.zennora.reader.dialog.quit.ExitToReadBookDialog;
import com.zennora.reader.dialog.quit.QuitAppDialog;
import com.zennora.reader.dialog.quit.QuitDialogCallback;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;

/**
 * Shows the exit prompt a quit config asks for: the prompt to resume the config's book when it
 * names one other than the book open now, the common prompt otherwise. The dialogs hold their
 * callback weakly, so the helper keeps it.
 */
public class ExitDialogHelper {

    private QuitDialogCallback callback;
    private Dialog dialog;

    public void setCallback(QuitDialogCallback callback) {
        this.callback = callback;
    }

    /**
     * bookId is the book open now, or -1. Nothing is shown without a config, for a finishing
     * activity, or while a prompt from this helper is still showing.
     */
    public void show(Activity activity, int bookId, ConfigRespBean.QuitAppDialogTypeConf conf) {
        if (activity == null || activity.isFinishing() || conf == null) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (conf.getBook() != null && conf.getBook().book_id != bookId) {
            ExitToReadBookDialog readBookDialog = new ExitToReadBookDialog(activity);
            readBookDialog.setConfig(conf);
            readBookDialog.setCallback(callback);
            dialog = readBookDialog;
        } else {
            QuitAppDialog quitAppDialog = new QuitAppDialog(activity);
            quitAppDialog.setConfig(conf);
            quitAppDialog.setCallback(callback);
            dialog = quitAppDialog;
        }
        dialog.show();
    }
}
