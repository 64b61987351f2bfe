package com.zennora.reader.listener;

/**
 * Where an ad click happened, for its reports.
 */
public interface AdClickCallback {
    String getPageCode();

    String getSecondPageCode();

    int getItemPosition();

    String getAbTag();
}
