package com.zennora.reader.mvp.presenter;

import com.zennora.reader.event.SyncSettingConfToastEvent;
import com.zennora.reader.mvp.model.RespBean.SyncSettingConfRespBean;
import com.zennora.reader.network.service.AccountService;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the reading settings the user changes and syncs them to the account when a reader
 * closes. The answer may carry a text to show, posted sticky as SyncSettingConfToastEvent; a
 * reader in the background hands it back here to show when it returns.
 */
public class SyncToastManager extends BasePresenter {
    private static SyncToastManager instance;
    private JSONObject changed = new JSONObject();
    private SyncSettingConfToastEvent pendingToastEvent;

    private SyncToastManager() {
    }

    public static SyncToastManager getInstance() {
        if (instance == null) {
            synchronized (SyncToastManager.class) {
                if (instance == null) {
                    instance = new SyncToastManager();
                }
            }
        }
        return instance;
    }

    private synchronized void put(String key, Object value) {
        try {
            changed.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void syncNightMode(int on) {
        put("night_mode", on);
    }

    public void syncScreenNoLock(int on) {
        put("screen_no_lock", on);
    }

    public void syncScUpClose(int on) {
        put("sc_up_close", on);
    }

    public void syncProtectEyeMode(int on) {
        put("protect_eye_mode", on);
    }

    public void syncVolumeKeyFlip(int on) {
        put("volume_key_flip", on);
    }

    public void syncSingleHandMode(int on) {
        put("single_hand_mode", on);
    }

    public void syncEarnOnlineTipSet(int on) {
        put("earn_online_tip", on);
    }

    public void syncLineSpace(int index) {
        put("line_space", index);
    }

    public void syncReaderBackground(int index) {
        put("reader_background", index);
    }

    public void syncReadLanguage(int language) {
        put("read_language", language);
    }

    public void syncPageMode(int pageMode) {
        put("page_mode", pageMode);
    }

    public void syncFontSize(int fontSize) {
        put("font_size", fontSize);
    }

    public void syncBrightness(float brightness) {
        put("brightness", (double) brightness);
    }

    /**
     * Sends what changed while the reader was open, if anything did.
     */
    public void onReaderClosed(final int source, final String reportKey) {
        final JSONObject settings;
        synchronized (this) {
            if (changed.length() == 0) {
                return;
            }
            settings = changed;
            changed = new JSONObject();
        }
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                SyncSettingConfRespBean resp = AccountService.getInstance().syncSettingConf(settings.toString(), source, reportKey);
                if (resp.getCode() == 0 && resp.hasData()) {
                    SyncSettingConfRespBean.DataBean data = resp.getData();
                    EventBus.getDefault().postSticky(new SyncSettingConfToastEvent(data.getInfo(), data.getShow_tips() == 1));
                }
            }
        });
    }

    public synchronized void showSyncToast(SyncSettingConfToastEvent event) {
        pendingToastEvent = event;
    }

    /**
     * The held toast, handed out once.
     */
    public synchronized SyncSettingConfToastEvent getPendingToastEvent() {
        SyncSettingConfToastEvent event = pendingToastEvent;
        pendingToastEvent = null;
        return event;
    }
}
