package com.zennora.reader.downloadmanager.task;

public class DownloadTaskConfig {

    /**
     * Non-empty: unfinished downloads go on in DownloadService.
     */
    public static final String SWITCH_KEY = "download_task_service";
}
