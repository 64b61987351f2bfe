package com.zennora.reader.download.engine;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.StoragePaths;
import com.zennora.reader.database.ModelTable;
import com.zennora.reader.database.StoreHelper;
import com.zennora.reader.download.DownloadContract;
import com.zennora.reader.download.engine.model.DownloadAdInfo;
import com.zennora.reader.download.engine.model.DownloadAdRequest;
import com.zennora.reader.download.engine.model.DownloadStatusQuery;
import com.zennora.reader.network.service.ServiceGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads files (mostly the apks that ads offer) in the background and keeps each task as a row
 * of DownloadContract.TABLE, so that tasks outlive the app and the download list can show them.
 */
public class DownloadEngine {

    private static final int STATUS_WAITING = 190;
    private static final int STATUS_RUNNING = 192;
    private static final int STATUS_SUCCESS = 200;
    private static final int STATUS_HTTP_ERROR = 494;
    private static final int STATUS_FILE_ERROR = 492;

    /**
     * How long a finished file is kept for install.
     */
    private static final long KEEP_MILLIS = TimeUnit.DAYS.toMillis(7);

    private static volatile DownloadEngine instance;

    private final Context context = WKRApplication.getInstance();
    private final StoreHelper helper = new StoreHelper("downloads.db", new ModelTable<?>[0], DownloadContract.CREATE_TABLE);
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<Long> active = Collections.synchronizedSet(new HashSet<Long>());
    private final Set<Long> removed = Collections.synchronizedSet(new HashSet<Long>());
    private OkHttpClient client;

    public static DownloadEngine getInstance() {
        if (instance == null) {
            synchronized (DownloadEngine.class) {
                if (instance == null) {
                    instance = new DownloadEngine();
                }
            }
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    public void addListener(DownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    private void changed() {
        if (context != null) {
            context.getContentResolver().notifyChange(DownloadContract.CONTENT_URI, null);
        }
    }

    private void setValues(long id, ContentValues values) {
        getDatabase().update(DownloadContract.TABLE, values, "_id=?", new String[]{String.valueOf(id)});
        changed();
    }

    private void setStatus(long id, int status) {
        ContentValues values = new ContentValues();
        values.put("dc_status", status);
        setValues(id, values);
    }

    /**
     * Adds the task and starts it; answers its id.
     */
    public long enqueue(DownloadAdRequest request) {
        ContentValues values = new ContentValues();
        values.put("uri", String.valueOf(request.getUri()));
        values.put("title", request.getTitle());
        values.put("file_name", request.getFileName());
        values.put("file_type", request.getFileType());
        values.put("mimetype", request.getMimeType() != null ? request.getMimeType()
                : "apk".equals(request.getFileType()) ? "application/vnd.android.package-archive" : null);
        values.put("priority", request.getPriority());
        values.put("speed_limit", request.getSpeedLimit());
        values.put("ad_id", request.getAdId());
        values.put("md5", request.getMd5());
        values.put("sid", request.getSid());
        values.put("icon_url", request.getIconUrl());
        values.put("report_json", request.getReportJson());
        values.put("dc_status", STATUS_WAITING);
        values.put("create_time", System.currentTimeMillis());
        long id = getDatabase().insert(DownloadContract.TABLE, null, values);
        changed();
        if (id != -1) {
            start(id);
        }
        return id;
    }

    /**
     * Starts again the tasks that were waiting or running when the app stopped.
     */
    public void resumePending() {
        DownloadStatusQuery query = new DownloadStatusQuery();
        for (int status : new int[]{STATUS_WAITING, STATUS_RUNNING}) {
            query.setStatus(status);
            for (DownloadAdInfo info : query(query)) {
                start(info.getId());
            }
        }
    }

    /**
     * Whether a task is waiting or running.
     */
    public boolean isBusy() {
        return !active.isEmpty();
    }

    private void start(final long id) {
        if (!active.add(id)) {
            return;
        }
        for (DownloadListener listener : listeners) {
            listener.onWaiting(id);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(id);
                } finally {
                    active.remove(id);
                }
            }
        });
    }

    private synchronized OkHttpClient client() {
        if (client == null) {
            client = ServiceGenerator.getClient().newBuilder().cache(null).readTimeout(60, TimeUnit.SECONDS).build();
        }
        return client;
    }

    private File destination(DownloadAdInfo info) {
        String name = info.getFileName() == null || info.getFileName().isEmpty() ? "download-" + info.getId() : info.getFileName();
        String path = StoragePaths.getDownloadPathOrNull(name);
        File file = path != null ? new File(path) : new File(new File(context.getCacheDir(), "download"), name);
        if (file.exists()) {
            file = new File(file.getParentFile(), info.getId() + "-" + name);
        }
        file.getParentFile().mkdirs();
        return file;
    }

    private void download(long id) {
        DownloadAdInfo info = getDownloadInfo(id);
        if (info == null || removed.contains(id)) {
            return;
        }
        setStatus(id, STATUS_RUNNING);
        for (DownloadListener listener : listeners) {
            listener.onStart(id);
        }
        File file = destination(info);
        File part = new File(file.getPath() + ".part");
        long limitBytes = 1024L * speedLimit(id);
        try (Response response = client().newCall(new Request.Builder().url(info.getUri().toString()).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                fail(id, STATUS_HTTP_ERROR, new IOException("http " + response.code()));
                return;
            }
            long total = body.contentLength();
            ContentValues values = new ContentValues();
            values.put("total_bytes", total);
            values.put("_data", file.getAbsolutePath());
            setValues(id, values);
            long done = 0;
            long started = System.currentTimeMillis();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (removed.contains(id)) {
                        part.delete();
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    ContentValues progress = new ContentValues();
                    progress.put("current_bytes", done);
                    setValues(id, progress);
                    for (DownloadListener listener : listeners) {
                        listener.onProgress(id, done, total);
                    }
                    if (limitBytes > 0) {
                        long due = started + done * 1000 / limitBytes;
                        long wait = due - System.currentTimeMillis();
                        if (wait > 0) {
                            Thread.sleep(wait);
                        }
                    }
                }
            }
        } catch (IOException e) {
            part.delete();
            fail(id, STATUS_HTTP_ERROR, e);
            return;
        } catch (InterruptedException e) {
            part.delete();
            fail(id, STATUS_FILE_ERROR, e);
            return;
        }
        if (!part.renameTo(file)) {
            part.delete();
            fail(id, STATUS_FILE_ERROR, new IOException("can't write " + file));
            return;
        }
        ContentValues values = new ContentValues();
        values.put("dc_status", STATUS_SUCCESS);
        values.put("current_bytes", file.length());
        values.put("total_bytes", file.length());
        values.put("expire_time", System.currentTimeMillis() + KEEP_MILLIS);
        if ("apk".equals(info.getFileType()) && context != null) {
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
            if (packageInfo != null) {
                values.put("package_name", packageInfo.packageName);
            }
        }
        setValues(id, values);
        for (DownloadListener listener : listeners) {
            listener.onComplete(id);
        }
    }

    private int speedLimit(long id) {
        Cursor cursor = getDatabase().query(DownloadContract.TABLE, new String[]{"speed_limit"}, "_id=?",
                new String[]{String.valueOf(id)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private void fail(long id, int status, Throwable error) {
        if (removed.contains(id)) {
            return;
        }
        setStatus(id, status);
        for (DownloadListener listener : listeners) {
            listener.onError(id, error);
        }
    }

    public DownloadAdInfo getDownloadInfo(long id) {
        Cursor cursor = getDatabase().query(DownloadContract.TABLE, null, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            return cursor.moveToFirst() ? new DownloadAdInfo(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public List<DownloadAdInfo> query(DownloadStatusQuery query) {
        List<String> where = new ArrayList<>();
        List<String> args = new ArrayList<>();
        if (query.getStatus() > 0) {
            where.add("dc_status=?");
            args.add(String.valueOf(query.getStatus()));
        }
        if (query.getFileType() != null) {
            where.add("file_type=?");
            args.add(query.getFileType());
        }
        List<DownloadAdInfo> list = new ArrayList<>();
        Cursor cursor = getDatabase().query(DownloadContract.TABLE, null, where.isEmpty() ? null : android.text.TextUtils.join(" AND ", where),
                args.toArray(new String[0]), null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                DownloadAdInfo info = new DownloadAdInfo(cursor);
                if (query.getMode() != DownloadStatusQuery.MODE_FILE_PRESENT
                        || info.getFilePath() != null && new File(info.getFilePath()).isFile()) {
                    list.add(info);
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The newest task for the file with this md5, -1 when there is none.
     */
    public long findDownloadIdByMd5(String md5) {
        Cursor cursor = getDatabase().query(DownloadContract.TABLE, new String[]{"_id"}, "md5=?", new String[]{md5}, null, null, "_id DESC", "1");
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Writes back what callers change on a task: its status and its stat beans.
     */
    public void update(DownloadAdInfo info) {
        ContentValues values = new ContentValues();
        values.put("dc_status", info.getStatus());
        values.put("report_json", info.getReportJson());
        setValues(info.getId(), values);
    }

    /**
     * Stops the tasks and deletes them with their files.
     */
    public void remove(long... ids) {
        for (long id : ids) {
            removed.add(id);
            DownloadAdInfo info = getDownloadInfo(id);
            if (info != null && info.getFilePath() != null) {
                new File(info.getFilePath()).delete();
            }
            getDatabase().delete(DownloadContract.TABLE, "_id=?", new String[]{String.valueOf(id)});
            changed();
            for (DownloadListener listener : listeners) {
                listener.onRemove(id);
            }
        }
    }
}
