package com.zennora.reader.event;

import java.util.List;

/**
 * Carries the ids of chapters that were downloaded or bought elsewhere.
 */
public class ChapterListDownloadEvent {
    private List<Integer> downloadedChapterIds;
    private List<Integer> boughtChapterIds;

    public List<Integer> getDownloadedChapterIds() {
        return downloadedChapterIds;
    }

    public void setDownloadedChapterIds(List<Integer> downloadedChapterIds) {
        this.downloadedChapterIds = downloadedChapterIds;
    }

    public List<Integer> getBoughtChapterIds() {
        return boughtChapterIds;
    }

    public void setBoughtChapterIds(List<Integer> boughtChapterIds) {
        this.boughtChapterIds = boughtChapterIds;
    }
}
