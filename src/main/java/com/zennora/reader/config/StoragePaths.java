/*
 * Resolves the app's storage roots and maps each kind of data to a path under them. initWorkDirs
 * picks a files root and a cache root, either the external storage root or the app-specific
 * directories, appends a fixed subfolder, and stores the results in static fields. Most path
 * getters append a subfolder to those fields and create it on demand. getWorkDirectory re-chooses
 * on each call among the external, cache and fallback roots. The getters read the fields as they
 * stand, so they depend on initWorkDirs having run first.
 */
package com.zennora.reader.config;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.dao.BookDetailDao;
import com.zennora.reader.util.FileUtil2;
import com.zennora.reader.util.PrefsHelper;
import com.zennora.reader.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 存储文件目录
 */
public class StoragePaths {

    /**
     * 用户数据工作目录
     */
    private static String filesWorkDir;

    /**
     * 缓存工作目录
     */
    private static String cacheWorkDir;

    /**
     * 外部存储目录/XtmReader
     */
    private static String externalWorkDir;

    /**
     * init文件中读取的值，-1表示尚未读取
     */
    private static int initValue = -1;
    /**
     * Clears book data in two passes. First, each entry name under the cache db/book folder is
     * parsed as a book id and that DAO is cleared. Then clearDatabasesForBooks covers the app's
     * own database list. A non-numeric entry throws NumberFormatException, which is logged and
     * skipped, so the other books still clear. BookDetailDao.resetAll runs only if at least one
     * clear succeeded in either pass. Calling getCacheDbDir also creates the db folder if it is
     * missing.
     */
    public static void clearBookData(){
        boolean isDeleted = false;
        File bookDbDir = new File(StoragePaths.getCacheDbDir() + File.separator + "book");
        if(bookDbDir.exists()){
            String bookIds[] = bookDbDir.list();
            for(String str : bookIds){
                try {
                    BookDetailDao.forBook(Integer.parseInt(str)).clearData();
                    isDeleted = true;
                }catch (Exception e){
                    Log.e("StorageManager", "clear book db data failed", e);
                }
            }
        }
        if(clearDatabasesForBooks()){
            isDeleted = true;
        }
        if(isDeleted){
            BookDetailDao.resetAll();
        }
    }

    /**
     * Returns whether any clear succeeded. An exception for one name is swallowed so the loop goes
     * on to the next database.
     */
    private static boolean clearDatabasesForBooks() {
        String[] databases = WKRApplication.getInstance().databaseList();
        boolean isDeleted = false;
        if (databases != null && databases.length > 0) {
            for (int i = 0; i < databases.length; i++) {
                try {
                    if (!StringUtils.isEmpty(databases[i])) {
                        // A name such as "42.db" splits into ["42", "db"] and yields book id 42. A
                        // name without a dot gives one part and is skipped. A prefix like "app"
                        // throws on parsing and is ignored, and ids of zero or below are skipped.
                        String[] path = databases[i].split("\\.");
                        if (path.length >= 2) {
                            int bookId = Integer.parseInt(path[0]);
                            if (bookId > 0) {
                                BookDetailDao.forBook(bookId).clearData();
                                isDeleted = true;
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
        return isDeleted;
    }

    /**
     * Calls clear on the user and reader config objects, then passes both work directories to
     * FileUtil2.deleteDir. Getters that call mkdirs recreate their subfolders on later use.
     */
    public static void clearAllUserData() {
        User.getInstance().clear();
        ReaderConfig2.getInstance().clear();
        FileUtil2.deleteDir(getFilesWorkDir());
        FileUtil2.deleteDir(getCacheWorkDir());
    }

    /**
     * 获取files工作目录
     *
     * @return 在/sdcard/Android/data/包名/files
     */
    private static String getFilesDirPath(Context context) {
        // Uses the app-specific external files dir when external storage is mounted or not
        // removable and getExternalFilesDir returns non-null. Every other case, including any
        // Throwable from the storage queries, falls back to the internal getFilesDir.
        String filesPath;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                    !Environment.isExternalStorageRemovable()) {
                if (context.getExternalFilesDir(null) != null) {
                    filesPath = context.getExternalFilesDir(null).getAbsolutePath();
                } else {
                    filesPath = context.getFilesDir().getAbsolutePath();
                }
            } else {
                filesPath = context.getFilesDir().getAbsolutePath();
            }
        } catch (Throwable e) {
            filesPath = context.getFilesDir().getAbsolutePath();
        }
        return filesPath;
    }

    /**
     * 获取缓存工作目录
     *
     * @return 在/sdcard/Android/data/包名/cache
     */
    private static String getCacheDirPath(Context context) {
        // Follows the same rules as getFilesDirPath, choosing between the external app cache dir
        // and the internal getCacheDir.
        String cachePath;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                    !Environment.isExternalStorageRemovable()) {
                if (context.getExternalCacheDir() != null) {
                    cachePath = context.getExternalCacheDir().getAbsolutePath();
                } else {
                    cachePath = context.getCacheDir().getAbsolutePath();
                }
            } else {
                cachePath = context.getCacheDir().getAbsolutePath();
            }
        } catch (Throwable e) {
            cachePath = context.getCacheDir().getAbsolutePath();
        }
        return cachePath;
    }

    /**
     * Returns the download folder with a trailing separator, e.g. "/w/download/" for work dir
     * "/w". The mkdirs result is not checked. Returns "" when no work directory resolves.
     */
    public static String getDownloadDirPath() {
        String workDir = getWorkDirectory();
        if (StringUtils.isEmpty(workDir)) {
            return "";
        }
        File downloadDir = new File(workDir + File.separator + "download" + File.separator);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        return workDir + File.separator + "download" + File.separator;
    }

    /**
     * Builds the same folder as getDownloadPath but returns null instead of "" when no work dir
     * resolves. Work dir "/w" and name "a.apk" give "/w/download/a.apk".
     */
    public static String getDownloadPathOrNull(String name) {
        String workDir = getWorkDirectory();
        if (StringUtils.isEmpty(workDir)) {
            return null;
        }
        File downloadDir = new File(workDir + File.separator + "download");
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        return downloadDir.getAbsolutePath() + File.separator + name;
    }

    public static String getDownloadPath(String name) {

        String workDir = getWorkDirectory();
        if (StringUtils.isEmpty(workDir)) {
            return "";
        }
        File downloadDir = new File(workDir + File.separator + "download");
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        return downloadDir.getAbsolutePath() + File.separator + name;
    }

    public static String getFilesWorkFile(String name) {
        return getFilesWorkDir() + File.separator + name;
    }

    /**
     * This getter and the short subfolder getters after it only build strings. Unlike getBookDir,
     * they never create the folder.
     */
    public static String getWebDir(){
        return getCacheWorkDir() + File.separator + "web";
    }

    public static String getThemeDir(){
        return getFilesWorkDir() + File.separator + "theme";
    }

    public static String getLiDir(){
        return getCacheWorkDir() + File.separator + "li";
    }

    public static String getLiAdDir(){
        return getCacheWorkDir() + File.separator + "li_ad";
    }

    public static String getLiPreAdDir(){
        return getCacheWorkDir() + File.separator + "li_pre_ad";
    }

    public static String getDefaultAdDir(){
        return getCacheWorkDir() + File.separator + "default_ad";
    }

    public static String getFontDir(){
        return getFilesWorkDir() + File.separator + "font";
    }

    public static String resolveCacheFile(String name) {
        return getCacheWorkDir() + File.separator + name;
    }

    /**
     * Each readiness check treats both an empty value and the literal string "null" as unset.
     */
    private static boolean isExternalWorkDirSet() {
        return !TextUtils.isEmpty(getExternalWorkDir()) && !"null".equals(getExternalWorkDir());
    }

    public static boolean isFilesWorkDirReady() {
        return !TextUtils.isEmpty(getFilesWorkDir()) && !"null".equals(getFilesWorkDir());
    }

    /**
     * Tests the cache work directory field, so isWorkDirReady requires both the files and the
     * cache fields to be set.
     */
    public static boolean isExternalDirAvailable() {
        return !TextUtils.isEmpty(getCacheWorkDir()) && !"null".equals(getCacheWorkDir());
    }

    public static boolean isWorkDirReady() {
        return isFilesWorkDirReady() && isExternalDirAvailable();
    }

    /**
     * According to the present storage situation to determine the storage directory
     */
    private static String getWorkDirectory() {
        // With write permission, an external work dir that is already set wins. Otherwise
        // tryExternalWorkDir tries to create one under the external root. Failing that, or without
        // permission, the cache work dir is used, and initCacheWorkDir(false, false) runs first if
        // it is unset. That call's result is ignored, so wkrPath is null when it fails.
        String wkrPath;
        if (hasExternalStoragePermission() && isExternalWorkDirSet()) {
            wkrPath = getExternalWorkDir();
        } else {
            if (hasExternalStoragePermission()) {
                if (tryExternalWorkDir()) {
                    wkrPath = getExternalWorkDir();
                } else if (isExternalDirAvailable()) {
                    wkrPath = getCacheWorkDir();
                } else {
                    initCacheWorkDir(false, false);
                    wkrPath = getCacheWorkDir();
                }
            } else {
                if (isExternalDirAvailable()) {
                    wkrPath = getCacheWorkDir();
                } else {
                    initCacheWorkDir(false, false);
                    wkrPath = getCacheWorkDir();
                }
            }
        }
        return wkrPath;
    }

    private static boolean hasExternalStoragePermission() {
        boolean hasPermission = false;
        try {
            // Any result other than PERMISSION_DENIED counts as granted. An exception from the
            // check leaves the default false.
            hasPermission = (ContextCompat.checkSelfPermission(WKRApplication.getInstance(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED);
        } catch (Exception e) {

        }
        return hasPermission;
    }

    /**
     * create directory, return success or fail.
     */
    private static boolean ensureDir(File dir) {
        // The mkdirs return value is ignored and existence is checked again, so a folder created
        // by another thread between the two checks still counts as success.
        if (dir.exists()) {
            return true;
        } else {
            dir.mkdirs();
            return dir.exists();
        }
    }

    /**
     * 外部存储路径 /sdcard
     *
     * @return 外部存储路径
     */
    private static String getExternalStorageRoot() {
        // When primary external storage is mounted, its path is returned directly. Otherwise the
        // method reflects into StorageManager.getVolumeList and the StorageVolume
        // mAllowMassStorage field and getPath method, and returns the first volume that allows
        // mass storage and differs from the default root. Finding no such volume, or any
        // reflection failure, is reported through reportAuthError with codes 11 and 12
        // respectively and returns null.
        String state = Environment.getExternalStorageState();
        String defaultStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        try {
            StorageManager storageManager = (StorageManager) WKRApplication.getInstance()
                    .getSystemService(Context.STORAGE_SERVICE);
            Method methodForGetStorage = storageManager.getClass().getMethod(
                    "getVolumeList");
            methodForGetStorage.setAccessible(true);
            Object volumes = methodForGetStorage.invoke(storageManager);
            methodForGetStorage.setAccessible(false);

            Class<?> storageVolumeClassType = Class
                    .forName("android.os.storage.StorageVolume");
            Field mAllowMassStorageField = storageVolumeClassType
                    .getDeclaredField("mAllowMassStorage");
            mAllowMassStorageField.setAccessible(true);
            Method getPathMethod = storageVolumeClassType.getMethod("getPath");
            getPathMethod.setAccessible(true);

            int volumeCount = Array.getLength(volumes);
            for (int i = 0; i < volumeCount; i++) {
                Object vol = Array.get(volumes, i);
                boolean mAllowMassStorage = mAllowMassStorageField.getBoolean(vol);
                String path = (String) getPathMethod.invoke(vol);
                // The default root is excluded because the state check above already found it not
                // mounted.
                if (mAllowMassStorage && !defaultStorage.equals(path)) {
                    mAllowMassStorageField.setAccessible(false);
                    getPathMethod.setAccessible(false);
                    return path;
                }
            }
            Log.e("StorageManager", "can't find enable storage");
            mAllowMassStorageField.setAccessible(false);
            getPathMethod.setAccessible(false);
            WKRApplication.getInstance().reportAuthError("wkr2701094", 11, "");
            return null;
        } catch (Exception e) {
            WKRApplication.getInstance().reportAuthError("wkr2701094", 12, e.getMessage());
            Log.e("StorageManager", "get storage path failed", e);
            return null;
        }
    }

    private static String getStoredFilesWorkDir() {
        return filesWorkDir;
    }

    private static boolean hasPreferenceFile(String name) {
        String workDir;
        // Picks the root the way getFilesRootPath(false) would: the app files dir when permission
        // is missing or the app-cache flag is set, otherwise the external root. Unlike
        // getFilesRootPath, it does not set the flag.
        if (hasExternalStoragePermission()) {
            if (PrefsHelper.isAppCacheDirUsed()) {
                workDir = getFilesDirPath(WKRApplication.getInstance()) + File.separator + "/XtmReader";
            } else {
                workDir = getExternalStorageRoot() + File.separator + "/XtmReader";
            }
        } else {
            workDir = getFilesDirPath(WKRApplication.getInstance()) + File.separator + "/XtmReader";
        }
        if (StringUtils.isEmpty(workDir)) {
            return false;
        }
        String settingFile = workDir + File.separator + "preference" + File.separator + name;
        File file = new File(settingFile);
        boolean hasSetting = file.exists();
        // Finding the file while the files work dir is still unset runs initWorkDirs(false) on the
        // calling thread as a side effect.
        if (hasSetting && StringUtils.isEmpty(getStoredFilesWorkDir())) {
            initWorkDirs(false);
        }
        return hasSetting;
    }

    private static boolean hasPreferenceIn(String workDir, String name) {
        String settingFile = workDir + File.separator + "preference" + File.separator + name;
        File file = new File(settingFile);
        return file.exists();
    }

    public static boolean hasLegacyConfig() {
        // Checks the external root's subfolder (only with permission) and then the app files dir's
        // subfolder, ignoring the app-cache flag. Returns true on the first match for setting.json
        // or user.json. Unlike hasPreferenceFile, it never initialises the work dirs.
        if (hasExternalStoragePermission()) {
            String workDir = getExternalStorageRoot() + File.separator + "/XtmReader";
            if (!StringUtils.isEmpty(workDir)) {
                if (hasPreferenceIn(workDir, "setting.json")) {
                    return true;
                }
                if (hasPreferenceIn(workDir, "user.json")) {
                    return true;
                }
            }
        }
        String workDir = getFilesDirPath(WKRApplication.getInstance()) + File.separator + "/XtmReader";
        if (!StringUtils.isEmpty(workDir)) {
            if (hasPreferenceIn(workDir, "setting.json")) {
                return true;
            }
            if (hasPreferenceIn(workDir, "user.json")) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasSettingJson() {
        return hasPreferenceFile("setting.json");
    }

    public static boolean hasUserJson() {
        return hasPreferenceFile("user.json");
    }

    public static String getPreferenceFile(String name) throws IOException {
        // Creates the preference folder and an empty file when missing, then returns the file's
        // path. Returns "" if the files work dir is unset or the folder cannot be created. An
        // IOException from createNewFile propagates to the caller.
        String workDir = getFilesWorkDir();
        if (StringUtils.isEmpty(workDir)) {
            return "";
        }
        String settingFile = workDir + File.separator + "preference" + File.separator + name;
        File file = new File(settingFile);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            boolean ok = parentFile.mkdirs();
            if (!ok) {
                return "";
            }
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        return file.getPath();
    }

    public static void clearBookConfigDir() {
        // getBookConfigDir creates the folder if it is absent, so the exists check passes and the
        // folder is handed to deleteDir without being recreated here.
        String bookConfigIdDir = getBookConfigDir();
        File file = new File(bookConfigIdDir);
        if (file.exists()) {
            FileUtil2.deleteDir(bookConfigIdDir);
        }
    }

    public static void recreateBookDir() {
        // getBookDir has already created the folder. It is deleted and made again, leaving an
        // empty book directory.
        String bookIdDir = getBookDir();
        File file = new File(bookIdDir);
        if (file.exists()) {
            FileUtil2.deleteDir(bookIdDir);
        }
        file.mkdirs();
    }

    public static int loadInitValue() {
        // -1 marks the value as not yet read. A missing file, an empty file or an unparsable first
        // line returns 0 without caching, so the next call reads the file again. For example, a
        // first line "3" returns 3, and later calls skip the disk.
        if (initValue != -1) {
            return initValue;
        }
        File initFile = new File(StoragePaths.getFilesWorkDir() + File.separator + "init");
        if (initFile.exists()) {
            FileReader fileReader = null;
            BufferedReader reader = null;
            try {
                fileReader = new FileReader(initFile);
                reader = new BufferedReader(fileReader);
                String line = reader.readLine();
                if (line != null) {
                    initValue = Integer.valueOf(line);
                    return initValue;
                }
            } catch (Exception e) {
            } finally {
                // Closing the BufferedReader also closes the FileReader it wraps.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }
        return 0;
    }

    @WorkerThread
    public static boolean initWorkDirs(boolean assist) {
        // The first pass uses the roots chosen by permission and the app-cache flag. If either
        // folder fails, the second pass forces the app-specific dirs. The && short-circuits, so a
        // pass whose files dir failed never tries the cache dir. Returns true only when both
        // folders of one pass succeed, and assist controls whether failures are reported.
        boolean success = false;
        if (initFilesWorkDir(assist, false) && initCacheWorkDir(assist, false)) {
            success = true;
        }
        if (!success) {
            if (initFilesWorkDir(assist, true) && initCacheWorkDir(assist, true)) {
                success = true;
            }
        }
        return success;
    }

    @WorkerThread
    private static boolean initFilesWorkDir(boolean assist, boolean byExternalStorage) {
        // The field is assigned only when the folder exists after ensureDir, so a failed attempt
        // keeps any earlier value. With assist set, an empty root reports code 9 and a failed
        // folder reports code 10.
        String filesRootPath = getFilesRootPath(byExternalStorage);
        if (TextUtils.isEmpty(filesRootPath)) {
            Log.i("StorageManager", "Can't get external storage directory path");
            if (assist) {
                WKRApplication.getInstance().reportAuthError("wkr2701094", 9, "");
            }
            return false;
        }
        File filesDir = new File(filesRootPath + File.separator + "/XtmReader");
        boolean dirWorked = ensureDir(filesDir);
        if (dirWorked) {
            filesWorkDir = filesDir.getAbsolutePath();
            loadInitValue();
        } else {
            if (assist) {
                WKRApplication.getInstance().reportAuthError("wkr2701094", 10, "");
            }
            Log.i("StorageManager", "Init work directory failed");
        }
        return dirWorked;
    }

    @WorkerThread
    private static boolean initCacheWorkDir(boolean assist, boolean byExternalStorage) {
        String cacheRootPath = getCacheRootPath(byExternalStorage);
        if (TextUtils.isEmpty(cacheRootPath)) {
            Log.i("StorageManager", "Can't get external storage directory path");
            if (assist) {
                WKRApplication.getInstance().reportAuthError("wkr2701094", 9, "");
            }
            return false;
        }
        File cacheDir = new File(cacheRootPath + File.separator + "/XtmReader");
        boolean dirWorked = ensureDir(cacheDir);
        if (dirWorked) {
            cacheWorkDir = cacheDir.getAbsolutePath();
            // loadInitValue reads the init file from filesWorkDir, not from this cache folder.
            loadInitValue();
        } else {
            if (assist) {
                WKRApplication.getInstance().reportAuthError("wkr2701094", 10, "");
            }
            Log.i("StorageManager", "Init work directory failed");
        }
        return dirWorked;
    }

    @WorkerThread
    private static boolean tryExternalWorkDir() {
        // This is the only place externalWorkDir is assigned. It is set when the subfolder under
        // the external root exists or can be created, and getWorkDirectory then prefers it on
        // later calls.
        String externalStorageRootPath = getExternalStorageRoot();
        if (!TextUtils.isEmpty(externalStorageRootPath)) {
            File externalWorkDir = new File(externalStorageRootPath + File.separator + "/XtmReader");
            if (ensureDir(externalWorkDir)) {
                StoragePaths.externalWorkDir = externalWorkDir.getAbsolutePath();
                loadInitValue();
                return true;
            }
        }
        return false;
    }

    public static String getFilesWorkDir() {
        return filesWorkDir;
    }

    private static String getExternalWorkDir() {
        return externalWorkDir;
    }

    public static String getCacheWorkDir() {
        return cacheWorkDir;
    }

    private static String getFilesRootPath(boolean byExternalStorage) {
        String path;
        // Taking the app-specific branch calls setAppCacheDirUsed(true). isAppCacheDirUsed is also
        // the second condition in getCacheRootPath and in the next call here.
        if (byExternalStorage || PrefsHelper.isAppCacheDirUsed() || !hasExternalStoragePermission()) {
            PrefsHelper.setAppCacheDirUsed(true);
            path = getFilesDirPath(WKRApplication.getInstance());
        } else {
            path = getExternalStorageRoot();
        }
        return path;
    }

    private static String getCacheRootPath(boolean byExternalStorage) {
        // Uses the same three conditions as getFilesRootPath but never sets the flag itself.
        return byExternalStorage || PrefsHelper.isAppCacheDirUsed() || !hasExternalStoragePermission()
                ? getCacheDirPath(WKRApplication.getInstance()) : getExternalStorageRoot();
    }

    public static String getAdPayDir() {
        // This ad folder getter, and the banner, book, json, db and ad page getters below, create
        // their folder under the cache work dir on each call and ignore the mkdirs result.
        File adPayDir = new File(getCacheWorkDir() + File.separator + "ad" + File.separator + "pay");
        if (!adPayDir.exists()) {
            adPayDir.mkdirs();
        }
        return adPayDir.getAbsolutePath();
    }

    public static String getAdsCacheDir(){
        // Built from the app files dir directly rather than a work dir, and not created here.
        return getFilesDirPath(WKRApplication.getInstance())+ File.separator + "page" + File.separator + "ads";
    }

    public static String getChapterEndBannerDir() {
        File file = new File(getCacheWorkDir() + File.separator + "banner" + File.separator + "chapterEnd");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String getBookItemDir(int bookId) {
        // Per-book folders nest as book/<id>, e.g. book/42 for id 42. getBookDir creates the
        // parent first.
        File file = new File(getBookDir() + File.separator + String.valueOf(bookId));
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String getBookDir() {
        File file = new File(getCacheWorkDir() + File.separator + "book");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String getBookConfigItemDir(int bookId) {
        File file = new File(getBookConfigDir() + File.separator + String.valueOf(bookId));
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String getBookConfigDir() {
        File file = new File(getCacheWorkDir() + File.separator + "json" + File.separator + "bookconfig");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String getCacheDbDir() {
        File file = new File(getCacheWorkDir() + File.separator + "db");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String getBookDbPath(int bookId) {
        String dbFile;
        // Prefers db/book/<id>/<id>.db under the cache work dir, e.g. .../db/book/42/42.db, and
        // creates that folder even when the file is absent. If the file does not exist, it returns
        // the app's standard database path for "42.db", the name form that clearDatabasesForBooks
        // parses.
        String dbDirPath = getCacheDbDir();
        File dbDir = new File(dbDirPath + File.separator + "book" + File.separator + bookId);
        if (!dbDir.exists()) {
            dbDir.mkdirs();
        }
        dbFile = dbDir.getAbsolutePath() + File.separator + bookId + ".db";
        if (!new File(dbFile).exists()) {
            dbFile = WKRApplication.getInstance().getDatabasePath(String.valueOf(bookId) + ".db")
                    .getAbsolutePath();
        }
        return dbFile;
    }

    public static String getFilesDbDir() {
        File filesDbDir = new File(getFilesWorkDir() + File.separator + "db");
        if (!filesDbDir.exists()) {
            filesDbDir.mkdirs();
        }
        return filesDbDir.getAbsolutePath();
    }

    public static String getBookJsonPath(int bookId) {
        // Only the parent folder json/book/<id> is created. The file itself, e.g. 42/42.json, is
        // not.
        File bookIdJsonDir = new File(getBookJsonDir() + File.separator + String.valueOf(bookId)
                + File.separator + String.valueOf(bookId) + ".json");
        if (!bookIdJsonDir.getParentFile().exists()) {
            bookIdJsonDir.getParentFile().mkdirs();
        }
        return bookIdJsonDir.getAbsolutePath();
    }

    public static String getBookJsonDir() {
        File path = new File(getCacheWorkDir() + File.separator + "json" + File.separator + "book");
        if (!path.exists()) {
            path.mkdirs();
        }
        return path.getAbsolutePath();
    }

    public static String getCoversDir() {
        // Uses the app-specific external files dir directly, bypassing the work dirs, and does not
        // create the folder.
        return WKRApplication.getInstance().getExternalFilesDir(null) + File.separator + "covers";
    }

    public static String getAndroidDir() {
        return getFilesWorkDir() + File.separator + ".android";
    }

    @Nullable
    public static String getOpDir(){
        try{
            // Returns null instead of a path when the files work dir is unset, the folder cannot
            // be created, or anything throws.
            String rootDir = getFilesWorkDir();
            if (TextUtils.isEmpty(rootDir)){
                return null;
            }
            String opDir = rootDir + File.separator + "op";
            File opDirFile = new File(opDir);
            if (!opDirFile.exists()){
                boolean result = opDirFile.mkdirs();
                if (!result){
                    return null;
                }
            }
            return opDir;
        }catch (Throwable e){
            e.printStackTrace();
            return null;
        }
    }

    public static String getAdPageDir() {
        File path = new File(getCacheWorkDir() + File.separator + "ad" + File.separator + "page");
        if (!path.exists()) {
            path.mkdirs();
        }
        return path.getAbsolutePath();
    }

    public static String getRewardAdDir() {
        File path = new File(getCacheWorkDir() + File.separator + "ad" + File.separator + "rewardDefault");
        if(!path.exists()){
            path.mkdirs();
        }
        return path.getAbsolutePath();
    }

    public static String getBlackCodePath() {
        // Lives in the cache dir chosen by getCacheDirPath, outside the work subfolder, and is not
        // created.
        return getCacheDirPath(WKRApplication.getInstance()) + File.separator + ".blackCode";
    }

    public static String getBackupWordDir() {
        // Returns "" without permission. With permission, the path is built from
        // getExternalStorageRoot but the folder is not created.
        if (hasExternalStoragePermission()) {
            return getExternalStorageRoot() + File.separator + "/XtmReader" + File.separator + "back"
                    + File.separator + "word";
        } else {
            return "";
        }
    }

    /**
     * A named directory under the cache work dir, created if missing; no trailing separator.
     */
    public static String getDirPath(String name) {
        File dir = new File(getCacheWorkDir() + File.separator + name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The download directory without a trailing separator; "" when no work dir resolves.
     */
    public static String getDownloadDir() {
        String path = getDownloadDirPath();
        return path.endsWith(File.separator) ? path.substring(0, path.length() - 1) : path;
    }

    /**
     * Where the chapter-end recommendations are cached.
     */
    public static String getRecommendDir() {
        return getDirPath("recommend");
    }
}
