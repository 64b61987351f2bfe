/*
 * Copies the fields of an auth response's data bean into several SharedPreferences groups. The
 * single public entry, saveAuthResponse, gets the application instance and returns early if there
 * is none. Otherwise it runs the account, reader, detail, empty and bookshelf-pop writers in that
 * order, and each one opens its own editor, puts keys and commits. Values pass through
 * PrefsHelper.putEditorValue. The one object-valued field is turned into JSON text by a converter
 * created lazily and shared by every call.
 */
package com.zennora.reader.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.zennora.reader.mvp.model.RespBean.AuthRespBean;

public class AuthConfigStore {
    /**
     * Null until getJsonHelper first runs; after that the same instance serves every toJsonString
     * call.
     */
    private static com.zennora.reader.json.JsonConverter jsonHelper;

    /**
     * Writes to the app's default preferences rather than a named PrefsHelper group. The privacy
     * flag is touched only when the privacy status is 1, and it is stored as true only when the
     * switcher status is 0. For example, status 1 with switcher 2 stores false, and any status
     * other than 1 leaves the earlier value untouched.
     */
    private static void saveAccountPrefs(com.zennora.reader.application.WKRApplication appContext, AuthRespBean.DataBean data) {
        android.content.SharedPreferences.Editor defaultEditor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        if (data.getPrivancy_status() == 1) {
            boolean need_show_provancy_next = true;
            if (data.getPrivancy_switcher_status() != 0) {
                need_show_provancy_next = false;
            }
            PrefsHelper.putEditorValue(defaultEditor, "need_show_provancy_next", need_show_provancy_next);
        }
        PrefsHelper.putEditorValue(defaultEditor, "default_go_fragment_conf", data.getDefault_go_fragment_conf());
        PrefsHelper.putEditorValue(defaultEditor, "key_open_id", data.getOpenid());
        PrefsHelper.putEditorValue(defaultEditor, "sync_retry_book_status", data.getSyc_shelf_retry_conf());
        PrefsHelper.putEditorValue(defaultEditor, "key_sex_select_anywhere", data.getSex_select_anywhere());
        // Stores the device's own wall-clock time of this save in milliseconds, not a time taken
        // from the response.
        PrefsHelper.putEditorValue(defaultEditor, "auth_auto_success_time_ab549", System.currentTimeMillis());
        PrefsHelper.putEditorValue(defaultEditor, "refresh_book_num", data.getRefresh_bookstore_num());
        PrefsHelper.putEditorValue(defaultEditor, "key_login_tips_day_n", data.getLogin_tips_day_n());
        // None of the puts above reach storage until this commit.
        PrefsHelper.commitEditor(defaultEditor);
    }

    /**
     * Writes the close-open-screen flag and the read-back add-to-shelf popup settings into the
     * BOOKSHELF_POP_PREFS group.
     */
    private static void saveBookshelfPopPrefs(Context appContext, AuthRespBean.DataBean data) {
        android.content.SharedPreferences.Editor shelfPrefs = PrefsHelper.openEditor(appContext, PrefsHelper.BOOKSHELF_POP_PREFS);
        PrefsHelper.putEditorValue(shelfPrefs, "close_open_screen_v3", data.getClose_openscreenv3());
        // With no popup config, fixed fallbacks are written (status 1, page 0, chapter 0), so
        // values left by an earlier response are always overwritten rather than kept.
        if (data.getRead_back_add_bookshelf_pop_conf() != null) {
            PrefsHelper.putEditorValue(shelfPrefs, "key_read_back_add_bookshelf_pop_conf_status", data.getRead_back_add_bookshelf_pop_conf().status);
            PrefsHelper.putEditorValue(shelfPrefs, "key_read_back_add_bookshelf_pop_conf_page", data.getRead_back_add_bookshelf_pop_conf().page_n);
            PrefsHelper.putEditorValue(shelfPrefs, "key_read_back_add_bookshelf_pop_conf_chapter", data.getRead_back_add_bookshelf_pop_conf().chapter_n);
        } else {
            PrefsHelper.putEditorValue(shelfPrefs, "key_read_back_add_bookshelf_pop_conf_status", 1);
            PrefsHelper.putEditorValue(shelfPrefs, "key_read_back_add_bookshelf_pop_conf_page", 0);
            PrefsHelper.putEditorValue(shelfPrefs, "key_read_back_add_bookshelf_pop_conf_chapter", 0);
        }
        PrefsHelper.commitEditor(shelfPrefs);
    }

    /**
     * Opens the EMPTY_PREFS group and commits it without putting any key; the data argument is not
     * read.
     */
    private static void saveEmptyPrefs(Context appContext, AuthRespBean.DataBean data) {
        PrefsHelper.commitEditor(PrefsHelper.openEditor(appContext, PrefsHelper.EMPTY_PREFS));
    }

   /**
    * Writes reader, shelf, tab and popup switches into READER_PREFS; a few values instead go
    * through PrefsHelper setters that are not given this editor.
    */
   private static void saveReaderPrefs(Context appContext, AuthRespBean.DataBean data) {
        android.content.SharedPreferences.Editor readerPrefs = PrefsHelper.openEditor(appContext, PrefsHelper.READER_PREFS);
        PrefsHelper.putEditorValue(readerPrefs, "key_audio_reader_conf", data.getAudio_book_status());
        // The clipboard text held by the application is saved only when it is non-empty, so an
        // empty clipboard keeps the previously saved text.
        if (!StringUtils.isEmpty(com.zennora.reader.application.WKRApplication.getInstance().getClipText())) {
                PrefsHelper.putEditorValue(readerPrefs, "key_guid_book_clipboard", com.zennora.reader.application.WKRApplication.getInstance().getClipText());
        }
        PrefsHelper.putEditorValue(readerPrefs, "key_book_shelf_item_style_conf", data.getShelf_item_style());
        // Multiplying by 1000L keeps the product in long arithmetic; for example a server_time of
        // 1500 is stored as 1500000.
        PrefsHelper.putEditorValue(readerPrefs, "key_server_time_millisecond", data.getServer_time() * 1000L);
        PrefsHelper.putEditorValue(readerPrefs, "read_notify_delay", data.getRead_notify_delay());
        PrefsHelper.putEditorValue(readerPrefs, "read_notify_num", data.getRead_notify_num());
        PrefsHelper.putEditorValue(readerPrefs, "forever_refresh_interval", data.getForever_refresh_interval());
        PrefsHelper.putEditorValue(readerPrefs, "report_gzip_on", data.getGzip_on());
            
        AuthRespBean.DataBean.CategoryTabRemote categoryTabRemote = data.getCategory_tab_remote();
        // A present category-tab config stores flag 1 plus its icon and title. When it is absent
        // only flag 0 is written, and the earlier icon and title keys stay as they were.
        if (categoryTabRemote != null) {
            PrefsHelper.putEditorValue(readerPrefs, "key_tab_category_conf", 1);
            PrefsHelper.putEditorValue(readerPrefs, "key_tab_category_icon_conf", categoryTabRemote.icon);
            PrefsHelper.putEditorValue(readerPrefs, "key_tab_category_title_conf", categoryTabRemote.title);
        } else {
            PrefsHelper.putEditorValue(readerPrefs, "key_tab_category_conf", 0);
        }
            
        AuthRespBean.DataBean.BookStoreRecentReadPopConf bookStoreRecentReadPopConf = data.getBook_store_recent_read_pop_conf();
        // Written only when the config is present; on null the earlier status and show-time values
        // remain.
        if (bookStoreRecentReadPopConf != null) {
            PrefsHelper.putEditorValue(readerPrefs, "key_book_store_recent_read_pop_conf", bookStoreRecentReadPopConf.getStatus());
            PrefsHelper.putEditorValue(readerPrefs, "key_book_store_recent_read_pop_show_time", bookStoreRecentReadPopConf.getShow_time());
        }
        PrefsHelper.putEditorValue(readerPrefs, "key_recent_read_conf", data.getRecent_read_pop_conf());

        AuthRespBean.DataBean.BookShelfLoginGuidConf bookShelfLoginGuidConf = data.getBookshelf_login_guide_style();
        // Same rule as the recent-read popup: on null, the earlier guide status and icon are not
        // cleared.
        if (null != bookShelfLoginGuidConf) {
            PrefsHelper.putEditorValue(readerPrefs, "key_book_shelf_login_guid_conf", bookShelfLoginGuidConf.getStatus());
            PrefsHelper.putEditorValue(readerPrefs, "key_book_shelf_login_guid_iamge", bookShelfLoginGuidConf.getIcon());
        }

        PrefsHelper.putEditorValue(readerPrefs, "key_long_click_add_shelf_conf", data.getLong_click_add_shelf_conf());
        PrefsHelper.putEditorValue(readerPrefs, "key_sex_select_is_show_bookshelf", data.getNew_sex_select_type());
        PrefsHelper.putEditorValue(readerPrefs, "key_sex_select_is_close", data.getSet_sex_conf());
        PrefsHelper.putEditorValue(readerPrefs, "key_sex_select_url", data.getNew_sex_select_url());
        PrefsHelper.setReadInsertCoverOpt(data.getAdd_book_cover_conf());
        PrefsHelper.putEditorValue(readerPrefs, "key_network_check_conf", data.getNetwork_status_eliminate());

        //首次阅读优化开关
        if(PrefsHelper.getReadPerformanceOpt() != data.getRead_performance_optimizing()){
            PrefsHelper.putEditorValue(readerPrefs, "key_read_performance_opt", data.getRead_performance_optimizing());
        }

        if(PrefsHelper.getReadInsertCoverOpt() != data.getAdd_book_cover_conf()){
            PrefsHelper.putEditorValue(readerPrefs, "key_read_insert_cover_opt_new2", data.getAdd_book_cover_conf());
        }
        //存储相关渠道信息
        PrefsHelper.putEditorValue(readerPrefs, "key_fix_channel_info", data.getFix_channel());
        PrefsHelper.setGlobalCoverUiConf(data.getBig_cover_conf());
        PrefsHelper.setCloseOpenScreenV3(data.getClose_openscreenv3());
        PrefsHelper.putEditorValue(readerPrefs, "global_cover_ui_conf", data.getBig_cover_conf());
        PrefsHelper.putEditorValue(readerPrefs, "main_tab_config", data.getMain_tab_config());
        // The ad backup object is stored as JSON text. It becomes "" when the object is null or
        // when serialization throws.
        PrefsHelper.putEditorValue(readerPrefs, "enable_xm_conf", toJsonString(data.getAd_backup()));

        // A single commit persists every put made on readerPrefs above.
        PrefsHelper.commitEditor(readerPrefs);
    }

   /**
    * Writes book-detail display switches into the DETAIL_PREFS group.
    */
   private static void saveDetailPrefs(Context appContext, AuthRespBean.DataBean data) {
        android.content.SharedPreferences.Editor detailPrefs = PrefsHelper.openEditor(appContext, PrefsHelper.DETAIL_PREFS);
        PrefsHelper.putEditorValue(detailPrefs, "key_book_detail_type", data.getBook_detail_type());
        PrefsHelper.putEditorValue(detailPrefs, "key_read_detail_new_style", data.getNew_read_detail_style());
        PrefsHelper.putEditorValue(detailPrefs, "key_fast_open_book_status", data.getFast_open_book());
        // An id of 0 is skipped, so a response without an id keeps whatever id an earlier response
        // saved.
        if (data.getOpen_detail_book_id() != 0) {
            PrefsHelper.putEditorValue(detailPrefs, "key_reader_perference_open_book_d_id", data.getOpen_detail_book_id());
        }
        PrefsHelper.commitEditor(detailPrefs);
    }

    /**
     * Each writer commits its own group before the next one starts. If a later writer throws, the
     * groups written before it stay saved. Nothing is written when the application instance is
     * null.
     */
    public static void saveAuthResponse(AuthRespBean.DataBean data) {
        com.zennora.reader.application.WKRApplication appContext = com.zennora.reader.application.WKRApplication.getInstance();
        if (appContext == null) {
            return;
        }
        saveAccountPrefs(appContext, data);
        saveReaderPrefs(appContext, data);
        saveDetailPrefs(appContext, data);
        saveEmptyPrefs(appContext, data);
        saveBookshelfPopPrefs(appContext, data);
    }

    /**
     * Never returns null. A null input, or any Throwable raised by the converter, yields "", and
     * the latter also prints its stack trace.
     */
    private static String toJsonString(Object data) {
        if (data == null) {
            return "";
        }
        try {
            return getJsonHelper().toJson(data);
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Lazy initialisation with a double check: the first test skips the lock once the converter
     * exists, and the test inside the lock stops two racing threads from each creating one.
     */
    private static com.zennora.reader.json.JsonConverter getJsonHelper() {
        if (jsonHelper != null) {
            return jsonHelper;
        }
        synchronized (AuthConfigStore.class) {
            if (jsonHelper == null) {
                jsonHelper = new com.zennora.reader.json.JsonConverter();
            }
        }
        return jsonHelper;
    }
}
