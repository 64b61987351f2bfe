package com.zennora.reader.mvp.presenter;

import com.zennora.reader.adapter.PreferenceAdapter;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.PerferencesDataWraper;
import com.zennora.reader.mvp.model.RespBean.ReaderPerferenceResp;
import com.zennora.reader.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the reading preference dialog: one per preference group, expanded to show all its
 * choices or collapsed. Whether the user ever opened a group is kept, for the dialog's show report.
 */
public class PreferenceManager2 {
    private static final String KEY_ALREADY_CLICKED = "key_preference_already_clicked";
    private static PreferenceManager2 instance;

    public static synchronized PreferenceManager2 getInstance() {
        if (instance == null) {
            instance = new PreferenceManager2();
        }
        return instance;
    }

    public List<PerferencesDataWraper> convertData(ReaderPerferenceResp.Data data) {
        List<PerferencesDataWraper> rows = new ArrayList<>();
        if (data == null || data.getList() == null) {
            return rows;
        }
        for (ReaderPerferenceResp.Data.ListBeanX group : data.getList()) {
            if (group != null) {
                rows.add(new PerferencesDataWraper(group));
            }
        }
        return rows;
    }

    /**
     * Opens the group; true asks the dialog to scroll it to the top.
     */
    public boolean expand(PreferenceAdapter adapter, int position, PerferencesDataWraper wraper) {
        markClicked();
        wraper.setExpand(true);
        adapter.notifyItemChanged(position);
        return true;
    }

    public boolean collapse(PreferenceAdapter adapter, int position, PerferencesDataWraper wraper) {
        markClicked();
        wraper.setExpand(false);
        adapter.notifyItemChanged(position);
        return false;
    }

    public boolean isAlreadyClicked() {
        return (Boolean) PrefsHelper.readPref(WKRApplication.getInstance(), KEY_ALREADY_CLICKED, Boolean.FALSE);
    }

    private void markClicked() {
        PrefsHelper.writePref(WKRApplication.getInstance(), KEY_ALREADY_CLICKED, Boolean.TRUE);
    }
}
