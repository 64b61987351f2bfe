package com.zennora.reader.database.model;

public class FontInfoModel {
    private String TTFFilePath;
    private String ZIPFilePath;
    private int auto_status;
    private String cover;
    private int download_file_size;
    private String download_filename;
    private int download_status;
    private String download_url;
    private String file_path;
    private int has_buy;
    private int id;
    private int vip;

    /**
     * The font file in the font directory (file_path), named by the font's id, as its zip unpacks
     * it; the zip lies beside it.
     */
    public String getTTFFilePath() {
        return TTFFilePath != null ? TTFFilePath : file_path + "/" + id + ".ttf";
    }

    public String getZIPFilePath() {
        return ZIPFilePath != null ? ZIPFilePath : file_path + "/" + id + ".zip";
    }

    public void setAuto_status(int auto_status) {
        this.auto_status = auto_status;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDownload_file_size(int download_file_size) {
        this.download_file_size = download_file_size;
    }

    public String getDownload_filename() {
        return download_filename;
    }

    public void setDownload_filename(String download_filename) {
        this.download_filename = download_filename;
    }

    public int getDownload_status() {
        return download_status;
    }

    public void setDownload_status(int download_status) {
        this.download_status = download_status;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public void setHas_buy(int has_buy) {
        this.has_buy = has_buy;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }
}
