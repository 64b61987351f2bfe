/*
 * Keeps the reader app's settings, flags and counters in one lazily created singleton. Nearly
 * every method reads or writes one key of the store field, falling back to a fixed default when
 * the key is absent. Book-id lists, report categories, charge options and audio speeds are kept as
 * JSON strings that are read, changed and written back whole on each update. Some setters also
 * pass the new value to SyncToastManager, and several counters reset when the calendar day
 * changes. A trailing group of getters reads server switches from ConfigCacheUtil instead of the
 * store, and a few flags live only in memory.
 */
package com.zennora.reader.config;

import android.support.annotation.ColorInt;
import android.text.TextUtils;

import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.audioreader.model.AudioBookSpeedBean;
import com.zennora.reader.json.JsonConverter;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeValueTypeResBean;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;
import com.zennora.reader.mvp.model.RespBean.FreeReadPopResponBean;
import com.zennora.reader.mvp.model.RespBean.HandleAutoBuyResponBean;
import com.zennora.reader.mvp.presenter.SyncToastManager;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.BrightnessUtil;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.ConfigCacheUtil;
import com.zennora.reader.util.DateUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.NetworkUtils;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.util.channelutils.ChannelUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReaderConfig2 {

    /**
     * Filled by getDefaultChannelId on first use; empty means the channel has not been looked up
     * yet. Being static, it is shared by all callers, lasts for the whole process and is not
     * touched by clear().
     */
    private static String cachedChannelId = "";
    /**
     * Created on the first getInstance call and reused after that; every instance method works
     * through this one object's store.
     */
    private static ReaderConfig2 instance = null;
    /**
     * Holds every persisted value in the class. It is opened once in the constructor with the file
     * name "setting.json" and the section "config", which is the same section that reload asks for
     * again.
     */
    private ChapterLoader store;


    /**
     * Private so that the only way to get an instance is through getInstance, which keeps a single
     * store per process.
     */
    private ReaderConfig2() {
        store = new ChapterLoader("setting.json", false, "config");
    }

    /**
     * Asks ChannelUtils once, passing the built-in fallback id as its default. If the answer is
     * empty, the same fallback id is cached instead. Later calls return the cached value without
     * asking again. Unlike getChannelName, nothing is written to the store, so the lookup runs
     * once in each new process.
     */
    public static String getDefaultChannelId() {
        if (TextUtils.isEmpty(cachedChannelId)) {
            String channelId = ChannelUtils.getChannel(
                    WKRApplication.getInstance(), "g_NSlenovoXtm");

            if (!TextUtils.isEmpty(channelId)) {
                cachedChannelId = channelId;
            } else {
                cachedChannelId = "g_NSlenovoXtm";
            }
        }

        return cachedChannelId;
    }


    /**
     * Parses the whole stored JSON list on every call, so each check costs one read and one parse.
     * The int is boxed, and contains compares it with equals against the stored Integers.
     */
    public boolean isHandledAutoBuyByUser(int bookId) {
        List<Integer> dataList = getHandledAutoBuyByUser();
        return dataList.contains(bookId);
    }

    /**
     * Read-modify-write of the list kept under KEY_HAS_HANDLE_AUTO_BUY_BY_USER. An id that is
     * already present returns early, so the list behaves like a set and is not rewritten.
     * Otherwise the whole list is wrapped in a HandleAutoBuyResponBean and stored again as JSON.
     */
    public void addHandledAutoBuyByUser(int bookId) {
        List<Integer> dataList = getHandledAutoBuyByUser();
        if (dataList.contains(bookId)) {
            return;
        }

        dataList.add(bookId);

        HandleAutoBuyResponBean responBean = new HandleAutoBuyResponBean();
        responBean.setData(dataList);

        String json = new JsonConverter().toJson(responBean);
        store.putString(KEY_HAS_HANDLE_AUTO_BUY_BY_USER, json);
    }

    /**
     * Leaves the store untouched when the id is not in the list. Otherwise it writes the shortened
     * list back under the same key and in the same wrapped JSON form that addHandledAutoBuyByUser
     * uses.
     */
    public void removeHandledAutoBuyByUser(int bookId) {
        List<Integer> dataList = getHandledAutoBuyByUser();
        if (!dataList.contains(bookId)) {
            return;
        }

        // Integer.valueOf makes remove match by value. List.remove(int) would remove by position
        // instead: with the list [2, 0, 7] and bookId 0, remove(0) would drop the 2 and keep the
        // 0.
        dataList.remove(Integer.valueOf(bookId));

        HandleAutoBuyResponBean responBean = new HandleAutoBuyResponBean();
        responBean.setData(dataList);

        String json = new JsonConverter().toJson(responBean);
        store.putString(KEY_HAS_HANDLE_AUTO_BUY_BY_USER, json);
    }

    /**
     * When the key is absent, null is handed to the converter. Whenever the parsed bean or its
     * data is null, a new empty list comes back, so callers can always call contains and add on
     * the result. The list returned is the parsed one, which add and remove change and then write
     * back.
     */
    private List<Integer> getHandledAutoBuyByUser() {
        String json = store.getString(
                KEY_HAS_HANDLE_AUTO_BUY_BY_USER,
                null
        );

        BaseRespBean<List<Integer>> responBean = new JsonConverter().fromJson(json,
                HandleAutoBuyResponBean.class);

        if (responBean != null && responBean.getData() != null) {
            return responBean.getData();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Only a stored 1 counts as on. The default 0 and any other int reads false; for example,
     * setMultiVoice(2) makes this return false.
     */
    public boolean isMultiVoice() {
        return store.getInt(KEY_MULTI_VOICE, 0)
                == 1;
    }

    public void setMultiVoice(int value) {

        store.putInt(KEY_MULTI_VOICE, value);


    }


    /**
     * Double-checked lazy creation: the first check avoids taking the class lock once the instance
     * exists, and the second check inside the lock stops two threads that both saw null from
     * building two stores.
     */
    public static ReaderConfig2 getInstance() {
        if (instance == null) {
            synchronized (ReaderConfig2.class) {
                if (instance == null) {
                    instance = new ReaderConfig2();
                }
            }
        }
        return instance;
    }

    /**
     * Falls back to 5 until setUnboughtChapterEncourageVideoPreloadCount stores a value.
     */
    public int getUnboughtChapterEncourageVideoPreloadCount() {
        return store.getInt(KEY_UNBOUGHT_CHAPTER_ENCOURAGE_VIDEO_PRELOAD_COUNT, 5);
    }

    public void setUnboughtChapterEncourageVideoPreloadCount(int conf) {
        store.putInt(KEY_UNBOUGHT_CHAPTER_ENCOURAGE_VIDEO_PRELOAD_COUNT, conf);
    }

    public boolean isEarnOnlineTipGuide() {
        return store.getBoolean(KEY_EARN_ONLINE_TIP_GUIDE, false);
    }

    public void setEarnOnlineTipGuide(boolean isShow) {
        store.putBoolean(KEY_EARN_ONLINE_TIP_GUIDE, isShow);
    }


    /**
     * Defaults to true, so the tip counts as on until the user turns it off.
     */
    public boolean isEarnOnlineTipSet() {

        return store.getBoolean(KEY_EARN_ONLINE_TIP_SET, true);
    }

    /**
     * Saves the flag first and then passes it to SyncToastManager as 1 or 0, so the local value is
     * already stored when the sync call runs.
     */
    public void setEarnOnlineTipSet(boolean on) {
        store.putBoolean(KEY_EARN_ONLINE_TIP_SET, on);
        SyncToastManager.getInstance().syncEarnOnlineTipSet(on ? 1 : 0);
    }


    /**
     * Same parse pattern as getHandledAutoBuyByUser, kept under its own key and wrapped in
     * FreeReadPopResponBean; absent or unparsed data gives a fresh empty list.
     */
    private List<Integer> getFreeReadPopBooks() {
        String json = store.getString(
                KEY_FREE_READ_POP_BOOKS,
                null
        );

        BaseRespBean<List<Integer>> responBean = new JsonConverter().fromJson(json,
                FreeReadPopResponBean.class);

        if (responBean != null && responBean.getData() != null) {
            return responBean.getData();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Adds the book id once; a repeated id returns early without writing, and otherwise the whole
     * list is serialized and stored again.
     */
    public void addFreeReadPopBook(int bookId) {
        List<Integer> dataList = getFreeReadPopBooks();
        if (dataList.contains(bookId)) {
            return;
        }

        dataList.add(bookId);

        FreeReadPopResponBean responBean = new FreeReadPopResponBean();
        responBean.setData(dataList);

        String json = new JsonConverter().toJson(responBean);
        store.putString(KEY_FREE_READ_POP_BOOKS, json);
    }

    /**
     * True when the id is in the pop list, checked against a freshly parsed copy on each call.
     */
    public boolean isFreeReadPopBook(int bookId) {
        List<Integer> dataList = getFreeReadPopBooks();
        if (dataList.contains(bookId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Kept under KEY_FREE_READ_PUSH_BOOKS, separately from the pop list, so one book id can be
     * recorded in both lists independently.
     */
    private List<Integer> getFreeReadPushBooks() {
        String json = store.getString(
                KEY_FREE_READ_PUSH_BOOKS,
                null
        );

        BaseRespBean<List<Integer>> responBean = new JsonConverter().fromJson(json,
                FreeReadPopResponBean.class);

        if (responBean != null && responBean.getData() != null) {
            return responBean.getData();
        } else {
            return new ArrayList<>();
        }

    }

    /**
     * Same add-once, rewrite-whole-list rule as addFreeReadPopBook, applied to the push list.
     */
    public void addFreeReadPushBook(int bookId) {
        List<Integer> dataList = getFreeReadPushBooks();
        if (dataList.contains(bookId)) {
            return;
        }

        dataList.add(bookId);

        FreeReadPopResponBean responBean = new FreeReadPopResponBean();
        responBean.setData(dataList);

        String json = new JsonConverter().toJson(responBean);
        store.putString(KEY_FREE_READ_PUSH_BOOKS, json);
    }

    public boolean isFreeReadPushBook(int bookId) {
        List<Integer> dataList = getFreeReadPushBooks();
        if (dataList.contains(bookId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks the auto-buy list stored under KEY_HAS_HANDLE_AUTO_BUY. That list is separate from
     * the by-user list read by isHandledAutoBuyByUser, and resetAutoBuyAndVipRemind clears both.
     */
    public boolean isHandledAutoBuy(int bookId) {
        List<Integer> dataList = getHandledAutoBuy();
        return dataList.contains(bookId);
    }

    /**
     * Unlike the by-user list, this one has no remove method here; only resetAutoBuyAndVipRemind
     * empties it.
     */
    public void addHandledAutoBuy(int bookId) {
        List<Integer> dataList = getHandledAutoBuy();
        if (dataList.contains(bookId)) {
            return;
        }

        dataList.add(bookId);

        HandleAutoBuyResponBean responBean = new HandleAutoBuyResponBean();
        responBean.setData(dataList);

        String json = new JsonConverter().toJson(responBean);
        store.putString(KEY_HAS_HANDLE_AUTO_BUY, json);
    }

    /**
     * How often the book's reader has offered its coins about to expire (at most the config's
     * coupon_expire_show_times).
     */
    public int getCouponExpireShows(int bookId) {
        // The key is the prefix followed by the id, so book 42 is counted under
        // "key_coupon_expire_record_42". A book that was never counted reads 0.
        return store.getInt(KEY_COUPON_EXPIRE_RECORD + bookId, 0);
    }

    public void addCouponExpireShow(int bookId) {
        // Reads the current count and stores one more, so the first call for a book stores 1 and
        // the third stores 3.
        store.putInt(KEY_COUPON_EXPIRE_RECORD + bookId, getCouponExpireShows(bookId) + 1);
    }

    /**
     * Forgets the book's offers of expiring coins, so that they are offered again.
     */
    public void clearCouponExpireRecord(int bookId) {
        // Removing the key, rather than storing 0, returns getCouponExpireShows to its default of
        // 0 for that book.
        store.remove(KEY_COUPON_EXPIRE_RECORD + bookId);
    }

    /**
     * Same empty-list fallback as the other list readers, so addHandledAutoBuy and
     * isHandledAutoBuy never see null.
     */
    private List<Integer> getHandledAutoBuy() {

        String json = store.getString(
                KEY_HAS_HANDLE_AUTO_BUY,
                null
        );

        BaseRespBean<List<Integer>> responBean = new JsonConverter().fromJson(json,
                HandleAutoBuyResponBean.class);

        if (responBean != null && responBean.getData() != null) {
            return responBean.getData();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Wipes every key in the store. The in-memory fields, pageTag and cachedChannelId keep their
     * values, and the ConfigCacheUtil switches are read elsewhere, so they are not affected.
     */
    public void clear() {
        store.clear();
    }

    /**
     * Asks the store to read the "config" section again, the same section used in the constructor;
     * the null check only guards the store field.
     */
    public void reload() {
        if (store != null) {
            store.reload("config");
        }
    }

    /**
     * 广告展示次数
     */
    public String getAdSameContentShowTimes() {

        // The value is a raw string kept as the caller gave it; nothing here parses it, and an
        // absent key reads as "".
        return store.getString(KEY_AD_SAME_CONTENT_SHOW_TIMES, "");
    }

    /**
     * 广告展示次数
     */
    public void setAdSameContentShowTimes(String json) {
        store.putString(KEY_AD_SAME_CONTENT_SHOW_TIMES, json);

    }

    /**
     * The value returned comes only from the store, defaulting to 0; it can change only through
     * setAdTab or clear.
     */
    public int getAdTab() {
        if (GlobalConfigManager.getInstance().getConfig() != null) {
            GlobalConfigManager.getInstance().getConfig().getAd_default_tab();
        }

        return store.getInt(KEY_AD_TAB, 0);
    }

    public void setAdTab(int adTab) {
        store.putInt(KEY_AD_TAB, adTab);
    }

    /**
     * Like several settings below, this one uses a literal key instead of a constant, so the
     * getter and setter must keep spelling the key the same way.
     */
    public boolean isNightMode() {
        return store.getBoolean("night_mode", false);
    }

    /**
     * Stores the flag and then passes it to SyncToastManager as 1 or 0, the same pattern used by
     * the other synced reading settings.
     */
    public void setNightMode(boolean nightMode) {
        store.putBoolean("night_mode", nightMode);
        SyncToastManager.getInstance().syncNightMode(nightMode ? 1 : 0);
    }

    /**
     * Whatever is passed is stored under "screen_no_lock" and read back unchanged by
     * isScreenNoLock, which defaults to true when nothing is stored.
     */
    public void setScreenNoLock(boolean screenLock) {
        store.putBoolean("screen_no_lock", screenLock);
        SyncToastManager.getInstance().syncScreenNoLock(screenLock ? 1 : 0);
    }

    public boolean isScreenNoLock() {
        return store.getBoolean("screen_no_lock", true);
    }

    /**
     * Stored, then synced as 1 or 0; isScUpClose defaults to false.
     */
    public void setScUpClose(boolean upClose) {
        store.putBoolean("sc_up_close", upClose);
        SyncToastManager.getInstance().syncScUpClose(upClose ? 1 : 0);
    }

    public boolean isScUpClose() {
        return store.getBoolean("sc_up_close", false);
    }

    /**
     * A raw write with no bounds check and no sync call. getFontSize both reads this key and
     * writes it back after adjusting it.
     */
    public void setFontSpSize(int fontSpSize) {
        store.putInt("font_sp_size", fontSpSize);
    }

    /**
     * Stored 0 means no size has been saved yet. A nonzero size may first be snapped to one of the
     * three adapt levels, and is then returned with a floor of 10. A zero size is worked out once
     * from the read-font settings or the dimension resources, reported and saved, so later calls
     * take the quick path.
     */
    public int getFontSize() {
        int fontSpSize = store.getInt("font_sp_size", 0);

        // Set only in the adapt branch below, and used after it to decide whether the adjusted
        // size has to be saved.
        boolean fontConfChanged = false;
        // Snapping only happens when the adapt switch is 1 and the page mode is 6. Because
        // getPageMode can write and sync on its first call, reading the font size may also settle
        // the page mode.
        if (PrefsHelper.getFontSizeAdaptSwitch() == 1) {
            if (ReaderConfig2.getInstance().getPageMode() == 6) {
                int confVal = PrefsHelper.getFontSizeAdaptLevel();
                // Each adapt level expects one exact size: level 2 expects 16, level 0 expects 24,
                // and any other level expects 20. Any other stored size marks the setting as
                // changed.
                switch (confVal) {
                    case 2:
                        fontConfChanged = fontSpSize != 16;
                        break;
                    case 0:
                        fontConfChanged = fontSpSize != 24;
                        break;
                    default:
                        fontConfChanged = fontSpSize != 20;
                        break;
                }

                // A changed size is mapped to the nearest level and that level is saved. For
                // example, with level 1 and a stored 18, 18 is not 20, so the size becomes 16 and
                // the level 2. With level 2 and a stored 20, the size becomes 16 as well, since 20
                // is neither 0 nor above 20. A stored 0 becomes 20 at level 1.
                if (fontConfChanged) {
                    if (fontSpSize >= 24) {
                        PrefsHelper.setFontSizeAdaptLevel(0);
                        fontSpSize = 24;
                    } else if (fontSpSize == 0 || fontSpSize > 20) {
                        PrefsHelper.setFontSizeAdaptLevel(1);
                        fontSpSize = 20;
                    } else {
                        PrefsHelper.setFontSizeAdaptLevel(2);
                        fontSpSize = 16;
                    }
                }
            }
        }
        // Saves the snapped size so that the next call finds the matching level and size and skips
        // the branch above.
        if (fontConfChanged) {
            setFontSpSize(fontSpSize);
        }

        // Any saved size is returned directly, with a floor of 10; for example, a stored 8 returns
        // 10 and a stored 22 returns 22.
        if (fontSpSize != 0) {
            return fontSpSize < 10 ? 10 : fontSpSize;
        }

        // This path runs only when no size has been saved: the read-font size is used when its
        // status is 1, and otherwise the size starts at 0.
        int fontSize = 0;

        if (getReadFontStatus() == 1) {
            fontSize = getReadFontSize();
        }

        // Records where the size came from for the report below: 1 when a read-font size was
        // found, 0 otherwise.
        int reportSource = 0;

        if (fontSize != 0) {
            reportSource = 1;
        }
        // The resource dimensions are cast to int. A size outside the minimum to maximum range,
        // including the 0 left when there is no read-font size, is replaced by the default text
        // size dimension.
        int minSize = (int) DensityUtil.getDimension(WKRApplication.getInstance(), R.dimen.reading_min_text_size_new);
        int maxSize = (int) DensityUtil.getDimension(WKRApplication.getInstance(), R.dimen.reading_max_text_size);
        if (fontSize < minSize || fontSize > maxSize) {
            fontSize = (int) DensityUtil.getDimension(WKRApplication.getInstance(), R.dimen.reading_default_text_size_new);
        }

        // Reports the chosen size, its source and the read-font status as a custom event. Any
        // failure while building or sending the event is printed and ignored, so it never stops
        // the size from being returned.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("size", fontSize);
            jsonObject.put("source", reportSource);
            jsonObject.put("status", getReadFontStatus());
            StatReporter.getInstance().reportCustomEvent("",
                    "", "", "wkr27010133",
                    -1, null,
                    System.currentTimeMillis(), jsonObject);

        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        // Saving the result means that only the first call with nothing stored reaches this path
        // and sends the report.
        setFontSpSize(fontSize);
        return fontSize;
    }

    /**
     * 根据当前字号返回建议字号大小
     */
    public int getRecommendedFontSize(boolean isWidth) {
        // Maps the current size into five bands, with a larger value for width. For example, 20
        // gives 18 for width and 16 otherwise, 23 gives 26 or 22, and anything above 24 gives 30
        // or 26.
        int fontSize = getFontSize();
        if (fontSize <= 18) {
            fontSize = isWidth ? 16 : 14;
        } else if (fontSize <= 20) {
            fontSize = isWidth ? 18 : 16;
        } else if (fontSize <= 22) {
            fontSize = isWidth ? 22 : 18;
        } else if (fontSize <= 24) {
            fontSize = isWidth ? 26 : 22;
        } else {
            fontSize = isWidth ? 30 : 26;
        }
        return fontSize;
    }

    /**
     * Defaults to true, so a fresh install reads as a first open until setFirstOpen(false) is
     * stored.
     */
    public boolean isFirstOpen() {
        return store.getBoolean("first_open", true);
    }

    public void setFirstOpen(boolean isFirst) {
        store.putBoolean("first_open", isFirst);
    }

    public boolean isInitBookOpened() {
        return store.getBoolean("init_book_opened", false);
    }

    public void setInitBookOpened(boolean isInitBookOpened) {
        store.putBoolean("init_book_opened", isInitBookOpened);
    }

    /**
     * Only a getter exists here, so the flag reads false unless something else writes the same
     * key.
     */
    public boolean isSigninTopGuideShow() {
        return store.getBoolean(KEY_SIGNIN_TOP_GUIDE_SHOW, false);
    }

    public int getCustomDownloadStyle() {
        return store.getInt(KEY_CUSTOM_DOWNLOAD_STYLE, 0);
    }

    public void setCustomDownloadStyle(int style) {
        store.putInt(KEY_CUSTOM_DOWNLOAD_STYLE, style);
    }

    /**
     * The method names speak of read time, but the value is a plain string stored as given, with
     * "" when absent.
     */
    public String getFirstChapterOfPageReadTime() {
        return store.getString("first_chapter_of_page_read_time", "");
    }

    public void setFirstChapterOfPageReadTime(String hotwordsConfig) {
        store.putString("first_chapter_of_page_read_time", hotwordsConfig);
    }

    /**
     * Falls back to 100 until a configured number is stored.
     */
    public int getReadTimeReportNumsConf() {
        return store.getInt(KEY_READ_TIME_REPORT_NUMS_CONF, 100);
    }

    public void setReadTimeReportNumsConf(int readTimeReportNumsConf) {
        store.putInt(KEY_READ_TIME_REPORT_NUMS_CONF, readTimeReportNumsConf);
    }

    public int getReadTimeReportConfStatus() {
        return store.getInt(KEY_READ_TIME_REPORT_CONF_STATUS, 0);
    }

    public void setReadTimeReportConfStatus(int readTimeReportConfStatus) {
        store.putInt(KEY_READ_TIME_REPORT_CONF_STATUS, readTimeReportConfStatus);
    }

    public String getSigninLogoUrl() {
        return store.getString(KEY_SIGNIN_LOGO_URL, "");
    }

    public void setSigninLogoUrl(String url) {
        store.putString(KEY_SIGNIN_LOGO_URL, url);
    }

    /**
     * Defaults to 0; setBatchSubscribeGradient further down writes the same key.
     */
    public int getBatchSubscribeGradient() {
        return store.getInt(BATCH_SUBSCRIBE_GRADIENT, 0);
    }

    /**
     * Defaults to true, so full display is on until it is turned off.
     */
    public boolean isScreenFullDisplay() {
        return store.getBoolean("screen_full_display", true);
    }

    public void setScreenFullDisplay(boolean isfull) {
        store.putBoolean("screen_full_display", isfull);
    }

    public void setBatchSubscribeGradient(int value) {
        store.putInt(BATCH_SUBSCRIBE_GRADIENT, value);
    }

    /**
     * getFontSize uses this only when no reading size is saved and getReadFontStatus returns 1;
     * the value must also fall inside the dimension range, or the default size is used.
     */
    public int getReadFontSize() {
        return store.getInt(KEY_READ_FONT_SIZE, 0);
    }

    public void setReadFontSize(int fontSize) {
        store.putInt(KEY_READ_FONT_SIZE, fontSize);
    }

    public int getReadFontStatus() {
        return store.getInt(KEY_READ_FONT_STATUS, 0);
    }

    public void setReadFontStatus(int status) {
        store.putInt(KEY_READ_FONT_STATUS, status);
    }

    /**
     * Stored as a long; -1 means no style id has been saved.
     */
    public long getReadFontStyleId() {
        return store.getLong(KEY_READ_FONT_STYLE_ID, -1);
    }

    public void setReadFontStyleId(long status) {
        store.putLong(KEY_READ_FONT_STYLE_ID, status);
    }

    public void setMatVersion(String version) {
        store.putString(KEY_MAT_VERSION, version);
    }

    public String getMatVersion() {
        return store.getString(KEY_MAT_VERSION, "");
    }

    /**
     * mat素材是否更新成功
     */
    public boolean isMatUpdateSuccess() {
        // Only a stored 1 reads as success; the default 0 and any other status read false.
        return store.getInt(KEY_IS_UPDATE_MAT_SUCCESS, 0) == 1;
    }

    public void setMatUpdateSuccess(int status) {
        store.putInt(KEY_IS_UPDATE_MAT_SUCCESS, status);
    }

    public int getRequestPermissionCount() {
        return store.getInt(KEY_REQUEST_PERMISSION_COUNT, 0);
    }

    public void setRequestPermissionCount(int count) {
        store.putInt(KEY_REQUEST_PERMISSION_COUNT, count);
    }

    public long getRequestPermissionTime() {
        return store.getLong(KEY_REQUEST_PERMISSION_TIME, 0);
    }

    public void setRequestPermissionTime(long time) {
        store.putLong(KEY_REQUEST_PERMISSION_TIME, time);
    }

    /**
     * Falls back to 1 when no status has been stored.
     */
    public int getPhonePermissionStatus() {
        return store.getInt(KEY_PHONE_PERMISSION_STATUS, 1);
    }

    public void setPhonePermissionStatus(int status) {
        store.putInt(KEY_PHONE_PERMISSION_STATUS, status);
    }

    /**
     * Defaults to true, so the detection counts as ended until false is stored.
     */
    public boolean isForceGenderDetectIsEnd() {
        return store.getBoolean(KEY_FORCE_GENDER_DETECT_IS_END, true);
    }

    public void setForceGenderDetectIsEnd(boolean isEnd) {
        store.putBoolean(KEY_FORCE_GENDER_DETECT_IS_END, isEnd);
    }

    public String getModifyNickNameLocal() {
        return store.getString(KEY_MODIFY_NICK_NAME_LOCAL, "");
    }

    /**
     * A null name is ignored and the previous value is kept, while an empty string is stored like
     * any other value.
     */
    public void setModifyNickNameLocal(String nickName) {

        if (nickName == null) {
            return;
        }

        store.putString(KEY_MODIFY_NICK_NAME_LOCAL, nickName);
    }

    public int getReadSettingSyncSwitchState() {
        return store.getInt(KEY_READ_SETTING_SYNC_SWITCH_STATE, 0);
    }

    public void setReadSettingSyncSwitchState(int state) {
        store.putInt(KEY_READ_SETTING_SYNC_SWITCH_STATE, state);
    }

    /**
     * -1 marks that no selection has been stored, while the switch state next to it defaults to 0.
     */
    public int getReadSettingSyncSelectedState() {
        return store.getInt(KEY_READ_SETTING_SYNC_SELECTED_STATE, -1);
    }

    public void setReadSettingSyncSelectedState(int state) {
        store.putInt(KEY_READ_SETTING_SYNC_SELECTED_STATE, state);
    }

    /**
     * Goes through getPageMode, so it shares that method's first-call migration and any store
     * write or sync that comes with it.
     */
    public boolean isPageModeFour() {
        int pageMode = ReaderConfig2.getInstance().getPageMode();
        return pageMode == 4;
    }

    public boolean isPageModeSix() {
        int pageMode = ReaderConfig2.getInstance().getPageMode();
        return pageMode == 6;
    }

    /**
     * Falls back to 1 until a status is stored.
     */
    public int getSigninStatus() {
        return store.getInt(KEY_SIGNIN_STATUS, 1);
    }

    public void setSigninStatus(int status) {
        store.putInt(KEY_SIGNIN_STATUS, status);
    }

    /**
     * Stored, then synced as 1 or 0; the strength values below are kept apart from this on/off
     * flag.
     */
    public void setProtectEyeMode(boolean isProtectEyeMode) {
        store.putBoolean("protect_eye_mode", isProtectEyeMode);
        SyncToastManager.getInstance().syncProtectEyeMode(isProtectEyeMode ? 1 : 0);
    }

    public boolean isProtectEyeMode() {
        return store.getBoolean("protect_eye_mode", false);
    }

    /**
     * Falls back to 30, while the background value below falls back to 5; the two are stored under
     * separate literal keys.
     */
    public int getProtectEyeValue() {
        return store.getInt("key_protect_eye_value", 30);
    }

    public void setProtectEyeValue(int protectEyeValue) {
        store.putInt("key_protect_eye_value", protectEyeValue);
    }

    public int getBackProtectEyeValue() {
        return store.getInt("key_back_protect_eye_value", 5);
    }

    public void setBackProtectEyeValue(int protectEyeValue) {
        store.putInt("key_back_protect_eye_value", protectEyeValue);
    }

    /**
     * Only a stored 1 returns true.
     */
    public boolean isAccountMyCouponItem() {
        return store.getInt(KEY_ACCOUNT_MY_COUPON_ITEM, 0) == 1 ? true : false;
    }

    public void setAccountMyCouponItem(int status) {
        store.putInt(KEY_ACCOUNT_MY_COUPON_ITEM, status);
    }

    /**
     * Compares the date string saved by recordAccountMyCouponClick with today's string. It turns
     * false again the next day without any write, because the stored date no longer matches.
     */
    public boolean isAccountMyCouponClicked() {
        String date = store.getString(KEY_ACCOUNT_MY_COUPON_CLICK, "");
        return TextUtils.equals(date, DateUtils.getTodayDateString());
    }

    public void recordAccountMyCouponClick() {
        store.putString(KEY_ACCOUNT_MY_COUPON_CLICK, DateUtils.getTodayDateString());
    }

    /**
     * Defaults to true, so volume-key page turning is on until it is turned off.
     */
    public boolean isVolumeKeyFlip() {
        return store.getBoolean("volume_key_flip", true);
    }

    public void setVolumeKeyFlip(boolean enable) {
        store.putBoolean("volume_key_flip", enable);
        SyncToastManager.getInstance().syncVolumeKeyFlip(enable ? 1 : 0);
    }

    public boolean isSingleHandMode() {
        return store.getBoolean("single_hand_mode", false);
    }

    /**
     * Defaults to true, while single-hand and grid mode default to false.
     */
    public boolean isFullScreenRead() {
        return store.getBoolean("full_screen_read", true);
    }

    public boolean isGridMode() {
        return store.getBoolean("grid_mode", false);
    }

    public void setGridMode(boolean grid) {
        store.putBoolean("grid_mode", grid);
    }

    /**
     * Stored, then synced as 1 or 0, whereas setGridMode and setFullScreenRead only store their
     * values.
     */
    public void setSingleHandMode(boolean singleMode) {
        store.putBoolean("single_hand_mode", singleMode);
        SyncToastManager.getInstance().syncSingleHandMode(singleMode ? 1 : 0);
    }

    public void setFullScreenRead(boolean isFull) {
        store.putBoolean("full_screen_read", isFull);
    }

    /**
     * Both indexes default to 3 when nothing has been stored.
     */
    public int getPageMarginIndex() {
        return store.getInt("page_margin_index", 3);
    }

    public int getLineSpaceIndex() {
        return store.getInt("line_space_index", 3);
    }

    /**
     * The index is synced as given, without clamping; getParagraphStyle returns this same value.
     */
    public void setLineSpaceIndex(int index) {
        store.putInt("line_space_index", index);
        SyncToastManager.getInstance().syncLineSpace(index);
    }

    public void setHasRateApp(int hasRateApp) {
        store.putInt(KEY_HAS_RATE_APP, hasRateApp);
    }

    /**
     * Only a stored 1 counts as rated.
     */
    public boolean isHasRateApp() {
        return store.getInt(KEY_HAS_RATE_APP, 0) == 1;
    }

    /**
     * The brightness kept by setBrightness; until one is kept, the system brightness divided by 255
     * and negated (the system's own). For example, 128 gives about -0.502.
     */
    public float getBrightness() {

        // The default is evaluated on every call, so until setBrightness stores a value, the
        // result follows the current system brightness.
        float brightness = store.getFloat("brightness",
                (-1f * BrightnessUtil.getSystemBrightness() * 1.0f) / 255);

        // Values strictly between -0.2 and 0.2 are pushed out to plus or minus 0.21. Zero and
        // small negatives become -0.21, and for example 0.1 becomes 0.21.
        if (brightness > -0.2 && brightness < 0.2) {
            if (brightness > 0) {
                brightness = 0.21f;
            } else {
                brightness = -0.21f;
            }
        }
        // Rounds to two decimals through an int: the default of about -0.50196 becomes
        // Math.round(-50.196) = -50, which gives -0.5.
        brightness = Math.round(brightness * 100) * 1.0f / 100;
        return brightness;
    }

    public void setBrightness(float brightness) {
        // Rounds to two decimals before storing, so 0.456 becomes Math.round(45.6) = 46 and is
        // stored as 0.46.
        brightness = Math.round(brightness * 100) * 1.0f / 100;
        store.putFloat("brightness", brightness);
    }

    /**
     * Stores the background index and syncs it unchanged; getThemeType reads the same value.
     */
    public void setReaderBackground(int index) {
        store.putInt("reader_background", index);
        SyncToastManager.getInstance().syncReaderBackground(index);
    }

    public int getReaderBackground() {
        return store.getInt("reader_background", 0);
    }

    /** The type the reader's colours follow: the background picked, 0 for the default one. */
    public int getThemeType() {
        return getReaderBackground();
    }

    public void setFreeTimeEndReminderUrl(String t) {
        store.putString(KEY_FREE_TIME_END_REMINDER_URL, t);
    }

    public String getFreeTimeEndReminderUrl() {
        return store.getString(KEY_FREE_TIME_END_REMINDER_URL, "");
    }

    public void setSplashDuration(long duration) {
        store.putLong("splash_duration", duration);
    }

    /**
     * Offline it always returns 1000. Online it returns the stored duration, or 2000 when nothing
     * is stored or the stored value is 0 or negative, so for example a stored -5 gives 2000.
     */
    public long getSplashDuration() {

        if (NetworkUtils.isNetworkAvailable(WKRApplication.getInstance())) {
            long duration = store.getLong("splash_duration", 2 * 1000);
            if (duration > 0) {
                return duration;
            } else {
                return 2 * 1000;
            }
        } else {
            return 1 * 1000;
        }
    }

    /**
     * Durations that are 0 or negative are ignored and the earlier value is kept.
     */
    public void setSplashSdkDuration(long duration) {
        if (duration > 0) {
            store.putLong("splash_sdk_duration", duration);
        }
    }

    public void setSplashLastShowTime(long time) {
        store.putLong("splash_last_show_time", time);
    }

    public void setSubscribeCustomAmountConfig(int status) {
        store.putInt(KEY_SUBSCRIBE_CUSTOM_AMOUNT_CONFIG, status);
    }

    public int getCategoryIndex() {
        return store.getInt(KEY_CATEGORY_INDEX, 0);
    }

    public void setCategoryIndex(int index) {
        store.putInt(KEY_CATEGORY_INDEX, index);
    }

    public boolean isReadBookFirstGuide() {
        return store.getBoolean(KEY_READ_BOOK_FIRST_GUIDE, false);
    }

    public void setReadBookFirstGuide(boolean isfirstGuide) {
        store.putBoolean(KEY_READ_BOOK_FIRST_GUIDE, isfirstGuide);
    }

    public boolean isReadBookSecondGuide() {
        return store.getBoolean(KEY_READ_BOOK_SECOND_GUIDE, false);
    }

    public void setReadBookSecondGuide(boolean isfirstGuide) {
        store.putBoolean(KEY_READ_BOOK_SECOND_GUIDE, isfirstGuide);
    }

    public int getBookshelfRecReadConf() {
        return store.getInt(KEY_BOOKSHELF_REC_READ_CONF, 0);
    }

    public void setBookshelfRecReadConf(int conf) {
        store.putInt(KEY_BOOKSHELF_REC_READ_CONF, conf);
    }

    /**
     * Returns an empty list when nothing is stored or when the converter gives null, so callers
     * get a list rather than null in these cases.
     */
    public List<ConfigRespBean.ReportItemBean> getBookReportCatList() {
        String json = store.getString(KEY_BOOK_REPORT_CAT_LIST, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }

        List<ConfigRespBean.ReportItemBean> result = new JsonConverter().fromJsonList(json, ConfigRespBean.ReportItemBean.class);
        if (result == null) {
            result = new ArrayList<>();
        }

        return result;
    }

    /**
     * A null or empty list is ignored, so the last non-empty list stays stored.
     */
    public void setBookReportCatList(List<ConfigRespBean.ReportItemBean> data) {
        if (data == null || data.isEmpty()) {
            return;
        }

        String json = new JsonConverter().toJson(data);
        store.putString(KEY_BOOK_REPORT_CAT_LIST, json);
    }

    /**
     * The channel name is cached in the store, so it is looked up once per install. If the lookup
     * gives an empty value, that value is stored and the empty check runs the lookup again on the
     * next call.
     */
    public String getChannelName() {
        String channelName = store.getString(
                KEY_CHANNEL_NAME, ""
        );

        if (TextUtils.isEmpty(channelName)) {
            channelName = ChannelUtils.getChannel(WKRApplication.getInstance(), "g_NSlenovoXtm");
            store.putString(KEY_CHANNEL_NAME, channelName);
        }

        return channelName;
    }

    public int getAdDownloaderConf() {
        return store.getInt(KEY_AD_DOWNLOADER_CONF, 0);
    }

    /**
     * -1 means no period has been stored.
     */
    public long getAdReportPeriodMillis() {
        return store.getLong(KEY_AD_REPORT_PERIOD_MILLISEND, -1);
    }

    public void setAdDownloaderConf(int conf) {
        store.putInt(KEY_AD_DOWNLOADER_CONF, conf);
    }


    public void setAdReportPeriodMillis(long periodMillis) {
        store.putLong(KEY_AD_REPORT_PERIOD_MILLISEND, periodMillis);
    }

    public boolean isChoseBookChannel() {
        return store.getBoolean(CHOSE_BOOK_CHANNEL, false);
    }

    public void setChoseBookChannel(boolean choseBookChannel) {
        store.putBoolean(CHOSE_BOOK_CHANNEL, choseBookChannel);
    }

    public int getAgreementConf() {
        return store.getInt(KEY_AGREEMENT_CONF, 0);
    }

    public void setAgreementConf(int conf) {
        store.putInt(KEY_AGREEMENT_CONF, conf);
    }

    /**
     * Defaults to 0; setUserReadChapterCount overwrites it and nothing here increments it.
     */
    public int getUserReadChapterCount() {
        int count = store.getInt(KEY_USER_READ_CHAPTER_COUNT, 0);
        return count;
    }

    public void setUserReadChapterCount(int count) {
        store.putInt(KEY_USER_READ_CHAPTER_COUNT, count);
    }

    /**
     * Defaults to null rather than "", so callers have to check for null.
     */
    public String getLastReadInfo() {
        return store.getString("last_read_info", null);
    }

    public void setLastReadInfo(String lastReadInfo) {
        store.putString("last_read_info", lastReadInfo);
    }

    /**
     * Falls back to style 1 until another style is stored.
     */
    public int getMessageCenterStyle() {
        return store.getInt(KEY_MESSAGE_CENTER_STYLE, 1);
    }

    public void setMessageCenterStyle(int status) {
        store.putInt(KEY_MESSAGE_CENTER_STYLE, status);
    }

    public int getFreeWifiStatus() {
        return store.getInt(KEY_FREE_WIFI_STATIUS, 0);
    }

    public void setFreeWifiStatus(int status) {
        store.putInt(KEY_FREE_WIFI_STATIUS, status);
    }

    public String getFreeWifiUrl() {
        return store.getString(KEY_FREE_WIFI_URL, "");
    }

    public void setFreeWifiUrl(String url) {
        store.putString(KEY_FREE_WIFI_URL, url);
    }

    public boolean isFreeWifiRedDot() {
        return store.getBoolean(KEY_FREE_WIFI_RED_DOT, false);
    }

    public void setFreeWifiRedDot(boolean redDot) {
        store.putBoolean(KEY_FREE_WIFI_RED_DOT, redDot);
    }

    public long getLoginExitLimitTime() {
        return store.getLong(KEY_LOGIN_EXIT_LIMIT_TIME, 0);
    }

    public void setLoginExitLimitTime(long loginExitLimitTime) {
        store.putLong(KEY_LOGIN_EXIT_LIMIT_TIME, loginExitLimitTime);
    }

    /**
     * These free-read counters all default to 0 and are only overwritten through their setters;
     * none of them has a daily reset here.
     */
    public int getGuideFreeReadPopShowTimes() {
        return store.getInt(KEY_GUIDE_FREE_READ_POP_SHOW_TIMES, 0);
    }

    public void setGuideFreeReadPopShowTimes(int conf) {
        store.putInt(KEY_GUIDE_FREE_READ_POP_SHOW_TIMES, conf);
    }

    public boolean isGuideFreeReadOptionHasClick() {
        return store.getBoolean(KEY_GUIDE_FREE_READ_OPTION_HAS_CLICK, false);
    }

    public void setGuideFreeReadOptionHasClick(boolean hasClick) {
        store.putBoolean(KEY_GUIDE_FREE_READ_OPTION_HAS_CLICK, hasClick);
    }

    public int getGuideFreeReadPushShowTimes() {
        return store.getInt(KEY_GUIDE_FREE_READ_PUSH_SHOW_TIMES, 0);
    }

    public void setGuideFreeReadPushShowTimes(int conf) {
        store.putInt(KEY_GUIDE_FREE_READ_PUSH_SHOW_TIMES, conf);
    }

    public int getSwitchFreeReadPopTimes() {
        return store.getInt(KEY_SWITCH_FREE_READ_POP_TIMES, 0);
    }

    public void setSwitchFreeReadPopTimes(int conf) {
        store.putInt(KEY_SWITCH_FREE_READ_POP_TIMES, conf);
    }

    public boolean isHasStartAuthAuto() {
        return store.getBoolean(KEY_HAS_START_AUTH_AUTO, false);
    }

    public void setHasStartAuthAuto(boolean hasStart) {
        store.putBoolean(KEY_HAS_START_AUTH_AUTO, hasStart);
    }

    public void setAuthAutoSelectSexPosition(int position) {
        store.putInt(KEY_AUTH_AUTO_SELECT_SEX_POSITION, position);
    }

    public void setAddNoticeConfigChapterN(int chapterN) {
        store.putInt(KEY_ADD_NOTICE_CONFIG_CHAPTER_N, chapterN);
    }

    public void setAddNoticeConfigStatus(int status) {
        store.putInt(KEY_ADD_NOTICE_CONFIG_STATUS, status);
    }

    public void setAddNoticeConfigChapterTime(int chapterTime) {
        store.putInt(KEY_ADD_NOTICE_CONFIG_CHAPTER_TIME, chapterTime);
    }

    public void setBookDetailRecommendStatus(int status) {
        store.putInt(KEY_BOOK_DETAIL_RECOMMEND_STATUS, status);
    }

    /**
     * Styles 1 to 4 count as valid.
     */
    private boolean isValidBookshelfStyle(int bookshelfStyle) {
        return bookshelfStyle == 1
                || bookshelfStyle == 2
                || bookshelfStyle == 3
                || bookshelfStyle == 4;
    }

    /**
     * An invalid style such as 7 or 0 is stored as 1, while 3 is stored as 3.
     */
    public void setNewBookshelfStyle(int bookshelfStyle) {
        // 无效的书架样式按 1 保存
        int style = !isValidBookshelfStyle(bookshelfStyle) ? 1 : bookshelfStyle;
        store.putInt(KEY_NEW_BOOKSHELF_STYLE, style);
    }

    /**
     * Returns 0 in every case, so isNewBookshelfStyleEnabled is always false, and getPageMode
     * never keeps a derived default mode of 6.
     */
    public int getDefaultNewBookshelfStyle() {
        return 0;
    }

    public boolean isNewBookshelfStyleEnabled() {
        return getDefaultNewBookshelfStyle() == 1;
    }

    /**
     * Defaults to 1, and the new language type is synced unchanged.
     */
    public void setReadLanguage(int languageType) {
        store.putInt("read_language", languageType);
        SyncToastManager.getInstance().syncReadLanguage(languageType);
    }

    public int getReadLanguage() {
        return store.getInt("read_language", 1);
    }

    /**
     * Reads the current key; -2 is a sentinel that means the key has never been written. On that
     * first call it builds the mode from the legacy key and saves it under the new key, so later
     * calls take the quick path.
     */
    public int getPageMode() {
        int pageMode = store.getInt(KEY_PAGE_MODE_V2, -2);
        if (pageMode == -2) {
            // The default mode starts from getReadBookDefaultMode, which is -1 when nothing is
            // stored; ReaderThemeResources decides whether that value is valid.
            int defaultMode = getReadBookDefaultMode();

            if (!ReaderThemeResources.isValidPageMode(defaultMode)) {
                defaultMode = 3;
            } else {
                // Because isNewBookshelfStyleEnabled is false, a default mode of 6 becomes 3 here.
                if (!isNewBookshelfStyleEnabled() && defaultMode == 6) {
                    defaultMode = 3;
                }
            }
            // A value under the legacy key wins over the derived default. Saving through
            // setPageMode also syncs, so this first read sends one sync call.
            pageMode = store.getInt(KEY_PAGE_MODE, defaultMode);
            setPageMode(pageMode);
        } else {
            // A stored mode that ReaderThemeResources rejects is replaced by 3 and saved, so the
            // invalid value is corrected only once.
            if (!ReaderThemeResources.isValidPageMode(pageMode)) {
                pageMode = 3;
                setPageMode(pageMode);
            }
        }

        return pageMode;
    }

    /**
     * Writes only the new key; the legacy KEY_PAGE_MODE is read once during migration and never
     * written here.
     */
    public void setPageMode(int pageMode) {
        store.putInt(KEY_PAGE_MODE_V2, pageMode);
        SyncToastManager.getInstance().syncPageMode(pageMode);
    }

    /**
     * Only a stored 1 counts as true.
     */
    public boolean isDefaultGoToBookstoreFragment() {
        return store.getInt(KEY_DEFAULT_GO_TO_BOOKSTORE_FRAGMENT, 0) == 1;
    }

    public void setDefaultGoToBookstoreFragment(int status) {
        store.putInt(KEY_DEFAULT_GO_TO_BOOKSTORE_FRAGMENT, status);
    }

    public int getDefaultGoToBookstoreDayCounts() {
        return store.getInt(KEY_DEFAULT_GO_TO_BOOKSTORE_DAY_COUNTS, 0);
    }

    public void setDefaultGoToBookstoreDayCounts(int currentDayCount) {
        store.putInt(KEY_DEFAULT_GO_TO_BOOKSTORE_DAY_COUNTS, currentDayCount);
    }

    public int getDefaultEverydayGoToBookstoreCounts() {
        return store.getInt(KEY_DEFAULT_EVERYDAY_GO_TO_BOOKSTORE_COUNTS, 0);
    }

    public void setDefaultGoToBookstoreCounts(int currentCounts) {
        store.putInt(KEY_DEFAULT_EVERYDAY_GO_TO_BOOKSTORE_COUNTS, currentCounts);
    }

    /**
     * A null bean is ignored and the previous config is kept. An empty conversion result is stored
     * as "", which makes the getter return a new default bean.
     */
    public void setPhoneStatePermissionDialogConfig(
            ConfigRespBean.PhoneAccessConfigBean phoneAccessConfigBean) {
        if (phoneAccessConfigBean == null) {
            return;
        }
        JsonConverter jsonConverter = new JsonConverter();
        String config = jsonConverter.toJson(phoneAccessConfigBean);

        if (StringUtils.isEmpty(config)) {
            config = "";
        }

        store.putString(KEY_PHONE_STATE_PERMISSION_DIALOG_CONFIG, config);
    }

    /**
     * A null or empty list is ignored, so the last stored rules stay. The list is stored as a JSON
     * array that getModifyNickNameRules reads back.
     */
    public void setModifyNickNameRules(List<String> rules) {
        if (rules == null || rules.isEmpty()) {
            return;
        }

        JsonConverter jsonConverter = new JsonConverter();
        String config = jsonConverter.toJson(rules);
        store.putString(KEY_MODIFY_NICK_NAME_RULE, config);
    }

    /**
     * Returns a new default bean when nothing is stored or when parsing gives null, so callers
     * always get an object.
     */
    public ConfigRespBean.PhoneAccessConfigBean getPhoneStatePermissionDialogConfig() {
        String config = store.getString(KEY_PHONE_STATE_PERMISSION_DIALOG_CONFIG, "");
        if (StringUtils.isEmpty(config)) {
            return new ConfigRespBean.PhoneAccessConfigBean();
        }

        JsonConverter jsonConverter = new JsonConverter();
        ConfigRespBean.PhoneAccessConfigBean bean = jsonConverter.fromJson(config,
                ConfigRespBean.PhoneAccessConfigBean.class);
        if (bean == null) {
            bean = new ConfigRespBean.PhoneAccessConfigBean();
        }

        return bean;
    }

    /**
     * Each array element is turned into text with toString. A string that is not a JSON array
     * throws from the JSONArray constructor, and the exception is printed, leaving the list empty.
     */
    public List<String> getModifyNickNameRules() {
        List<String> nameRules = new ArrayList<>();
        String rules = store.getString(KEY_MODIFY_NICK_NAME_RULE, "");
        if (TextUtils.isEmpty(rules)) {
            return nameRules;
        }

        try {
            JSONArray contentArray = new JSONArray(rules);
            int length = contentArray.length();
            for (int i = 0; i < length; i++) {
                Object object = contentArray.get(i);
                nameRules.add(object.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return nameRules;
    }

    /**
     * The default comes from ReaderConfigUtil on every call; recordRewardVideoShow also counts
     * this value down and resets it.
     */
    public int getAudioBookCanUseRewardVideoCount() {
        return store.getInt(KEY_AUDIO_BOOK_CAN_USE_REWARD_VIDEO_COUNT,
                ReaderConfigUtil.getDefaultRewardVideoCount());
    }

    public void setAudioBookCanUseRewardVideoCount(int count) {
        store.putInt(KEY_AUDIO_BOOK_CAN_USE_REWARD_VIDEO_COUNT, count);
    }

    public int getEncourageVideoAdCloseButtonState() {
        return store.getInt(KEY_ENCOURAGE_VIDEO_AD_CLOSE_BUTTON_STATE, 0);
    }

    public void setEncourageVideoAdCloseButtonState(int state) {
        store.putInt(KEY_ENCOURAGE_VIDEO_AD_CLOSE_BUTTON_STATE, state);
    }

    /**
     * Falls back to a string resource, so the default message follows the app's current resources.
     */
    public String getEncourageVideoCloseAdWaringMessage() {
        return store.getString(KEY_ENCOURAGE_VIDEO_CLOSE_AD_WARING_MESSAGE,
                WKRApplication.getInstance().getResources().getString(R.string.encourage_video_close_waring_info));
    }

    public void setEncourageVideoCloseAdWaringMessage(String message) {
        store.putString(KEY_ENCOURAGE_VIDEO_CLOSE_AD_WARING_MESSAGE, message);
    }

    public int getEncourageVideoExitDialogStatus() {
        return store.getInt(KEY_ENCOURAGE_VIDEO_EXIT_DIALOG_STATUS, 0);
    }

    public void setEncourageVideoExitDialogStatus(int status) {
        store.putInt(KEY_ENCOURAGE_VIDEO_EXIT_DIALOG_STATUS, status);
    }

    public int getEncourageVideoLeftSwipeDialogStatus() {
        return store.getInt(KEY_ENCOURAGE_VIDEO_LEFT_SWIPE_DIALOG_STATUS, 0);
    }

    public void setEncourageVideoLeftSwipeDialogStatus(int status) {
        store.putInt(KEY_ENCOURAGE_VIDEO_LEFT_SWIPE_DIALOG_STATUS, status);
    }

    public int getEncourageVideoRightSwipeDialogStatus() {
        return store.getInt(KEY_ENCOURAGE_VIDEO_RIGHT_SWIPE_DIALOG_STATUS, 0);
    }

    public void setEncourageVideoRightSwipeDialogStatus(int status) {
        store.putInt(KEY_ENCOURAGE_VIDEO_RIGHT_SWIPE_DIALOG_STATUS, status);
    }

    public int getReadBookActivityUiStyleConf() {
        return store.getInt(KEY_READ_BOOK_ACTIVITY_UI_STYLE_CONF, 0);
    }

    public void setReadBookActivityUiStyleConf(int conf) {
        store.putInt(KEY_READ_BOOK_ACTIVITY_UI_STYLE_CONF, conf);
    }

    /**
     * Falls back to 30 * 60, that is 1800, until another value is stored.
     */
    public int getAudioBookFreeTime() {
        return store.getInt(KEY_AUDIO_BOOK_FREE_TIME, 30 * 60);
    }

    public void setAudioBookFreeTime(int freeTime) {
        store.putInt(KEY_AUDIO_BOOK_FREE_TIME, freeTime);
    }

    /**
     * Falls back to -1; getPageMode uses it only during its first-call migration.
     */
    public int getReadBookDefaultMode() {
        return store.getInt(KEY_READ_BOOK_DEFAULT_MODE, -1);
    }

    public void setReadBookDefaultMode(int mode) {
        store.putInt(KEY_READ_BOOK_DEFAULT_MODE, mode);
    }

    public void setVipBuyPriceId(int id) {
        store.putInt(KEY_VIP_BUY_PRICE_ID, id);
    }

    public int getVipBuyPriceId() {
        return store.getInt(KEY_VIP_BUY_PRICE_ID, -1);
    }

    public int getGiftId() {
        return store.getInt(KEY_GIFT_ID, -1);
    }

    public void setGiftId(int value) {
        store.putInt(KEY_GIFT_ID, value);
    }

    public int getSwitchForceAutoBuyOpen() {
        return store.getInt(KEY_SWITCH_FORCE_AUTO_BUY_OPEN, 0);
    }

    public void setSwitchForceAutoBuyOpen(int value) {
        store.putInt(KEY_SWITCH_FORCE_AUTO_BUY_OPEN, value);
    }

    public int getChapterContentMd5Conf() {
        return store.getInt(CHAPTER_CONTENT_MD5_CONF, 0);
    }

    public void setChapterContentMd5Conf(int conf) {
        store.putInt(CHAPTER_CONTENT_MD5_CONF, conf);
    }

    public int getSingleSubscribePrice() {
        return store.getInt(SINGLE_SUBSCRIBE_PRICE, 0);
    }

    public void setSingleSubscribePrice(int price) {
        store.putInt(SINGLE_SUBSCRIBE_PRICE, price);
    }

    public long getSingleSubscribePriceTime() {
        return store.getLong(SINGLE_SUBSCRIBE_PRICE_TIME, 0L);
    }

    public void setSingleSubscribePriceTime(long currTime) {
        store.putLong(SINGLE_SUBSCRIBE_PRICE_TIME, currTime);
    }

    public int getBookReadChapterAddBookShelf() {
        return store.getInt(ReaderConfig2.KEY_BOOK_READ_CHAPTER_ADD_BOOK_SHELF,
                0);
    }

    public void setBookReadChapterAddBookShelf(int conf) {
        store.putInt(ReaderConfig2.KEY_BOOK_READ_CHAPTER_ADD_BOOK_SHELF,
                conf);
    }

    public int getBookshelfCoverShakeConf() {
        return store.getInt(ReaderConfig2.KEY_BOOK_SHELF_COVER_SHAKE_CONF, 0);
    }

    public void setBookShelfCoverShakeConf(int conf) {
        store.putInt(ReaderConfig2.KEY_BOOK_SHELF_COVER_SHAKE_CONF, conf);
    }

    /**
     * Falls back to 3. Any negative stored count becomes Integer.MAX_VALUE, so a count of books
     * never reaches it.
     */
    public int getNewBookshelfTriggerBooksCount() {
        int count = store.getInt(
                KEY_NEW_BOOKSHELF_TRIGGER_BOOKS_COUNT, 3);
        if (count < 0) {
            count = Integer.MAX_VALUE;
        }
        return count;
    }

    public void setNewBookshelfTriggerBooksCount(int count) {
        store.putInt(KEY_NEW_BOOKSHELF_TRIGGER_BOOKS_COUNT, count);
    }

    public long getNewUserRegisterTime() {
        return store.getLong(KEY_NEW_USER_REGISTER_TIME, 0L);
    }

    /**
     * The string is parsed with the pattern "yyyy-MM-dd HH:mm:ss", for example "2020-01-02
     * 03:04:05". A null or empty string stores 0, which equals the getter's default.
     */
    public void setNewUserRegisterTime(String registerTime) {
        long time = 0L;
        if (!StringUtils.isEmpty(registerTime)) {
            time = StringUtils.parseTime(registerTime, "yyyy-MM-dd HH:mm:ss");
        }
        store.putLong(KEY_NEW_USER_REGISTER_TIME, time);
    }

    public long getBookStoreRedPacketLimitTime() {
        return store.getLong(KEY_BOOK_STORE_RED_PACKET_LIMIT_TIME, 0L);
    }

    public void setBookStoreRedPacketLimitTime(long bookStoreRedPacketLimitTime) {
        store.putLong(KEY_BOOK_STORE_RED_PACKET_LIMIT_TIME, bookStoreRedPacketLimitTime);
    }

    public long getBookShelfRedPacketLimitTime() {
        return store.getLong(KEY_BOOK_SHELF_RED_PACKET_LIMIT_TIME, 0L);
    }

    public void setBookShelfRedPacketLimitTime(long bookShelfRedPacketLimitTime) {
        store.putLong(KEY_BOOK_SHELF_RED_PACKET_LIMIT_TIME, bookShelfRedPacketLimitTime);
    }

    public void setUnboughtChapterEncourageVideoState(int state) {
        store.putInt(KEY_UNBOUGHT_CHAPTER_ENCOURAGE_VIDEO_STATE, state);
    }

    public boolean isUnboughtChapterEncourageVideoState() {
        return store.getInt(KEY_UNBOUGHT_CHAPTER_ENCOURAGE_VIDEO_STATE, 0) == 1;
    }

    /**
     * The prefix has no separator, so book "42" is counted under
     * "key_encourage_video_dont_show_closing_dialog_times_prefix42". Java string concatenation
     * turns a null bookId into "null".
     */
    public int getEncourageVideoDontShowClosingDialogTimes(String bookId) {
        return store.getInt(KEY_ENCOURAGE_VIDEO_DONT_SHOW_CLOSING_DIALOG_TIMES_PREFIX + bookId, 0);
    }

    public void setEncourageVideoDontShowClosingDialogTimes(String bookId, int times) {
        store.putInt(KEY_ENCOURAGE_VIDEO_DONT_SHOW_CLOSING_DIALOG_TIMES_PREFIX + bookId, times);
    }

    public String getAutoPlayRewardTips() {
        return store.getString(AUTO_PLAY_REWARD_TIPS, "");
    }

    public void setAutoPlayRewardTips(
            String autoPlayRewardTips) {
        store.putString(AUTO_PLAY_REWARD_TIPS, autoPlayRewardTips);
    }

    /**
     * Returns the stored charge options when they form a JSON object, and otherwise a built-in
     * default.
     */
    public ChargeValueTypeResBean.DataBean getChargeValueType() {
        String chargeTypes = store.getString(KEY_CHARGE_VALUE_TYPE, "");

        ChargeValueTypeResBean.DataBean bean = null;
        try {
            // Used only as a check: an empty or malformed string throws here, which sends the call
            // to the fallback in the catch block.
            new JSONObject(chargeTypes);
            bean = new JsonConverter().fromJson(chargeTypes, ChargeValueTypeResBean.DataBean.class);
        } catch (Exception e) {

            // A built-in default of charge options and pay ways, parsed each time the stored value
            // fails the check.
            bean = new JsonConverter().fromJson("{\"charge_options\":[{\"min\":-1,\"max\":100,\"options\":[{\"point\":100,\"amount\":1},{\"point\":600,\"amount\":6},{\"point\":1200,\"amount\":12}]},{\"min\":100,\"max\":600,\"options\":[{\"point\":600,\"amount\":6},{\"point\":1200,\"amount\":12},{\"point\":2500,\"amount\":25}]},{\"min\":600,\"max\":1200,\"options\":[{\"point\":1200,\"amount\":12},{\"point\":2500,\"amount\":25},{\"point\":9800,\"amount\":98}]},{\"min\":1200,\"max\":2500,\"options\":[{\"point\":2500,\"amount\":25},{\"point\":9800,\"amount\":98},{\"point\":64800,\"amount\":648}]},{\"min\":2500,\"max\":-1,\"options\":[{\"point\":9800,\"amount\":98},{\"point\":64800,\"amount\":648}]}],\"payways\":[{\"id\":11,\"code\":\"wechath5lv\",\"name\":\"\u5fae\u4fe1\u652f\u4ed8\",\"icon\":\"wechat\",\"description\":null,\"group_id\":1},{\"id\":12,\"code\":\"alipayh5lv\",\"name\":\"\u652f\u4ed8\u5b9d\u652f\u4ed8\",\"icon\":\"alipay\",\"description\":null,\"group_id\":1}]}",
                    ChargeValueTypeResBean.DataBean.class);
        }

        return bean;
    }

    /**
     * A null bean is ignored, so the last stored options stay and the getter keeps returning them.
     */
    public void setChargeValueType(ChargeValueTypeResBean.DataBean bean) {
        if (bean == null) {
            return;
        }
        JsonConverter jsonConverter = new JsonConverter();
        String config = jsonConverter.toJson(bean);

        store.putString(KEY_CHARGE_VALUE_TYPE, config);
    }

    public int getChargeDefaultFacevalueIndex() {
        return store.getInt(ReaderConfig2.KEY_CHARGE_DEFAULT_FACEVALUE_INDEX, 0);
    }

    public void setChargeDefaultFacevalueIndex(int conf) {
        store.putInt(ReaderConfig2.KEY_CHARGE_DEFAULT_FACEVALUE_INDEX, conf);
    }

    public void setPayWay(String payType) {
        store.putString(ReaderConfig2.KEY_PAY_WAY, payType);
    }

    public String getPayWay() {
        return store.getString(ReaderConfig2.KEY_PAY_WAY, "");
    }

    /**
     * Defaults to 0; resetAutoBuyAndVipRemind removes this key together with the timestamp below.
     */
    public int getVipRemindDialogShowTimesV2() {
        int count = store.getInt(
                KEY_VIP_REMIND_DIALOG_SHOW_TIMES_V2, 0);

        return count;
    }

    public void setVipRemindDialogShowTimesV2(int time) {
        store.putInt(KEY_VIP_REMIND_DIALOG_SHOW_TIMES_V2, time);
    }

    public long getVipRemindDialogLastShowTimestampV2() {
        return store.getLong(
                KEY_VIP_REMIND_DIALOG_LAST_SHOW_TIMESTAMP_V2, 0L);
    }

    public void setVipRemindDialogLastShowTimestampV2(long timeStamp) {
        store.putLong(KEY_VIP_REMIND_DIALOG_LAST_SHOW_TIMESTAMP_V2, timeStamp);
    }

    public void setBookShelfPointSwitch(int conf) {
        store.putInt(ReaderConfig2.KEY_BOOK_SHELF_POINT_SWITCH, conf);
    }

    public int getBookShelfPointSwitch() {
        return store.getInt(ReaderConfig2.KEY_BOOK_SHELF_POINT_SWITCH, 0);
    }

    public void setBookShelfWifiUrl(String wifiUrl) {
        store.putString(KEY_BOOK_SHELF_WIFI_URL, wifiUrl);
    }

    /**
     * 获取用户配置的导航栏颜色
     *
     * @return 未配置时为 0
     */
    @ColorInt
    public int getNavigationBarDefaultColor() {
        // 0 is also the fully transparent colour, so callers cannot tell an unset colour from a
        // stored 0.
        return store.getInt(KEY_NAVIGATION_BAR_DEFAULT_COLOR, 0);
    }

    /**
     * 设置导航栏颜色
     *
     * @param color A Color is a 32 bit integer of the form AARRGGBB (if color contains transparency)
     */
    public void setNavigationBarDefaultColor(@ColorInt int color) {
        store.putInt(KEY_NAVIGATION_BAR_DEFAULT_COLOR, color);
    }

    /**
     * 记录阅读vip弹框显示次数，同一天内累加，换天后从 1 重新计数
     */
    public void recordReadVipShow(long currentTime) {
        // Days are compared by year, month and day of month in the device's time zone. For
        // example, shows at 09:00 and 21:00 on the same day store 1 and then 2, and a show the
        // next day stores 1 again.
        Calendar currentCalendar = Calendar.getInstance(Locale.getDefault());
        currentCalendar.setTimeInMillis(currentTime);
        int currYear = currentCalendar.get(Calendar.YEAR);
        int currMonth = currentCalendar.get(Calendar.MONTH);
        int currDay = currentCalendar.get(Calendar.DAY_OF_MONTH);

        // When nothing is stored the timestamp is 0, which falls on a different day from any
        // current time, so the first call starts the count at 1.
        long lastTimestamp = getReadVipShowDay();
        Calendar lastCalendar = Calendar.getInstance(Locale.getDefault());
        lastCalendar.setTimeInMillis(lastTimestamp);
        int lastYear = lastCalendar.get(Calendar.YEAR);
        int lastMonth = lastCalendar.get(Calendar.MONTH);
        int lastDay = lastCalendar.get(Calendar.DAY_OF_MONTH);

        // The day key is rewritten only when the day changes, so it holds the time of the first
        // show of the current day.
        if (currYear != lastYear || currMonth != lastMonth || currDay != lastDay) {
            store.putLong(KEY_READ_VIP_SHOW_DAY, currentTime);
            store.putInt(KEY_READ_VIP_SHOW_TIMES, 1);
            return;
        }

        int times = store.getInt(KEY_READ_VIP_SHOW_TIMES, 0) + 1;
        store.putInt(KEY_READ_VIP_SHOW_TIMES, times);
    }

    public int getReadVipShowTimes() {
        return store.getInt(KEY_READ_VIP_SHOW_TIMES, 0);
    }

    public long getReadVipShowDay() {
        return store.getLong(KEY_READ_VIP_SHOW_DAY, 0L);
    }

    public String getBookstoreModelStyle() {
        return store.getString(KEY_BOOKSTORE_MODEL_STYLE, "");
    }

    public void setBookstoreModelStyle(String hotwordsConfig) {
        store.putString(KEY_BOOKSTORE_MODEL_STYLE, hotwordsConfig);
    }

    public int getReadTimesToForcePlay() {
        return store.getInt(KEY_READ_TIMES_TO_FORCE_PLAY, 0);
    }

    public void setReadTimesToForcePlay(int times) {
        store.putInt(KEY_READ_TIMES_TO_FORCE_PLAY, times);
    }

    public String getDefaultDkAdArray() {
        return store.getString(DEFAULT_DK_AD_ARRAY, null);
    }

    public void setDefaultDkAdArray(String dkAdArray) {
        store.putString(DEFAULT_DK_AD_ARRAY, dkAdArray);
    }

    public String getDefaultHfAd() {
        return store.getString(DEFAULT_HF_AD, null);
    }

    /**
     * Returns the long written by recordFreeReadReminderDialogShow, which is the time in
     * milliseconds of the last show.
     */
    public long getReadBookFreeReadReminderDialogShowCount() {
        return store.getLong(KEY_READ_BOOK_FREE_READ_REMINDER_DIALOG_SHOW_COUNT, 0L);
    }

    public void setReadBookFreeReadReminderDialogCount(int count) {
        store.putInt(KEY_READ_BOOK_FREE_READ_REMINDER_DIALOG_COUNT, count);
    }

    public int getReadBookFreeReadReminderDialogCount() {
        return store.getInt(KEY_READ_BOOK_FREE_READ_REMINDER_DIALOG_COUNT, 0);
    }

    /**
     * Counts shows for each day and saves the time of each show. If the last show was on a
     * different day, the count restarts at 1.
     */
    public void recordFreeReadReminderDialogShow(long currentTime) {
        Calendar currentCalendar = Calendar.getInstance(Locale.getDefault());
        currentCalendar.setTimeInMillis(currentTime);
        int currYear = currentCalendar.get(Calendar.YEAR);
        int currMonth = currentCalendar.get(Calendar.MONTH);
        int currDay = currentCalendar.get(Calendar.DAY_OF_MONTH);

        long lastTime = getReadBookFreeReadReminderDialogShowCount();
        // With no earlier show, UserManager.getCurrentTime() stands in as the last time. When that
        // falls on the same day as currentTime, the count goes from 0 to 1.
        if (lastTime <= 0) {
            lastTime = UserManager.getCurrentTime();
        }

        Calendar lastCalendar = Calendar.getInstance(Locale.getDefault());
        lastCalendar.setTimeInMillis(lastTime);
        int lastYear = lastCalendar.get(Calendar.YEAR);
        int lastMonth = lastCalendar.get(Calendar.MONTH);
        int lastDay = lastCalendar.get(Calendar.DAY_OF_MONTH);

        if (currYear == lastYear && currMonth == lastMonth && currDay == lastDay) {
            setReadBookFreeReadReminderDialogCount(getReadBookFreeReadReminderDialogCount() + 1);
        } else {
            setReadBookFreeReadReminderDialogCount(1);
        }

        // The time is saved on every call, after the count is written, unlike recordReadVipShow,
        // which saves its day only when the day changes.
        store.putLong(KEY_READ_BOOK_FREE_READ_REMINDER_DIALOG_SHOW_COUNT, currentTime);
    }

    public void setReadBookAdSingleTime(long readBookAdSingleTime){
        store.putLong(KEY_READ_BOOK_AD_SINGLE_TIME, readBookAdSingleTime);
    }

    public long getReadBookAdSingleTime(){
        return store.getLong(KEY_READ_BOOK_AD_SINGLE_TIME, 0L);
    }

    public void setReadBookVerticalScrollSwitch(int conf){
        store.putInt(KEY_READ_BOOK_VERTICAL_SCROLL_SWITCH, conf);
    }

    /**
     * Only a stored 1 returns true.
     */
    public boolean getReadBookUpDownCoverModeSwitch(){
        return store.getInt(ReaderConfig2.KEY_READ_BOOK_UP_DOWN_COVER_MODE_SWITCH, 0) ==1;
    }

    public void setReadBookUpDownCoverModeSwitch(int conf){
        store.putInt(KEY_READ_BOOK_UP_DOWN_COVER_MODE_SWITCH, conf);
    }

    private long getShowRewardVideoTime() {
        return store.getLong(KEY_SHOW_REWARD_VIDEO_TIME, 0L);
    }

    /**
     * A show on the same day as the last one lowers the remaining count by one. A show on a new
     * day sets the count back to the default without subtracting. For example, with a default of
     * 3, the first show today stores 3 and the second stores 2.
     */
    public void recordRewardVideoShow(long currentTime) {
        Calendar currentCalendar = Calendar.getInstance(Locale.getDefault());
        currentCalendar.setTimeInMillis(currentTime);
        int currYear = currentCalendar.get(Calendar.YEAR);
        int currMonth = currentCalendar.get(Calendar.MONTH);
        int currDay = currentCalendar.get(Calendar.DAY_OF_MONTH);

        // With no recorded time, UserManager.getCurrentTime() is used as the last time, so a first
        // show on that same day lowers the stored count by one.
        long lastTime = getShowRewardVideoTime();
        if (lastTime <= 0) {
            lastTime = UserManager.getCurrentTime();
        }

        Calendar lastCalendar = Calendar.getInstance(Locale.getDefault());
        lastCalendar.setTimeInMillis(lastTime);
        int lastYear = lastCalendar.get(Calendar.YEAR);
        int lastMonth = lastCalendar.get(Calendar.MONTH);
        int lastDay = lastCalendar.get(Calendar.DAY_OF_MONTH);

        if (currYear == lastYear && currMonth == lastMonth && currDay == lastDay) {
            setAudioBookCanUseRewardVideoCount(getAudioBookCanUseRewardVideoCount() - 1);
        } else {
            setAudioBookCanUseRewardVideoCount(ReaderConfigUtil.getDefaultRewardVideoCount());
        }
        store.putLong(KEY_SHOW_REWARD_VIDEO_TIME, currentTime);

    }

    public void setBookShelfSortRule(int conf) {
        store.putInt(KEY_BOOK_SHELF_SORT_RULE, conf);
    }

    public long getVipRemindShowPeriodDate() {
        return store.getLong(KEY_VIP_REMIND_SHOW_PERIOD_DATE, 0);
    }

    public void setVipRemindShowPeriodDate(long date) {
        store.putLong(KEY_VIP_REMIND_SHOW_PERIOD_DATE, date);
    }

    public void clearVipRemindShowPeriodDate() {
        store.remove(KEY_VIP_REMIND_SHOW_PERIOD_DATE);
    }

    public boolean hasVipRemindShowPeriodDate() {
        return store.contains(KEY_VIP_REMIND_SHOW_PERIOD_DATE);
    }

    public long getVipRemindWaitPeriodDate() {
        return store.getLong(KEY_VIP_REMIND_WAIT_PERIOD_DATE, 0);
    }

    public void setVipRemindWaitPeriodDate(long date) {
        store.putLong(KEY_VIP_REMIND_WAIT_PERIOD_DATE, date);
    }

    public void clearVipRemindWaitPeriodDate() {
        store.remove(KEY_VIP_REMIND_WAIT_PERIOD_DATE);
    }

    public boolean hasVipRemindWaitPeriodDate() {
        return store.contains(KEY_VIP_REMIND_WAIT_PERIOD_DATE);
    }

    /**
     * Empties both auto-buy lists by storing "" and removes the old and V2 remind counters and
     * timestamps, plus both period dates, so the remind flow starts from its defaults.
     */
    public void resetAutoBuyAndVipRemind() {
        store.putString(KEY_HAS_HANDLE_AUTO_BUY, "");
        store.putString(KEY_HAS_HANDLE_AUTO_BUY_BY_USER, "");
        store.remove(KEY_VIP_REMIND_DIALOG_SHOW_TIMES);
        store.remove(KEY_VIP_REMIND_DIALOG_SHOW_TIMES_V2);
        store.remove(KEY_VIP_REMIND_DIALOG_LAST_SHOW_TIMESTAMP);
        store.remove(KEY_VIP_REMIND_DIALOG_LAST_SHOW_TIMESTAMP_V2);
        clearVipRemindShowPeriodDate();
        clearVipRemindWaitPeriodDate();
    }

    /**
     * Keeps one entry per book: an existing entry for book_id is replaced, and otherwise a new one
     * is appended. The whole list is then stored again as JSON and logged.
     */
    public void setAudioBookSpeed(int book_id, int speed){
        String jsonString = store.getString(KEY_AUDIO_BOOKS_SPEED, "");
        List<AudioBookSpeedBean.AudioBookSpeedData> speedDataList;
        if(!jsonString.isEmpty()){
            JsonConverter jsonConverter = new JsonConverter();
            AudioBookSpeedBean.AudioBookSpeedDataList savedList = jsonConverter.fromJson(jsonString, AudioBookSpeedBean.AudioBookSpeedDataList.class);
            speedDataList = savedList.getList() ;
            int idx = 0;
            // The loop stops at the first match, so idx ends up equal to the size only when no
            // entry was found, which is when the append below runs.
            for (; idx < speedDataList.size(); idx++) {
                if (speedDataList.get(idx).GetBookid() == book_id)
                {
                    speedDataList.set(idx, new AudioBookSpeedBean.AudioBookSpeedData(book_id, speed));
                    break;
                }
            }
            if (idx == speedDataList.size())
                speedDataList.add(new AudioBookSpeedBean.AudioBookSpeedData(book_id, speed));
        }
        else
        {
            speedDataList = new ArrayList<>() ;
            speedDataList.add(new AudioBookSpeedBean.AudioBookSpeedData(book_id,speed));
        }
        JsonConverter jsonConverter = new JsonConverter();
        AudioBookSpeedBean.AudioBookSpeedDataList vListDatas = new AudioBookSpeedBean.AudioBookSpeedDataList();
        vListDatas.setList(speedDataList);
        String config = jsonConverter.toJson(vListDatas);
        store.putString(KEY_AUDIO_BOOKS_SPEED, config);
        LogUtil.d("Setting","audioSpeed setting write: " + config);
    }

    /**
     * Scans the stored list for the first entry with book_id and returns its stored value. With no
     * stored JSON, an empty list or no match, it returns 4.
     */
    public int getAudioBookSpeed(int book_id){
        String jsonString = store.getString(KEY_AUDIO_BOOKS_SPEED, "");
        LogUtil.d("Setting","audioSpeed setting: " + jsonString);
        if(!jsonString.isEmpty()){
            JsonConverter jsonConverter = new JsonConverter();
            AudioBookSpeedBean.AudioBookSpeedDataList vListDatas = jsonConverter.fromJson(jsonString, AudioBookSpeedBean.AudioBookSpeedDataList.class);
            List<AudioBookSpeedBean.AudioBookSpeedData> list = vListDatas.getList();
            if(list!=null && !list.isEmpty()){
                for (int i = 0; i < list.size(); i++) {
                    AudioBookSpeedBean.AudioBookSpeedData data = list.get(i);
                    if (data.GetBookid() == book_id){
                        return data.GetQuaterTimes();
                    }
                }
            }
        }
        return 4;
    }



    /**
     * These public keys name the encourage-video dialog states; the prefix constant is followed
     * directly by a book id.
     */
    public static final String KEY_ENCOURAGE_VIDEO_EXIT_DIALOG_STATUS =
            "key_encourage_video_exit_dialog_status";

    public static final String KEY_ENCOURAGE_VIDEO_LEFT_SWIPE_DIALOG_STATUS =
            "key_encourage_video_left_swipe_dialog_status";

    public static final String KEY_ENCOURAGE_VIDEO_RIGHT_SWIPE_DIALOG_STATUS =
            "key_encourage_video_right_swipe_dialog_status";

    public static final String KEY_ENCOURAGE_VIDEO_DONT_SHOW_CLOSING_DIALOG_TIMES_PREFIX =
            "key_encourage_video_dont_show_closing_dialog_times_prefix";

    public static final String KEY_SIGNIN_STATUS = "key_signin_status";
    private static final String KEY_ENCOURAGE_VIDEO_AD_CLOSE_BUTTON_STATE =
            "key_encourage_video_ad_close_button_state";
    private static final String KEY_UNBOUGHT_CHAPTER_ENCOURAGE_VIDEO_STATE =
            "key_unbought_chapter_encourage_video_state";
    private static final String KEY_UNBOUGHT_CHAPTER_ENCOURAGE_VIDEO_PRELOAD_COUNT =
            "key_unbought_chapter_encourage_video_preload_count";
    private static final String KEY_CHARGE_VALUE_TYPE = "key_charge_value_type";
    private static final String KEY_CHARGE_DEFAULT_FACEVALUE_INDEX = "key_charge_default_facevalue_index";
    private static final String KEY_PAY_WAY = "key_pay_way";

    /**
     * The keys of the JSON lists managed by the add, remove and is methods above;
     * resetAutoBuyAndVipRemind clears the first two.
     */
    private static final String KEY_HAS_HANDLE_AUTO_BUY = "key_has_handle_auto_buy";
    private static final String KEY_HAS_HANDLE_AUTO_BUY_BY_USER = "key_has_handle_auto_buy_by_user";
    private static final String KEY_MULTI_VOICE = "key_multi_voice";
    private static final String KEY_FREE_READ_POP_BOOKS = "key_free_read_pop_books";
    private static final String KEY_FREE_READ_PUSH_BOOKS = "key_free_read_push_books";
    private static final String KEY_HAS_RATE_APP = "key_has_rate_app";
    private static final String KEY_FREE_WIFI_STATIUS = "key_free_wifi_statius";
    private static final String KEY_FREE_WIFI_URL = "key_free_wifi_url";
    private static final String KEY_FREE_WIFI_RED_DOT = "key_free_wifi_red_dot";
    private static final String KEY_LOGIN_EXIT_LIMIT_TIME = "key_login_exit_limit_time";
    private static final String KEY_GUIDE_FREE_READ_POP_SHOW_TIMES =
            "key_guide_free_read_pop_show_times";
    private static final String KEY_GUIDE_FREE_READ_PUSH_SHOW_TIMES =
            "key_guide_free_read_push_show_times";
    private static final String KEY_GUIDE_FREE_READ_OPTION_HAS_CLICK =
            "key_guide_free_read_option_has_click";
    private static final String KEY_SWITCH_FREE_READ_POP_TIMES =
            "key_switch_free_read_pop_times";
    private static final String KEY_DEFAULT_GO_TO_BOOKSTORE_FRAGMENT =
            "key_default_go_to_bookstore_fragment";
    private static final String KEY_DEFAULT_GO_TO_BOOKSTORE_DAY_COUNTS =
            "key_default_go_to_bookstore_day_counts";
    private static final String KEY_DEFAULT_EVERYDAY_GO_TO_BOOKSTORE_COUNTS =
            "key_default_everyday_go_to_bookstore_counts";
    private static final String KEY_PHONE_STATE_PERMISSION_DIALOG_CONFIG =
            "key_phone_state_permission_dialog_config";
    private static final String KEY_MODIFY_NICK_NAME_RULE = "key_modify_nick_name_rule";
    private static final String KEY_AUDIO_BOOK_CAN_USE_REWARD_VIDEO_COUNT =
            "key_audio_book_can_use_reward_video_count";
    private static final String KEY_READ_BOOK_ACTIVITY_UI_STYLE_CONF =
            "key_read_book_activity_ui_style_conf";
    private static final String KEY_AUDIO_BOOK_FREE_TIME = "key_audio_book_free_time";
    private static final String KEY_VIP_BUY_PRICE_ID =
            "key_vip_buy_price_id";
    private static final String KEY_GIFT_ID = "key_gift_id";
    private static final String KEY_SWITCH_FORCE_AUTO_BUY_OPEN =
            "key_switch_force_auto_buy_open";
    private static final String KEY_NEW_BOOKSHELF_TRIGGER_BOOKS_COUNT
            = "key_new_bookshelf_trigger_books_count";
    private static final String KEY_NEW_USER_REGISTER_TIME = "key_new_user_register_time";
    private static final String KEY_BOOK_STORE_RED_PACKET_LIMIT_TIME
            = "key_book_store_red_packet_limit_time";
    private static final String KEY_BOOK_SHELF_RED_PACKET_LIMIT_TIME
            = "key_book_shelf_red_packet_limit_time";
    private static final String KEY_BOOK_SHELF_POINT_SWITCH =
            "key_book_shelf_point_switch";
    private static final String KEY_NAVIGATION_BAR_DEFAULT_COLOR =
            "key_navigation_bar_default_color";
    private static final String KEY_READ_VIP_SHOW_TIMES = "read_vip_show_times";
    private static final String KEY_READ_VIP_SHOW_DAY = "read_vip_show_day";
    private static final String KEY_READ_TIMES_TO_FORCE_PLAY = "read_times_to_force_play";
    private static final String BATCH_SUBSCRIBE_GRADIENT = "batch_subscribe_gradient";
    private static final String KEY_BOOK_SHELF_WIFI_URL = "key_book_shelf_wifi_url";
    private static final String AUTO_PLAY_REWARD_TIPS = "auto_play_reward_tips";
    private static final String DEFAULT_DK_AD_ARRAY = "default_dk_ad_array";
    private static final String DEFAULT_HF_AD = "default_hf_ad";
    private static final String KEY_READ_BOOK_FIRST_GUIDE = "key_read_book_first_guide";
    private static final String KEY_READ_BOOK_SECOND_GUIDE = "key_read_book_second_guide";
    private static final String KEY_FREE_TIME_END_REMINDER_URL = "key_free_time_end_reminder_url";
    private static final String KEY_FORCE_GENDER_DETECT_IS_END = "key_force_gender_detect_is_end";
    private static final String KEY_MODIFY_NICK_NAME_LOCAL = "key_modify_nick_name_local";
    private static final String KEY_BOOK_SHELF_COVER_SHAKE_CONF = "key_book_shelf_cover_shake_conf";
    private static final String KEY_BOOK_READ_CHAPTER_ADD_BOOK_SHELF = "key_book_read_chapter_add_book_shelf";
    private static final String KEY_SIGNIN_TOP_GUIDE_SHOW = "key_signin_top_guide_show";
    private static final String KEY_SIGNIN_LOGO_URL = "key_signin_logo_url";
    private static final String KEY_READ_TIME_REPORT_CONF_STATUS = "key_read_time_report_conf_status";
    private static final String KEY_READ_TIME_REPORT_NUMS_CONF = "key_read_time_report_nums_conf";
    private static final String KEY_READ_FONT_SIZE = "key_read_font_size";
    private static final String KEY_READ_FONT_STYLE_ID = "key_read_font_style_id";
    private static final String KEY_CUSTOM_DOWNLOAD_STYLE = "key_custom_download_style";
    private static final String KEY_READ_FONT_STATUS = "key_read_font_status";
    private static final String KEY_MAT_VERSION = "key_mat_version";
    private static final String KEY_REQUEST_PERMISSION_COUNT = "key_request_permission_count";
    private static final String KEY_REQUEST_PERMISSION_TIME = "key_request_permission_time";
    private static final String KEY_PHONE_PERMISSION_STATUS = "key_phone_permission_status";
    private static final String KEY_IS_UPDATE_MAT_SUCCESS = "key_is_update_mat_success";
    private static final String KEY_SUBSCRIBE_CUSTOM_AMOUNT_CONFIG = "key_subscribe_custom_amount_config";
    private static final String CHOSE_BOOK_CHANNEL = "chose_book_channel";
    private static final String KEY_CHANNEL_NAME = "channel_name";
    private static final String KEY_AGREEMENT_CONF = "key_agreement_conf";
    private static final String KEY_HAS_START_AUTH_AUTO = "key_has_start_auth_auto";
    private static final String KEY_AUTH_AUTO_SELECT_SEX_POSITION = "key_auth_auto_select_sex_position";
    private static final String KEY_ADD_NOTICE_CONFIG_CHAPTER_N = "key_add_notice_config_chapter_n";
    private static final String KEY_ADD_NOTICE_CONFIG_STATUS = "key_add_notice_config_status";
    private static final String KEY_ADD_NOTICE_CONFIG_CHAPTER_TIME = "key_add_notice_config_chapter_time";
    private static final String KEY_BOOK_DETAIL_RECOMMEND_STATUS = "key_book_detail_recommend_status";

    /**
     * 用户阅读章节数
     */
    private static final String KEY_USER_READ_CHAPTER_COUNT = "key_user_read_chapter_count";

    private static final String KEY_BOOK_REPORT_CAT_LIST = "key_book_report_cat_list";
    private static final String KEY_AD_REPORT_PERIOD_MILLISEND = "key_ad_report_period_millisend";
    /**
     * 广告下载框
     */
    private static final String KEY_AD_DOWNLOADER_CONF = "key_ad_downloader_conf";
    private static final String KEY_MESSAGE_CENTER_STYLE = "key_message_center_style";
    private static final String SINGLE_SUBSCRIBE_PRICE = "single_subscribe_price";
    private static final String SINGLE_SUBSCRIBE_PRICE_TIME = "single_subscribe_price_time";
    private static final String CHAPTER_CONTENT_MD5_CONF = "chapter_content_md5_conf";
    private static final String KEY_BOOKSHELF_REC_READ_CONF = "key_bookshelf_rec_read_conf";
    private static final String KEY_EARN_ONLINE_TIP_SET = "key_earn_online_tip_set";
    private static final String KEY_EARN_ONLINE_TIP_GUIDE = "key_earn_online_tip_guide";
    private static final String KEY_CATEGORY_INDEX = "key_category_index";

    private static final String KEY_BOOKSTORE_MODEL_STYLE = "key_bookstore_model_style";
    private static final String KEY_ENCOURAGE_VIDEO_CLOSE_AD_WARING_MESSAGE =
            "key_encourage_video_close_ad_waring_message";
    private static final String KEY_READ_SETTING_SYNC_SWITCH_STATE = "key_read_setting_sync_switch_state";
    private static final String KEY_READ_SETTING_SYNC_SELECTED_STATE = "key_read_setting_sync_selected_state";
    private static final String KEY_ACCOUNT_MY_COUPON_ITEM = "key_account_my_coupon_item";
    /**
     * The trailing underscore separates the prefix from the book id, as in
     * "key_coupon_expire_record_42".
     */
    private static final String KEY_COUPON_EXPIRE_RECORD = "key_coupon_expire_record_";
    private static final String KEY_ACCOUNT_MY_COUPON_CLICK = "key_account_my_coupon_click";
    private static final String KEY_AD_SAME_CONTENT_SHOW_TIMES = "key_ad_same_content_show_times";
    private static final String KEY_AD_TAB = "key_ad_tab";

    public static final String KEY_BOOK_SHELF_SORT_RULE = "key_book_shelf_sort_rule";
    private static final String KEY_READ_BOOK_VERTICAL_SCROLL_SWITCH = "key_read_book_vertical_scroll_switch";
    private static final String KEY_READ_BOOK_UP_DOWN_COVER_MODE_SWITCH = "key_read_book_up_down_cover_mode_switch";

    /**
     * 用来记录观看激励视频的日期
     */
    private static final String KEY_SHOW_REWARD_VIDEO_TIME = "key_show_reward_video_time";

    private static final String KEY_READ_BOOK_DEFAULT_MODE = "key_read_book_default_mode";
    private static final String KEY_VIP_REMIND_SHOW_PERIOD_DATE = "key_vip_remind_show_period_date";
    private static final String KEY_VIP_REMIND_WAIT_PERIOD_DATE = "key_vip_remind_wait_period_date";
    private static final String KEY_VIP_REMIND_DIALOG_SHOW_TIMES = "key_vip_remind_dialog_show_times";
    private static final String KEY_VIP_REMIND_DIALOG_LAST_SHOW_TIMESTAMP = "key_vip_remind_dialog_last_show_timestamp";
    private static final String KEY_VIP_REMIND_DIALOG_SHOW_TIMES_V2 = "key_vip_remind_dialog_show_times_v2";
    private static final String KEY_VIP_REMIND_DIALOG_LAST_SHOW_TIMESTAMP_V2 = "key_vip_remind_dialog_last_show_timestamp_v2";
    /**
     * The legacy page mode key, read only during getPageMode's first-call migration; the V2 key
     * below holds the current mode.
     */
    private static final String KEY_PAGE_MODE = "page_mode";
    private static final String KEY_PAGE_MODE_V2 = "page_mode_v2";
    private static final String KEY_NEW_BOOKSHELF_STYLE = "key_new_bookshelf_style";

    /**
     * 音频播放速度
     */
    private static final String KEY_AUDIO_BOOKS_SPEED = "key_audio_books_speed";
    private static final String KEY_READ_BOOK_AD_SINGLE_TIME = "key_read_book_ad_single_time";
    private static final String KEY_READ_BOOK_FREE_READ_REMINDER_DIALOG_SHOW_COUNT =
            "key_read_book_free_read_reminder_dialog_show_count";
    private static final String KEY_READ_BOOK_FREE_READ_REMINDER_DIALOG_COUNT =
            "key_read_book_free_read_reminder_dialog_count";

    /**
     * The page that launched the app ("book" when a book link opened it), set by the start.
     */
    private static String pageTag = "";
    /**
     * These three flags live only in memory: they start as false in each new process, and clear()
     * does not reset them.
     */
    private boolean launchFromBook;
    private boolean backgroundSwitch;
    private boolean needRefresh;

    /**
     * A null set through setPageTag reads back as "", so callers always get a non-null string.
     */
    public static String getPageTag() {
        return pageTag == null ? "" : pageTag;
    }

    public static void setPageTag(String tag) {
        pageTag = tag;
    }

    public boolean isLaunchFromBook() {
        return launchFromBook;
    }

    public void setLaunchFromBook(boolean fromBook) {
        launchFromBook = fromBook;
    }

    /**
     * Set when the app went to the background, so the next auth knows it came back.
     */
    public boolean isBackgroundSwitch() {
        return backgroundSwitch;
    }

    public void setBackgroundSwitch(boolean switched) {
        backgroundSwitch = switched;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean refresh) {
        needRefresh = refresh;
    }

    /**
     * The title and body sizes of the detail page's reading preview, from the reading font size.
     */
    public int getFontSize(boolean title) {
        // Both branches go through getFontSize, so for a size of 20 the title gets 24 and the body
        // 20.
        return title ? getFontSize() + 4 : getFontSize();
    }

    public boolean isVerticalScrollMode() {
        return store.getInt(KEY_READ_BOOK_VERTICAL_SCROLL_SWITCH, 0) == 1;
    }

    /**
     * Each book has its own key, formed as "key_auto_buy_tip_shown_" + id; once marked, the flag
     * stays true until clear().
     */
    public boolean isAutoBuyTipShown(int bookId) {
        return store.getBoolean(KEY_AUTO_BUY_TIP_SHOWN + bookId, false);
    }

    public void markAutoBuyTipShown(int bookId) {
        store.putBoolean(KEY_AUTO_BUY_TIP_SHOWN + bookId, true);
    }

    /**
     * The inverse of isAutoBuyTipShown, so the tip shows only until markAutoBuyTipShown is called
     * for that book.
     */
    public boolean shouldShowAutoBuyTips(int bookId) {
        return !isAutoBuyTipShown(bookId);
    }

    public boolean isExpiredVoucherSeen() {
        // True only when the stored day string equals today's string, so the tip becomes unseen
        // again on any later day.
        return DateUtils.getTodayDateString().equals(store.getString(KEY_EXPIRED_VOUCHER_SEEN_DAY, ""));
    }

    /**
     * The expired-voucher tip was seen today; it shows again on another day.
     */
    public void markExpiredVoucherSeen() {
        store.putString(KEY_EXPIRED_VOUCHER_SEEN_DAY, DateUtils.getTodayDateString());
    }

    public boolean isFreeWifiClicked() {
        return store.getBoolean(KEY_FREE_WIFI_CLICKED, false);
    }

    public void setFreeWifiClicked(boolean clicked) {
        store.putBoolean(KEY_FREE_WIFI_CLICKED, clicked);
    }

    public boolean isShelfAutoOpened() {
        return store.getBoolean(KEY_SHELF_AUTO_OPENED, false);
    }

    public void setShelfAutoOpened(boolean opened) {
        store.putBoolean(KEY_SHELF_AUTO_OPENED, opened);
    }

    /**
     * Only getters exist for these two flags here, so they stay false unless something else writes
     * the same keys.
     */
    public boolean isFlagOn() {
        return store.getBoolean(KEY_USER_CONFIG_FLAG, false);
    }

    public boolean isThemeVariant() {
        return store.getBoolean(KEY_THEME_VARIANT, false);
    }

    public String getAdExtraParams() {
        return store.getString(KEY_AD_EXTRA_PARAMS, "");
    }

    public void setAdExtraParams(String json) {
        store.putString(KEY_AD_EXTRA_PARAMS, json);
    }

    /**
     * Each user id has its own key, formed as "key_early_close_count_" + userId, and the count
     * defaults to 0.
     */
    public int getEarlyCloseCount(String userId) {
        return store.getInt(KEY_EARLY_CLOSE_COUNT + userId, 0);
    }

    public void setEarlyCloseCount(String userId, int count) {
        store.putInt(KEY_EARLY_CLOSE_COUNT + userId, count);
    }

    public void setFirstRedPacketCloseTime(long time) {
        store.putLong(KEY_FIRST_RED_PACKET_CLOSE_TIME, time);
    }

    public void setSecondRedPacketCloseTime(long time) {
        store.putLong(KEY_SECOND_RED_PACKET_CLOSE_TIME, time);
    }

    /**
     * The reading time left of a timed free period, in seconds.
     */
    public void setRemainDuration(int seconds) {
        store.putInt(KEY_REMAIN_DURATION, seconds);
    }

    public void setSexChanged(boolean changed) {
        store.putBoolean(KEY_SEX_CHANGED, changed);
    }

    /**
     * The time of the first activation, kept from the first call on.
     */
    public long getLastActivatedTime() {
        // The first call with nothing stored saves the current time, and later calls return that
        // same time until clear().
        long time = store.getLong(KEY_LAST_ACTIVATED_TIME, 0L);
        if (time <= 0) {
            time = System.currentTimeMillis();
            store.putLong(KEY_LAST_ACTIVATED_TIME, time);
        }
        return time;
    }

    /**
     * A stable id of this install for the server's reading records: the one id.
     */
    public String getUserIdentifier() {
        return ClickUtils.getOneId();
    }

    public int getReadSubscribeTipsShowTimes() {
        return store.getInt(KEY_READ_SUBSCRIBE_TIPS_SHOW_TIMES, 0);
    }

    public long getReadSubscribeTipsLastShowTime() {
        return store.getLong(KEY_READ_SUBSCRIBE_TIPS_LAST_SHOW_TIME, 0L);
    }

    /**
     * Counts a show of the reader's top tip: the count starts again on a new day.
     */
    public void addReadSubscribeTipsShow() {
        // Keeps the count only when the last show was today, according to
        // android.text.format.DateUtils.isToday. A first show, or one on a new day, stores 1, and
        // each call also saves the current time.
        int times = android.text.format.DateUtils.isToday(getReadSubscribeTipsLastShowTime()) ? getReadSubscribeTipsShowTimes() : 0;
        store.putInt(KEY_READ_SUBSCRIBE_TIPS_SHOW_TIMES, times + 1);
        store.putLong(KEY_READ_SUBSCRIBE_TIPS_LAST_SHOW_TIME, System.currentTimeMillis());
    }

    // The server's switches for the reader and the pages.

    public int getAutoBuyConfig() {
        // These switches are read from ConfigCacheUtil, not from the store, so clear() and reload
        // leave them unchanged. Each getter returns the fixed default shown when the value is
        // absent.
        return ConfigCacheUtil.getInt("auto_buy_conf", 1);
    }

    public int getAutoBuyThreshold() {
        return ConfigCacheUtil.getInt("auto_buy_threshold", 3);
    }

    public int getChapterListStyle() {
        return ConfigCacheUtil.getInt("chapter_list_style", 0);
    }

    public int getFlipEnabled() {
        return ConfigCacheUtil.getInt("flip_switch", 0);
    }

    public int getFreeChapterLimit() {
        return ConfigCacheUtil.getInt("free_chapter_limit", 0);
    }

    public int getLoginStyle() {
        return ConfigCacheUtil.getInt("login_style", 0);
    }

    public int getOpenBookMode() {
        return ConfigCacheUtil.getInt("open_book_mode", 0);
    }

    public int getPageTrackerInterval() {
        return ConfigCacheUtil.getInt("page_tracker_interval", 30);
    }

    public int getPageTrackerThreshold() {
        return ConfigCacheUtil.getInt("page_tracker_threshold", 5);
    }

    /**
     * The paragraph spacing the page is laid out with: the line space level the reader picked.
     */
    public int getParagraphStyle() {
        return getLineSpaceIndex();
    }

    public int getPayToFreeCountLimit() {
        return ConfigCacheUtil.getInt("pay_to_free_count_limit", 3);
    }

    public int getPrivacyCheckMode() {
        return ConfigCacheUtil.getInt("privacy_check_mode", 0);
    }

    public int getSignInConf() {
        return ConfigCacheUtil.getInt("sign_in_conf", 1);
    }

    public int getSignInEntryType() {
        return ConfigCacheUtil.getInt("sign_in_entry_type", 0);
    }

    public String getSignInIconUrl() {
        return ConfigCacheUtil.getString("sign_in_icon_url", "");
    }

    public int getVideoClickType() {
        return ConfigCacheUtil.getInt("video_click_type", 0);
    }

    public int getVideoCloseSwitch() {
        return ConfigCacheUtil.getInt("video_close_switch", 0);
    }

    public String getVideoCloseTip() {
        return ConfigCacheUtil.getString("video_close_tip", "");
    }

    public int getVideoOpenMode() {
        return ConfigCacheUtil.getInt("video_open_mode", 0);
    }

    public boolean isEnableWithReadHistory() {
        // Only a cached 1 counts as on; this switch and the reward video switch default to on,
        // while the other two default to off.
        return ConfigCacheUtil.getInt("read_history_switch", 1) == 1;
    }

    public boolean isImmersiveNavEnabled() {
        return ConfigCacheUtil.getInt("immersive_nav_switch", 0) == 1;
    }

    public boolean isPaddingFree() {
        return ConfigCacheUtil.getInt("read_padding_free", 0) == 1;
    }

    public boolean isRewardVideoEnabled() {
        return ConfigCacheUtil.getInt("read_reward_video_switch", 1) == 1;
    }

    /**
     * Keys ending in an underscore are prefixes that get a book id or user id appended; the others
     * are plain keys.
     */
    private static final String KEY_AUTO_BUY_TIP_SHOWN = "key_auto_buy_tip_shown_";
    private static final String KEY_EXPIRED_VOUCHER_SEEN_DAY = "key_expired_voucher_seen_day";
    private static final String KEY_FREE_WIFI_CLICKED = "key_free_wifi_clicked";
    private static final String KEY_SHELF_AUTO_OPENED = "key_shelf_auto_opened";
    private static final String KEY_THEME_VARIANT = "key_theme_variant";
    private static final String KEY_USER_CONFIG_FLAG = "key_user_config_flag";
    private static final String KEY_AD_EXTRA_PARAMS = "key_ad_extra_params";
    private static final String KEY_EARLY_CLOSE_COUNT = "key_early_close_count_";
    private static final String KEY_FIRST_RED_PACKET_CLOSE_TIME = "key_first_red_packet_close_time";
    private static final String KEY_SECOND_RED_PACKET_CLOSE_TIME = "key_second_red_packet_close_time";
    private static final String KEY_REMAIN_DURATION = "key_remain_duration";
    private static final String KEY_SEX_CHANGED = "key_sex_changed";
    private static final String KEY_LAST_ACTIVATED_TIME = "key_last_activated_time";
    private static final String KEY_READ_SUBSCRIBE_TIPS_SHOW_TIMES = "key_read_subscribe_tips_show_times";
    private static final String KEY_READ_SUBSCRIBE_TIPS_LAST_SHOW_TIME = "key_read_subscribe_tips_last_show_time";
}
