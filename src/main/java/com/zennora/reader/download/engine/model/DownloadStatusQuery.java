package com.zennora.reader.download.engine.model;

/**
 * Which tasks DownloadEngine.query answers: those with the status and file type when set. Mode
 * MODE_FILE_PRESENT keeps only tasks whose file is still on the device.
 */
public class DownloadStatusQuery {

    public static final int MODE_FILE_PRESENT = 2;

    private int status;
    private String fileType;
    private int mode;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
