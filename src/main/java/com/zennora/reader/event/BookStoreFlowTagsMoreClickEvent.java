package com.zennora.reader.event;

import android.text.TextUtils;

/**
 * Posted when "more" was tapped on a book store tag row: the category screen then opens the
 * channel that the params key names.
 */
public class BookStoreFlowTagsMoreClickEvent {
    private String paramsKey;

    public String getParamsKey() {
        return paramsKey;
    }

    public static BookStoreFlowTagsMoreClickEvent create() {
        return new BookStoreFlowTagsMoreClickEvent();
    }

    public void setBookStoreParamsKey(String paramsKey) {
        this.paramsKey = paramsKey;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(paramsKey);
    }

    public boolean isCurrentChannel(int channelId) {
        return String.valueOf(channelId).equals(paramsKey);
    }
}
