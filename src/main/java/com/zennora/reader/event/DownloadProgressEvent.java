package com.zennora.reader.event;

/**
 * Carries a book download's progress in percent, -1 when it failed; the tag names the screen
 * that started it.
 */
public class DownloadProgressEvent {
    private String tag;
    private int bookId;
    private int progress;

    public DownloadProgressEvent(int bookId, int progress) {
        this.bookId = bookId;
        this.progress = progress;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getBookId() {
        return bookId;
    }

    public int getProgress() {
        return progress;
    }
}
