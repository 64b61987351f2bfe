package com.zennora.reader.listener;

/**
 * Progress of a book's batch download or purchase.
 */
public interface ProgressListener {
    void onProgressChanged(int bookId, int progress);
}
