package com.zennora.reader.install;

public class DownloadRecordStore {
}
