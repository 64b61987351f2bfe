package com.zennora.reader.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zennora.reader.bean.BottomBubbleAdConfBean;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.data.ThemeResourceManager;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;
import com.zennora.reader.event.ConfIncSuccessEvent;
import com.zennora.reader.event.ConfigInitCompletedEvent;
import com.zennora.reader.event.RefreshSignInStatusEvent;
import com.zennora.reader.event.SignInLogoUrlEvent;
import com.zennora.reader.mvp.model.RespBean.AuthRespBean;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;
import com.zennora.reader.mvp.model.RespBean.VipListTabRespBean;
import com.zennora.reader.network.service.Api;
import com.zennora.reader.network.service.BaseService;
import com.zennora.reader.op.OpDataUpdatedEvent;
import com.zennora.reader.util.ConfigCacheUtil;
import com.zennora.reader.util.PrefsHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app-wide configuration the server sends: kept in memory and in the preferences, so a
 * launch reads the last one until a new one arrives (the first launch reads an empty one).
 */
public class GlobalConfigManager {

    private static final String PREFS_NAME = "wkr_global_config";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_BUBBLE_AD = "bubble_ad_conf";

    private static GlobalConfigManager instance;

    private final Gson gson = new Gson();
    private volatile ConfigRespBean.DataBean config;
    private volatile BottomBubbleAdConfBean bubbleAdConf;
    private volatile VipListTabRespBean vipListTabResp;

    private GlobalConfigManager() {
    }

    public static synchronized GlobalConfigManager getInstance() {
        if (instance == null) {
            instance = new GlobalConfigManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return WKRApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The configuration kept last; until the server has sent one, an empty one with its defaults. */
    public ConfigRespBean.DataBean getConfig() {
        ConfigRespBean.DataBean data = config;
        if (data == null) {
            String json = prefs().getString(KEY_CONFIG, null);
            data = json != null ? gson.fromJson(json, ConfigRespBean.DataBean.class) : new ConfigRespBean.DataBean();
            config = data;
        }
        return data;
    }

    /** Asks the server for the configuration in the background; type tells why. */
    public void requestConfig(final int type) {
        WKRApplication.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                BaseRespBean<JsonObject> sent = ConfigService.INSTANCE.getConfig(type);
                ConfigRespBean response = gson.fromJson(gson.toJsonTree(sent), ConfigRespBean.class);
                if (response.getCode() == 0 && response.hasData()) {
                    saveConfig(response.getData());
                    PrefsHelper.setSearchBookReportSwitch(response.getData().getSearch_book_report_switch());
                    PrefsHelper.setPermissionSdcardUrl(response.getData().permission_sdcard_url);
                    PrefsHelper.setPermissionPhoneUrl(response.getData().permission_phone_url);
                    String signInIconUrl = ReaderConfig2.getInstance().getSignInIconUrl();
                    int signInConf = ReaderConfig2.getInstance().getSignInConf();
                    try {
                        ConfigCacheUtil.save(new JSONObject(sent.getData().toString()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    EventBus.getDefault().post(new ConfIncSuccessEvent());
                    if (type == 0) {
                        EventBus.getDefault().post(new ConfigInitCompletedEvent());
                    }
                    // The sign-in entries are redrawn only when their switch or icon changed.
                    if (!signInIconUrl.equals(ReaderConfig2.getInstance().getSignInIconUrl())) {
                        EventBus.getDefault().post(new SignInLogoUrlEvent());
                    }
                    if (signInConf != ReaderConfig2.getInstance().getSignInConf()) {
                        EventBus.getDefault().post(new RefreshSignInStatusEvent());
                    }
                }
                EventBus.getDefault().post(response);
                // The page on screen may have operation data under the new configuration.
                EventBus.getDefault().post(new OpDataUpdatedEvent(WKRApplication.getInstance().getCurrentPageCode()));
            }
        });
    }

    /**
     * The configuration call with its data as sent, so the keyed server switches (read through
     * ConfigCacheUtil) are kept beside the fields ConfigRespBean names.
     */
    private static final class ConfigService extends BaseService<ConfigService> {
        static final ConfigService INSTANCE = new ConfigService();

        BaseRespBean<JsonObject> getConfig(int type) {
            return get(Api.GET_CONFIG, new TypeToken<BaseRespBean<JsonObject>>() {
            }.getType(), "type", type);
        }
    }

    /** Requests the configuration again; with clear the one kept is dropped first. */
    public void refresh(boolean clear) {
        if (clear) {
            clearConfig();
        }
        requestConfig(0);
    }

    private void saveConfig(ConfigRespBean.DataBean data) {
        config = data;
        prefs().edit().putString(KEY_CONFIG, gson.toJson(data)).apply();
    }

    public void clearConfig() {
        config = null;
        prefs().edit().remove(KEY_CONFIG).apply();
    }

    public void clearCache() {
        clearConfig();
        bubbleAdConf = null;
        vipListTabResp = null;
        prefs().edit().clear().apply();
    }

    public void saveVipListTabs(VipListTabRespBean response) {
        vipListTabResp = response;
    }

    public VipListTabRespBean getVipListTabResp() {
        return vipListTabResp;
    }

    public void saveBubbleAdConf(BottomBubbleAdConfBean conf) {
        bubbleAdConf = conf;
        prefs().edit().putString(KEY_BUBBLE_AD, gson.toJson(conf)).apply();
    }

    /** The bookshelf's bubble ad config, or null when the server has sent none. */
    public BottomBubbleAdConfBean getBottomBubbleAdConf(String pageId) {
        if (bubbleAdConf == null) {
            String json = prefs().getString(KEY_BUBBLE_AD, null);
            if (json != null) {
                bubbleAdConf = gson.fromJson(json, BottomBubbleAdConfBean.class);
            }
        }
        return bubbleAdConf;
    }

    /** Same as getBottomBubbleAdConf, but an empty config (no position id) when there is none. */
    public BottomBubbleAdConfBean getAdConfig(String pageId) {
        BottomBubbleAdConfBean conf = getBottomBubbleAdConf(pageId);
        if (conf == null || conf.getPositionId() == null) {
            conf = gson.fromJson("{\"positionId\":\"\"}", BottomBubbleAdConfBean.class);
        }
        return conf;
    }

    public AuthRespBean.DataBean.MobileAutoConfig getMobileAutoConfig() {
        AuthRespBean auth = WKRApplication.getInstance().getAuthResp();
        if (auth == null || auth.getData() == null) {
            return null;
        }
        return auth.getData().getMobile_auto_config();
    }

    /** The reading theme the user picked, from the themes the server sent. */
    public ThemeClassifyResourceModel getThemeClassifyResource() {
        return ThemeResourceManager.getInstance().getTheme(PrefsHelper.getBookThemeSwitchId());
    }

    /** Downloads the theme's background image to its image file; runs on the caller's thread. */
    public void downloadThemeImage(ThemeClassifyResourceModel theme) {
        if (theme == null || theme.getCover() == null || theme.getCover().isEmpty()) {
            return;
        }
        File target = new File(theme.getImageFilePath());
        File temp = new File(target.getPath() + ".tmp");
        try {
            target.getParentFile().mkdirs();
            Response response = new OkHttpClient().newCall(new Request.Builder().url(theme.getCover()).build()).execute();
            try {
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(temp);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
                temp.renameTo(target);
            } finally {
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            temp.delete();
        }
    }

    public String getLoginPromoteText() {
        ConfigRespBean.DataBean data = getConfig();
        return data == null ? null : data.getFloat_login_txt();
    }

    public String getLoginTipsText() {
        ConfigRespBean.DataBean data = getConfig();
        if (data == null || data.getAccount_slogan_info() == null) {
            return null;
        }
        return data.getAccount_slogan_info().getRecharge_slogan();
    }
}
