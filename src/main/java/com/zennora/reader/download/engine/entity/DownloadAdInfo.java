package com.zennora.reader.download.engine.entity;

import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennora.reader.mvp.model.NewDownloadAdStatReportBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One task of the download engine, read from its row. dc_status follows the platform's download
 * codes: 190 waiting, 192 running, 193 paused, 200 done, 4xx failed; 500 marks an app installed
 * after its download.
 */
public class DownloadAdInfo {

    private static final Gson GSON = new Gson();

    private long id;
    private String uri;
    private String data;
    private String mimeType;
    private String title;
    private String fileName;
    private String fileType;
    private int status;
    private long totalBytes;
    private long currentBytes;
    private String md5;
    private String adId;
    private String sid;
    private String iconUrl;
    private String reportJson;
    private String packageName;
    private long expireTime;

    public DownloadAdInfo(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        uri = cursor.getString(cursor.getColumnIndexOrThrow("uri"));
        data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mimetype"));
        title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        fileName = cursor.getString(cursor.getColumnIndexOrThrow("file_name"));
        fileType = cursor.getString(cursor.getColumnIndexOrThrow("file_type"));
        status = cursor.getInt(cursor.getColumnIndexOrThrow("dc_status"));
        totalBytes = cursor.getLong(cursor.getColumnIndexOrThrow("total_bytes"));
        currentBytes = cursor.getLong(cursor.getColumnIndexOrThrow("current_bytes"));
        md5 = cursor.getString(cursor.getColumnIndexOrThrow("md5"));
        adId = cursor.getString(cursor.getColumnIndexOrThrow("ad_id"));
        sid = cursor.getString(cursor.getColumnIndexOrThrow("sid"));
        iconUrl = cursor.getString(cursor.getColumnIndexOrThrow("icon_url"));
        reportJson = cursor.getString(cursor.getColumnIndexOrThrow("report_json"));
        packageName = cursor.getString(cursor.getColumnIndexOrThrow("package_name"));
        expireTime = cursor.getLong(cursor.getColumnIndexOrThrow("expire_time"));
    }

    public long getId() {
        return id;
    }

    public Uri getUri() {
        return uri == null ? null : Uri.parse(uri);
    }

    /**
     * The downloaded file.
     */
    public Uri getDestination() {
        return data == null ? null : Uri.fromFile(new File(data));
    }

    public String getFilePath() {
        return data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getTitle() {
        return title;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public String getMd5() {
        return md5;
    }

    public String getAdId() {
        return adId;
    }

    public String getSid() {
        return sid;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getReportJson() {
        return reportJson;
    }

    /**
     * The stat beans of the ads that asked for this file; empty when there are none.
     */
    public List<NewDownloadAdStatReportBean> getReportBeans() {
        List<NewDownloadAdStatReportBean> list = null;
        if (reportJson != null && !reportJson.isEmpty()) {
            try {
                list = GSON.fromJson(reportJson, new TypeToken<List<NewDownloadAdStatReportBean>>() {
                }.getType());
            } catch (RuntimeException e) {
                list = null;
            }
        }
        return list == null ? new ArrayList<NewDownloadAdStatReportBean>() : list;
    }

    public void addReportBean(NewDownloadAdStatReportBean bean) {
        List<NewDownloadAdStatReportBean> list = getReportBeans();
        list.add(bean);
        reportJson = GSON.toJson(list);
    }
}
