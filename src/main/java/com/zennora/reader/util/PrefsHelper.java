/*
 * Stores and reads the reader app's settings, counters, timestamps and server-sent switches in
 * Android SharedPreferences files, plus a group of read-only switches taken from ConfigCacheUtil.
 * Most accessors go through readPrefFrom and writePrefTo (readPref and writePref use the main
 * PREFS_NAME file). The runtime type of a default value picks the typed getter, and the type of a
 * written value picks the typed putter; each write is applied at once through EditorApplier.
 * Several methods combine reads and writes into small routines: per-day counters compare the
 * calendar day of a stored timestamp with a new one, bubble lists are JSON documents that get
 * pruned and rewritten, and id lists are comma-joined strings. The Context comes from the
 * WKRApplication instance, falling back to savedContext in context(); cachedCommentBookIds and
 * lastActivityOpenTime are static state kept only in memory.
 */
package com.zennora.reader.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennora.openapi.common.utils.Md5Util;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.EarnCoinsGradeStepBean;
import com.zennora.reader.bean.ReadBubbleBookLimitConfigBean;
import com.zennora.reader.bean.ReadBubbleShowConfigBean;
import com.zennora.reader.bean.ReadChapterCountInfoBean;
import com.zennora.reader.json.JsonConverter;
import com.zennora.reader.mvp.model.RespBean.AuthRespBean;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;
import com.zennora.reader.tianman.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class PrefsHelper {
    /**
     * Name of the main preferences file used by readPref and writePref. The field is public and
     * not final, so reassigning it would send later reads and writes elsewhere. READER_PREFS
     * copies its value when the class initialises and would keep the old name.
     */
    public static String PREFS_NAME = "Reader_Config";

    /**
     * Shared converters: jsonConverter turns the bubble, chapter-count, discover and grade-step
     * beans to and from JSON, and gson parses the typed lists built with TypeToken. Both are
     * created once when the class loads.
     */
    public static JsonConverter jsonConverter = new JsonConverter();
    public static Gson gson = new Gson();

    /**
     * Names of the separate preference files. A key exists only in the file it was written to, so
     * a getter must name the same file as its setter; reading a LOCAL_PUSH_PREFS key through
     * readPref looks in the main file and returns the default.
     */
    public static String FREE_FAKE_PAY_PREFS = "file_free_fake_pay_pop";
    public static String LOCAL_PUSH_PREFS = "file_local_push";
    public static String APP_OPT_PREFS = "file_app_opt";
    public static String SHORTCUTS_PREFS = "file_shortcuts_menu";
    public static String FEED_AD_PREFS = "file_feed_ad";
    public static String HIGH_VALUE_CACHE_PREFS = "file_high_value_cache";
    /**
     * These two are aliases. READER_PREFS takes the value of PREFS_NAME and BOOKSHELF_POP_PREFS
     * the value of APP_OPT_PREFS at class initialisation, so they name the same files and share
     * their keys.
     */
    public static String READER_PREFS = PREFS_NAME;
    public static String BOOKSHELF_POP_PREFS = APP_OPT_PREFS;
    public static String DETAIL_PREFS = "file_book_detail";
    public static String EMPTY_PREFS = "file_empty";
    /**
     * Key of the first-run flag in the main file, read by isFirstRunning and written by
     * setFirstRunning.
     */
    private static String FIRST_RUNNING_KEY = "key_is_first_running_app";
    /**
     * In-memory copy of the parsed comment book ids, filled by getCommentBookIds after its first
     * successful parse and returned from then on. Nothing in this class clears it, so a later
     * change to the stored JSON is not seen in the same process.
     */
    private static List<Integer> cachedCommentBookIds = null;

    /**
     * Resolves SharedPreferences.Editor.apply once through reflection and falls back to the
     * synchronous commit when the method is missing or invoking it fails.
     */
    private static class EditorApplier {
        /**
         * Resolved when the nested class first initialises, which is the first writePrefTo call;
         * null when Editor has no public no-argument apply.
         */
        private static final Method APPLY_METHOD = findApplyMethod();

        public static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                // apply queues the write to disk and returns at once. Any reflection failure is
                // caught below and control falls through to commit, so the edit is still written.
                if (APPLY_METHOD != null) {
                    APPLY_METHOD.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            // Reached when no apply method was found or invoking it threw; commit blocks until the
            // file is written and returns whether it succeeded, which is ignored here.
            editor.commit();
        }

        private static Method findApplyMethod() {
            try {
                // An empty parameter array asks for the zero-argument public apply;
                // NoSuchMethodException means the method does not exist on this runtime.
                return SharedPreferences.Editor.class.getMethod("apply", new Class[0]);
            } catch (NoSuchMethodException e) {
                return null;
            }
        }
    }

    /**
     * The value comes before the key here, the reverse of putEditorValue. A null value is stored
     * as "", so the key is overwritten with an empty string instead of being left as it was.
     */
    private static void putEditorStringOrEmpty(SharedPreferences.Editor editor, String value, String key) {
        putEditorValue(editor, key, value == null ? "" : value);
    }

    /**
     * Stages one value on a caller's editor and returns that editor for chaining; nothing reaches
     * the file until the editor is applied, for example through commitEditor. A null value leaves
     * the editor untouched, so the key keeps its old value.
     */
    public static SharedPreferences.Editor putEditorValue(SharedPreferences.Editor editor, String key, Object value) {
        if (value == null) {
            return editor;
        }
        // String, Integer, Boolean, Float and Long map to the matching typed put, so readPrefFrom
        // can read them back with a default of the same type.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, ((Integer) value).intValue());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Float) {
            editor.putFloat(key, ((Float) value).floatValue());
        } else if (value instanceof Long) {
            editor.putLong(key, ((Long) value).longValue());
        } else {
            // Any other type is stored as its toString text. For example a Double 1.5 becomes the
            // String "1.5"; reading that key with a Float default makes SharedPreferences throw
            // ClassCastException, so it must be read as a String.
            editor.putString(key, value.toString());
        }
        return editor;
    }

    public static SharedPreferences.Editor removeEditorKey(SharedPreferences.Editor editor, String key) {
        // Only stages the removal; the key stays in the file until the editor is applied.
        editor.remove(key);
        return editor;
    }

    public static SharedPreferences.Editor clearEditor(SharedPreferences.Editor editor) {
        // Stages removal of every key in the editor's file. Android runs a staged clear before any
        // puts on the same editor when it is applied, whatever order the calls came in.
        editor.clear();
        return editor;
    }

    /**
     * The returned editor writes nothing until it is passed to commitEditor or applied.
     */
    public static SharedPreferences.Editor openEditor(Context context, String prefName) {
        // Each call returns a fresh editor, so changes staged on two editors opened separately are
        // applied independently.
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
    }

    public static void commitEditor(SharedPreferences.Editor editor) {
        // A null editor is ignored so callers can pass the result of a failed setup without a
        // check.
        if (editor == null) {
            return;
        }
        // Calls apply directly rather than through EditorApplier: the file is written in the
        // background, while the in-memory values change at once.
        editor.apply();
    }

    public static void writePref(Context context, String key, Object value) {
        // Shortcut that targets the main PREFS_NAME file.
        writePrefTo(context, PREFS_NAME, key, value);
    }

    public static void writePrefTo(Context context, String name, String key, Object value) {
        // The editor is taken before the null test, so a null value returns without staging or
        // applying anything and the stored key keeps its old value.
        SharedPreferences.Editor edit = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        if (value == null) {
            return;
        }
        // The same type dispatch as putEditorValue, kept inline so each call opens, fills and
        // applies its own editor.
        if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value instanceof Integer) {
            edit.putInt(key, ((Integer) value).intValue());
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Float) {
            edit.putFloat(key, ((Float) value).floatValue());
        } else if (value instanceof Long) {
            edit.putLong(key, ((Long) value).longValue());
        } else {
            edit.putString(key, value.toString());
        }
        // Every writePrefTo call applies its own editor, so a method that makes several writes
        // applies them one after another, not as one batch.
        EditorApplier.applyOrCommit(edit);
    }

    public static Object readPref(Context context, String key, Object valueType) {
        // Shortcut that reads from the main PREFS_NAME file.
        return readPrefFrom(context, PREFS_NAME, key, valueType);
    }

    public static Object readPrefFrom(Context context, String name, String key, Object valueType) {
        // The runtime class of valueType picks the typed getter and also serves as the default for
        // a missing key; the caller casts the Object result to that same boxed type.
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // For example readPref(ctx, "k", Integer.valueOf(0)) calls getInt. If "k" was stored with
        // putLong, SharedPreferences throws ClassCastException, so a key must always be read with
        // the type it was written with.
        if (valueType instanceof String) {
            return prefs.getString(key, (String) valueType);
        }
        if (valueType instanceof Integer) {
            return Integer.valueOf(prefs.getInt(key, ((Integer) valueType).intValue()));
        }
        if (valueType instanceof Boolean) {
            return Boolean.valueOf(prefs.getBoolean(key, ((Boolean) valueType).booleanValue()));
        }
        if (valueType instanceof Float) {
            return Float.valueOf(prefs.getFloat(key, ((Float) valueType).floatValue()));
        }
        if (valueType instanceof Long) {
            return Long.valueOf(prefs.getLong(key, ((Long) valueType).longValue()));
        }
        // A default of any other type, null included, makes the method return null without reading
        // the file.
        return null;
    }

    public static boolean isFirstRunning(Context context) {
        // Defaults to true, so a fresh install reports a first run until setFirstRunning(false) is
        // called.
        return ((Boolean) readPref(context, FIRST_RUNNING_KEY, Boolean.TRUE)).booleanValue();
    }

    public static int getNoAuthLocalPushCheckActive() {
        // The literal 0 is autoboxed to Integer, which selects getInt; the value lives in
        // LOCAL_PUSH_PREFS, not in the main file.
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "no_auth_local_push_check_active", 0)).intValue();
    }

    public static void setNoAuthLocalPushCheckActive(int active) {
        // The int is autoboxed to Integer, so it is stored with putInt and matches the getter
        // above.
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "no_auth_local_push_check_active", active);
    }

    public static void setFirstRunning(Context context, boolean isFirst) {
        writePref(context, FIRST_RUNNING_KEY, Boolean.valueOf(isFirst));
    }

    private static ReadBubbleShowConfigBean getBubbleShowConfig() {
        // Without an application instance there is no Context to read from, so the method reports
        // no config.
        if (WKRApplication.getInstance() == null) {
            return null;
        }
        // The whole show list is one JSON string in the main file; "" is read when nothing has
        // been saved yet. Callers treat a null result as no config.
        String config = (String) readPref(WKRApplication.getInstance(), "key_read_bubble_book_show_config", "");
        return jsonConverter.fromJson(config, ReadBubbleShowConfigBean.class);
    }

    public static boolean isBubbleShowAllowed(int bookId) {
        // Decides from the stored show list whether the bubble may show for a book. Without a
        // config or list, or without an entry for the book, the answer is true.
        ReadBubbleShowConfigBean bubbleShowConfigBean = getBubbleShowConfig();
        if (bubbleShowConfigBean != null && bubbleShowConfigBean.showList != null) {
            for (ReadBubbleShowConfigBean.Data data : bubbleShowConfigBean.showList) {
                if (data != null && bookId == data.bookId) {
                    // The first non-null entry with this book id decides: the bubble is allowed
                    // only when that entry's isEffective() is false. Later entries for the same
                    // book are never looked at.
                    return !data.isEffective();
                }
            }
            return true;
        }
        return true;
    }

    public static void addBubbleShowBook(int bookId) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        // Records that the bubble was shown for a book at the current server time and drops stale
        // entries of other books, then saves the whole config back as JSON.
        ReadBubbleShowConfigBean showConfigBean = getBubbleShowConfig();
        if (showConfigBean == null) {
            // A missing config or list is created empty so the new entry can be appended.
            showConfigBean = new ReadBubbleShowConfigBean();
        }
        if (showConfigBean.showList == null) {
            showConfigBean.showList = new ArrayList<>();
        }
        // Set once an entry for this book is found; that entry is then refreshed rather than
        // duplicated.
        boolean isBuy = false;
        // An explicit iterator is used so stale entries can be removed during the walk without a
        // ConcurrentModificationException.
        Iterator<ReadBubbleShowConfigBean.Data> iterator = showConfigBean.showList.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            ReadBubbleShowConfigBean.Data data = iterator.next();
            // Null entries are neither matched nor removed, so they stay in the saved list.
            if (data != null) {
                if (bookId == data.bookId) {
                    // A matching entry gets the new server time even if it was no longer
                    // effective; the loop never removes the book being recorded, and duplicates of
                    // it are all refreshed.
                    data.showTime = ServerTimeManager.getInstance().getServerTime();
                    isBuy = true;
                } else if (!data.isEffective()) {
                    // Only entries of other books whose isEffective() is false are dropped here.
                    iterator.remove();
                }
            }
        }
        // Book found: save the pruned list and stop. Otherwise a new entry is appended at the end,
        // so the list stays in order of first show.
        if (isBuy) {
            writePref(WKRApplication.getInstance(), "key_read_bubble_book_show_config", jsonConverter.toJson(showConfigBean));
            return;
        }
        ReadBubbleShowConfigBean.Data newData = new ReadBubbleShowConfigBean.Data();
        newData.showTime = ServerTimeManager.getInstance().getServerTime();
        newData.bookId = bookId;
        showConfigBean.showList.add(newData);
        writePref(WKRApplication.getInstance(), "key_read_bubble_book_show_config", jsonConverter.toJson(showConfigBean));
    }

    private static ReadBubbleBookLimitConfigBean getBubbleBookLimitConfig() {
        if (WKRApplication.getInstance() == null) {
            return null;
        }
        // Same storage pattern as the show config but under its own key, so the two lists are
        // independent.
        String config = (String) readPref(WKRApplication.getInstance(), "key_read_bubble_book_limit_config", "");
        return jsonConverter.fromJson(config, ReadBubbleBookLimitConfigBean.class);
    }

    /**
     * Decides whether a book may show the bubble while at most limitCount distinct books are
     * tracked. As a side effect it prunes and trims the stored list and saves it when anything was
     * removed.
     */
    public static boolean isBubbleBookLimitAllowed(int bookId, int limitCount) {
        // -1 means no cap, so the method returns true before reading anything.
        if (limitCount == -1) {
            return true;
        }
        ReadBubbleBookLimitConfigBean bubbleShowConfigBean = getBubbleBookLimitConfig();
        // Nothing stored yet means no book has been counted, so the book is allowed and nothing is
        // written.
        if (bubbleShowConfigBean == null || bubbleShowConfigBean.bookLimitList == null) {
            return true;
        }
        boolean needSave = false;
        Iterator<ReadBubbleBookLimitConfigBean.Data> iterator = bubbleShowConfigBean.bookLimitList.iterator();
        while (iterator.hasNext()) {
            ReadBubbleBookLimitConfigBean.Data data = iterator.next();
            // First pass: drop entries whose isEffective() is false. Null entries stay and still
            // count toward the size.
            if (data != null && !data.isEffective()) {
                iterator.remove();
                needSave = true;
            }
        }
        // Second pass trims the oldest entries from the front until the size is no more than
        // limitCount. Example: limitCount 3 and 5 entries left gives overflowSize 2, so the first
        // two are removed and 3 remain.
        int overflowSize = bubbleShowConfigBean.bookLimitList.size() - limitCount;
        if (overflowSize > 0) {
            iterator = bubbleShowConfigBean.bookLimitList.iterator();
            while (iterator.hasNext()) {
                iterator.next();
                iterator.remove();
                needSave = true;
                overflowSize--;
                // Stops once enough entries are gone; otherwise the iterator simply runs out.
                if (overflowSize <= 0) {
                    break;
                }
            }
        }
        // The list is saved only when a pass removed something, so a pure check writes nothing.
        if (needSave) {
            writePref(WKRApplication.getInstance(), "key_read_bubble_book_limit_config", jsonConverter.toJson(bubbleShowConfigBean));
        }
        // A book already in the kept list is allowed whatever the count.
        for (ReadBubbleBookLimitConfigBean.Data entry : bubbleShowConfigBean.bookLimitList) {
            if (entry != null && bookId == entry.bookId) {
                return true;
            }
        }
        // A new book is allowed only while there is room. Example: cap 3 with 2 other books
        // tracked gives true; with 3 it gives false. A limitCount of 0 empties the list and then
        // returns false.
        if (bubbleShowConfigBean.bookLimitList.size() < limitCount) {
            return true;
        }
        return false;
    }

    public static void addBubbleBookLimit(int bookId, int limitCount) {
        // A limitCount of 0 or less records nothing, which includes the -1 "no cap" value. The cap
        // is not enforced here; isBubbleBookLimitAllowed trims the list on its next call.
        if (limitCount <= 0 || WKRApplication.getInstance() == null) {
            return;
        }
        ReadBubbleBookLimitConfigBean bubbleShowConfigBean = getBubbleBookLimitConfig();
        if (bubbleShowConfigBean == null) {
            // A missing config or list is created empty.
            bubbleShowConfigBean = new ReadBubbleBookLimitConfigBean();
        }
        if (bubbleShowConfigBean.bookLimitList == null) {
            bubbleShowConfigBean.bookLimitList = new ArrayList<>();
        }
        for (ReadBubbleBookLimitConfigBean.Data data : bubbleShowConfigBean.bookLimitList) {
            // A book already tracked is left alone and keeps its first show time; nothing is
            // saved.
            if (data != null && bookId == data.bookId) {
                return;
            }
        }
        // New books are appended at the end, so the trim in isBubbleBookLimitAllowed drops the
        // earliest-added books first.
        ReadBubbleBookLimitConfigBean.Data newData = new ReadBubbleBookLimitConfigBean.Data();
        newData.showTime = ServerTimeManager.getInstance().getServerTime();
        newData.bookId = bookId;
        bubbleShowConfigBean.bookLimitList.add(newData);
        writePref(WKRApplication.getInstance(), "key_read_bubble_book_limit_config", jsonConverter.toJson(bubbleShowConfigBean));
    }

    public static void recordChapterCount(int chapterCount) {
        // Keeps per-day chapter totals for the most recent days, the number of days coming from
        // the home-app-ad dialog config, and stores them as JSON in the main file.
        if (WKRApplication.getInstance() == null) {
            return;
        }
        // A zero count changes nothing and is skipped. Negative counts are not filtered and are
        // added like any other.
        if(chapterCount == 0) {
            return;
        }
        ConfigRespBean.HomeAppAdDialogConfig config = ReaderConfigUtil.getHomeAppAdDialogConfig();
        // Without that config the count is dropped rather than recorded.
        if(config == null) {
            return;
        }
        // The config interval is used as the number of day entries kept; 0 or less is treated as
        // 1, keeping only the latest day.
        int recordSize = config.interval;
        if(recordSize <= 0) {
            recordSize = 1;
        }
        ReadChapterCountInfoBean countInfoBean = getRecentReadChapterInfo();
        if (countInfoBean == null) {
            countInfoBean = new ReadChapterCountInfoBean();
        }
        if (countInfoBean.chapterCountInfo == null) {
            countInfoBean.chapterCountInfo = new ArrayList<>();
        }
        List<ReadChapterCountInfoBean.Data> dataList = countInfoBean.chapterCountInfo;
        boolean isHandled = false;
        // Every non-null entry that DateUtils.isSameDay puts on the same day as the current server
        // time receives the count; the server date is formatted again for each entry.
        for (ReadChapterCountInfoBean.Data data : dataList) {
            if (data != null) {
                if (DateUtils.isSameDay(data.date, DateUtils.formatDate(ServerTimeManager.getInstance().getServerTime()))) {
                    data.chapterCount += chapterCount;
                    isHandled = true;
                }
            }
        }
        // No entry for today: a new one holding this count and today's formatted server date goes
        // at the end.
        if(!isHandled) {
            ReadChapterCountInfoBean.Data newData = new ReadChapterCountInfoBean.Data();
            newData.chapterCount = chapterCount;
            newData.date = DateUtils.formatDate(ServerTimeManager.getInstance().getServerTime());
            dataList.add(newData);
        }
        // Entries past the window are removed from the front, oldest first. Example: interval 3
        // with entries for days A, B and C and a new day D gives size 4, so removeSize 1 drops A
        // and keeps B, C and D.
        int removeSize = dataList.size() - recordSize;
        if(removeSize > 0) {
            for(int i = 0; i < removeSize; i++) {
                dataList.remove(0);
            }
        }
        // The whole bean is rewritten on every recorded count.
        writePref(WKRApplication.getInstance(), "key_recent_read_chapter_info", jsonConverter.toJson(countInfoBean));
    }

    public static ReadChapterCountInfoBean getRecentReadChapterInfo() {
        // No application instance means no data, reported as null; recordChapterCount treats null
        // as an empty record.
        if (WKRApplication.getInstance() == null) {
            return null;
        }
        String config = (String) readPref(WKRApplication.getInstance(), "key_recent_read_chapter_info", "");
        return jsonConverter.fromJson(config, ReadChapterCountInfoBean.class);
    }

    /**
     * Constant helpers used as default values by the accessors below; each returns the same
     * literal on every call, so getFixedZero and getDefaultZero are interchangeable.
     */
    public static int getFixedZero() {
        return 0;
    }

    public static int getFixedOne() {
        return 1;
    }

    public static int getFixedThree() {
        return 3;
    }

    public static int getFixedEight() {
        return 8;
    }

    public static int getFixedFifteen() {
        return 15;
    }

    /**
     * String counterpart of getFixedOne.
     */
    public static String getFixedStringOne() {
        return "1";
    }

    public static int getDefaultZero() {
        return 0;
    }

    public static int getDefaultOne() {
        return 1;
    }

    /**
     * Used by getGlobalNotificationBooksDuration, where 15 divided by getFixedThree gives a
     * default of 5.
     */
    public static int getDefaultFifteenAlt2() {
        return 15;
    }

    public static boolean isSplashImgMatEnabled() {
        // No application instance reads as disabled.
        if (WKRApplication.getInstance() == null) {
            return false;
        }
        // Only a stored 1 enables it; 0, a missing key and any other number all read as disabled.
        return ((Integer) readPref(WKRApplication.getInstance(), "key_splash_img_mat_enable", Integer.valueOf(getDefaultZero()))).intValue() == 1;
    }

    public static int getEnterReaderPageSingle() {
        // Uses its own key, separate from the "enter_reader_page" value of getEnterReaderPage.
        return ((Integer) readPref(WKRApplication.getInstance(), "enter_reader_page_single", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setEnterReaderPageSingle(int page) {
        writePref(WKRApplication.getInstance(), "enter_reader_page_single", Integer.valueOf(page));
    }

    public static boolean isReadCloseAdEnabled() {
        // Only status 1 counts as enabled; any other stored number reads as disabled.
        return getReadCloseAdStatus() == 1;
    }

    public static int getReadCloseAdStatus() {
        return ((Integer) readPref(WKRApplication.getInstance(), "key_read_close_ad_status", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setReadCloseAdStatus(int status) {
        writePref(WKRApplication.getInstance(), "key_read_close_ad_status", Integer.valueOf(status));
    }

    public static String getGuidBookClipboard() {
        // An empty string means nothing has been stored.
        return (String) readPref(WKRApplication.getInstance(), "key_guid_book_clipboard", "");
    }

    public static boolean getAgreeSilentLogin() {
        // Both silent-login agreement flags live in LOCAL_PUSH_PREFS and default to false; without
        // an application instance the getters report false and the setters skip the write.
        if (WKRApplication.getInstance() == null) {
            return false;
        }
        return ((Boolean) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_agree_silent_login", Boolean.FALSE)).booleanValue();
    }

    public static void setAgreeSilentLogin(boolean isAgree) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_agree_silent_login", Boolean.valueOf(isAgree));
    }

    public static boolean getAgreeSilentLoginForUpdate() {
        if (WKRApplication.getInstance() == null) {
            return false;
        }
        return ((Boolean) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_agree_silent_login_for_update", Boolean.FALSE)).booleanValue();
    }

    public static void setAgreeSilentLoginForUpdate(boolean isAgree) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_agree_silent_login_for_update", Boolean.valueOf(isAgree));
    }

    public static int getTrySilentLoginCounts() {
        // The try count and the allowed count share LOCAL_PUSH_PREFS. The try count defaults to 0.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_try_silent_login_counts", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setTrySilentLoginCounts(int counts) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_try_silent_login_counts", Integer.valueOf(counts));
    }

    public static int getTrySilentLoginAllowCounts() {
        // The allowed count is 30 both when nothing is stored and when there is no application
        // instance, so callers see the same limit either way.
        if (WKRApplication.getInstance() == null) {
            return 30;
        }
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_try_silent_login_allow_counts", Integer.valueOf(30))).intValue();
    }

    public static int getAppLauncherCount() {
        // Launch counter in the main file; 0 on a fresh install.
        return ((Integer) readPref(WKRApplication.getInstance(), "key_app_launcher_count", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static int incrementAppLauncherCount() {
        // Reads the stored count, adds one, writes it back and returns the new value, so the first
        // call on a fresh install returns 1.
        int count = getAppLauncherCount();
        ++count;
        writePref(WKRApplication.getInstance(), "key_app_launcher_count", Integer.valueOf(count));
        return count;
    }

    public static int getWifiDownloadMaxTriggerCountMobile() {
        // The Wi-Fi download settings are only read here; each defaults to 0 when unset.
        return ((Integer) readPref(WKRApplication.getInstance(), "key_wifi_download_max_trigger_count_mobile", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static int getWifiDownloadMaxMegaMobile() {
        return ((Integer) readPref(WKRApplication.getInstance(), "key_wifi_download_max_mega_mobile", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static int getWifiDownloadForegroundMobile() {
        return ((Integer) readPref(WKRApplication.getInstance(), "key_wifi_download_forground_mobile", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static int getWifiDownloadAdExpiredTime() {
        return ((Integer) readPref(WKRApplication.getInstance(), "key_wifi_download_ad_expired_time", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setIgnoreUpgradeAppVersionInfo(int version) {
        // The ignored upgrade version lives in APP_OPT_PREFS; the getter reports 0 both when unset
        // and without an application instance.
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePrefTo(WKRApplication.getInstance(), APP_OPT_PREFS, "key_ignore_upgrade_app_version_info", Integer.valueOf(version));
    }

    public static int getIgnoreUpgradeAppVersionInfo() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), APP_OPT_PREFS, "key_ignore_upgrade_app_version_info", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static String getAccessIp() {
        // An empty string means no address has been stored.
        return (String) readPref(WKRApplication.getInstance(), "key_access_ip", "");
    }

    public static String getAccessAdIp() {
        String ip = (String) readPref(WKRApplication.getInstance(), "key_access_ad_ip", "");
        // the former built-in address counts as unset
        if ("http://203.0.113.1/".equals(ip)) {
            return "";
        }
        return ip;
    }

    public static String getAccessAdIps() {
        String ips = (String) readPref(WKRApplication.getInstance(), "key_access_ad_ips", "");
        // A stored value exactly equal to this fixed list is reported as unset, like the single
        // value in getAccessAdIp; any other text, including the same entries in another order, is
        // returned as stored.
        if ("http://203.0.113.1/,http://203.0.113.2/,http://203.0.113.3/".equals(ips)) {
            return "";
        }
        return ips;
    }

    public static int getNewChargePrice() {
        // The charge price reads 0 without an application instance and when unset; the setter
        // skips the write without an instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_new_charge_price", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setNewChargePrice(int charge) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_new_charge_price", Integer.valueOf(charge));
    }

    public static boolean isLaunchPermissionRequested() {
        // Defaults to false until setLauncherRequestPermission stores a value.
        return ((Boolean) readPref(WKRApplication.getInstance(), "key_laucher_is_request_permission", Boolean.FALSE)).booleanValue();
    }

    public static void setLauncherRequestPermission(boolean isRequesting) {
        writePref(WKRApplication.getInstance(), "key_laucher_is_request_permission", Boolean.valueOf(isRequesting));
    }

    public static long getBookShelfBubbleCloseTime() {
        // The int default is widened to a Long so getLong is used, matching the Long the setter
        // writes.
        return ((Long) readPref(WKRApplication.getInstance(), "key_book_shelf_bubble_close_time", Long.valueOf(getDefaultZero()))).longValue();
    }

    public static void setBookShelfBubbleCloseTime(long closeTime) {
        writePref(WKRApplication.getInstance(), "key_book_shelf_bubble_close_time", Long.valueOf(closeTime));
    }

    public static long getRewardBookEndRecommendTime() {
        // The reward-book end-recommend time and count are a pair in the main file, both 0 when
        // unset.
        return ((Long) readPref(WKRApplication.getInstance(), "key_reward_book_end_recommend_time", Long.valueOf(getDefaultZero()))).longValue();
    }

    public static void setRewardBookEndRecommendTime(long showTime) {
        writePref(WKRApplication.getInstance(), "key_reward_book_end_recommend_time", Long.valueOf(showTime));
    }

    public static int getRewardBookEndRecommendCount() {
        return ((Integer) readPref(WKRApplication.getInstance(), "key_reward_book_end_recommend_count", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setRewardBookEndRecommendCount(int count) {
        writePref(WKRApplication.getInstance(), "key_reward_book_end_recommend_count", Integer.valueOf(count));
    }

    public static int getRewardBookDownloadOnlyCount() {
        // The reward-book download-only count and time read 0 without an application instance, and
        // their setters skip the write in that case.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_reward_book_download_only_count", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setRewardBookDownloadOnlyCount(int extraInfoOnlyAd) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_reward_book_download_only_count", Integer.valueOf(extraInfoOnlyAd));
    }

    public static long getRewardBookDownloadOnlyTime() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Long) readPref(WKRApplication.getInstance(), "key_reward_book_download_only_time", Long.valueOf(getDefaultZero()))).longValue();
    }

    public static void setRewardBookDownloadOnlyTime(long extraInfoOnlyAd) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_reward_book_download_only_time", Long.valueOf(extraInfoOnlyAd));
    }

    public static int getLocalPushShelfLimit() {
        // The shelf push limit, notify count and notify tag live in LOCAL_PUSH_PREFS, not in the
        // main file.
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_shelf_limit", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setLocalPushShelfLimit(int limit) {
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_shelf_limit", Integer.valueOf(limit));
    }

    public static int getLocalPushShelfNotifyCount() {
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_shelf_notify_count", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setLocalPushShelfNotifyCount(int count) {
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_shelf_notify_count", Integer.valueOf(count));
    }

    public static long getLocalPushShelfNotifyTag() {
        // The 0L literal is autoboxed to Long, which selects getLong for the tag.
        return ((Long) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_shelf_notify_tag", 0L)).longValue();
    }

    public static void setLocalPushShelfNotifyTag(long tag) {
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_shelf_notify_tag", Long.valueOf(tag));
    }

    public static int getLocalPushCheckActive() {
        // The active-check value also lives in LOCAL_PUSH_PREFS, with 0 when unset.
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_check_active", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setLocalPushCheckActive(int active) {
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_check_active", Integer.valueOf(active));
    }

    public static int getLocalPushExitReadpageForLessNChapterCount() {
        // The three exit-reader and exit-app counters below live in the main file, unlike the
        // shelf and store values kept in LOCAL_PUSH_PREFS.
        return ((Integer) readPref(WKRApplication.getInstance(), "local_push_exit_readpage_for_less_n_chapter_count", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setLocalPushExitReadpageForLessNChapterCount(int count) {
        writePref(WKRApplication.getInstance(), "local_push_exit_readpage_for_less_n_chapter_count", Integer.valueOf(count));
    }

    public static int getLocalPushExitAppForMoreNChapterCount() {
        return ((Integer) readPref(WKRApplication.getInstance(), "local_push_exit_app_for_more_n_chapter_count", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setLocalPushExitAppForMoreNChapterCount(int count) {
        writePref(WKRApplication.getInstance(), "local_push_exit_app_for_more_n_chapter_count", Integer.valueOf(count));
    }

    public static int getLocalPushExitAppForLessNChapterNoSearchCount() {
        return ((Integer) readPref(WKRApplication.getInstance(), "local_push_exit_app_for_less_n_chapter_no_search_count", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setLocalPushExitAppForLessNChapterNoSearchCount(int count) {
        writePref(WKRApplication.getInstance(), "local_push_exit_app_for_less_n_chapter_no_search_count", Integer.valueOf(count));
    }

    public static int getLocalPushStoreLimit() {
        // The store push limit, notify count and tag live in LOCAL_PUSH_PREFS.
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_store_limit", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setLocalPushStoreLimit(int limit) {
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_store_limit", Integer.valueOf(limit));
    }

    public static int getLocalPushStoreNotifyCount() {
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_store_notify_count", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setLocalPushStoreNotifyCount(int count) {
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_store_notify_count", Integer.valueOf(count));
    }

    public static long getLocalPushStoreNotifyTag() {
        return ((Long) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_store_notify_tag", 0L)).longValue();
    }

    public static void setLocalPushStoreNotifyTag(long tag) {
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_store_notify_tag", Long.valueOf(tag));
    }

    public static long getLocalPushActivityTag() {
        // The activity tag is a long in LOCAL_PUSH_PREFS, 0 when unset.
        return ((Long) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_activity_tag", 0L)).longValue();
    }

    public static void setLocalPushActivityTag(long tag) {
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_activity_tag", Long.valueOf(tag));
    }

    public static int getLocalPushChapterLimit() {
        // The chapter, page, read, guard and background limits below live in the main file and
        // default to 0.
        return ((Integer) readPref(WKRApplication.getInstance(), "local_push_chapter_limit", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setLocalPushChapterLimit(int limit) {
        writePref(WKRApplication.getInstance(), "local_push_chapter_limit", Integer.valueOf(limit));
    }

    public static int getLocalPushPageLimit() {
        return ((Integer) readPref(WKRApplication.getInstance(), "local_push_page_limit", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setLocalPushPageLimit(int limit) {
        writePref(WKRApplication.getInstance(), "local_push_page_limit", Integer.valueOf(limit));
    }

    public static int getLocalPushReadLimit() {
        return ((Integer) readPref(WKRApplication.getInstance(), "local_push_read_limit", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setLocalPushReadLimit(int limit) {
        writePref(WKRApplication.getInstance(), "local_push_read_limit", Integer.valueOf(limit));
    }

    public static int getLocalPushGuardLimit() {
        return ((Integer) readPref(WKRApplication.getInstance(), "local_push_guard_limit", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setLocalPushGuardLimit(int limit) {
        writePref(WKRApplication.getInstance(), "local_push_guard_limit", Integer.valueOf(limit));
    }

    public static int getLocalPushGuardNoAuthNotifyCount() {
        // The no-auth guard notify count and tag are in the main file, next to the plain guard
        // values.
        return ((Integer) readPref(WKRApplication.getInstance(), "local_push_guard_no_auth_notify_count", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setLocalPushGuardNoAuthNotifyCount(int count) {
        writePref(WKRApplication.getInstance(), "local_push_guard_no_auth_notify_count", Integer.valueOf(count));
    }

    public static long getLocalPushGuardNoAuthNotifyTag() {
        return ((Long) readPref(WKRApplication.getInstance(), "local_push_guard_no_auth_notify_tag", 0L)).longValue();
    }

    public static void setLocalPushGuardNoAuthNotifyTag(long tag) {
        writePref(WKRApplication.getInstance(), "local_push_guard_no_auth_notify_tag", Long.valueOf(tag));
    }

    public static int getLocalPushBackgroundLimit() {
        return ((Integer) readPref(WKRApplication.getInstance(), "local_push_background_limit", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setLocalPushBackgroundLimit(int limit) {
        writePref(WKRApplication.getInstance(), "local_push_background_limit", Integer.valueOf(limit));
    }

    public static int getLocalPushGuardNotifyCount() {
        // The guard notify count and tag are a pair in the main file: an int count and a long tag.
        return ((Integer) readPref(WKRApplication.getInstance(), "local_push_guard_notify_count", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setLocalPushGuardNotifyCount(int count) {
        writePref(WKRApplication.getInstance(), "local_push_guard_notify_count", Integer.valueOf(count));
    }

    public static long getLocalPushGuardNotifyTag() {
        return ((Long) readPref(WKRApplication.getInstance(), "local_push_guard_notify_tag", 0L)).longValue();
    }

    public static void setLocalPushGuardNotifyTag(long tag) {
        writePref(WKRApplication.getInstance(), "local_push_guard_notify_tag", Long.valueOf(tag));
    }

    public static int getNoAuthLocalPushGuardLimit() {
        // This no-auth guard limit is in the main file, while getNoAuthLocalPushCheckActive reads
        // LOCAL_PUSH_PREFS; the literal 0 is boxed to Integer so getInt is used.
        return ((Integer) readPref(WKRApplication.getInstance(), "no_auth_local_push_guard_limit", 0)).intValue();
    }

    public static void setNoAuthLocalPushGuardLimit(int limit) {
        // The primitive int is boxed to Integer, so it is stored with putInt and matches the
        // getter.
        writePref(WKRApplication.getInstance(), "no_auth_local_push_guard_limit", limit);
    }

    public static int getNoAuthThreeBooksNotificationAbtype() {
        // The no-auth three-books type and status live in LOCAL_PUSH_PREFS and default to 0.
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "no_auth_three_books_notification_abtype", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setNoAuthThreeBooksNotificationAbtype(int type) {
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "no_auth_three_books_notification_abtype", Integer.valueOf(type));
    }

    public static int getNoAuthThreeBooksNotificationStatus() {
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "no_auth_three_books_notification_status", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setNoAuthThreeBooksNotificationStatus(int status) {
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "no_auth_three_books_notification_status", Integer.valueOf(status));
    }

    public static void setNoAuthLocalPushDelay(int delay) {
        // The delay is stored as an int in LOCAL_PUSH_PREFS.
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "no_auth_local_push_delay", Integer.valueOf(delay));
    }

    public static long getNoAuthLocalRefreshIconPreTime() {
        // The refresh-icon time is a long in the main file, 0 when unset.
        return ((Long) readPref(WKRApplication.getInstance(), "no_auth_local_refresh_icon_pre_time", 0L)).longValue();
    }

    public static void setNoAuthLocalRefreshIconPreTime(long time) {
        writePref(WKRApplication.getInstance(), "no_auth_local_refresh_icon_pre_time", Long.valueOf(time));
    }

    public static void setSdkBookBannerSlotId(int slotId) {
        // The slot-id setters below skip the write when there is no application instance and store
        // plain ints in the main file.
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_sdk_bookbanner_slotid", Integer.valueOf(slotId));
    }

    public static void setSdkSplashSlotId(int slotId) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_sdk_splash_slot_id", Integer.valueOf(slotId));
    }

    public static void setSdkReadSlotId(int slotId) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_sdk_read_slot_id", Integer.valueOf(slotId));
    }

    public static void setSdkRewardVideoAutoSlotId(int slotId) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_sdk_rewardvideo_auto_slot_id", Integer.valueOf(slotId));
    }

    public static void setSdkRewardVideoSlotId(int slotId) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_sdk_rewardvideo_slot_id", Integer.valueOf(slotId));
    }

    public static void setSdkRewardVideoVipSlotId(int slotId) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_sdk_rewardvideo_vip_slot_id", Integer.valueOf(slotId));
    }

    public static int getRemoveAdRewardSlotId() {
        // The remove-ad reward slot id is 36 both when unset and without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 36;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_remove_ad_reward_slot_id", Integer.valueOf(36))).intValue();
    }

    public static int getUnlockUnboughtChapterRewardSlotId() {
        // Same default of 36 in both branches, under its own key.
        if (WKRApplication.getInstance() == null) {
            return 36;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_unlock_unbought_chapter_reward_slot_id", Integer.valueOf(36))).intValue();
    }

    public static void setQuitAppDialogSlotId(int slotId) {
        // The quit-dialog slot ids, day and night, are stored under separate keys.
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_quit_app_dialog_slot_id", Integer.valueOf(slotId));
    }

    public static void setQuitAppDialogNightSlotId(int slotId) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_quit_app_dialog_night_slot_id", Integer.valueOf(slotId));
    }

    public static boolean isPreNotificationStatus() {
        // Defaults to true, unlike most flags in this class, so a missing key reads as enabled.
        return ((Boolean) readPref(WKRApplication.getInstance(), "pre_notification_status", Boolean.TRUE)).booleanValue();
    }

    public static void setPreNotificationStatus(boolean status) {
        writePref(WKRApplication.getInstance(), "pre_notification_status", Boolean.valueOf(status));
    }

    public static boolean isPreH5NotificationStatus() {
        // The H5 notification status also defaults to true.
        return ((Boolean) readPref(WKRApplication.getInstance(), "pre_h5_notification_status", Boolean.TRUE)).booleanValue();
    }

    public static void setPreH5NotificationStatus(boolean status) {
        writePref(WKRApplication.getInstance(), "pre_h5_notification_status", Boolean.valueOf(status));
    }

    public static int getReadNotifyNum() {
        // The notify number and delay are only read here; each is 0 when unset.
        return ((Integer) readPref(WKRApplication.getInstance(), "read_notify_num", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static int getReadNotifyDelay() {
        return ((Integer) readPref(WKRApplication.getInstance(), "read_notify_delay", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setQuitShowRecommend(boolean isShow) {
        // Flag in the main file; isQuitShowRecommend reads it with a default of false.
        writePref(WKRApplication.getInstance(), "key_quit_show_recommend", Boolean.valueOf(isShow));
    }

    public static void setQuitShowRecommendTimes(int id, int showTime) {
        // The id is appended to the key with no separator, for example id 5 gives
        // "key_quit_show_recommend_times5".
        writePref(WKRApplication.getInstance(), "key_quit_show_recommend_times" + id, Integer.valueOf(showTime));
    }

    public static int getQuitShowRecommendTimes(int id) {
        return ((Integer) readPref(WKRApplication.getInstance(), "key_quit_show_recommend_times" + id, Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void addQuitShowRecommendBookId(String id) {
        // Keeps a ", "-joined list of book ids. Example: "" with id "12" becomes "12"; adding "7"
        // gives "12, 7"; adding "7" again leaves "12, 7".
        String bookIds = (String) readPref(WKRApplication.getInstance(), "key_quit_show_recommend_book_id", "");
        if (bookIds.isEmpty()) {
            // When the list is empty the id becomes the whole list, so the membership test below
            // finds it and no separator is added.
            bookIds = id;
        }
        // Membership compares each stored id exactly.
        if (!containsBookId(bookIds, id)) {
            bookIds = bookIds + ", " + id;
        }
        // The list is written back even when it did not change.
        writePref(WKRApplication.getInstance(), "key_quit_show_recommend_book_id", bookIds);
    }

    public static boolean isQuitShowRecommend() {
        return ((Boolean) readPref(WKRApplication.getInstance(), "key_quit_show_recommend", Boolean.FALSE)).booleanValue();
    }

    /**
     * Uses the same exact id test as addQuitShowRecommendBookId, on the ", "-joined text.
     */
    public static boolean isQuitShowRecommendBook(String bookId) {
        String bookIds = (String) readPref(WKRApplication.getInstance(), "key_quit_show_recommend_book_id", "");
        // An empty or missing list yields one empty piece, so only an empty id could match.
        return containsBookId(bookIds, bookId);
    }

    private static boolean containsBookId(String bookIds, String id) {
        // Splits on "," and trims each piece, so the space after each comma is ignored; the
        // comparison is exact, so "1" does not match "12".
        for (String stored : bookIds.split(",")) {
            if (stored.trim().equals(id)) {
                return true;
            }
        }
        return false;
    }

    public static int getBookdetailAddBookshelfAutoToRead() {
        // Read-only switch in the main file, 0 when unset.
        return ((Integer) readPref(WKRApplication.getInstance(), "key_bookdetail_add_bookshelf_auto_to_read", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static int getBookstoreBriefDesc() {
        // The bookstore description switch reads 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }

        return ((Integer) readPref(WKRApplication.getInstance(), "key_bookstore_brief_desc", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getBookThemeSwitchId() {
        // The theme switch id has a getter and a setter; the theme config and default id below are
        // only read. All report 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_book_theme_switch_id", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setBookThemeSwitchId(int id) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_book_theme_switch_id", Integer.valueOf(id));
    }

    public static int getBookThemeSwitchConf() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_book_theme_switch_conf", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getBookThemeDefaultId() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_book_theme_default_id", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getPayFeedbackRequestCount() {
        // The feedback request count reads 0 without an application instance, and its setter skips
        // the write then.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_pay_feedback_request_count", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setPayFeedbackRequestCount(int count) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_pay_feedback_request_count", Integer.valueOf(count));
    }

    public static int getGlobalNotificationConf() {
        // Read without an application-instance check, with a default of 0.
        return ((Integer) readPref(WKRApplication.getInstance(), "key_global_notification_conf", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getGlobalNotificationBooksDuration() {
        // The default is 15 divided by 3, which is 5 when nothing is stored.
        return ((Integer) readPref(WKRApplication.getInstance(), "key_global_notification_books_duration", Integer.valueOf(getDefaultFifteenAlt2() / getFixedThree()))).intValue();
    }

    public static List<Integer> getCommentBookIds() {
        // Returns the stored comment book ids, parsed from JSON in APP_OPT_PREFS and cached in
        // cachedCommentBookIds.
        List<Integer> ids;
        if (PrefsHelper.cachedCommentBookIds != null) {
            // A cache hit returns the very list held in the field, so a caller that changes it
            // changes what later callers get.
            return PrefsHelper.cachedCommentBookIds;
        }
        if (WKRApplication.getInstance() == null) {
            // Without an application instance nothing is read and nothing is cached.
            return null;
        }
        String json = (String) readPrefFrom(WKRApplication.getInstance(), APP_OPT_PREFS, "key_comment_book_ids", "");
        if (StringUtils.isEmpty(json)) {
            // An empty or missing value gives null without caching, so the next call reads the
            // file again.
            return null;
        }
        try {
            ids = (List) gson.fromJson(json, new TypeToken<List<Integer>>() {
            }.getType());
            // The cache is set only after a parse that did not throw; when the stored text is the
            // JSON literal null, Gson returns null and the field stays null.
            PrefsHelper.cachedCommentBookIds = ids;
        } catch (Throwable th) {
            // Any Throwable from parsing, such as malformed JSON or non-number elements, is
            // printed and reported as null.
            th.printStackTrace();
            ids = null;
        }
        return ids;
    }

    public static int getThreeNotificationRecommendBooksConf() {
        // The recommend-books config and the tab category values below read 0 without an
        // application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_three_notification_recommend_books_conf", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getTabCategoryConf() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_tab_category_conf", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getTabCategoryNewConf() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_tab_category_new_conf", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setTabCategoryNewConf(int show) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_tab_category_new_conf", Integer.valueOf(show));
    }

    public static int getCloseOnePixSplashAd() {
        // These two values live in APP_OPT_PREFS and are read without an application-instance
        // check.
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), APP_OPT_PREFS, "close_onepix_splash_ad", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static int getIgnoreSaveBookError() {
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), APP_OPT_PREFS, "ignore_save_book_error", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setIgnoreSaveBookError(int error) {
        writePrefTo(WKRApplication.getInstance(), APP_OPT_PREFS, "ignore_save_book_error", Integer.valueOf(error));
    }

    public static String getUnRegisterAccountUrl() {
        // The built-in page address is the default both without an application instance and when
        // nothing is stored.
        if (WKRApplication.getInstance() == null) {
            return "https://readact.example/static/readNew/vueProd/static/logout.html";
        }

        return (String) readPref(WKRApplication.getInstance(), "key_un_register_account_url", "https://readact.example/static/readNew/vueProd/static/logout.html");
    }

    public static int getGlobalCoverUiConf() {
        // The cover UI config reads 0 without an application instance; its setter skips the write
        // then.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }

        return ((Integer) readPref(WKRApplication.getInstance(), "global_cover_ui_conf", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setGlobalCoverUiConf(int conf) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "global_cover_ui_conf", Integer.valueOf(conf));
    }

    public static boolean isAppCacheDirUsed() {
        // Flag in the main file, false until the setter stores a value.
        return ((Boolean) readPref(WKRApplication.getInstance(), "key_is_used_app_cache_dir", Boolean.FALSE)).booleanValue();
    }

    public static void setAppCacheDirUsed(boolean used) {
        writePref(WKRApplication.getInstance(), "key_is_used_app_cache_dir", Boolean.valueOf(used));
    }

    public static long getUpdateAgreementTime() {
        // Long time in the main file, 0 when unset.
        return ((Long) readPref(WKRApplication.getInstance(), "key_update_agreement_time", Long.valueOf(getFixedZero()))).longValue();
    }

    public static void setUpdateAgreementTime(long time) {
        writePref(WKRApplication.getInstance(), "key_update_agreement_time", Long.valueOf(time));
    }

    public static boolean isCutoutFitOnForReader() {
        // Both cutout switches count as on only for a stored 1, and report false without an
        // application instance.
        if (WKRApplication.getInstance() == null) {
            return false;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_cutout_fit_on_for_reader", Integer.valueOf(getFixedZero()))).intValue() == 1;
    }

    public static boolean isCutoutFitOn() {
        if (WKRApplication.getInstance() == null) {
            return false;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_cutout_fit_on", Integer.valueOf(getFixedZero()))).intValue() == 1;
    }

    public static int getDetailActivityReadContentOperatorConf() {
        // The detail-page read-content values report 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_detail_activity_read_content_operator_conf", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static int getDetailActivityHasReadContentScreenCount() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_detail_activity_has_read_content_screen_count", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getInnerInstallBannerShow() {
        // Read-only value in the main file, 0 when unset.
        return ((Integer) readPref(WKRApplication.getInstance(), "key_inner_install_banner_show", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getOutsideInstallGoInstallDayCount() {
        // The outside-install day count (an int) and day times (a long) are a pair under separate
        // keys.
        return ((Integer) readPref(WKRApplication.getInstance(), "key_outside_install_go_install_day_count", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setOutsideInstallGoInstallDayCount(int count) {
        writePref(WKRApplication.getInstance(), "key_outside_install_go_install_day_count", Integer.valueOf(count));
    }

    public static long getOutsideInstallGoInstallDayTimes() {
        return ((Long) readPref(WKRApplication.getInstance(), "key_outside_install_go_install_day_times", Long.valueOf(getDefaultZero()))).longValue();
    }

    public static void setOutsideInstallGoInstallDayTimes(long times) {
        writePref(WKRApplication.getInstance(), "key_outside_install_go_install_day_times", Long.valueOf(times));
    }

    public static boolean isMyAccountBenefitCenterShown() {
        // The entry shows only when a benefit-center URL is stored and the switch holds 1;
        // getBenefitCenterUrl itself returns "" without an application instance, so that case
        // already fails the first test.
        if (StringUtils.isEmpty(getBenefitCenterUrl())) {
            return false;
        }
        if (WKRApplication.getInstance() == null) {
            return false;
        }
        int conf = ((Integer) readPref(WKRApplication.getInstance(), "key_my_account_benefit_center_conf", Integer.valueOf(getDefaultZero()))).intValue();
        return conf == getDefaultOne();
    }

    public static boolean isBookshelfBenefitCenterShown() {
        // Same rule for the bookshelf entry, with its own switch key.
        if (StringUtils.isEmpty(getBenefitCenterUrl())) {
            return false;
        }
        if (WKRApplication.getInstance() == null) {
            return false;
        }
        int conf = ((Integer) readPref(WKRApplication.getInstance(), "key_bookshelf_benefit_center_conf", Integer.valueOf(getDefaultZero()))).intValue();
        return conf == getDefaultOne();
    }

    public static String getBenefitCenterUrl() {
        // An empty string means no benefit-center URL has been stored.
        if (WKRApplication.getInstance() == null) {
            return "";
        }

        return (String) readPref(WKRApplication.getInstance(), "key_benefit_center_url", "");
    }

    public static String getShortcutsMenu() {
        // The shortcuts menu JSON has its own file, SHORTCUTS_PREFS.
        if (WKRApplication.getInstance() == null) {
            return "";
        }

        return (String) readPrefFrom(WKRApplication.getInstance(), SHORTCUTS_PREFS, "key_shortcuts_menu", "");
    }

    public static void setShortcutsMenu(String json) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        // A null json reaches writePrefTo, which returns without writing, so the previous menu
        // stays.
        writePrefTo(WKRApplication.getInstance(), SHORTCUTS_PREFS, "key_shortcuts_menu", json);
    }

    public static int getReadForceRecommendConf() {
        // Read-only switch, 0 without an application instance or when unset.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }

        return ((Integer) readPref(WKRApplication.getInstance(), "key_read_force_recommend_conf", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getPageAdSourceWifiAd() {
        // Keys are case-sensitive, so this mixed-case text must match the writer exactly.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_page_Ad_source_wifi_ad", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getPageAdWifiAdTtl() {
        // The ad lifetime is 30 both when unset and without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 30;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_page_Ad_wifi_ad_ttl", Integer.valueOf(30))).intValue();
    }

    public static int getRequestPermissionCount() {
        // The permission request count and time live in APP_OPT_PREFS.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), APP_OPT_PREFS, "key_request_permission_count", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setRequestPermissionCount(int count) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePrefTo(WKRApplication.getInstance(), APP_OPT_PREFS, "key_request_permission_count", Integer.valueOf(count));
    }

    public static long getRequestPermissionTime() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Long) readPrefFrom(WKRApplication.getInstance(), APP_OPT_PREFS, "key_request_permission_time", Long.valueOf(getDefaultZero()))).longValue();
    }

    public static boolean isBookHistorySyncSuccess() {
        // The sync flag reads false without an application instance and when unset.
        if (WKRApplication.getInstance() == null) return false;
        return ((Boolean) readPref(WKRApplication.getInstance(), "key_book_history_sync_success", Boolean.FALSE)).booleanValue();
    }

    public static void setBookHistorySyncSuccess(boolean success) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_book_history_sync_success", Boolean.valueOf(success));
    }

    public static void setIntroduceBannerStat(int stat) {
        // Stored under "key_introduce_banner_stat", the same key that getIntroduceBannerStatCount
        // reads.
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_introduce_banner_stat", Integer.valueOf(stat));
    }

    public static int getIntroduceBannerStatCount() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_introduce_banner_stat", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setIntroduceBannerStatTime(long time) {
        // The stat time is a long under a separate key.
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_introduce_banner_stat_time", Long.valueOf(time));
    }

    public static long getIntroduceBannerStatTime() {
        if (WKRApplication.getInstance() == null) {
            return 0L;
        }
        return ((Long) readPref(WKRApplication.getInstance(), "key_introduce_banner_stat_time", Long.valueOf(getDefaultZero()))).longValue();
    }

    public static long getLastInstallInnerBannerShowTime() {
        // The inner-banner show time reads 0L without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0L;
        }
        return ((Long) readPref(WKRApplication.getInstance(), "key_last_install_inner_banner_show_time", Long.valueOf(getDefaultZero()))).longValue();
    }

    public static void setLastInstallInnerBannerShowTime(long time) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_last_install_inner_banner_show_time", Long.valueOf(time));
    }

    public static String getBookshelfBenefitCenterUnsigninIcon() {
        // An empty string means no icon has been stored.
        if (WKRApplication.getInstance() == null) {
            return "";
        }
        return (String) readPref(WKRApplication.getInstance(), "key_bookshelf_benefit_center_unsignin_icon", "");
    }

    public static int getOutsideInstallGoInstallCount() {
        // A config count, distinct from the day count kept by getOutsideInstallGoInstallDayCount.
        return ((Integer) readPref(WKRApplication.getInstance(), "key_outside_install_go_install_count_conf", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getOutsideBannerShowCountConf() {
        // The outside-banner values below live in the main file; the day count is an int and the
        // day times a long.
        return ((Integer) readPref(WKRApplication.getInstance(), "key_outside_banner_show_count_conf", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getOutsideBannerShowDayCount() {
        return ((Integer) readPref(WKRApplication.getInstance(), "key_outside_banner_show_day_count", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setOutsideBannerShowDayCount(int count) {
        writePref(WKRApplication.getInstance(), "key_outside_banner_show_day_count", Integer.valueOf(count));
    }

    public static void setOutsideBannerShowDayTimes(long time) {
        writePref(WKRApplication.getInstance(), "key_outside_banner_show_day_times", Long.valueOf(time));
    }

    public static int getOutsideBannerTimeConf() {
        return ((Integer) readPref(WKRApplication.getInstance(), "key_outside_banner_time_conf", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getOutsideBannerShowStyle() {
        return ((Integer) readPref(WKRApplication.getInstance(), "key_outside_banner_show_style_conf", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static boolean isFastPayNeedDefaultChoose() {
        // Defaults to true both without an application instance and when unset.
        if (WKRApplication.getInstance() == null) {
            return true;
        }
        return ((Boolean) readPref(WKRApplication.getInstance(), "key_fast_pay_need_default_choose", Boolean.TRUE)).booleanValue();
    }

    public static int getFastPayShowTimes() {
        // The fast-pay show count reads 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_fast_pay_show_times", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setFastPayNeedDefaultChoose(boolean isNeedDefaultChoose) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_fast_pay_need_default_choose", Boolean.valueOf(isNeedDefaultChoose));
    }

    public static void setFastPayShowTimes(int times) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_fast_pay_show_times", Integer.valueOf(times));
    }

    public static String getValueByKey(String key) {
        // Reads any main-file key as a String; an empty or null key gives "". A key stored with
        // another type makes the read throw ClassCastException.
        if (!TextUtils.isEmpty(key)) {
            return (String) PrefsHelper.readPref(WKRApplication.getInstance(), key, "");
        }
        return "";
    }

    public static String getSceneValue(String sceneKey) {
        // Returns the part of the stored value before its first comma; for example "123,456" gives
        // "123" and "789" gives "789". The key and full value are logged first.
        if (!TextUtils.isEmpty(sceneKey)) {
            String idString = (String) PrefsHelper.readPref(WKRApplication.getInstance(), sceneKey, "");
            LogUtil.d("LiamSDK", "sceneKey: " + sceneKey + " ==> " + idString);
            if (!TextUtils.isEmpty(idString)) {
                String[] arr = idString.split(",");
                return arr[0];
            }
        }
        return "";
    }

    public static int getReaderCheckShowNotiCount() {
        // The int primitive passed by the setter is boxed to Integer, so it matches this getInt.
        return ((Integer) readPref(WKRApplication.getInstance(), "reader_check_show_noti_count", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setReaderCheckShowNotiCount(int count) {
        writePref(WKRApplication.getInstance(), "reader_check_show_noti_count", count);
    }

    public static long getReaderCheckShowNotiTag() {
        // The setter passes a primitive long, boxed to Long, so it matches this getLong.
        return ((Long) readPref(WKRApplication.getInstance(), "reader_check_show_noti_tag", Long.valueOf(getDefaultZero()))).longValue();
    }

    public static void setReaderCheckShowNotiTag(long activityTag) {
        writePref(WKRApplication.getInstance(), "reader_check_show_noti_tag", activityTag);
    }

    public static int getBookHistoryTjDisplay() {
        // Both the display and duration values are 5 without an application instance, and 15
        // divided by 3, also 5, when unset.
        if (WKRApplication.getInstance() == null) {
            return 5;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_book_history_tj_display", Integer.valueOf(getFixedFifteen() / getFixedThree()))).intValue();
    }

    public static int getBookHistoryTjDuration() {
        if (WKRApplication.getInstance() == null) {
            return 5;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_book_history_tj_duration", Integer.valueOf(getFixedFifteen() / getFixedThree()))).intValue();
    }

    public static int getBookHistoryTjSwitch() {
        // The switch defaults to 0.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_book_history_tj_switch", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getStrongRemindConf() {
        // The strong-remind values below read 0, 0L or "" without an application instance; the
        // setters skip the write then.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_strong_remind_conf", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getStrongRemindTimeConf() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_strong_remind_time_conf", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static long getStrongRemindActivityTime() {
        if (WKRApplication.getInstance() == null) {
            return 0L;
        }
        return ((Long) readPref(WKRApplication.getInstance(), "key_strong_remind_activity_time", Long.valueOf(getDefaultZero()))).longValue();
    }

    public static void setStrongRemindActivityTime(long activityTime) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_strong_remind_activity_time", Long.valueOf(activityTime));
    }

    public static String getStrongRemindShowHistory() {
        if (WKRApplication.getInstance() == null) {
            return "";
        }

        return (String) readPref(WKRApplication.getInstance(), "key_strong_reming_show_history", "");
    }

    public static void setStrongRemindShowHistory(String remindShowHistory) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_strong_reming_show_history", remindShowHistory);
    }

    public static int getJpushConfigWakeAppPercent() {
        // The push-config getters below read server-sent ints from the main file and report 0
        // without an application instance or when unset.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_jpush_config_wake_app_percent", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getJpushConfigMaxWakeCount() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_jpush_config_max_wake_count", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getJpushConfigQingPushStatus() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_jpush_config_qing_push_status", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getJpushConfigMaxQingPushCount() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_jpush_config_max_qing_push_count", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getJpushConfigJpushStatus() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_jpush_config_jpush_status", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getRecommendSettingLocalState() {
        // Both recommend-setting values default to 1 in both branches, so "unset" and "no
        // application instance" read the same.
        if (WKRApplication.getInstance() == null) {
            return getDefaultOne();
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_recommend_setting_local_state", Integer.valueOf(getDefaultOne()))).intValue();
    }

    public static void setRecommendSettingLocalState(int state) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_recommend_setting_local_state", Integer.valueOf(state));
    }

    public static int getRecommendSettingConf() {
        if (WKRApplication.getInstance() == null) {
            return getDefaultOne();
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_recommend_setting_conf", Integer.valueOf(getDefaultOne()))).intValue();
    }

    public static int getSearchBookReportSwitch() {
        // The report switch reads 0 without an application instance; its setter skips the write
        // then.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_search_book_report_switch", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setSearchBookReportSwitch(int state) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_search_book_report_switch", Integer.valueOf(state));
    }

    public static long getReaderAdPageBlockDuration() {
        // Long duration in the main file, 0L when unset.
        if (WKRApplication.getInstance() == null) {
            return 0L;
        }
        return ((Long) readPref(WKRApplication.getInstance(), "key_reader_ad_page_block_duration", Long.valueOf(getDefaultZero()))).longValue();
    }

    public static int getRewardVideoShowClosingFre() {
        // The closing frequency and button time are ints, 0 when unset.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_rewardvideo_show_closing_fre", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getRewardVideoClosingBtnTime() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_rewardvideo_closing_btn_time", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getSexSelectIsShowBookshelf() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }

        // The default is the negation of getDefaultOne, -1, so a stored value can be told apart
        // from "never set"; without an application instance the method returns 0 instead.
        return ((Integer) readPref(WKRApplication.getInstance(), "key_sex_select_is_show_bookshelf", Integer.valueOf(-getDefaultOne()))).intValue();
    }

    public static int getSexSelectIsClose() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }

        // Same -1 default when unset and 0 without an application instance.
        return ((Integer) readPref(WKRApplication.getInstance(), "key_sex_select_is_close", Integer.valueOf(-getDefaultOne()))).intValue();
    }

    public static long getSexSelectShowTime() {
        // The show time is a long and the URL a string, both empty when unset.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }

        return ((Long) readPref(WKRApplication.getInstance(), "key_sex_select_show_time", Long.valueOf(getDefaultZero()))).longValue();
    }

    public static String getSexSelectUrl() {
        if (WKRApplication.getInstance() == null) {
            return "";
        }

        return (String) readPref(WKRApplication.getInstance(), "key_sex_select_url", "");
    }

    public static void setSexSelectShowTime(long showTime) {
        if (WKRApplication.getInstance() == null) {
            return;
        }

        writePref(WKRApplication.getInstance(), "key_sex_select_show_time", Long.valueOf(showTime));
    }

    public static int getMinePageSexShowConf() {
        // Defaults to 1 both when unset and without an application instance.
        if (WKRApplication.getInstance() == null) {
            return getDefaultOne();
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_mine_page_sex_show_conf", Integer.valueOf(getDefaultOne()))).intValue();
    }

    public static void setMinePageSexShowConf(int conf) {
        if (WKRApplication.getInstance() == null) {
            return;
        }

        writePref(WKRApplication.getInstance(), "key_mine_page_sex_show_conf", Integer.valueOf(conf));
    }

    public static int getHomeRecommendAdCount() {
        // The home-recommend ad count and date form a pair under separate keys.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }

        return ((Integer) readPref(WKRApplication.getInstance(), "key_home_recommend_ad_count", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setHomeRecommendAdCount(int count) {
        if (WKRApplication.getInstance() == null) {
            return;
        }

        writePref(WKRApplication.getInstance(), "key_home_recommend_ad_count", Integer.valueOf(count));
    }

    public static long getHomeRecommendAdDate() {
        if (WKRApplication.getInstance() == null) {
            return 0L;
        }

        return ((Long) readPref(WKRApplication.getInstance(), "key_home_recommend_ad_date", Long.valueOf(getDefaultZero()))).longValue();
    }

    public static void setHomeRecommendAdDate(long date) {
        if (WKRApplication.getInstance() == null) {
            return;
        }

        writePref(WKRApplication.getInstance(), "key_home_recommend_ad_date", Long.valueOf(date));
    }

    public static long getBenefitActivityOpenedTime() {
        // Long time in the main file, 0L when unset.
        if (WKRApplication.getInstance() == null) {
            return 0L;
        }

        return ((Long) readPref(WKRApplication.getInstance(), "key_benefit_activity_opende", Long.valueOf(getDefaultZero()))).longValue();
    }

    public static void setBenefitActivityOpenedTime(long time) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_benefit_activity_opende", Long.valueOf(time));
    }

    public static int getHorizontalVideoAutoplayNettype() {
        // The two autoplay values read 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_horizontal_video_autoplay_nettype", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getVerticalVideoAutoplayNettype() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_vertical_video_autoplay_nettype", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static String getFixChannelInfo() {
        // An empty string means no channel info has been stored.
        if (WKRApplication.getInstance() == null) {
            return "";
        }

        return (String) readPref(WKRApplication.getInstance(), "key_fix_channel_info", "");
    }

    public static int getRecentlyNcDialogType() {
        // The dialog type and the flags below live in APP_OPT_PREFS.
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), APP_OPT_PREFS, "key_recently_nc_dialog_type", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setRecentlyNcDialogType(int type) {
        writePrefTo(WKRApplication.getInstance(), APP_OPT_PREFS, "key_recently_nc_dialog_type", Integer.valueOf(type));
    }

    public static int getNcTypeConfig() {
        // This config defaults to 1 rather than 0.
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), APP_OPT_PREFS, "key_nc_type_config", Integer.valueOf(getFixedOne()))).intValue();
    }

    public static boolean hasNcDialogShowForRead() {
        // The two "has shown" flags default to false until their setters store true.
        return ((Boolean) readPrefFrom(WKRApplication.getInstance(), APP_OPT_PREFS, "key_has_nc_dialog_show_for_read", Boolean.FALSE)).booleanValue();
    }

    public static void setHasNcDialogShowForRead(boolean isShowed) {
        writePrefTo(WKRApplication.getInstance(), APP_OPT_PREFS, "key_has_nc_dialog_show_for_read", Boolean.valueOf(isShowed));
    }

    public static boolean hasNcDialogShowForClick() {
        return ((Boolean) readPrefFrom(WKRApplication.getInstance(), APP_OPT_PREFS, "key_has_nc_dialog_show_for_click", Boolean.FALSE)).booleanValue();
    }

    public static void setHasNcDialogShowForClick(boolean isShowed) {
        writePrefTo(WKRApplication.getInstance(), APP_OPT_PREFS, "key_has_nc_dialog_show_for_click", Boolean.valueOf(isShowed));
    }

    public static String getDeviceAaid() {
        // The device id strings live in the main file. Getters return "" and setters skip the
        // write without an application instance; a null id reaches writePrefTo and writes nothing.
        if (WKRApplication.getInstance() == null) {
            return "";
        }

        return (String) readPref(WKRApplication.getInstance(), "key_device_aaid", "");
    }

    public static void setDeviceAaid(String aaid) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_device_aaid", aaid);
    }

    public static String getDeviceVaid() {
        if (WKRApplication.getInstance() == null) {
            return "";
        }

        return (String) readPref(WKRApplication.getInstance(), "key_device_vaid", "");
    }

    public static void setDeviceVaid(String vaid) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_device_vaid", vaid);
    }

    public static String getDeviceOaid() {
        if (WKRApplication.getInstance() == null) {
            return "";
        }

        return (String) readPref(WKRApplication.getInstance(), "key_device_oaid", "");
    }

    public static void setDeviceOaid(String oaid) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_device_oaid", oaid);
    }

    public static int getBookShelfInsertRecommendConfCount() {
        // The insert-recommend values below report 0 without an application instance; the show
        // count and time also have setters.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_book_shelf_insert_recommend_conf_count", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getBookShelfInsertRecommendConfStyle() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_book_shelf_insert_recommend_conf_style", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getBookShelfInsertRecommendShowCount() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_book_shelf_insert_recommend_show_count", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setBookShelfInsertRecommendShowCount(int count) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_book_shelf_insert_recommend_show_count", Integer.valueOf(count));
    }

    public static long getBookShelfInsertRecommendShowTime() {
        if (WKRApplication.getInstance() == null) {
            return 0L;
        }
        return ((Long) readPref(WKRApplication.getInstance(), "key_book_shelf_insert_recommend_show_time", Long.valueOf(getDefaultZero()))).longValue();
    }

    public static void setBookShelfInsertRecommendShowTime(long time) {
        if (WKRApplication.getInstance() == null) {
            return;
        }

        writePref(WKRApplication.getInstance(), "key_book_shelf_insert_recommend_show_time", Long.valueOf(time));
    }

    public static int getAdDownloadInstallPushConf() {
        // Read without an application-instance check, 0 when unset.
        return ((Integer) readPref(WKRApplication.getInstance(), "key_ad_download_install_push_conf", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getBubbleAdConf() {
        return ((Integer) readPref(WKRApplication.getInstance(), "key_bubble_ad_conf", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getReadAdSinglePageStyle() {
        // Not stored here; the value comes from ReaderConfigUtil.
        return ReaderConfigUtil.getReadAdSinglePageStyle();
    }

    public static int getReadAdNewColorConf() {
        return ((Integer) readPref(WKRApplication.getInstance(), "key_read_ad_new_color_conf", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static String getAdFilter() {
        // The filter string reads "" without an application instance; its setter skips the write
        // then.
        if (WKRApplication.getInstance() == null) {
            return "";
        }
        return (String) readPref(WKRApplication.getInstance(), "key_ad_filter", "");
    }

    public static void setAdFilter(String filter) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_ad_filter", filter);
    }

    public static int getReadEncourageButtonStyleConf() {
        // Both values are read without an application-instance check and are 0 when unset.
        return ((Integer) readPref(WKRApplication.getInstance(), "key_read_encourage_button_style_conf", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getAdDnsConf() {
        return ((Integer) readPref(WKRApplication.getInstance(), "key_ad_dns_conf", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getChapterEndFeedChapterNumber() {
        // The chapter-end feed values report 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_chapter_end_feed_chapter_number", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getChapterEndFeedConf() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_chapter_end_feed_conf", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getAdSingleFullStyle() {
        // The default is 7 when nothing is stored, but 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "ad_single_full_style", Integer.valueOf(7))).intValue();
    }

    public static boolean isReadMoreNChaptes() {
        // Two independent flags, both false until their setters store true.
        return ((Boolean) readPref(WKRApplication.getInstance(), "read_more_n_chaptes", Boolean.FALSE)).booleanValue();
    }

    public static void setReadMoreNChaptes(boolean isShow) {
        writePref(WKRApplication.getInstance(), "read_more_n_chaptes", Boolean.valueOf(isShow));
    }

    public static boolean isReadMoreNSecondBook() {
        return ((Boolean) readPref(WKRApplication.getInstance(), "new_user_read_more_second_book", Boolean.FALSE)).booleanValue();
    }

    public static void setNewUserReadMoreSecondBook(boolean isRead) {
        writePref(WKRApplication.getInstance(), "new_user_read_more_second_book", Boolean.valueOf(isRead));
    }

    public static int getNcValueConfig() {
        // This config defaults to 1; the interval and switch below default to 0; all three live in
        // APP_OPT_PREFS.
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), APP_OPT_PREFS, "key_nc_value_config", Integer.valueOf(getFixedOne()))).intValue();
    }

    public static int getNcIntervalConf() {
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), APP_OPT_PREFS, "key_nc_interval_conf", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static int getNcSwitchStatus() {
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), APP_OPT_PREFS, "key_nc_switch_status", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static List<ConfigRespBean.NcTimeConf> getNcTimeList() {
        // Parses the stored JSON list on every call, with no cache. No application instance or an
        // empty value gives a new empty list; a parse failure from Gson is not caught here and
        // reaches the caller.
        if (WKRApplication.getInstance() == null) {
            return new ArrayList<>();
        }

        String json = (String) readPrefFrom(WKRApplication.getInstance(), APP_OPT_PREFS, "key_nc_time_list", "");
        if (StringUtils.isEmpty(json)) {
            return new ArrayList<>();
        }

        return gson.fromJson(json, new TypeToken<List<ConfigRespBean.NcTimeConf>>() {
        }.getType());
    }

    public static List<String> getNcWhiteList() {
        // Same pattern as getNcTimeList, for a list of strings.
        if (WKRApplication.getInstance() == null) {
            return new ArrayList<>();
        }

        String json = (String) readPrefFrom(WKRApplication.getInstance(), APP_OPT_PREFS, "key_nc_white_list", "");
        if (StringUtils.isEmpty(json)) {
            return new ArrayList<>();
        }

        return gson.fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }

    public static long getTodayNcDialogShowTimesForDay() {
        // The time of the last dialog (a long) and the count for that day (an int) are a pair in
        // APP_OPT_PREFS.
        return ((Long) readPrefFrom(WKRApplication.getInstance(), APP_OPT_PREFS, "key_today_nc_dialog_show_times_for_day", Long.valueOf(getDefaultZero()))).longValue();
    }

    public static int getTodayNcDialogShowCountsForDay() {
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), APP_OPT_PREFS, "key_today_nc_dialog_show_counts_for_day", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setTodayNcDialogShowCountsForDay(int showCountsForDay) {
        writePrefTo(WKRApplication.getInstance(), APP_OPT_PREFS, "key_today_nc_dialog_show_counts_for_day", Integer.valueOf(showCountsForDay));
    }

    public static void updateTodayNcDialogShowTime(long time) {
        // Compares the local calendar day of the new time with the stored one. Same day: stored
        // count plus one; otherwise 0. So the first show of a day stores 0, the second 1. A
        // missing time reads as 0, a 1970 date, so the first call ever stores 0.
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTimeInMillis(time);
        int currentYear = cal.get(Calendar.YEAR);
        // Calendar months start at 0; adding one on both sides leaves the comparison unchanged.
        int currentMonth = cal.get(Calendar.MONTH) + 1;
        int currentDay = cal.get(Calendar.DAY_OF_MONTH);

        long preTime = getTodayNcDialogShowTimesForDay();
        Calendar preCal = Calendar.getInstance(Locale.getDefault());
        preCal.setTimeInMillis(preTime);
        int preYear = preCal.get(Calendar.YEAR);
        int preMonth = preCal.get(Calendar.MONTH) + 1;
        int preDay = preCal.get(Calendar.DAY_OF_MONTH);

        int todayNcDialogShowCounts = 0;
        if (preYear == currentYear && preMonth == currentMonth && preDay == currentDay) {
            todayNcDialogShowCounts = getTodayNcDialogShowCountsForDay();
            todayNcDialogShowCounts += 1;
        }
        // The count is written before the time, in two separate writes.
        setTodayNcDialogShowCountsForDay(todayNcDialogShowCounts);
        writePrefTo(WKRApplication.getInstance(), APP_OPT_PREFS, "key_today_nc_dialog_show_times_for_day", Long.valueOf(time));
    }

    public static int getNcDialogShowCountsLocal() {
        // Reads a key with the same name but in LOCAL_PUSH_PREFS, a different file from the one
        // the counter above writes, so the two values are independent.
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_today_nc_dialog_show_counts_for_day", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void updateUnlockScreenDialogShowTime(long time) {
        // Same routine as updateTodayNcDialogShowTime, kept in LOCAL_PUSH_PREFS: the first show of
        // a day stores 0 and each later show that day adds one.
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTimeInMillis(time);
        int currentYear = cal.get(Calendar.YEAR);
        int currentMonth = cal.get(Calendar.MONTH) + 1;
        int currentDay = cal.get(Calendar.DAY_OF_MONTH);

        long preTime = getUnlockScreenDialogShowTime();
        Calendar preCal = Calendar.getInstance(Locale.getDefault());
        preCal.setTimeInMillis(preTime);
        int preYear = preCal.get(Calendar.YEAR);
        int preMonth = preCal.get(Calendar.MONTH) + 1;
        int preDay = preCal.get(Calendar.DAY_OF_MONTH);

        int todayNcDialogShowCounts = 0;
        if (preYear == currentYear && preMonth == currentMonth && preDay == currentDay) {
            todayNcDialogShowCounts = ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_unlock_screen_dialog_show_counts", Integer.valueOf(getDefaultZero()))).intValue();
            todayNcDialogShowCounts += 1;
        }
        setUnlockScreenDialogShowCounts(todayNcDialogShowCounts);
        // The long is boxed to Long, so it is stored with putLong and matches
        // getUnlockScreenDialogShowTime.
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_unlock_screen_dialog_show_time", time);
    }

    public static void updateUnlockScreenDialogCloseTime(long time) {
        // Same routine for closings, with the close count and close time.
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTimeInMillis(time);
        int currentYear = cal.get(Calendar.YEAR);
        int currentMonth = cal.get(Calendar.MONTH) + 1;
        int currentDay = cal.get(Calendar.DAY_OF_MONTH);

        long preTime = getUnlockScreenDialogCloseTime();
        Calendar preCal = Calendar.getInstance(Locale.getDefault());
        preCal.setTimeInMillis(preTime);
        int preYear = preCal.get(Calendar.YEAR);
        int preMonth = preCal.get(Calendar.MONTH) + 1;
        int preDay = preCal.get(Calendar.DAY_OF_MONTH);

        int dayCount = 0;
        if (preYear == currentYear && preMonth == currentMonth && preDay == currentDay) {
            dayCount = getUnlockScreenDialogCloseCounts();
            dayCount += 1;
        }
        setUnlockScreenDialogCloseCounts(dayCount);
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_unlock_screen_dialog_close_time", time);
    }

    public static boolean isFreeFakePayShowed(int bookId, int chapterId) {
        // Entries are stored as "bookId_chapterId," each ending in a comma. Example: stored
        // "10_3,2_7," is searched as ",10_3,2_7," for ",2_7,", which is found; book 0, chapter 3
        // searches ",0_3," and does not match inside "10_3".
        String pref = (String) readPrefFrom(WKRApplication.getInstance(), FREE_FAKE_PAY_PREFS, "key_free_fake_pay_showed_chapters", "");
        String chapter = bookId + "_" + chapterId;
        if (!TextUtils.isEmpty(pref)) {
            return ("," + pref).contains("," + chapter + ",");
        }
        return false;
    }

    public static void addFreeFakePayShowedChapter(int bookId, int chapterId) {
        // Appends "bookId_chapterId," without checking for repeats, so the string grows with every
        // call; the list has its own file, FREE_FAKE_PAY_PREFS.
        String pref = (String) readPrefFrom(WKRApplication.getInstance(), FREE_FAKE_PAY_PREFS, "key_free_fake_pay_showed_chapters", "");
        pref = pref + bookId + "_" + chapterId + ",";
        writePrefTo(WKRApplication.getInstance(), FREE_FAKE_PAY_PREFS, "key_free_fake_pay_showed_chapters", pref);
    }

    public static int getLocalPushGuardNoAuthNotifyTimestamp() {
        // Read as an Integer, so the key must have been stored with putInt.
        return ((Integer) readPref(WKRApplication.getInstance(), "local_push_guard_no_auth_notify_timestamp", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getGuidePayChapterCount() {
        // The guide-pay values below report 0 or 0L without an application instance, and their
        // setters skip the write then.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_guide_pay_chapter_count", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setGuidePayChapterCount(int chapterCount) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_guide_pay_chapter_count", Integer.valueOf(chapterCount));
    }

    public static int getGuidePayTimeRemind() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_guide_pay_time_remind", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setGuidePayTimeRemind(int guidePayTimeRemind) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_guide_pay_time_remind", Integer.valueOf(guidePayTimeRemind));
    }

    public static long getGuidePayTime() {
        if (WKRApplication.getInstance() == null) {
            return 0L;
        }
        return ((Long) readPref(WKRApplication.getInstance(), "key_guide_pay_time", Long.valueOf(getDefaultZero()))).longValue();
    }

    public static void setGuidePayTime(long guidePayTime) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_guide_pay_time", Long.valueOf(guidePayTime));
    }

    public static long getGuidePayChapterCountTime() {
        if (WKRApplication.getInstance() == null) {
            return 0L;
        }
        return ((Long) readPref(WKRApplication.getInstance(), "key_guide_pay_chapter_count_time", Long.valueOf(getDefaultZero()))).longValue();
    }

    public static void setGuidePayChapterCountTime(long guidePayChapterCountTime) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_guide_pay_chapter_count_time", Long.valueOf(guidePayChapterCountTime));
    }

    public static int getSearchHotReadingBackConf() {
        // The hot-reading search values report 0 or "" without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_search_hot_reading_back_conf", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getSearchHotReadingLoadmoreConf() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_search_hot_reading_loadmore_conf", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static String getSearchHotReadingEnterRouter() {
        if (WKRApplication.getInstance() == null) {
            return "";
        }
        return (String) readPref(WKRApplication.getInstance(), "key_search_hot_reading_enter_router", "");
    }

    public static String getSearchHotReadingEnterTitle() {
        if (WKRApplication.getInstance() == null) {
            return "";
        }
        return (String) readPref(WKRApplication.getInstance(), "key_search_hot_reading_enter_title", "");
    }

    public static String getSearchHotReadingEnterText() {
        if (WKRApplication.getInstance() == null) {
            return "";
        }

        return (String) readPref(WKRApplication.getInstance(), "key_search_hot_reading_enter_text", "");
    }

    public static void setValidCountForDay(int count) {
        // The key is today's date string plus "_valid", so each day gets a fresh key and its count
        // starts at 0 with no reset; keys of earlier days stay in LOCAL_PUSH_PREFS.
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, DateUtils.getTodayDateString() + "_valid", Integer.valueOf(count));
    }

    public static int getValidCountForDay() {
        // Reads today's key, so on a new day it returns 0 until the setter writes.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, DateUtils.getTodayDateString() + "_valid", Integer.valueOf(getDefaultZero()))).intValue();
    }

    private static long getLastDefaultGotoBookstoreTime() {
        // Time of the last default go-to-bookstore, used only by updateDefaultGotoBookstore.
        return ((Long) readPref(WKRApplication.getInstance(), "key_last_default_goto_bookstore_time", Long.valueOf(getDefaultZero()))).longValue();
    }

    private static void setDefaultGotoBookstoreDayCount(int dayCount) {
        writePref(WKRApplication.getInstance(), "key_default_goto_bookstore_day_counts", Integer.valueOf(dayCount));
    }

    private static void setEveryDayDefaultGotoBookstoreCounts(int count) {
        writePref(WKRApplication.getInstance(), "key_every_day_default_goto_bookstore_counts", Integer.valueOf(count));
    }

    public static int getDefaultGotoBookstoreDayCounts() {
        return ((Integer) readPref(WKRApplication.getInstance(), "key_default_goto_bookstore_day_counts", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getEveryDayDefaultGotoBookstoreCounts() {
        return ((Integer) readPref(WKRApplication.getInstance(), "key_every_day_default_goto_bookstore_counts", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void updateDefaultGotoBookstore(long time) {
        // Counts default go-to-bookstore events. Same local day as the stored time: the daily
        // count goes up by one. Otherwise the daily count is reset to 0 and the number of days
        // goes up by one. Example: the first call ever (stored time 0, a 1970 date) stores daily 0
        // and days 1; a second call that day stores daily 1.
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTimeInMillis(time);
        int currentYear = cal.get(Calendar.YEAR);
        int currentMonth = cal.get(Calendar.MONTH) + 1;
        int currentDay = cal.get(Calendar.DAY_OF_MONTH);
        long preTime = getLastDefaultGotoBookstoreTime();
        Calendar preCal = Calendar.getInstance(Locale.getDefault());
        preCal.setTimeInMillis(preTime);
        int preYear = preCal.get(Calendar.YEAR);
        int preMonth = preCal.get(Calendar.MONTH) + 1;
        int preDay = preCal.get(Calendar.DAY_OF_MONTH);
        if (preYear == currentYear && preMonth == currentMonth && preDay == currentDay) {
            int count = getEveryDayDefaultGotoBookstoreCounts();
            setEveryDayDefaultGotoBookstoreCounts(count + 1);
        } else {
            setEveryDayDefaultGotoBookstoreCounts(0);
            int day = getDefaultGotoBookstoreDayCounts();
            setDefaultGotoBookstoreDayCount(day + 1);
        }
        // The time is written last, as a boxed Long.
        writePref(WKRApplication.getInstance(), "key_last_default_goto_bookstore_time", time);
    }

    public static boolean isChapterSingleBuyClicked() {
        // True only for a stored 1, which markChapterSingleBuyClicked writes; nothing in this
        // class sets it back.
        if (WKRApplication.getInstance() == null) {
            return false;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_chapter_single_buy_clicked", Integer.valueOf(getDefaultZero()))).intValue() == getDefaultOne();
    }

    public static void markChapterSingleBuyClicked() {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_chapter_single_buy_clicked", Integer.valueOf(getDefaultOne()));
    }

    public static int getSplashDialogConfirmTime() {
        // The confirm time is an int, 0 without an application instance or when unset.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_splash_dialog_confirm_time", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static boolean isSplashShowBook() {
        // The show-book flag defaults to false.
        return ((Boolean) readPref(WKRApplication.getInstance(), "key_splash_is_show_book", Boolean.FALSE)).booleanValue();
    }

    public static void setSplashIsShowBook(boolean isShowBook) {
        writePref(WKRApplication.getInstance(), "key_splash_is_show_book", Boolean.valueOf(isShowBook));
    }

    public static long getSplashShowBookTime() {
        // -1 marks that no show time has been stored.
        return ((Long) readPref(WKRApplication.getInstance(), "key_splash_show_book_time", -1L)).longValue();
    }

    public static void setSplashShowBookTime(long showBookTime) {
        writePref(WKRApplication.getInstance(), "key_splash_show_book_time", Long.valueOf(showBookTime));
    }

    public static String getPermissionSdcardText() {
        // When unset, the text falls back to the string resource.
        return (String) readPref(WKRApplication.getInstance(), "key_permission_sdcard_text", WKRApplication.getInstance().getResources().getString(R.string.sdcard_permission_dialog));
    }

    public static String getPermissionSdcardUrl() {
        return (String) readPref(WKRApplication.getInstance(), "key_permission_sdcard_url", "");
    }

    public static void setPermissionSdcardUrl(String url) {
        writePref(WKRApplication.getInstance(), "key_permission_sdcard_url", url);
    }

    public static int getPermissionSdcardStatus() {
        // Both permission statuses default to 1.
        return ((Integer) readPref(WKRApplication.getInstance(), "key_permission_sdcard_status", Integer.valueOf(getDefaultOne()))).intValue();
    }

    public static String getPermissionPhoneText() {
        // Same resource fallback as the sdcard text.
        return (String) readPref(WKRApplication.getInstance(), "key_permission_phone_text", WKRApplication.getInstance().getResources().getString(R.string.phone_permission_dialog));
    }

    public static String getPermissionPhoneUrl() {
        return (String) readPref(WKRApplication.getInstance(), "key_permission_phone_url", "");
    }

    public static void setPermissionPhoneUrl(String url) {
        writePref(WKRApplication.getInstance(), "key_permission_phone_url", url);
    }

    public static int getPermissionPhoneStatus() {
        return ((Integer) readPref(WKRApplication.getInstance(), "key_permission_phone_status", Integer.valueOf(getDefaultOne()))).intValue();
    }

    public static String getPermissionUnregisterAccountUrl() {
        // Same built-in page default as getUnRegisterAccountUrl, but under its own key.
        if (WKRApplication.getInstance() == null) {
            return "https://readact.example/static/readNew/vueProd/static/logout.html";
        }

        return (String) readPref(WKRApplication.getInstance(), "key_permission_unregister_account_url", "https://readact.example/static/readNew/vueProd/static/logout.html");
    }

    public static int getPermissionCenterConf() {
        // The permission-center switch reads 0 without an application instance; the text falls
        // back to a string resource.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }

        return ((Integer) readPref(WKRApplication.getInstance(), "key_permission_center_conf", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static String getPermissionCenterText() {
        return (String) readPref(WKRApplication.getInstance(), "key_permission_center_text", WKRApplication.getInstance().getResources().getString(R.string.permission_center));
    }

    public static int getPerfPopNotShow() {
        // The value reads 0 without an application instance; its setter skips the write then.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_perf_pop_not_show", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setPerfPopNotShow(int conf) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_perf_pop_not_show", Integer.valueOf(conf));
    }

    public static long getReceiverLoginDialogLastShowTime() {
        // The login-dialog time is a long and the user-adjust value an int, both 0 when unset.
        return ((Long) readPref(WKRApplication.getInstance(), "key_receiver_login_dialog_last_show_time", Long.valueOf(getDefaultZero()))).longValue();
    }

    public static void setReceiverLoginDialogLastShowTime(long time) {
        writePref(WKRApplication.getInstance(), "key_receiver_login_dialog_last_show_time", Long.valueOf(time));
    }

    public static int getReceiverLoginDialogUserAdjust() {
        return ((Integer) readPref(WKRApplication.getInstance(), "key_receiver_login_dialog_user_adjust", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setReceiverLoginDialogUserAdjust(int userAdjust) {
        writePref(WKRApplication.getInstance(), "key_receiver_login_dialog_user_adjust", Integer.valueOf(userAdjust));
    }

    public static int getGuidePayFeedbackCount() {
        // The feedback count and dialog-show value read 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }

        return ((Integer) readPref(WKRApplication.getInstance(), "key_guide_pay_feedback_count", Integer.valueOf(0))).intValue();
    }

    public static void setGuidePayFeedbackCount(int count) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_guide_pay_feedback_count", Integer.valueOf(count));
    }

    public static int getGuidePayFeedbackDialogShow() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }

        return ((Integer) readPref(WKRApplication.getInstance(), "key_guide_pay_feedback_dialog_show", 0)).intValue();
    }

    public static void setGuidePayFeedbackDialogShow(int isShow) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_guide_pay_feedback_dialog_show", Integer.valueOf(isShow));
    }

    public static boolean isRecentReadingNeedGoRead() {
        // The flag reads false without an application instance and when unset.
        if (WKRApplication.getInstance() == null) {
            return false;
        }
        return ((Boolean) readPref(WKRApplication.getInstance(), "key_recent_reading_need_go_read", Boolean.FALSE)).booleanValue();
    }

    public static int getRecentReadConf() {
        // The recent-read, network-check and banner-tag values read 0 without an application
        // instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }

        return ((Integer) readPref(WKRApplication.getInstance(), "key_recent_read_conf", Integer.valueOf(0))).intValue();
    }

    public static int getNetworkCheckConf() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }

        return ((Integer) readPref(WKRApplication.getInstance(), "key_network_check_conf", Integer.valueOf(0))).intValue();
    }

    public static int getBookshelfBannerTag() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }

        return ((Integer) readPref(WKRApplication.getInstance(), "key_bookshelf_banner_tag", Integer.valueOf(0))).intValue();
    }

    public static long getChapterEndRecommendTipTimes() {
        // The tip times value is a long, 0 when unset.
        return ((Long) readPref(WKRApplication.getInstance(), "key_chapter_end_recommend_tip_times", Long.valueOf(getDefaultZero()))).longValue();
    }

    public static void setChapterEndRecommendTipTimes(long showTimes) {
        writePref(WKRApplication.getInstance(), "key_chapter_end_recommend_tip_times", Long.valueOf(showTimes));
    }

    public static int getAppVersionCode() {
        // The version code and activate time live in LOCAL_PUSH_PREFS.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_app_version_code", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setAppVersionCode(int versionCode) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_app_version_code", Integer.valueOf(versionCode));
    }

    public static String getAppActivateTime() {
        if (WKRApplication.getInstance() == null) {
            return "";
        }
        return (String) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_app_activate_time", "");
    }

    public static void setAppActivateTime(long time) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        // The activate time is stored as a formatted date string, not as the raw long.
        String date = DateUtils.formatDate(time);
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_app_activate_time", date);
    }

    public static int getEnableFullVideoChapterAdSdk() {
        // The ad SDK switches below report 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }

        return ((Integer) readPref(WKRApplication.getInstance(), "key_is_enable_full_video_chapter_ad_sdk", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getEnableBottomBannerAdSdk() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }

        return ((Integer) readPref(WKRApplication.getInstance(), "key_is_enable_bottom_banner_ad_sdk", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getEnableSplashSdk() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }

        return ((Integer) readPref(WKRApplication.getInstance(), "key_is_enable_splash_sdk", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getChapterEndAdVideoIsNotScroll() {
        // The scroll and click switches below report 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_chapter_end_ad_video_is_not_scroll", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getPageAdVideoIsNotScroll() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_page_ad_video_is_not_scroll", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getPageVerticalImgAdIsScrollClick() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_page_vertical_img_ad_is_scroll_click", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getPageHorizontalImgAdIsScrollClick() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_page_horizontal_img_ad_is_scroll_click", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getPageVerticalVideoAdIsScrollClick() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_page_vertical_video_ad_is_scroll_click", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getPageHorizontalVideoAdIsScrollClick() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_page_horizontal_video_ad_is_scroll_click", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static AuthRespBean.DataBean.AdBackUp getAdBackupConf() {
        try {
            // Any Exception, including one thrown while parsing, is reported as null.
            if (WKRApplication.getInstance() == null) {
                return null;
            }
            String json = (String) readPref(WKRApplication.getInstance(), "enable_xm_conf", "");
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            // A new JsonConverter is made for each call instead of the shared one.
            return new JsonConverter().fromJson(json, AuthRespBean.DataBean.AdBackUp.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getBackConfCount() {
        // The back-config values live in LOCAL_PUSH_PREFS; the count defaults to 1 and the switch
        // to 0.
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_back_conf_count", Integer.valueOf(1))).intValue();
    }

    public static int getBackConfSwitchStatus() {
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_back_conf_switch_status", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static int getBackConfInterval() {
        // The interval default of 21600 applies when nothing is stored.
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_back_conf_interval", Integer.valueOf(21600))).intValue();
    }

    public static int getAudioReaderConf() {
        // The audio switch reads 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_audio_reader_conf", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setDailyCount(int dailyCount) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        // The key is today's date string alone, so each day starts a fresh count;
        // getLocalPushDailyCount reads the same key.
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, DateUtils.getTodayDateString(), Integer.valueOf(dailyCount));
    }

    public static int getLocalPushDailyCount() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, DateUtils.getTodayDateString(), Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getAdClickShowDialog() {
        // The click-dialog values are read without an application-instance check.
        return ((Integer) readPref(WKRApplication.getInstance(), "key_ad_click_show_dialog", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getAdRewardLoaderType() {
        // The two loader types use different keys and report 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_ad_loader_type", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getRewardAdLoaderType() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_reward_ad_loader_type", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getAdClickShowDialogByNonCreative() {
        return ((Integer) readPref(WKRApplication.getInstance(), "key_ad_click_show_dialog_by_non_creative", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getAdPageFullImageConf() {
        return ((Integer) readPref(WKRApplication.getInstance(), "key_ad_page_full_image_conf", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setAdPageSingleSizeType(int type) {
        // Stored as an int, with no application-instance check.
        writePref(WKRApplication.getInstance(), "key_ad_page_single_size_type", Integer.valueOf(type));
    }

    public static int getAppReminderStatus() {
        // Reads the key that setAppReminderStatus writes.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_app_reminder_status", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void saveTodayStartTag() {
        // Local midnight of today, found by zeroing hours, minutes, seconds and milliseconds,
        // stored in seconds. Example: a midnight of 86,400,000 ms is stored as 86,400.
        Calendar todayStart = Calendar.getInstance();
        todayStart.set(Calendar.HOUR_OF_DAY, getDefaultZero());
        todayStart.set(Calendar.SECOND, getDefaultZero());
        todayStart.set(Calendar.MINUTE, getDefaultZero());
        todayStart.set(Calendar.MILLISECOND, getDefaultZero());
        setAnyActivityOpenTimeTag(todayStart.getTimeInMillis() / 1000);
    }

    /**
     * Last tag written in this process; it starts at 0 and lives only in memory.
     */
    private static long lastActivityOpenTime = 0L;

    public static void setAnyActivityOpenTimeTag(long givenActivityOpenTime) {
        // Skips the write when the tag equals the last one written in this process, so repeated
        // calls on one day write once. A tag of 0 is never written, since it equals the starting
        // value.
        if (givenActivityOpenTime != lastActivityOpenTime) {
            writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "any_activity_open_timetag", Long.valueOf(givenActivityOpenTime));
            lastActivityOpenTime = givenActivityOpenTime;
        }
    }

    public static long getAnyActivityOpenTimeTag() {
        // The tag lives in LOCAL_PUSH_PREFS and defaults to 0.
        return ((Long) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "any_activity_open_timetag", Long.valueOf(0L))).longValue();
    }

    public static long getLocalPushNewUnlockNotifyTag() {
        // The new-unlock values below live in LOCAL_PUSH_PREFS and default to 0.
        return ((Long) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_new_unlock_notify_tag", 0L)).longValue();
    }

    public static void setLocalPushNewUnlockNotifyTag(long time) {
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_new_unlock_notify_tag", Long.valueOf(time));
    }

    public static int getLocalPushNewUnlockNotifyCount() {
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_new_unlock_notify_count", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static int getLocalPushNewUnlockStatus() {
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_new_unlock_status", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setLocalPushNewUnlockStatus(int newLocalPushStatus) {
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_new_unlock_status", Integer.valueOf(newLocalPushStatus));
    }

    public static int getLocalPushNewUnlockGuardLimit() {
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_new_unlock_guard_limit", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setLocalPushNewUnlockGuardLimit(int guradLimitTime) {
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_new_unlock_guard_limit", Integer.valueOf(guradLimitTime));
    }

    public static void setLoginGuideFailureShowCounts(int timesCount) {
        // The login-guide failure count lives in LOCAL_PUSH_PREFS; its setter skips the write
        // without an application instance.
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_login_guide_failure_show_counts", Integer.valueOf(timesCount));
    }

    public static int getLoginGuideFailureShowCounts() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_login_guide_failure_show_counts", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static int getLoginGuideAllowShowCounts() {
        // The allowed count is only read here and defaults to 0.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_login_guide_allow_show_counts", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static List<ConfigRespBean.LoginGuideTimesConf> getLoginGuideTimeList() {
        // Parsed from JSON in LOCAL_PUSH_PREFS on every call; no application instance or an empty
        // value gives a new empty list.
        if (WKRApplication.getInstance() == null) {
            return new ArrayList<>();
        }

        String json = (String) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_login_guide_time_list", "");
        if (StringUtils.isEmpty(json)) {
            return new ArrayList<>();
        }

        return gson.fromJson(json, new TypeToken<List<ConfigRespBean.LoginGuideTimesConf>>() {
        }.getType());
    }

    public static int getLoginGuideConfSwitchStatus() {
        // The two switch statuses report 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }

        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_login_guide_conf_switch_status", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getUpdateLoginGuideConfSwitchStatus() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }

        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_update_login_guide_conf_switch_status", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getLoginGuideType() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        // The int default is autoboxed to Integer, so getInt is used.
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_login_guide_type", getDefaultZero())).intValue();
    }

    public static int getUpdateLoginGuideType() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_update_login_guide_type", getDefaultZero())).intValue();
    }

    public static int getLoginGuideFailureShowCountsUp() {
        // Reads the update-login-guide failure key, the one setUpdateLoginGuideFailureShowCounts
        // writes.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_update_login_guide_failure_show_counts", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setUpdateLoginGuideFailureShowCounts(int timesCount) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_update_login_guide_failure_show_counts", Integer.valueOf(timesCount));
    }

    public static int getLockFontSwitchStatusConf() {
        // The two font switches report 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }

        return ((Integer) readPref(WKRApplication.getInstance(), "key_lock_font_switch_status_conf", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getFontSwitchStatusConf() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }

        return ((Integer) readPref(WKRApplication.getInstance(), "key_font_switch_status_conf", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static String getAccountAdConf() {
        // The ad config strings below report "" without an application instance.
        if (WKRApplication.getInstance() == null) {
            return "";
        }
        return (String) readPref(WKRApplication.getInstance(), "key_account_ad_conf", "");
    }

    public static String getBookShelfAdConf() {
        if (WKRApplication.getInstance() == null) {
            return "";
        }
        return (String) readPref(WKRApplication.getInstance(), "key_book_shelf_ad_conf", "");
    }

    public static String getReadPageAdConf() {
        if (WKRApplication.getInstance() == null) {
            return "";
        }
        return (String) readPref(WKRApplication.getInstance(), "key_read_page_ad_conf", "");
    }

    public static String getReadRewardVideoConf() {
        if (WKRApplication.getInstance() == null) {
            return "";
        }
        return (String) readPref(WKRApplication.getInstance(), "key_read_reward_video_conf", "");
    }

    public static int getFeedAdNewsPageRedPacketCount() {
        // The red-packet counters live in FEED_AD_PREFS: an int count and a long tag for the news
        // page and for the list page.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), FEED_AD_PREFS, "feed_ad_news_page_red_packet_count", getDefaultZero())).intValue();
    }

    public static void setFeedAdNewsPageRedPacketCount(int count) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePrefTo(WKRApplication.getInstance(), FEED_AD_PREFS, "feed_ad_news_page_red_packet_count", Integer.valueOf(count));

    }

    public static long getFeedAdNewsPageRedPacketTag() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Long) readPrefFrom(WKRApplication.getInstance(), FEED_AD_PREFS, "feed_ad_news_page_red_packet_tag", Long.valueOf(0L))).longValue();
    }

    public static void setFeedAdNewsPageRedPacketTag(long tag) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePrefTo(WKRApplication.getInstance(), FEED_AD_PREFS, "feed_ad_news_page_red_packet_tag", Long.valueOf(tag));
    }

    public static int getFeedAdListPageRedPacketCount() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), FEED_AD_PREFS, "feed_ad_list_page_red_packet_count", getDefaultZero())).intValue();
    }

    public static void setFeedAdListPageRedPacketCount(int count) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePrefTo(WKRApplication.getInstance(), FEED_AD_PREFS, "feed_ad_list_page_red_packet_count", Integer.valueOf(count));

    }

    public static long getFeedAdListPageRedPacketTag() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Long) readPrefFrom(WKRApplication.getInstance(), FEED_AD_PREFS, "feed_ad_list_page_red_packet_tag", Long.valueOf(0L))).longValue();
    }

    public static void setFeedAdListPageRedPacketTag(long tag) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePrefTo(WKRApplication.getInstance(), FEED_AD_PREFS, "feed_ad_list_page_red_packet_tag", Long.valueOf(tag));
    }

    public static long getPageCancelFrequencyAll() {
        // The total cancel frequency is a long in the main file.
        if (WKRApplication.getInstance() == null) {
            return 0L;
        }
        return ((Long) readPref(WKRApplication.getInstance(), "key_page_cancel_frequency_all", Long.valueOf(0L))).longValue();
    }

    public static void setPageCancelFrequencyAll(long frequency) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_page_cancel_frequency_all", Long.valueOf(frequency));
    }

    public static long getPageCancelFrequency(int type) {
        if (WKRApplication.getInstance() == null) {
            return 0L;
        }
        // One key per type, for example type 3 gives "key_page_cancel_frequency_3"; the trailing
        // "" does not change the key.
        String key = "key_page_cancel_frequency_" + type + "";
        return ((Long) readPref(WKRApplication.getInstance(), key, Long.valueOf(0L))).longValue();
    }

    public static void setPageCancelFrequency(int type, long frequency) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        // Must build the same key as the getter for the value to be read back.
        String key = "key_page_cancel_frequency_" + type + "";
        writePref(WKRApplication.getInstance(), key, Long.valueOf(frequency));
    }

    public static String getPageAdWifiTaichiId() {
        // An empty string means no id has been stored.
        if (WKRApplication.getInstance() == null) {
            return "";
        }
        return (String) readPref(WKRApplication.getInstance(), "key_page_ad_wifi_taichi_id", "");
    }

    public static int getRewardAdSourceWifiAdxHostAd() {
        // The source switch reads 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_reward_ad_source_wifi_adx_host_ad", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getNewPullAppActiveCount() {
        // The new-pull values below live in the main file; getters report 0, 0L or "" and setters
        // skip the write without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_new_pull_app_active_count", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setNewPullAppActiveCount(int count) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_new_pull_app_active_count", Integer.valueOf(count));
    }

    public static long getNewPullAppActiveTime() {
        if (WKRApplication.getInstance() == null) {
            return 0L;
        }
        return ((Long) readPref(WKRApplication.getInstance(), "key_new_pull_app_active_time", Long.valueOf(getDefaultZero()))).longValue();
    }

    public static void setNewPullAppActiveTime(long time) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_new_pull_app_active_time", Long.valueOf(time));
    }

    public static int getNewPullCheckTodayActive() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_new_pull_check_today_active", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setNewPullCheckTodayActive(int active) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_new_pull_check_today_active", Integer.valueOf(active));
    }

    public static int getNewPullCheckVoice() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_new_pull_check_voice", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static void setNewPullCheckVoice(int count) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_new_pull_check_voice", Integer.valueOf(count));
    }

    public static long getNewPullAppInterval() {
        if (WKRApplication.getInstance() == null) {
            return 0L;
        }
        return ((Long) readPref(WKRApplication.getInstance(), "key_new_pull_app_interval", Long.valueOf(getDefaultZero()))).longValue();
    }

    public static void setNewPullAppInterval(long time) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_new_pull_app_interval", Long.valueOf(time));
    }

    public static String getNewPullNotificationTitle() {
        if (WKRApplication.getInstance() == null) {
            return "";
        }
        return (String) readPref(WKRApplication.getInstance(), "key_new_pull_notification_title", "");
    }

    public static void setNewPullNotificationTitle(String title) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_new_pull_notification_title", title);
    }

    public static String getNewPullDeepLink() {
        if (WKRApplication.getInstance() == null) {
            return "";
        }
        return (String) readPref(WKRApplication.getInstance(), "key_new_pull_deep_link", "");
    }

    public static void setNewPullDeepLink(String link) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_new_pull_deep_link", link);
    }

    public static int getNewPullAppStatus() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_new_pull_app_status", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setNewPullAppStatus(int status) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_new_pull_app_status", Integer.valueOf(status));
    }

    public static int getPullAppStatus() {
        // The pull-app values are a separate group from the new-pull ones above, with the same
        // defaults and guards.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_pull_app_status", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setPullAppStatus(int status) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_pull_app_status", Integer.valueOf(status));
    }

    public static int getPullAppNum() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_pull_app_num", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setPullAppNum(int num) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_pull_app_num", Integer.valueOf(num));
    }

    public static long getPullAppTimestamp() {
        if (WKRApplication.getInstance() == null) {
            return 0L;
        }
        return ((Long) readPref(WKRApplication.getInstance(), "key_pull_app_timestamp", Long.valueOf(0L))).longValue();
    }

    public static void setPullAppTimestamp(long timestamp) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_pull_app_timestamp", Long.valueOf(timestamp));
    }

    public static long getPullAppDelay() {
        if (WKRApplication.getInstance() == null) {
            return 0L;
        }
        return ((Long) readPref(WKRApplication.getInstance(), "key_pull_app_delay", Long.valueOf(0L))).longValue();
    }

    public static void setPullAppDelay(long time) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_pull_app_delay", Long.valueOf(time));
    }

    public static int getPullAppCount() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_pull_app_count", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setPullAppCount(int count) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_pull_app_count", Integer.valueOf(count));
    }

    public static void updateExitDialogTime(long time) {
        // Counts exit-dialog shows for a day. getExitDialogTime defaults to the current time, so
        // the first call ever with the current time counts as the same day and stores 1; a call on
        // a later day stores 0.
        java.util.Calendar cal = java.util.Calendar.getInstance(java.util.Locale.getDefault());
        cal.setTimeInMillis(time);
        int currentYear = cal.get(java.util.Calendar.YEAR);
        int currentMonth = cal.get(java.util.Calendar.MONTH) + 1;
        int currentDay = cal.get(java.util.Calendar.DAY_OF_MONTH);
        long preTime = getExitDialogTime();
        java.util.Calendar preCal = java.util.Calendar.getInstance(java.util.Locale.getDefault());
        preCal.setTimeInMillis(preTime);
        int preYear = preCal.get(java.util.Calendar.YEAR);
        int preMonth = preCal.get(java.util.Calendar.MONTH) + 1;
        int preDay = preCal.get(java.util.Calendar.DAY_OF_MONTH);
        int showCount = 0;
        if (preYear == currentYear && preMonth == currentMonth && preDay == currentDay) {
            showCount = getExitDialogShowCount();
            showCount += 1;
        }
        setExitDialogShowCount(showCount);
        // The time is boxed to Long, so it matches getLong in getExitDialogTime.
        writePref(WKRApplication.getInstance(), "key_has_show_app_exit_dialog_time", time);
    }

    public static int getExitDialogShowCount() {
        return ((Integer) readPref(WKRApplication.getInstance(), "key_has_show_app_exit_dialog_count", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setExitDialogShowCount(int count) {
        writePref(WKRApplication.getInstance(), "key_has_show_app_exit_dialog_count", Integer.valueOf(count));
    }

    public static long getExitDialogTime() {
        // The default is the current time rather than 0, so with nothing stored, "last shown"
        // reads as now.
        return ((Long) readPref(WKRApplication.getInstance(), "key_has_show_app_exit_dialog_time", Long.valueOf(System.currentTimeMillis()))).longValue();
    }

    public static long getExitRecommendAppDialogTime() {
        return ((Long) readPref(WKRApplication.getInstance(), "key_has_show_app_exit_recommend_app_dialog_time", Long.valueOf(getDefaultZero()))).longValue();
    }

    public static void updateExitRecommendAppDialogTime(long time) {
        // Same routine, but the stored time defaults to 0, so the first call ever stores 0 and
        // each further call that day adds one.
        java.util.Calendar cal = java.util.Calendar.getInstance(java.util.Locale.getDefault());
        cal.setTimeInMillis(time);
        int currentYear = cal.get(java.util.Calendar.YEAR);
        int currentMonth = cal.get(java.util.Calendar.MONTH) + 1;
        int currentDay = cal.get(java.util.Calendar.DAY_OF_MONTH);
        long showTime = getExitRecommendAppDialogTime();
        java.util.Calendar preCal = java.util.Calendar.getInstance(java.util.Locale.getDefault());
        preCal.setTimeInMillis(showTime);
        int preYear = preCal.get(java.util.Calendar.YEAR);
        int preMonth = preCal.get(java.util.Calendar.MONTH) + 1;
        int preDay = preCal.get(java.util.Calendar.DAY_OF_MONTH);
        int showCount = 0;
        if (preYear == currentYear && preMonth == currentMonth && preDay == currentDay) {
            showCount = getExitRecommendAppDialogCount();
            showCount += 1;
        }
        setExitRecommendAppDialogCount(showCount);
        writePref(WKRApplication.getInstance(), "key_has_show_app_exit_recommend_app_dialog_time", time);
    }

    public static int getExitRecommendAppDialogCount() {
        return ((Integer) readPref(WKRApplication.getInstance(), "key_has_show_app_exit_recommend_app_dialog_count", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setExitRecommendAppDialogCount(int count) {
        writePref(WKRApplication.getInstance(), "key_has_show_app_exit_recommend_app_dialog_count", Integer.valueOf(count));
    }

    public static long getExitAdDialogTime() {
        return ((Long) readPref(WKRApplication.getInstance(), "key_has_show_app_exit_ad_dialog_time", Long.valueOf(getDefaultZero()))).longValue();
    }

    public static int getExitAdDialogShowCount() {
        return ((Integer) readPref(WKRApplication.getInstance(), "key_has_show_app_exit_ad_dialog_count", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void updateExitAdDialogTime(long time) {
        // Unlike the routines above, the stored count equals the number of shows today: no stored
        // time or a different day gives 1, the same day adds one. Example: three calls on one day
        // store 1, 2 and 3.
        java.util.Calendar cal = java.util.Calendar.getInstance(java.util.Locale.getDefault());
        cal.setTimeInMillis(time);
        int currentYear = cal.get(java.util.Calendar.YEAR);
        int currentMonth = cal.get(java.util.Calendar.MONTH) + 1;
        int currentDay = cal.get(java.util.Calendar.DAY_OF_MONTH);
        long preTime = getExitAdDialogTime();
        if (preTime != 0L) {
            java.util.Calendar preCal = java.util.Calendar.getInstance(java.util.Locale.getDefault());
            preCal.setTimeInMillis(preTime);
            int preYear = preCal.get(java.util.Calendar.YEAR);
            int preMonth = preCal.get(java.util.Calendar.MONTH) + 1;
            int preDay = preCal.get(java.util.Calendar.DAY_OF_MONTH);
            if (preYear == currentYear && preMonth == currentMonth && preDay == currentDay) {
                int showCount = getExitAdDialogShowCount();
                showCount += 1;
                setExitAdDialogShowCount(showCount);
            } else {
                setExitAdDialogShowCount(1);
            }
        } else {
            setExitAdDialogShowCount(1);
        }
        // The time is written after the count, as a boxed Long.
        writePref(WKRApplication.getInstance(), "key_has_show_app_exit_ad_dialog_time", time);
    }

    public static void setExitAdDialogShowCount(int count) {
        writePref(WKRApplication.getInstance(), "key_has_show_app_exit_ad_dialog_count", Integer.valueOf(count));
    }

    public static List<ConfigRespBean.NcTimeConf> getAppExitAdDialogTimeList() {
        // Parsed on every call from the main file into NcTimeConf entries; no application instance
        // or an empty value gives a new empty list.
        if (WKRApplication.getInstance() == null) {
            return new ArrayList<>();
        }

        String json = (String) readPref(WKRApplication.getInstance(), "key_app_exit_ad_dialog_time_list", "");
        if (StringUtils.isEmpty(json)) {
            return new ArrayList<>();
        }

        return gson.fromJson(json, new TypeToken<List<ConfigRespBean.NcTimeConf>>() {
        }.getType());
    }

    public static int getQuitAppAdDialogInterval() {
        // 1800 when unset, but 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_quit_app_ad_dialog_interval", Integer.valueOf(1800))).intValue();
    }

    public static int getQuitAppDialogTimes() {
        // The dialog times and ad times both default to 2 when unset and report 0 without an
        // application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_quit_app_dialog_times", Integer.valueOf(2))).intValue();
    }

    public static int getQuitAppDialogAdTimes() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_quit_app_dialog_ad_times", Integer.valueOf(2))).intValue();
    }

    public static int getQuitAppDialogAb() {
        // The A/B value reads 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_quit_app_dialog_ab", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static String getQuitAppDialogPopData() {
        // The pop data string lives in APP_OPT_PREFS.
        if (WKRApplication.getInstance() == null) {
            return "";
        }
        return (String) readPrefFrom(WKRApplication.getInstance(), APP_OPT_PREFS, "key_quit_app_dialog_pop_data", "");
    }

    public static void setQuitAppDialogPopData(String data) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePrefTo(WKRApplication.getInstance(), APP_OPT_PREFS, "key_quit_app_dialog_pop_data", data);
    }

    public static void setEnterReaderPage(int openReaderPage) {
        // Uses its own key, separate from "enter_reader_page_single".
        writePref(WKRApplication.getInstance(), "enter_reader_page", Integer.valueOf(openReaderPage));
    }

    public static int getEnterReaderPage() {
        return ((Integer) readPref(WKRApplication.getInstance(), "enter_reader_page", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getSplashDownloadActionType() {
        // The action type reads 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_splash_download_action_type", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static long getSplashRequestTimeout() {
        // 2500 both without an application instance and when unset.
        if (WKRApplication.getInstance() == null) {
            return 2500L;
        }
        return ((Long) readPref(WKRApplication.getInstance(), "key_splash_request_timeout", Long.valueOf(2500L))).longValue();
    }

    public static void setSplashRequestTimeout(long timeout) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_splash_request_timeout", Long.valueOf(timeout));
    }

    public static int getSplashSlotId() {
        // 34 both without an application instance and when unset.
        if (WKRApplication.getInstance() == null) {
            return 34;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_splash_slot_id", Integer.valueOf(34))).intValue();
    }

    public static int getReadInsertCoverOpt() {
        // The key carries a "_new2" suffix, so values under other key names are not read.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_read_insert_cover_opt_new2", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setReadInsertCoverOpt(int readInsertCoverOpt) {
        // The write is skipped when the stored value already matches.
        if (WKRApplication.getInstance() == null || getReadInsertCoverOpt() == readInsertCoverOpt) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_read_insert_cover_opt_new2", Integer.valueOf(readInsertCoverOpt));
    }

    public static int getBatchSubscribeProgress() {
        // Defaults to 2 when unset; read without an application-instance check.
        return ((Integer) readPref(WKRApplication.getInstance(), "key_batch_subscribe_progress", Integer.valueOf(2))).intValue();
    }

    public static void setBatchSubscribeProgress(int batchSubscribeProgress) {
        writePref(WKRApplication.getInstance(), "key_batch_subscribe_progress", Integer.valueOf(batchSubscribeProgress));
    }

    public static void setBookFirstOpen(String bookId, boolean isFirstOpen) {
        // One key per book, for example "book_first_open_42"; the getter defaults to true until
        // false is stored for that book.
        String key = "book_first_open_" + bookId;
        writePref(WKRApplication.getInstance(), key, Boolean.valueOf(isFirstOpen));
    }

    public static boolean isBookFirstOpen(String bookId) {
        String key = "book_first_open_" + bookId;
        return ((Boolean) readPref(WKRApplication.getInstance(), key, Boolean.TRUE)).booleanValue();
    }

    public static int getUnlockScreenSwitchStatus() {
        // The unlock-screen values live in LOCAL_PUSH_PREFS.
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_unlock_screen_switch_status", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setUnlockScreenSwitchStatus(int unlockScreenSwitch) {
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_unlock_screen_switch_status", Integer.valueOf(unlockScreenSwitch));
    }

    public static void setUnlockScreenDialogShowCounts(int showCounts) {
        // Written by updateUnlockScreenDialogShowTime as part of its per-day count.
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_unlock_screen_dialog_show_counts", Integer.valueOf(showCounts));
    }

    public static long getUnlockScreenDialogShowTime() {
        return ((Long) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_unlock_screen_dialog_show_time", Long.valueOf(getDefaultZero()))).longValue();
    }

    public static int getUnlockScreenDialogCloseCounts() {
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_unlock_screen_dialog_close_counts", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setUnlockScreenDialogCloseCounts(int closeCounts) {
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_unlock_screen_dialog_close_counts", Integer.valueOf(closeCounts));
    }

    public static long getUnlockScreenDialogCloseTime() {
        return ((Long) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_unlock_screen_dialog_close_time", Long.valueOf(getDefaultZero()))).longValue();
    }

    public static int getUnlockScreenDayCountStatus() {
        // Defaults to 3 when unset.
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_unlock_screen_day_count_status", Integer.valueOf(3))).intValue();
    }

    public static List<ConfigRespBean.NcTimeConf> getUnlockScreenTimeList() {
        // Parsed on every call from LOCAL_PUSH_PREFS; no application instance or an empty value
        // gives a new empty list.
        if (WKRApplication.getInstance() == null) {
            return new ArrayList<>();
        }

        String json = (String) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_unlock_screen_time_list", "");
        if (StringUtils.isEmpty(json)) {
            return new ArrayList<>();
        }

        return gson.fromJson(json, new TypeToken<List<ConfigRespBean.NcTimeConf>>() {
        }.getType());
    }

    public static List<Integer> getRewardBookIdList() {
        // The reward book ids live in their own "Reward_Info_Temp_Cache" file as a JSON array.
        if (WKRApplication.getInstance() == null) {
            return new ArrayList<>();
        }

        String json = (String) readPrefFrom(WKRApplication.getInstance(), "Reward_Info_Temp_Cache", "key_reward_book_id_list", "");
        if (StringUtils.isEmpty(json)) {
            return new ArrayList<>();
        }

        return gson.fromJson(json, new TypeToken<List<Integer>>() {
        }.getType());
    }

    public static void addRewardBookId(int bookId) {
        if (WKRApplication.getInstance() == null) {
            return;
        }

        // Appends the id to the stored list without checking for repeats and writes the whole list
        // back.
        List<Integer> bookIdList = getRewardBookIdList();
        // Covers a stored JSON null, for which Gson returns null instead of a list.
        if (bookIdList == null) {
            bookIdList = new ArrayList<>();
        }
        bookIdList.add(bookId);
        String json = gson.toJson(bookIdList);
        writePrefTo(WKRApplication.getInstance(), "Reward_Info_Temp_Cache", "key_reward_book_id_list", json);
    }

    public static int getGuideVideoCount() {
        // The guide video count and free video count are separate keys in the main file.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_guide_video_count", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setGuideVideoCount(int count) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_guide_video_count", Integer.valueOf(count));
    }

    public static void setGuideFreeVideoCount(int count) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_guide_free_video_count", Integer.valueOf(count));
    }

    public static int getGuideFreeVideoCount() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_guide_free_video_count", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getTodayReadReportStatus() {
        // PREFS_NAME is the same file readPref uses; the default is 1 when unset and 0 without an
        // application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), PREFS_NAME, "key_today_read_report_status", Integer.valueOf(getDefaultOne()))).intValue();
    }

    public static int getReadBookChapterNum() {
        // 4 both without an application instance and when unset.
        if (WKRApplication.getInstance() == null) {
            return 4;
        }
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), PREFS_NAME, "key_read_book_chapter_num", Integer.valueOf(4))).intValue();
    }

    public static int getReadPerformanceOpt() {
        // 0 without an application instance; isReadPerformanceOptEnabled is true only for 1.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_read_performance_opt", Integer.valueOf(getFixedZero()))).intValue();
    }

    public static boolean isReadPerformanceOptEnabled() {
        return getReadPerformanceOpt() == 1;
    }

    public static int getEveryDayHotReadingDialogShowingCounts() {
        // The per-day hot-reading dialog count is maintained by updateHotReadingDialogTime.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_every_day_hot_reading_dialog_showing_counts", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setEveryDayHotReadingDialogShowingCounts(int count) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_every_day_hot_reading_dialog_showing_counts", Integer.valueOf(count));
    }

    private static long getLastHotReadingDialogTime() {
        // Reference time for the per-day count, 0L when unset.
        if (WKRApplication.getInstance() == null) {
            return 0L;
        }
        return ((Long) readPref(WKRApplication.getInstance(), "key_last_showing_hot_reading_dialog_time", Long.valueOf(getDefaultZero()))).longValue();
    }

    public static void updateHotReadingDialogTime(long howLong, boolean isShowingDialog) {
        // Keeps the per-day count of hot-reading dialogs against the last recorded time, comparing
        // local calendar days.
        java.util.Calendar cal = java.util.Calendar.getInstance(java.util.Locale.getDefault());
        cal.setTimeInMillis(howLong);
        int currentYear = cal.get(java.util.Calendar.YEAR);
        int currentMonth = cal.get(java.util.Calendar.MONTH) + 1;
        int currentDay = cal.get(java.util.Calendar.DAY_OF_MONTH);

        long preTime = getLastHotReadingDialogTime();
        // With no recorded time the login time is the reference, so a first call on the login day
        // counts as the same day.
        if (preTime <= 0) {
            preTime = getLoginTime();
        }
        java.util.Calendar preCal = java.util.Calendar.getInstance(java.util.Locale.getDefault());
        preCal.setTimeInMillis(preTime);
        int preYear = preCal.get(java.util.Calendar.YEAR);
        int preMonth = preCal.get(java.util.Calendar.MONTH) + 1;
        int preDay = preCal.get(java.util.Calendar.DAY_OF_MONTH);

        // Same day: the count goes up only when a dialog was shown. Different day: it is reset to
        // 0 even when a dialog was shown, so the first show of a new day leaves 0.
        if (preYear == currentYear && preMonth == currentMonth && preDay == currentDay) {
            if (isShowingDialog) {
                setEveryDayHotReadingDialogShowingCounts(getEveryDayHotReadingDialogShowingCounts() + 1);
            }
        } else {
            setEveryDayHotReadingDialogShowingCounts(0);
        }
        // The time is recorded even when no dialog was shown, so a call with isShowingDialog false
        // still moves the reference day.
        writePref(WKRApplication.getInstance(), "key_last_showing_hot_reading_dialog_time", howLong);
    }

    public static void setCateTabNumClickCount(int count) {
        // The category and earn tab click counts and times form two pairs in the main file.
        writePref(WKRApplication.getInstance(), "cate_tab_num_click_count", Integer.valueOf(count));
    }

    public static int getCateTabNumClickCount() {
        return ((Integer) readPref(WKRApplication.getInstance(), "cate_tab_num_click_count", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setCateTabClickTime(long time) {
        writePref(WKRApplication.getInstance(), "cate_tab_click_time", Long.valueOf(time));
    }

    public static long getCateTabClickTime() {
        return ((Long) readPref(WKRApplication.getInstance(), "cate_tab_click_time", Long.valueOf(getDefaultZero()))).longValue();
    }

    public static void setEarnTabNumClickCount(int count) {
        writePref(WKRApplication.getInstance(), "earn_tab_num_click_count", Integer.valueOf(count));
    }

    public static int getEarnTabNumClickCount() {
        return ((Integer) readPref(WKRApplication.getInstance(), "earn_tab_num_click_count", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setEarnTabClickTime(long time) {
        writePref(WKRApplication.getInstance(), "earn_tab_click_time", Long.valueOf(time));
    }

    public static long getEarnTabClickTime() {
        return ((Long) readPref(WKRApplication.getInstance(), "earn_tab_click_time", Long.valueOf(getDefaultZero()))).longValue();
    }

    public static int getNewUserReadBookId() {
        // The new-user book id is an int, 0 when unset.
        return ((Integer) readPref(WKRApplication.getInstance(), "new_user_read_book_id", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setNewUserReadBookId(int bookId) {
        writePref(WKRApplication.getInstance(), "new_user_read_book_id", Integer.valueOf(bookId));
    }

    public static int getReadShowCommentConf() {
        // Read-only value, 0 when unset.
        return ((Integer) readPref(WKRApplication.getInstance(), "key_read_show_comment_conf", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getReadBackAddBookshelfPopConfStatus() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        // Casting the Object to int unboxes the Integer that the int default selected; status
        // defaults to 1, page and chapter below to 0, all in APP_OPT_PREFS.
        return (int) readPrefFrom(WKRApplication.getInstance(), APP_OPT_PREFS, "key_read_back_add_bookshelf_pop_conf_status", 1);
    }

    public static int getReadBackAddBookshelfPopConfPage() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return (int) readPrefFrom(WKRApplication.getInstance(), APP_OPT_PREFS, "key_read_back_add_bookshelf_pop_conf_page", 0);
    }

    public static int getReadBackAddBookshelfPopConfChapter() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return (int) readPrefFrom(WKRApplication.getInstance(), APP_OPT_PREFS, "key_read_back_add_bookshelf_pop_conf_chapter", 0);
    }

    public static void setReadFontChangeDialog(boolean shown) {
        if (WKRApplication.getInstance() == null) {
            return;
        }

        // The primitive boolean is boxed to Boolean, so it is stored with putBoolean.
        writePref(WKRApplication.getInstance(), "key_read_font_change_dialog", shown);
    }

    public static boolean isReadFontChangeDialog() {
        if (WKRApplication.getInstance() == null) {
            return false;
        }

        return ((Boolean) readPref(WKRApplication.getInstance(), "key_read_font_change_dialog", Boolean.FALSE)).booleanValue();
    }

    public static int getReadFontChangeDialogCloseToPop() {
        // The close-to-pop value and show count report 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_read_font_change_dialog_close_to_pop", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getReadFontChangeDialogShowCount() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_read_font_change_dialog_show_count", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setReadRecentResumeShow(int isShow) {
        if (WKRApplication.getInstance() == null) {
            return;
        }

        // The primitive int is boxed to Integer and stored with putInt.
        writePref(WKRApplication.getInstance(), "key_read_recent_resume_show", isShow);
    }

    public static int getReadRecentResumeShow() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_read_recent_resume_show", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static void setReadRecentFirstOpen(int isShow) {
        if (WKRApplication.getInstance() == null) {
            return;
        }

        // Same storage as the resume-show value, under its own key.
        writePref(WKRApplication.getInstance(), "key_read_recent_first_open", isShow);
    }

    public static int getReadRecentFirstOpen() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_read_recent_first_open", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getLocalPushOtherAppHomeNotifyCount() {
        // The other-app-home values live in LOCAL_PUSH_PREFS and default to 0.
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_other_app_home_notify_count", Integer.valueOf(0))).intValue();
    }

    public static void setLocalPushOtherAppHomeNotifyCount(int count) {
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_other_app_home_notify_count", Integer.valueOf(count));
    }

    public static long getLocalPushOtherAppHomeNotifyTag() {
        return ((Long) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_other_app_home_notify_tag", Long.valueOf(0L))).longValue();
    }

    public static void setLocalPushOtherAppHomeNotifyTag(long tag) {
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_other_app_home_notify_tag", Long.valueOf(tag));
    }

    public static int getLocalPushOtherAppHomeStatus() {
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_other_app_home_status", Integer.valueOf(0))).intValue();
    }

    public static void setLocalPushOtherAppHomeStatus(int status) {
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_other_app_home_status", Integer.valueOf(status));
    }

    public static int getLocalPushOtherAppHomeGuardLimit() {
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_other_app_home_guard_limit", Integer.valueOf(0))).intValue();
    }

    public static void setLocalPushOtherAppHomeGuardLimit(int limit) {
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_other_app_home_guard_limit", Integer.valueOf(limit));
    }

    public static long getServerTimeMillisecond() {
        // The default is the device's current time, so with nothing stored the method returns now.
        return ((Long) readPref(WKRApplication.getInstance(), "key_server_time_millisecond", Long.valueOf(System.currentTimeMillis()))).longValue();
    }

    public static ConfigRespBean.DataBean.DiscoverBean getDiscoverConfig() {
        if (WKRApplication.getInstance() == null) {
            return null;
        }
        // Parsed from JSON with the shared converter; callers treat null as no config.
        String config = (String) readPref(WKRApplication.getInstance(), "key_config_discover_info", "");
        return jsonConverter.fromJson(config, ConfigRespBean.DataBean.DiscoverBean.class);
    }

    public static int getWebviewValidate() {
        // Defaults to 1 both when unset and without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 1;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_is_webview_validate", Integer.valueOf(1))).intValue();
    }

    public static void setHasShowLoginViewDate(String date) {
        // The last login-view date is kept as a string.
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_has_show_login_view_date", date);
    }

    public static String getHasShowLoginViewDate() {
        if (WKRApplication.getInstance() == null) {
            return "";
        }
        return (String) readPref(WKRApplication.getInstance(), "key_has_show_login_view_date", "");
    }

    public static String getWebviewUserAgent() {
        if (WKRApplication.getInstance() == null) {
            return "";
        }
        return (String) readPref(WKRApplication.getInstance(), "key_webview_user_agent", "");
    }

    public static void setWebviewUserAgent(String userAgent) {
        // An empty or null agent is not written, so the previously stored agent stays.
        if (!TextUtils.isEmpty(userAgent) && WKRApplication.getInstance() != null) {
            writePref(WKRApplication.getInstance(), "key_webview_user_agent", userAgent);
        }
    }

    public static void setNewAppOpenTime(long time) {
        // The open time is a long, 0L when unset or without an application instance.
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_new_app_open_time", Long.valueOf(time));
    }

    public static long getNewAppOpenTime() {
        if (WKRApplication.getInstance() == null) {
            return 0L;
        }
        return ((Long) readPref(WKRApplication.getInstance(), "key_new_app_open_time", Long.valueOf(0L))).longValue();
    }

    public static int getLocalPushScreenCloseCheckLocalActivity() {
        // The screen-close check and guard limit default to 2; the count, tag and status default
        // to 0; all live in LOCAL_PUSH_PREFS.
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_screen_close_check_local_activity", Integer.valueOf(2))).intValue();
    }

    public static void setLocalPushScreenCloseCheckLocalActivity(int value) {
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_screen_close_check_local_activity", Integer.valueOf(value));
    }

    public static int getLocalPushScreenCloseGuardLimit() {
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_screen_close_guard_limit", Integer.valueOf(2))).intValue();
    }

    public static void setLocalPushScreenCloseGuardLimit(int limit) {
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_screen_close_guard_limit", Integer.valueOf(limit));
    }

    public static int getLocalPushScreenCloseNotifyCount() {
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_screen_close_notify_count", Integer.valueOf(0))).intValue();
    }

    public static void setLocalPushScreenCloseNotifyCount(int count) {
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_screen_close_notify_count", Integer.valueOf(count));
    }

    public static long getLocalPushScreenCloseNotifyTag() {
        return ((Long) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_screen_close_notify_tag", Long.valueOf(0L))).longValue();
    }

    public static void setLocalPushScreenCloseNotifyTag(long tag) {
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_screen_close_notify_tag", Long.valueOf(tag));
    }

    public static int getLocalPushScreenCloseStatus() {
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_screen_close_status", Integer.valueOf(0))).intValue();
    }

    public static void setLocalPushScreenCloseStatus(int status) {
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_screen_close_status", Integer.valueOf(status));
    }

    public static int getReadingInterceptionStopTime() {
        // 60 both without an application instance and when unset.
        if (WKRApplication.getInstance() == null) {
            return 60;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_reading_interception_stop_time", Integer.valueOf(60))).intValue();
    }

    public static int getReadingInterceptionSwitchConf() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_reading_interception_switch_conf", Integer.valueOf(0))).intValue();
    }

    public static String getBookshelfBookLastAnimTime() {
        // Holds a formatted date string, not a raw time.
        return (String) readPref(WKRApplication.getInstance(), "key_bookshelf_book_last_anim_time", "");
    }

    public static void setBookshelfBookLastAnimTime(long time) {
        // The time is formatted through DateUtils before it is stored.
        String date = DateUtils.formatDate(time);
        writePref(WKRApplication.getInstance(), "key_bookshelf_book_last_anim_time", date);
    }

    public static int getHotReadingClassificationSwitch() {
        // These switches read 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_hot_reading_classification_switch", Integer.valueOf(0))).intValue();
    }

    public static int getBookshelfHotDialogConf() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_bookshelf_hot_dialog_conf", Integer.valueOf(0))).intValue();
    }

    public static int getRecHighLoseStatusConf() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_rec_high_lose_status_conf", Integer.valueOf(0))).intValue();
    }

    public static int getIntoStoreCount() {
        // Counter in the main file; incrementIntoStoreCount reads it, adds one and writes it back.
        return ((Integer) readPref(WKRApplication.getInstance(), "into_store_count", Integer.valueOf(0))).intValue();
    }

    public static void incrementIntoStoreCount() {
        int count = getIntoStoreCount() + 1;
        writePref(WKRApplication.getInstance(), "into_store_count", Integer.valueOf(count));
    }

    public static void setNewRewardGridSelected(int selected) {
        // The selected grid reads 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_new_reward_grid_selected", Integer.valueOf(selected));
    }

    public static int getNewRewardGridSelected() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_new_reward_grid_selected", Integer.valueOf(0))).intValue();
    }

    public static long getDspFreezeTime(String source, int type, String slot) {
        // The key joins source, type and slot, for example ("a", 2, "s1") gives
        // "dsp_freeze_time_a_2_s1"; a null source or slot becomes the text "null" in the key. The
        // value lives in HIGH_VALUE_CACHE_PREFS.
        String key = "dsp_freeze_time_" + source + "_" + type + "_" + slot;
        if (WKRApplication.getInstance() == null) {
            return 0L;
        }
        return ((Long) readPrefFrom(WKRApplication.getInstance(), PrefsHelper.HIGH_VALUE_CACHE_PREFS, key, Long.valueOf(0L))).longValue();
    }

    public static void setDspFreezeTime(String source, int type, String slot, long time) {
        String key = "dsp_freeze_time_" + source + "_" + type + "_" + slot;
        if (WKRApplication.getInstance() == null) {
            return;
        }
        // Must be given the same source, type and slot as the getter to be read back.
        writePrefTo(WKRApplication.getInstance(), PrefsHelper.HIGH_VALUE_CACHE_PREFS, key, Long.valueOf(time));
    }

    public static String getRecentReadingAddShelfText() {
        if (WKRApplication.getInstance() == null) {
            return WKRApplication.getInstance().getString(R.string.addshelves);
        }
        // When unset, the text falls back to the string resource.
        return (String) readPref(WKRApplication.getInstance(), "key_recent_reading_add_shelf_txt",
                WKRApplication.getInstance().getString(R.string.addshelves));
    }

    public static String getRecentReadingAddedShelfText() {
        if (WKRApplication.getInstance() == null) {
            return WKRApplication.getInstance().getString(R.string.continueRead);
        }
        // Same resource fallback for the added-to-shelf text.
        return (String) readPref(WKRApplication.getInstance(), "key_recent_reading_added_shelf_txt",
                WKRApplication.getInstance().getString(R.string.continueRead));
    }

    public static void setCloseOpenScreenV3(int value) {
        // The value lives in APP_OPT_PREFS and reads 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePrefTo(WKRApplication.getInstance(), APP_OPT_PREFS, "close_open_screen_v3", Integer.valueOf(value));
    }

    public static int getCloseOpenScreenV3() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), APP_OPT_PREFS, "close_open_screen_v3", Integer.valueOf(0))).intValue();
    }

    public static void setNewUserReadMoreNBookId(int bookId) {
        // The book id is an int in the main file, 0 when unset.
        writePref(WKRApplication.getInstance(), "new_user_read_more_n_book_id", Integer.valueOf(bookId));
    }

    public static int getNewUserReadMoreNBookId() {
        return ((Integer) readPref(WKRApplication.getInstance(), "new_user_read_more_n_book_id", Integer.valueOf(0))).intValue();
    }

    public static void setReadingNotificationAlreadySendTimes(int times) {
        // The reading-notification values below report 0 or 0L without an application instance,
        // and their setters skip the write then.
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_reading_notification_already_send_times", Integer.valueOf(times));
    }

    public static int getReadingNotificationAlreadySendTimes() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_reading_notification_already_send_times", Integer.valueOf(0))).intValue();
    }

    public static void setReadingNotificationLastSendStamp(long stamp) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_reading_notification_last_send_stamp", Long.valueOf(stamp));
    }

    public static long getReadingNotificationLastSendStamp() {
        if (WKRApplication.getInstance() == null) {
            return 0L;
        }
        return ((Long) readPref(WKRApplication.getInstance(), "key_reading_notification_last_send_stamp", Long.valueOf(0L))).longValue();
    }

    public static void setReadingNotificationStatus(int status) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_reading_notification_status", Integer.valueOf(status));
    }

    public static int getReadingNotificationStatus() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_reading_notification_status", Integer.valueOf(0))).intValue();
    }

    public static void setReadingNotificationTimes(int times) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_reading_notification_times", Integer.valueOf(times));
    }

    public static int getReadingNotificationTimes() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_reading_notification_times", Integer.valueOf(0))).intValue();
    }

    public static void setScrollChangePageModelShowGuide(int value) {
        // The guide value reads 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_scroll_change_page_model_show_guid", Integer.valueOf(value));
    }

    public static int getScrollChangePageModelShowGuide() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_scroll_change_page_model_show_guid", Integer.valueOf(0))).intValue();
    }

    public static int getBookBannerAdIndex() {
        // The ad index reads 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_bookbanner_ad_index", Integer.valueOf(0))).intValue();
    }

    public static String getWifiInstallGuideConfig() {
        // An empty string means no guide config has been stored.
        if (WKRApplication.getInstance() == null) {
            return "";
        }
        return (String) readPref(WKRApplication.getInstance(), "key_config_wifi_install_guide", "");
    }

    public static int getRecentReadingSwitchConf() {
        // The switch reads 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_recent_reading_switch_conf", Integer.valueOf(0))).intValue();
    }

    public static void setSearchActivityRecommendDialogConf(int conf) {
        // The search recommend-dialog config and count have setters; the sum below is only read.
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_search_activity_recommend_dialog_conf", Integer.valueOf(conf));
    }

    public static int getSearchActivityRecommendDialogConf() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_search_activity_recommend_dialog_conf", Integer.valueOf(0))).intValue();
    }

    public static void setSearchActivityRecommendDialogCount(int count) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_search_activity_recommend_dialog_count", Integer.valueOf(count));
    }

    public static int getSearchActivityRecommendDialogCount() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_search_activity_recommend_dialog_count", Integer.valueOf(0))).intValue();
    }

    public static int getSearchActivityRecommendDialogSumNums() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_search_activity_recommend_dialog_sum_nums", Integer.valueOf(0))).intValue();
    }

    public static int getBookDetailShowRecommend() {
        // Read without an application-instance check.
        return ((Integer) readPref(WKRApplication.getInstance(), "key_book_detail_show_recommend", Integer.valueOf(0))).intValue();
    }

    public static int getBookDetailChapterConf() {
        // The chapter config reads 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_book_detail_chapter_conf", Integer.valueOf(0))).intValue();
    }

    public static int getBookDownloadOnlyCount() {
        // These keys are separate from the reward-book download-only count and time above.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_book_download_only_count", Integer.valueOf(0))).intValue();
    }

    public static void setBookDownloadOnlyCount(int count) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_book_download_only_count", Integer.valueOf(count));
    }

    public static long getBookDownloadOnlyTime() {
        if (WKRApplication.getInstance() == null) {
            return 0L;
        }
        return ((Long) readPref(WKRApplication.getInstance(), "key_book_download_only_time", Long.valueOf(0L))).longValue();
    }

    public static void setBookDownloadOnlyTime(long time) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_book_download_only_time", Long.valueOf(time));
    }

    public static int getReportGzipOn() {
        // Read without an application-instance check, 0 when unset.
        return ((Integer) readPref(WKRApplication.getInstance(), "report_gzip_on", Integer.valueOf(0))).intValue();
    }

    public static void setEarnOnlineTabChecked(long time) {
        // The time is boxed to Long and stored with putLong.
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_earn_online_tab_checked", Long.valueOf(time));
    }

    public static long getSubscribeDialogDayShowDate() {
        // The day and week subscribe-dialog values each pair a long date with an int count.
        if (WKRApplication.getInstance() == null) {
            return 0L;
        }
        return ((Long) readPref(WKRApplication.getInstance(), "key_subscribe_dialog_day_show_date", Long.valueOf(0L))).longValue();
    }

    public static void setSubscribeDialogDayShowDate(long date) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_subscribe_dialog_day_show_date", Long.valueOf(date));
    }

    public static int getSubscribeDialogDayShowTimes() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_subscribe_dialog_day_show_times", Integer.valueOf(0))).intValue();
    }

    public static void setSubscribeDialogDayShowTimes(int times) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_subscribe_dialog_day_show_times", Integer.valueOf(times));
    }

    public static long getSubscribeDialogWeekShowDate() {
        if (WKRApplication.getInstance() == null) {
            return 0L;
        }
        return ((Long) readPref(WKRApplication.getInstance(), "key_subscribe_dialog_week_show_date", Long.valueOf(0L))).longValue();
    }

    public static void setSubscribeDialogWeekShowDate(long date) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_subscribe_dialog_week_show_date", Long.valueOf(date));
    }

    public static int getSubscribeDialogWeekShowTimes() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_subscribe_dialog_week_show_times", Integer.valueOf(0))).intValue();
    }

    public static void setSubscribeDialogWeekShowTimes(int times) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_subscribe_dialog_week_show_times", Integer.valueOf(times));
    }

    public static int getLongClickAddShelfConf() {
        // The switch reads 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_long_click_add_shelf_conf", Integer.valueOf(0))).intValue();
    }

    public static String getMainTabConfig() {
        // An empty string means no tab config has been stored.
        if (WKRApplication.getInstance() == null) {
            return "";
        }
        return (String) readPref(WKRApplication.getInstance(), "main_tab_config", "");
    }

    public static void setLocalPushBackgroundNotifyCount(int count) {
        // The background notify count and tag live in the main file, not in LOCAL_PUSH_PREFS.
        writePref(WKRApplication.getInstance(), "local_push_background_notify_count", Integer.valueOf(count));
    }

    public static int getLocalPushBackgroundNotifyCount() {
        return ((Integer) readPref(WKRApplication.getInstance(), "local_push_background_notify_count", Integer.valueOf(0))).intValue();
    }

    public static void setLocalPushBackgroundNotifyTag(long tag) {
        writePref(WKRApplication.getInstance(), "local_push_background_notify_tag", Long.valueOf(tag));
    }

    public static long getLocalPushBackgroundNotifyTag() {
        return ((Long) readPref(WKRApplication.getInstance(), "local_push_background_notify_tag", Long.valueOf(0L))).longValue();
    }

    public static int getBookShelfItemStyleConf() {
        // The shelf item style and login-guide values report 0 or "" without an application
        // instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_book_shelf_item_style_conf", Integer.valueOf(0))).intValue();
    }

    public static int getBookShelfLoginGuideConf() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_book_shelf_login_guid_conf", Integer.valueOf(0))).intValue();
    }

    public static String getBookShelfLoginGuideImage() {
        if (WKRApplication.getInstance() == null) {
            return "";
        }
        return (String) readPref(WKRApplication.getInstance(), "key_book_shelf_login_guid_iamge", "");
    }

    public static int getBookStoreRecentReadPopConf() {
        // The recent-read pop values report 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_book_store_recent_read_pop_conf", Integer.valueOf(0))).intValue();
    }

    public static int getBookStoreRecentReadPopShowTime() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_book_store_recent_read_pop_show_time", Integer.valueOf(0))).intValue();
    }

    public static long getTreasureBowlGainTime() {
        if (WKRApplication.getInstance() == null) {
            return 0L;
        }
        // the key is bound to the current user when one is known
        String key = !TextUtils.isEmpty(UserManager.getUserAccount().id) ? "key_treasure_bowl_gain_time" + Md5Util.md5(UserManager.getUserAccount().id)
                : "key_treasure_bowl_gain_time";
        // With a known user id the key gets an MD5 of it, so each user has a separate time; with
        // no id the plain key is shared.
        return ((Long) readPref(WKRApplication.getInstance(), key, Long.valueOf(0L))).longValue();
    }

    public static void setTreasureBowlGainTime(long time) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        // Must build the same key as the getter, so a time saved before a user id is known is not
        // read after one is known.
        String key = !TextUtils.isEmpty(UserManager.getUserAccount().id) ? "key_treasure_bowl_gain_time" + Md5Util.md5(UserManager.getUserAccount().id)
                : "key_treasure_bowl_gain_time";
        writePref(WKRApplication.getInstance(), key, Long.valueOf(time));
    }

    public static void setLocalPushNewUnlockNotifyCount(int count) {
        // Written to LOCAL_PUSH_PREFS, where getLocalPushNewUnlockNotifyCount reads it.
        writePrefTo(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "local_push_new_unlock_notify_count", Integer.valueOf(count));
    }

    public static int getForceRefreshBookstoreBookId() {
        // The force-refresh book, chapter, sequence ids and tag live in the main file.
        return ((Integer) readPref(WKRApplication.getInstance(), "force_refresh_bookstore_book_id", Integer.valueOf(0))).intValue();
    }

    public static void setForceRefreshBookstoreBookId(int bookId) {
        writePref(WKRApplication.getInstance(), "force_refresh_bookstore_book_id", Integer.valueOf(bookId));
    }

    public static int getForceRefreshBookstoreChapterId() {
        return ((Integer) readPref(WKRApplication.getInstance(), "force_refresh_bookstore_chapter_id", Integer.valueOf(0))).intValue();
    }

    public static void setForceRefreshBookstoreChapterId(int chapterId) {
        writePref(WKRApplication.getInstance(), "force_refresh_bookstore_chapter_id", Integer.valueOf(chapterId));
    }

    public static int getForceRefreshBookstoreChapterSeqId() {
        return ((Integer) readPref(WKRApplication.getInstance(), "force_refresh_bookstore_chapter_seq_id", Integer.valueOf(0))).intValue();
    }

    public static void setForceRefreshBookstoreChapterSeqId(int seqId) {
        writePref(WKRApplication.getInstance(), "force_refresh_bookstore_chapter_seq_id", Integer.valueOf(seqId));
    }

    public static long getForceRefreshBookstoreTag() {
        return ((Long) readPref(WKRApplication.getInstance(), "force_refresh_bookstore_tag", Long.valueOf(0L))).longValue();
    }

    public static void setForceRefreshBookstoreTag(long tag) {
        writePref(WKRApplication.getInstance(), "force_refresh_bookstore_tag", Long.valueOf(tag));
    }

    public static int getForceRefreshBookStoreStatus() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        // Read through readPrefFrom with PREFS_NAME, the same file readPref uses.
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), PREFS_NAME, "key_force_refresh_book_store_status", Integer.valueOf(0))).intValue();
    }

    public static int getReadAdCacheSize(int type) {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        // One key per type, for example type 2 gives "key_read_ad_cache_size_prefix2".
        return ((Integer) readPref(WKRApplication.getInstance(), "key_read_ad_cache_size_prefix" + type, Integer.valueOf(0))).intValue();
    }

    public static void setReadAdCacheSize(int type, int size) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_read_ad_cache_size_prefix" + type, Integer.valueOf(size));
    }

    public static int getUnlockScreenCloseCountStatus() {
        // Defaults to 2 when unset.
        return ((Integer) readPrefFrom(WKRApplication.getInstance(), LOCAL_PUSH_PREFS, "key_unlock_screen_close_count_status", Integer.valueOf(2))).intValue();
    }

    public static int getBookshelfHotReadingDialogCount() {
        // The hot-reading dialog and screen counts report 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_bookshelf_hot_reading_dialog_count", Integer.valueOf(0))).intValue();
    }

    public static int getBookshelfHotReadingShowingScreenCount() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_bookshelf_hot_reading_showing_screen_count", Integer.valueOf(0))).intValue();
    }

    public static int getForeverRefreshInterval() {
        // Read without an application-instance check, 0 when unset.
        return ((Integer) readPref(WKRApplication.getInstance(), "forever_refresh_interval", Integer.valueOf(0))).intValue();
    }

    public static long getConfigIncFullTime() {
        // The time reads 0L without an application instance; its setter skips the write then.
        if (WKRApplication.getInstance() == null) {
            return 0L;
        }
        return ((Long) readPref(WKRApplication.getInstance(), "key_config_inc_full_time", Long.valueOf(0L))).longValue();
    }

    public static void setConfigIncFullTime(long time) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_config_inc_full_time", Long.valueOf(time));
    }

    public static long getUpdateAccessIpConfigDayTime() {
        // Read without an application-instance check, 0L when unset.
        return ((Long) readPref(WKRApplication.getInstance(), "key_update_access_ip_config_day_time", Long.valueOf(0L))).longValue();
    }

    public static int getCategoryShowSearchConf() {
        return ((Integer) readPref(WKRApplication.getInstance(), "key_category_show_search_conf", Integer.valueOf(0))).intValue();
    }

    public static void saveAdTaiChiScreens(SharedPreferences.Editor editor, ConfigRespBean.AdTaiChi adTaiChi) {
        // Stages screens 1 to 14 on the caller's editor under "key_ad_screen_1" to
        // "key_ad_screen_14"; nothing is saved until the caller applies it. A null object leaves
        // the editor as it was, and each null screen is stored as "".
        if (adTaiChi != null) {
            putEditorStringOrEmpty(editor, adTaiChi.getScreen_1(), "key_ad_screen_1");
            putEditorStringOrEmpty(editor, adTaiChi.getScreen_2(), "key_ad_screen_2");
            putEditorStringOrEmpty(editor, adTaiChi.getScreen_3(), "key_ad_screen_3");
            putEditorStringOrEmpty(editor, adTaiChi.getScreen_4(), "key_ad_screen_4");
            putEditorStringOrEmpty(editor, adTaiChi.getScreen_5(), "key_ad_screen_5");
            putEditorStringOrEmpty(editor, adTaiChi.getScreen_6(), "key_ad_screen_6");
            putEditorStringOrEmpty(editor, adTaiChi.getScreen_7(), "key_ad_screen_7");
            putEditorStringOrEmpty(editor, adTaiChi.getScreen_8(), "key_ad_screen_8");
            putEditorStringOrEmpty(editor, adTaiChi.getScreen_9(), "key_ad_screen_9");
            putEditorStringOrEmpty(editor, adTaiChi.getScreen_10(), "key_ad_screen_10");
            putEditorStringOrEmpty(editor, adTaiChi.getScreen_11(), "key_ad_screen_11");
            putEditorStringOrEmpty(editor, adTaiChi.getScreen_12(), "key_ad_screen_12");
            putEditorStringOrEmpty(editor, adTaiChi.getScreen_13(), "key_ad_screen_13");
            putEditorStringOrEmpty(editor, adTaiChi.getScreen_14(), "key_ad_screen_14");
        }
    }

    public static String getOneKeyRecBtnSuccessText() {
        if (WKRApplication.getInstance() == null) {
            return WKRApplication.getInstance().getString(R.string.rec_success);
        }
        // When unset, the text falls back to the string resource.
        return (String) readPref(WKRApplication.getInstance(), "key_book_one_key_rec_btn_success",
                WKRApplication.getInstance().getString(R.string.rec_success));
    }

    public static String getOneKeyRecBtnText() {
        if (WKRApplication.getInstance() == null) {
            return WKRApplication.getInstance().getString(R.string.rec_book);
        }
        // Same resource fallback for the button text.
        return (String) readPref(WKRApplication.getInstance(), "key_book_one_key_rec_btn_text",
                WKRApplication.getInstance().getString(R.string.rec_book));
    }

    public static int getOneKeyRecSwitchConf() {
        // The switch reads 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_book_one_key_rec_switch_conf", Integer.valueOf(0))).intValue();
    }

    public static void setGuidePayCount(int count) {
        // The guide-pay count reads 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_guide_pay_count", Integer.valueOf(count));
    }

    public static int getGuidePayCount() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_guide_pay_count", Integer.valueOf(0))).intValue();
    }

    public static void setReadBookNewWapScrollFontSize(int size) {
        if (WKRApplication.getInstance() == null) {
            return;
        }
        writePref(WKRApplication.getInstance(), "key_read_book_new_wap_scroll_font_size", Integer.valueOf(size));
    }

    public static int getReadBookNewWapScrollFontSize() {
        // 1 both without an application instance and when unset.
        if (WKRApplication.getInstance() == null) {
            return 1;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_read_book_new_wap_scroll_font_size", Integer.valueOf(1))).intValue();
    }

    public static int getAdxReportRetryCount() {
        // The retry count and interval report 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_adx_report_retry_count", Integer.valueOf(0))).intValue();
    }

    public static int getAdxReportRetryInterval() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_adx_report_retry_interval", Integer.valueOf(0))).intValue();
    }

    public static int getReadMenuShowAddShelfConf() {
        // Read without an application-instance check.
        return ((Integer) readPref(WKRApplication.getInstance(), "key_read_menu_show_add_shelf_conf", Integer.valueOf(0))).intValue();
    }

    public static int getReadBookNewScrollDuration() {
        // 2000 when unset, but 0 without an application instance.
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return ((Integer) readPref(WKRApplication.getInstance(), "key_read_book_new_scroll_duration", Integer.valueOf(2000))).intValue();
    }

    public static int getAdBlockingTime() {
        // The blocking time and creative click value are read without an application-instance
        // check.
        return ((Integer) readPref(WKRApplication.getInstance(), "key_ad_blocking_time", Integer.valueOf(getDefaultZero()))).intValue();
    }

    public static int getAdClickShowDialogByCreative() {
        return ((Integer) readPref(WKRApplication.getInstance(), "key_ad_click_show_dialog_by_creative", Integer.valueOf(getDefaultZero()))).intValue();
    }

    /**
     * Application context kept by saveAppContext, used by context() only while
     * WKRApplication.getInstance() is null.
     */
    private static Context savedContext;

    /**
     * Keeps the application context for the reads below when the application instance is not
     * set yet.
     */
    public static void saveAppContext(Context context) {
        if (context != null) {
            // Keeps the application context rather than the given one, so an Activity passed in is
            // not held by this static field.
            savedContext = context.getApplicationContext();
        }
    }

    private static Context context() {
        // The application instance wins when set. Before it or saveAppContext is available this
        // returns null, so the methods using context() need one of them first.
        return WKRApplication.getInstance() != null ? WKRApplication.getInstance() : savedContext;
    }

    /**
     * Reads the main preferences file once, so the reader's first page does not wait for it.
     */
    public static void loadReadConfig() {
        // The returned map is discarded; the call only makes the file load into memory.
        context().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getAll();
    }

    public static String getPrefString(String key) {
        // Reads any main-file key as a String, "" when missing.
        return (String) readPref(context(), key, "");
    }

    public static int getBkgPushLoginFlag() {
        // The flag is stored as a boolean and reported as 1 or 0.
        return ((Boolean) readPref(context(), "key_bkg_push_login_flag", Boolean.FALSE)) ? 1 : 0;
    }

    public static void setBkgPushLoginFlag(boolean flag) {
        writePref(context(), "key_bkg_push_login_flag", Boolean.valueOf(flag));
    }

    public static int getFloatPushLoginFlag() {
        // Same 1 or 0 reporting for the float-push flag.
        return ((Boolean) readPref(context(), "key_float_push_login_flag", Boolean.FALSE)) ? 1 : 0;
    }

    public static void setFloatPushLoginFlag(boolean flag) {
        writePref(context(), "key_float_push_login_flag", Boolean.valueOf(flag));
    }

    /**
     * The end, in server seconds, of the charge activity for one page type.
     */
    public static long getCommonChargePageEndTime(int pageType) {
        // One key per page type, for example type 2 gives "key_common_charge_page_end_time_2"; 0
        // when unset.
        return ((Long) readPref(context(), "key_common_charge_page_end_time_" + pageType, Long.valueOf(0L))).longValue();
    }

    public static void setCommonChargePageEndTime(int pageType, long endTime) {
        writePref(context(), "key_common_charge_page_end_time_" + pageType, Long.valueOf(endTime));
    }

    /**
     * Points spent on the given day ("yyyy-MM-dd").
     */
    public static int getDailySpent(String date) {
        // One key per date string; each day gets a new key and old ones stay in the main file.
        return ((Integer) readPref(context(), "key_daily_spent_" + date, Integer.valueOf(0))).intValue();
    }

    public static void setDailySpent(String date, int amount) {
        writePref(context(), "key_daily_spent_" + date, Integer.valueOf(amount));
    }

    public static boolean isBookFlagSet(String bookId) {
        // One key per book id, false until set.
        return ((Boolean) readPref(context(), "key_book_flag_" + bookId, Boolean.FALSE)).booleanValue();
    }

    public static void setBookFlag(String bookId, boolean flag) {
        writePref(context(), "key_book_flag_" + bookId, Boolean.valueOf(flag));
    }

    /**
     * A book joined the download list after a video: one more for today's download-ad count.
     */
    public static void markDownloadQueued(int bookId) {
        // Keeps today's download-ad count. When the stored date is not today, the date is replaced
        // and the count reset to 0 before adding one, so the first call of a day stores 1.
        // Example: stored yesterday with 4 gives today with 1.
        String today = DateUtils.getTodayDateString();
        if (!today.equals(readPref(context(), "key_download_ad_shown_date", ""))) {
            writePref(context(), "key_download_ad_shown_date", today);
            writePref(context(), "key_download_ad_shown_count", Integer.valueOf(0));
        }
        // apply updates the in-memory values at once, so getDownloadAdShownCount already sees the
        // reset 0.
        writePref(context(), "key_download_ad_shown_count", Integer.valueOf(getDownloadAdShownCount() + 1));
    }

    /**
     * The close-ad clicks of today for one user. A call on a new day starts the count again;
     * increment adds this click.
     */
    public static void updatePageCloseAdCount(int userKey, boolean increment) {
        String today = DateUtils.getTodayDateString();
        String dateKey = "key_page_close_ad_date_" + userKey;
        String countKey = "key_page_close_ad_count_" + userKey;
        // The stored count is used only when its date is today; otherwise the count starts from 0.
        // Example: user 7 with today's date and count 2 and increment true gives 3; a new day with
        // increment false gives 0.
        int count = today.equals(readPref(context(), dateKey, "")) ? ((Integer) readPref(context(), countKey, Integer.valueOf(0))).intValue() : 0;
        if (increment) {
            count++;
        }
        // The date is rewritten on every call, even when nothing is added.
        writePref(context(), dateKey, today);
        writePref(context(), countKey, Integer.valueOf(count));
        // The global key holds the count of the user updated last, not a total, and
        // getPageCloseAdCount reads it.
        writePref(context(), "key_page_close_ad_count", Integer.valueOf(count));
    }

    public static int getPageCloseAdCount() {
        return ((Integer) readPref(context(), "key_page_close_ad_count", Integer.valueOf(0))).intValue();
    }

    /**
     * A flag of the current user, such as the hot-reading tip being seen.
     */
    public static void setUserBoolean(int userKey, boolean value) {
        // One key per user, for example "key_user_boolean_7".
        writePref(context(), "key_user_boolean_" + userKey, Boolean.valueOf(value));
    }

    public static boolean isVideoSoundOn() {
        // True only for a stored 1; setVideoSoundState writes the value.
        return ((Integer) readPref(context(), "key_video_sound_state", Integer.valueOf(0))).intValue() == 1;
    }

    /**
     * 1 plays feed videos with sound, 0 muted.
     */
    public static void setVideoSoundState(int state) {
        writePref(context(), "key_video_sound_state", Integer.valueOf(state));
    }

    /**
     * The ad-free period a video earned ends at this server time in milliseconds; the server time
     * keeps it.
     */
    public static long getNoAdEndTime() {
        // Not stored in preferences; the value is held by ServerTimeManager.
        return ServerTimeManager.getInstance().getNoAdEndTime();
    }

    public static void setNoAdEndTime(long endTime) {
        // Written through ServerTimeManager's own editor chain.
        ServerTimeManager.getInstance().edit().setNoAdEndTime(endTime).apply();
    }

    /**
     * How long the outside-install page counts down before it installs, in milliseconds.
     */
    public static long getOutsideInstallCountdown() {
        // Served from ConfigCacheUtil with a default of 5000 when the server sent nothing.
        return ConfigCacheUtil.getLong("outside_install_countdown", 5000L);
    }

    public static boolean isBookAutoAddEnabled() {
        // The default of 1 means enabled when the server sent nothing.
        return ConfigCacheUtil.getInt("history_auto_add_shelf", 1) == 1;
    }

    public static boolean isBookTagInfoStyle() {
        // Enabled only for 1; the default is 0.
        return ConfigCacheUtil.getInt("book_tag_info_style", 0) == 1;
    }

    public static boolean isOptionEnabled() {
        return ConfigCacheUtil.getInt("read_option_switch", 0) == 1;
    }

    public static List<EarnCoinsGradeStepBean> getEarnCoinsGradeSteps() {
        // The grade steps are parsed from the cached JSON string on every call.
        return jsonConverter.fromJsonList(ConfigCacheUtil.getString("earn_coins_grade_steps", ""), EarnCoinsGradeStepBean.class);
    }

    public static long getCommonChargeEndTime() {
        // Long end time in the main file, 0 when unset.
        return ((Long) readPref(context(), "key_common_charge_end_time", Long.valueOf(0L))).longValue();
    }

    public static void setCommonChargeEndTime(long value) {
        writePref(context(), "key_common_charge_end_time", Long.valueOf(value));
    }

    public static int getDownloadAdShownCount() {
        // Today's count kept by markDownloadQueued.
        return ((Integer) readPref(context(), "key_download_ad_shown_count", Integer.valueOf(0))).intValue();
    }

    public static int getFontSizeAdaptLevel() {
        // Defaults to 1 when unset.
        return ((Integer) readPref(context(), "key_font_size_adapt_level", Integer.valueOf(1))).intValue();
    }

    public static void setFontSizeAdaptLevel(int value) {
        writePref(context(), "key_font_size_adapt_level", Integer.valueOf(value));
    }

    public static int getInstallReminderCount() {
        // The reminder count and time are stored here; the limit comes from
        // getInstallReminderLimit.
        return ((Integer) readPref(context(), "key_install_reminder_count", Integer.valueOf(0))).intValue();
    }

    public static void setInstallReminderCount(int value) {
        writePref(context(), "key_install_reminder_count", Integer.valueOf(value));
    }

    public static long getInstallReminderTime() {
        return ((Long) readPref(context(), "key_install_reminder_time", Long.valueOf(0L))).longValue();
    }

    public static void setInstallReminderTime(long value) {
        writePref(context(), "key_install_reminder_time", Long.valueOf(value));
    }

    public static long getLastLevelToastTime() {
        // The toast time is a long, 0 when unset.
        return ((Long) readPref(context(), "key_last_level_toast_time", Long.valueOf(0L))).longValue();
    }

    public static void setLastLevelToastTime(long value) {
        writePref(context(), "key_last_level_toast_time", Long.valueOf(value));
    }

    public static long getLoginTime() {
        // Also used by updateHotReadingDialogTime as its reference when no dialog time is stored.
        return ((Long) readPref(context(), "key_login_time", Long.valueOf(0L))).longValue();
    }

    public static void setLoginTime(long value) {
        writePref(context(), "key_login_time", Long.valueOf(value));
    }

    public static long getQuitDialogShowDate() {
        // The quit-dialog date is stored as a long.
        return ((Long) readPref(context(), "key_quit_dialog_show_date", Long.valueOf(0L))).longValue();
    }

    public static void setQuitDialogShowDate(long value) {
        writePref(context(), "key_quit_dialog_show_date", Long.valueOf(value));
    }

    public static int getWeekCurrentClick() {
        // Click counts for the current, previous and second-previous week, plus the date they
        // belong to.
        return ((Integer) readPref(context(), "key_week_rank_current_click", Integer.valueOf(0))).intValue();
    }

    public static void setWeekCurrentClick(int value) {
        writePref(context(), "key_week_rank_current_click", Integer.valueOf(value));
    }

    public static int getWeekPreClick() {
        return ((Integer) readPref(context(), "key_week_rank_pre_click", Integer.valueOf(0))).intValue();
    }

    public static void setWeekPreClick(int value) {
        writePref(context(), "key_week_rank_pre_click", Integer.valueOf(value));
    }

    public static int getWeekPre2Click() {
        return ((Integer) readPref(context(), "key_week_rank_pre2_click", Integer.valueOf(0))).intValue();
    }

    public static void setWeekPre2Click(int value) {
        writePref(context(), "key_week_rank_pre2_click", Integer.valueOf(value));
    }

    public static long getWeekRankDate() {
        return ((Long) readPref(context(), "key_week_rank_date", Long.valueOf(0L))).longValue();
    }

    public static void setWeekRankDate(long value) {
        writePref(context(), "key_week_rank_date", Long.valueOf(value));
    }

    public static void setChargeTipCount(int value) {
        // The setters below write ints, longs or booleans to the main file through context().
        writePref(context(), "key_charge_tip_count", Integer.valueOf(value));
    }

    public static void setChargeTipDay(int value) {
        writePref(context(), "key_charge_tip_day", Integer.valueOf(value));
    }

    public static void setChargeTipState(int value) {
        writePref(context(), "key_charge_tip_state", Integer.valueOf(value));
    }

    public static void setLastSignTime(int value) {
        writePref(context(), "key_last_sign_time", Integer.valueOf(value));
    }

    public static void setSignCount(int value) {
        writePref(context(), "key_sign_count", Integer.valueOf(value));
    }

    public static void setLoginRewardCount(int value) {
        writePref(context(), "key_login_reward_count", Integer.valueOf(value));
    }

    public static void setLoginRewardState(int value) {
        writePref(context(), "key_login_reward_state", Integer.valueOf(value));
    }

    public static void setNewUserTime(long value) {
        writePref(context(), "key_new_user_time", Long.valueOf(value));
    }

    public static void setNoAdState(int value) {
        writePref(context(), "key_no_ad_state", Integer.valueOf(value));
    }

    public static void setShelfAnimTime(long value) {
        writePref(context(), "key_shelf_anim_time", Long.valueOf(value));
    }

    public static void setGiftChosenFlag(int value) {
        writePref(context(), "key_gift_chosen_flag", Integer.valueOf(value));
    }

    public static void setHasLogin(boolean value) {
        writePref(context(), "key_has_login", Boolean.valueOf(value));
    }

    public static void setHasSelected(boolean value) {
        writePref(context(), "key_has_selected", Boolean.valueOf(value));
    }

    public static void setNotificationPermission(boolean value) {
        writePref(context(), "key_notification_permission", Boolean.valueOf(value));
    }

    public static void setFastPayOpen(boolean value) {
        writePref(context(), "key_fast_pay_open", Boolean.valueOf(value));
    }

    public static void setRewardPopupShown(boolean value) {
        writePref(context(), "key_reward_popup_shown", Boolean.valueOf(value));
    }

    public static void setRewardDailyPopupShown(boolean value) {
        writePref(context(), "key_reward_daily_popup_shown", Boolean.valueOf(value));
    }

    public static void setFreeReadCount(int value) {
        writePref(context(), "key_free_read_count", Integer.valueOf(value));
    }

    public static void setBookLockMaxTimes(int value) {
        writePref(context(), "key_book_lock_max_times", Integer.valueOf(value));
    }

    public static int getAccountCancelMode() {
        // The ConfigCacheUtil switches below default to 0 unless another default is given.
        return ConfigCacheUtil.getInt("account_cancel_mode", 0);
    }

    public static int getAdDrawNotifyType() {
        return ConfigCacheUtil.getInt("ad_draw_notify_type", 0);
    }

    public static int getAdMode() {
        return ConfigCacheUtil.getInt("ad_mode", 0);
    }

    public static int getAdPaintColorMode() {
        return ConfigCacheUtil.getInt("ad_paint_color_mode", 0);
    }

    public static int getAdPaintColorSwitch() {
        return ConfigCacheUtil.getInt("ad_paint_color_switch", 0);
    }

    public static int getAdRequestMode() {
        return ConfigCacheUtil.getInt("ad_request_mode", 0);
    }

    public static int getAdSourceFrom() {
        return ConfigCacheUtil.getInt("ad_source_from", 0);
    }

    /**
     * The server's switch for the app-reminder row of the settings: 1 shows it.
     */
    public static int getAppReminderSwitch() {
        return ConfigCacheUtil.getInt("app_reminder_switch", 0);
    }

    public static int getBannerRefreshMode() {
        return ConfigCacheUtil.getInt("banner_refresh_mode", 0);
    }

    public static int getBookListUiStyle() {
        return ConfigCacheUtil.getInt("book_list_ui_style", 0);
    }

    public static int getBookStoreStyle() {
        return ConfigCacheUtil.getInt("book_store_style", 0);
    }

    public static int getBookshelfStyle() {
        return ConfigCacheUtil.getInt("bookshelf_style", 0);
    }

    public static int getBtnDownloadConfirmMode() {
        // Both download-confirm modes default to 1.
        return ConfigCacheUtil.getInt("btn_download_confirm_mode", 1);
    }

    public static int getChapterRecInterval() {
        // Defaults to 3.
        return ConfigCacheUtil.getInt("chapter_rec_interval", 3);
    }

    public static int getChapterRecMode() {
        return ConfigCacheUtil.getInt("chapter_rec_mode", 0);
    }

    public static int getContentDownloadConfirmMode() {
        return ConfigCacheUtil.getInt("content_download_confirm_mode", 1);
    }

    public static int getDownloadSpeedLimit() {
        return ConfigCacheUtil.getInt("download_speed_limit", 0);
    }

    public static int getFontSizeAdaptSwitch() {
        return ConfigCacheUtil.getInt("font_size_adapt_switch", 0);
    }

    public static int getFullScreenAdaptConf() {
        return ConfigCacheUtil.getInt("full_screen_adapt_conf", 0);
    }

    public static int getFullScreenMode() {
        return ConfigCacheUtil.getInt("full_screen_mode", 0);
    }

    public static int getGuessLikeStyle() {
        return ConfigCacheUtil.getInt("guess_like_style", 0);
    }

    public static int getHotReadScreenCount() {
        // Defaults to 3.
        return ConfigCacheUtil.getInt("hot_read_screen_count", 3);
    }

    public static int getHotReadStyle() {
        return ConfigCacheUtil.getInt("hot_read_style", 0);
    }

    public static int getHotReadingType() {
        return ConfigCacheUtil.getInt("hot_reading_type", 0);
    }

    public static int getImmersiveMode() {
        return ConfigCacheUtil.getInt("immersive_mode", 0);
    }

    public static int getInstallReminderLimit() {
        // Defaults to 3; compared with the count from getInstallReminderCount.
        return ConfigCacheUtil.getInt("install_reminder_limit", 3);
    }

    public static int getLayoutMode() {
        return ConfigCacheUtil.getInt("layout_mode", 0);
    }

    public static int getMaxSelectCount() {
        // The two "preference_" keys are read from the same cache.
        return ConfigCacheUtil.getInt("preference_max_select_count", 0);
    }

    public static int getNavBarMode() {
        return ConfigCacheUtil.getInt("nav_bar_mode", 0);
    }

    public static int getOutsideInstallStyle() {
        return ConfigCacheUtil.getInt("outside_install_style", 0);
    }

    public static int getPageAdLayoutStyle() {
        return ConfigCacheUtil.getInt("page_ad_layout_style", 0);
    }

    public static int getPageAdRenderStyle() {
        return ConfigCacheUtil.getInt("page_ad_render_style", 0);
    }

    public static int getPreloadWebViewType() {
        return ConfigCacheUtil.getInt("preload_webview_type", 0);
    }

    public static int getRefreshMode() {
        return ConfigCacheUtil.getInt("refresh_mode", 0);
    }

    public static int getRemoveAdButtonStyle() {
        return ConfigCacheUtil.getInt("remove_ad_button_style", 0);
    }

    public static int getRewardPageStyle() {
        return ConfigCacheUtil.getInt("reward_page_style", 0);
    }

    public static int getShowScene() {
        return ConfigCacheUtil.getInt("preference_show_scene", 0);
    }

    public static int getSinglePageMode() {
        return ConfigCacheUtil.getInt("single_page_mode", 0);
    }

    public static int getSpacingMode() {
        return ConfigCacheUtil.getInt("spacing_mode", 0);
    }

    public static int getSpecialPageStyleSwitch() {
        return ConfigCacheUtil.getInt("special_page_style_switch", 0);
    }

    public static int getStoreRequestType() {
        return ConfigCacheUtil.getInt("store_request_type", 0);
    }

    public static int getTakeTagSwitch() {
        return ConfigCacheUtil.getInt("take_tag_switch", 0);
    }

    public static int getThemeClassifySwitch() {
        return ConfigCacheUtil.getInt("theme_classify_switch", 0);
    }

    public static int getThemeColorSwitch() {
        return ConfigCacheUtil.getInt("theme_color_switch", 0);
    }

    public static int getThemeMode() {
        return ConfigCacheUtil.getInt("theme_mode", 0);
    }

    public static int getVideoAdCloseSwitch() {
        return ConfigCacheUtil.getInt("video_ad_close_switch", 0);
    }

    public static int getWebViewPreloadMode() {
        return ConfigCacheUtil.getInt("webview_preload_mode", 0);
    }

    public static int getWeekRankEnable() {
        return ConfigCacheUtil.getInt("week_rank_enable", 0);
    }

    public static int getRewardVideoParam() {
        return ConfigCacheUtil.getInt("reward_video_param", 0);
    }

    public static String getAccountCancelTitle() {
        // The ConfigCacheUtil string values below default to "".
        return ConfigCacheUtil.getString("account_cancel_title", "");
    }

    public static String getHotReadAction() {
        return ConfigCacheUtil.getString("hot_read_action", "");
    }

    public static String getHotReadHighlight() {
        return ConfigCacheUtil.getString("hot_read_highlight", "");
    }

    public static String getHotReadTitle() {
        return ConfigCacheUtil.getString("hot_read_title", "");
    }

    public static String getPermissionInfoLink() {
        return ConfigCacheUtil.getString("permission_info_link", "");
    }

    public static String getShelfText() {
        return ConfigCacheUtil.getString("history_shelf_text", "");
    }

    public static String getSmId() {
        return ConfigCacheUtil.getString("sm_id", "");
    }

    public static void setAppReminderStatus(int status) {
        // Writes through context() without an application-instance check; getAppReminderStatus
        // reads the same key.
        writePref(context(), "key_app_reminder_status", Integer.valueOf(status));
    }

    public static int getLineSpaceStyle() {
        // Defaults to 0 in the cache.
        return ConfigCacheUtil.getInt("line_space_style", 0);
    }

    /**
     * 1 lets an automatic purchase go on without network (it is queued); 0 not.
     */
    public static int getOfflineAutoBuyConfig() {
        // Defaults to 0 when the server sent nothing.
        return ConfigCacheUtil.getInt("offline_auto_buy", 0);
    }

    public static boolean isEstrEnabled() {
        // Enabled only for 1.
        return ConfigCacheUtil.getInt("estr_switch", 0) == 1;
    }

    /**
     * Offline mode keeps read chapters out of the ad runtime's cache.
     */
    public static boolean isOfflineMode() {
        // Enabled only for 1; the default is 0.
        return ConfigCacheUtil.getInt("offline_mode", 0) == 1;
    }

    public static boolean isPrefetchEnabled() {
        // The default of 1 means prefetch is on when the server sent nothing.
        return ConfigCacheUtil.getInt("prefetch_switch", 1) == 1;
    }

    // Bookshelf page state and switches.

    /**
     * How a non-splash ad click is handled: 2 hands the ad to the splash-transition page through
     * a sticky event and a deep link; other values report the click in place.
     */
    public static int getAdClickMode() {
        // Defaults to 0.
        return ConfigCacheUtil.getInt("ad_click_mode", 0);
    }

    /**
     * 0 turns the bookshelf banner ad off.
     */
    public static int getBookBannerSdkSwitch() {
        // Defaults to 1, so the banner stays on unless the server sends 0.
        return ConfigCacheUtil.getInt("book_banner_sdk_switch", 1);
    }

    /**
     * 1 also reports a show for each book of an inserted recommendation.
     */
    public static int getInsertRecommendReportMode() {
        // Defaults to 0.
        return ConfigCacheUtil.getInt("insert_recommend_report_mode", 0);
    }

    /**
     * Non-zero lets the shelf insert recommendations after a book is opened.
     */
    public static int getShelfRecommendSwitch() {
        // Defaults to 0.
        return ConfigCacheUtil.getInt("shelf_recommend_switch", 0);
    }

    public static boolean isSignInDisabled() {
        // Only an explicit 0 disables sign-in; the default is 1.
        return ConfigCacheUtil.getInt("sign_in_switch", 1) == 0;
    }

    /**
     * A target the shelf opens on its next show; 0 or less means none.
     */
    public static int getPendingTarget() {
        // -1 is read when nothing is stored.
        return ((Integer) readPref(context(), "key_pending_target", Integer.valueOf(-1))).intValue();
    }

    public static void setPendingTarget(int target) {
        writePref(context(), "key_pending_target", Integer.valueOf(target));
    }

    /**
     * The day (yyyy-MM-dd) the shelf was last marked; "" before the first mark.
     */
    public static String getShelfMarkDate() {
        return (String) readPref(context(), "key_shelf_mark_date", "");
    }

    public static void setShelfMarkDate(String date) {
        // A null date is stored as "", so the key always holds a String.
        writePref(context(), "key_shelf_mark_date", date == null ? "" : date);
    }

    /**
     * Books queued for automatic download, kept as a comma-separated id list without repeats.
     */
    public static void saveAutoDownloadBook(int bookId) {
        // Ids of 0 or less are ignored.
        if (bookId <= 0) {
            return;
        }
        String saved = (String) readPref(context(), "key_auto_download_books", "");
        // Compares whole pieces, so 2 does not match "12"; an empty list splits into one empty
        // piece, which no positive id equals.
        for (String id : saved.split(",")) {
            if (id.equals(String.valueOf(bookId))) {
                return;
            }
        }
        // Example: "" with 12 gives "12"; adding 7 gives "12,7"; adding 12 again returns above
        // without a write.
        writePref(context(), "key_auto_download_books", saved.isEmpty() ? String.valueOf(bookId) : saved + "," + bookId);
    }

    public static java.util.List<Integer> getAutoDownloadBooks() {
        // Returns the stored ids in saved order; pieces that are empty or not numbers are skipped,
        // so "12,,x,7" gives [12, 7] and "" gives an empty list.
        java.util.List<Integer> ids = new java.util.ArrayList<>();
        String saved = (String) readPref(context(), "key_auto_download_books", "");
        for (String id : saved.split(",")) {
            try {
                ids.add(Integer.valueOf(id.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return ids;
    }

    /**
     * Per-user flag: true while the shelf still has recommendations to load for that user.
     */
    public static void saveShelfState(int userId, boolean pending) {
        // One key per user, for example "key_shelf_state_7"; false when unset.
        writePref(context(), "key_shelf_state_" + userId, Boolean.valueOf(pending));
    }

    public static boolean getShelfState(int userId) {
        return ((Boolean) readPref(context(), "key_shelf_state_" + userId, Boolean.FALSE)).booleanValue();
    }

    public static void setBubbleAdCloseTime(long time) {
        // The close time is a long, 0 when unset.
        writePref(context(), "key_bubble_ad_close_time", Long.valueOf(time));
    }

    public static long getBubbleAdCloseTime() {
        return ((Long) readPref(context(), "key_bubble_ad_close_time", Long.valueOf(0L))).longValue();
    }

    /**
     * Per-user flag that the shelf popup (hot reading or classification) was shown.
     */
    public static void setShelfPopupShown(int userId, boolean shown) {
        // One key per user; false when unset.
        writePref(context(), "key_shelf_popup_shown_" + userId, Boolean.valueOf(shown));
    }

    public static boolean isShelfPopupShown(int userId) {
        return ((Boolean) readPref(context(), "key_shelf_popup_shown_" + userId, Boolean.FALSE)).booleanValue();
    }

    /**
     * The read-task configs of the sign-in data, kept as a JSON array; null clears them.
     */
    public static void setReadTaskConfigs(java.util.List<String> configs) {
        // The list is written as a JSON array text; a null list stores "".
        writePref(context(), "key_read_task_configs", configs == null ? "" : new org.json.JSONArray(configs).toString());
    }

    public static java.util.List<String> getReadTaskConfigs() {
        java.util.List<String> list = new java.util.ArrayList<>();
        String saved = (String) readPref(context(), "key_read_task_configs", "");
        // Nothing stored gives an empty list.
        if (saved.isEmpty()) {
            return list;
        }
        try {
            // Malformed text throws in the JSONArray constructor and is caught, so the list comes
            // back empty.
            org.json.JSONArray array = new org.json.JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                // Elements are read back as strings in stored order.
                list.add(array.optString(i));
            }
        } catch (org.json.JSONException ignored) {
        }
        return list;
    }
}
